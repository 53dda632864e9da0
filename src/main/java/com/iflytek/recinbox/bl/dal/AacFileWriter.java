/*
 * Encodes 16-bit mono PCM into AAC LC with the platform MediaCodec encoder and writes each encoded
 * frame to the file behind a 7-byte ADTS header, so the file is a plain ADTS stream. Calls must
 * follow the order open, init, appendPcmData, close: open creates the stream that drain writes to,
 * and init starts the encoder. Output is pulled by drain after every queued input buffer, so
 * frames reach the file during recording. Write failures inside drain are kept in writeError and
 * thrown from close, because appendPcmData throws nothing.
 */
package com.iflytek.recinbox.bl.dal;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * 把 16 位单声道 PCM 用系统的 AAC 编码器（MediaCodec）编码，写成 ADTS 格式的 AAC 文件。
 * 用法：open → init → appendPcmData（多次）→ close
 */
public class AacFileWriter {

    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int BIT_RATE = 32000;
    /**
     * Wait for a codec buffer, in microseconds (10 ms).
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * A rate's position in this array is the index written into the ADTS header, e.g. 16000 sits
     * at index 8.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private OutputStream out;
    private MediaCodec codec;
    /**
     * Reused by every dequeueOutputBuffer call to receive the offset, size and flags of the
     * returned buffer.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int sampleRateIndex;
    private int sampleRate;
    /**
     * Count of 16-bit samples queued so far; the source of every presentation timestamp.
     */
    private long samplesWritten;
    private IOException writeError;

    public void open(String path) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(path));
    }

    /**
     * A rate not in SAMPLE_RATES, e.g. 15000, throws before any encoder is created, so codec stays
     * unset and appendPcmData does nothing.
     */
    public void init(int sampleRate) throws IOException {
        this.sampleRate = sampleRate;
        sampleRateIndex = -1;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                sampleRateIndex = i;
            }
        }
        if (sampleRateIndex < 0) {
            throw new IOException("unsupported sample rate " + sampleRate);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        try {
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (RuntimeException e) {
            // Encoder creation and startup failures surface as runtime exceptions; wrapping them
            // lets callers handle one exception type.
            throw new IOException("AAC encoder not available", e);
        }
        samplesWritten = 0;
    }

    /**
     * 追加 len 字节的 PCM 数据
     */
    public synchronized void appendPcmData(byte[] data, int len) {
        // Data is dropped when init never created the encoder or close has already released it.
        if (codec == null) {
            return;
        }
        int offset = 0;
        while (offset < len) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            // No free input buffer within 10 ms: pull ready output first, then try the same bytes
            // again.
            if (index < 0) {
                drain(false);
                continue;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            // A chunk bigger than one input buffer is split; each pass queues as many bytes as
            // fit.
            int n = Math.min(input.remaining(), len - offset);
            input.put(data, offset, n);
            // The timestamp is taken before samplesWritten grows, so it marks the first sample of
            // this buffer.
            codec.queueInputBuffer(index, 0, n, presentationTimeUs(), 0);
            // Two bytes per sample, e.g. 3200 bytes add 1600 samples.
            samplesWritten += n / 2;
            offset += n;
            drain(false);
        }
    }

    private long presentationTimeUs() {
        // Multiplying before dividing keeps microsecond precision, e.g. 8000 samples at 16000 Hz
        // give 500000 µs.
        return samplesWritten * 1000000L / sampleRate;
    }

    private void drain(boolean endOfStream) {
        int waits = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 结束时最多等约半秒
                if (!endOfStream || ++waits > 50) {
                    return;
                }
                continue;
            }
            // Other negative results, such as a format change, carry no data; keep polling.
            if (index < 0) {
                continue;
            }
            // Codec config data is not written; each ADTS header carries profile, rate and
            // channels.
            boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (!config && info.size > 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                byte[] frame = new byte[info.size];
                output.position(info.offset);
                output.get(frame);
                try {
                    out.write(adtsHeader(frame.length));
                    out.write(frame);
                } catch (IOException e) {
                    // 写文件失败时记录错误，在 close 时抛出
                    if (writeError == null) {
                        writeError = e;
                    }
                }
            }
            boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // Every dequeued buffer is released, written or not, so the encoder does not run out
            // of output buffers.
            codec.releaseOutputBuffer(index, false);
            if (eos) {
                return;
            }
        }
    }

    /**
     * 7 字节的 ADTS 帧头（AAC LC，单声道）
     */
    private byte[] adtsHeader(int frameLength) {
        int length = frameLength + 7;
        int profile = 2; // AAC LC
        int channels = 1;
        byte[] header = new byte[7];
        header[0] = (byte) 0xFF;
        header[1] = (byte) 0xF1;
        // Profile is stored minus one; at 16000 Hz (index 8) this byte is (1<<6)+(8<<2) = 96.
        header[2] = (byte) (((profile - 1) << 6) + (sampleRateIndex << 2) + (channels >> 2));
        // The 13-bit length is split: 2 high bits here, 8 middle bits in header[4], 3 low bits in
        // header[5]; length 207 gives 0, 25 and (7<<5)+0x1F = 255.
        header[3] = (byte) (((channels & 3) << 6) + (length >> 11));
        header[4] = (byte) ((length & 0x7FF) >> 3);
        header[5] = (byte) (((length & 7) << 5) + 0x1F);
        header[6] = (byte) 0xFC;
        return header;
    }

    public synchronized void close() throws IOException {
        try {
            if (codec != null) {
                try {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        // An empty buffer flagged END_OF_STREAM makes the encoder flush its
                        // pending frames, which drain(true) then writes.
                        codec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        drain(true);
                    }
                    codec.stop();
                } catch (RuntimeException e) {
                    // 编码器已出错，只释放
                }
                codec.release();
                codec = null;
            }
        } finally {
            // Runs even when release throws, so the file stream is closed in every case.
            if (out != null) {
                out.close();
                out = null;
            }
        }
        if (writeError != null) {
            IOException e = writeError;
            // Cleared before throwing so a second close does not throw the same error again.
            writeError = null;
            throw e;
        }
    }
}
