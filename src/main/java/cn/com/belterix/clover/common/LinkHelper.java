/*
 * Handles mail and phone links from text. An e-mail address opens a chooser for ACTION_SENDTO. A
 * phone number is first shown in a confirmation dialog and handed to the dialer only on OK.
 */
package cn.com.belterix.clover.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 文字中 mailto: 与 tel: 链接的处理
 */
public class LinkHelper {

    private final Context context;

    public LinkHelper(Context context) {
        this.context = context;
    }

    public void sendEmail(String mailto) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto));
        // NEW_TASK is set on both the inner intent and the chooser so the call also works from a
        // non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * tel is expected to start with "tel:"; the dialog shows what follows, so "tel:12345" shows
     * 12345, while the dialer gets the whole URI.
     */
    public void showTelDialog(final String tel) {
        new AlertDialog.Builder(context)
                .setMessage(tel.substring("tel:".length()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only fills in the dialer; the user still has to place the
                        // call.
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
