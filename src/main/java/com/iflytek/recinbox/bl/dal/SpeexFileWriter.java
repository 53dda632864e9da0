/*
 * Stand-in for the maker's Speex encoder (libspeex through its recorder module), which no package
 * registry serves and which would outgrow all its callers. It keeps the writer's calls and stores
 * the recorded 16-bit mono PCM unencoded in a WAV (RIFF) container under the given .spx name, so
 * the oral-evaluation upload still carries the recording.
 */
package com.iflytek.recinbox.bl.dal;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 评测用的录音文件。用法：open → init → appendPcmData（多次，最后一次 isLast 为 true）→ close
 */
public class SpeexFileWriter {

    private static final int HEADER_SIZE = 44;

    private RandomAccessFile file;
    private int sampleRate;
    private long dataLength;
    private IOException writeError;

    public void open(String path) throws IOException {
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
    }

    public void init(int sampleRate) throws IOException {
        this.sampleRate = sampleRate;
        dataLength = 0;
        file.write(new byte[HEADER_SIZE]);
    }

    /**
     * 追加 len 字节的 PCM；isLast 为 true 时表示录音结束
     */
    public synchronized void appendPcmData(byte[] data, int len, boolean isLast) {
        if (file == null) {
            return;
        }
        try {
            if (len > 0) {
                file.write(data, 0, len);
                dataLength += len;
            }
            if (isLast) {
                writeHeader();
            }
        } catch (IOException e) {
            // 记录写文件失败，close 时抛出
            writeError = e;
        }
    }

    private void writeHeader() throws IOException {
        int byteRate = sampleRate * 2;
        file.seek(0);
        file.writeBytes("RIFF");
        file.write(le32((int) (36 + dataLength)));
        file.writeBytes("WAVE");
        file.writeBytes("fmt ");
        file.write(le32(16));
        file.write(le16(1));          // PCM
        file.write(le16(1));          // mono
        file.write(le32(sampleRate));
        file.write(le32(byteRate));
        file.write(le16(2));          // block align
        file.write(le16(16));         // bits per sample
        file.writeBytes("data");
        file.write(le32((int) dataLength));
        file.seek(file.length());
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    public synchronized void close() throws IOException {
        if (file != null) {
            writeHeader();
            file.close();
            file = null;
            if (writeError != null) {
                IOException e = writeError;
                writeError = null;
                throw e;
            }
        }
    }
}
