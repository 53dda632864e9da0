package com.iflytek.utilities.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Base class to extend in order to receive broadcasts from the {@link UploadService}.
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with a null intent or any other action are ignored, so only the upload
        // service's own action reaches the callbacks.
        if (intent == null || !UploadService.getActionBroadcast().equals(intent.getAction())) {
            return;
        }

        // A missing status reads as 0, which matches no case below, so such a broadcast calls no
        // callback.
        int status = intent.getIntExtra("status", 0);
        String uploadId = intent.getStringExtra("id");

        // 1: in progress, 2: completed, 3: error
        switch (status) {
            case 1: {
                int progress = intent.getIntExtra("progress", 0);
                onProgress(uploadId, progress);
                break;
            }
            case 2: {

                int responseCode = intent.getIntExtra("serverResponseCode", 0);
                String responseMsg = intent.getStringExtra("serverResponseMessage");
                onCompleted(uploadId, responseCode, responseMsg);
                break;
            }
            case 3: {
                // A missing extra yields null, which is passed straight to onError; a present
                // extra must be an Exception or the cast throws.
                Exception exception = (Exception) intent.getSerializableExtra("errorException");
                onError(uploadId, exception);
                break;
            }
        }
    }

    /**
     * Called when a progress broadcast is received.
     * @param uploadId upload id
     * @param progress progress value from the broadcast
     */
    public abstract void onProgress(String uploadId, int progress);

    /**
     * Called when an error broadcast is received.
     * @param uploadId upload id
     * @param exception exception sent with the broadcast
     */
    public abstract void onError(String uploadId, Exception exception);

    /**
     * Called when a completed broadcast is received.
     * @param uploadId upload id
     * @param serverResponseCode http response code from the server
     * @param serverResponseMessage http response message from the server
     */
    public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);

    /**
     * Registers this receiver, so you'll start receiving broadcasts.
     * @param context any valid context extending from Context class
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UploadService.getActionBroadcast());

        // The filter holds only the broadcast action. Each register call needs a matching
        // unregister on the same context; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.registerReceiver(this, filter);
    }

    /**
     * Unregisters this receiver, so you'll stop receiving broadcasts.
     * @param context any valid context extending from Context class
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
