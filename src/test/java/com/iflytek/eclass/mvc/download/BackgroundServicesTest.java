/*
 * Robolectric tests of two background services, which the tests start by hand because Robolectric
 * records service starts without running them. started polls the application's queue of started
 * services for one class, and the tests pass the intent it finds to Robolectric.buildService.
 * download registers a receiver for the download service's status broadcast, starts the service
 * with a task intent and waits for success or failure; the caller's saved array receives the file
 * path that the broadcast reports.
 */
package com.iflytek.eclass.mvc.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.iflytek.eclass.common.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.service.DaemonService;
import cn.com.belterix.clover.service.xmpp.XmppChatService;

/** The services that work in the background: the daemon the main screen starts and the file download. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /** The next service started anywhere in the app with the given class, as the system would receive it. */
    private static Intent started(Class<?> service) {
        // One-element holder, because the lambda below may not assign a local variable but may
        // write into an array slot.
        Intent[] found = new Intent[1];
        Jobs.waitFor(service.getSimpleName() + " to be started", () -> {
            // getNextStartedService removes each intent it returns, so intents of other services
            // met while waiting are taken off the queue and are not found by later calls.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && service.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void mainScreenStartsTheDaemonWhichStartsTheChatService() throws Exception {
        Jobs.signIn("student1");
        // The sign-in only records the daemon's start intent; that intent is then used to build
        // the daemon itself.
        Intent daemon = started(DaemonService.class);
        // create() and then startCommand with flags 0 and start id 1 run the daemon's start path
        // once; the chat service can only be started after that.
        Robolectric.buildService(DaemonService.class, daemon).create().startCommand(0, 1);
        assertEquals(XmppChatService.class.getName(), started(XmppChatService.class).getComponent().getClassName());
    }

    /** Downloads with the intent the login screen builds for a new splash picture; returns the reported status. */
    private static int download(File target, String[] saved) {
        // Starts at -1, the same default getIntExtra falls back to below when STATUS is absent, so
        // only a real outcome ends the wait.
        int[] status = {-1};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status[0] = intent.getIntExtra(DownloadService.STATUS, -1);
                saved[0] = intent.getStringExtra(DownloadService.FILE_PATH);
            }
        }, new IntentFilter(DownloadService.ACTION_DOWNLOAD_SERVICE_STATUS));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
        // The task model is put under the extra key task_model and carries the remote avatar URL
        // and the local target path.
        intent.putExtra("task_model", new DownloadTaskModel(0, UrlConfig.FLEAF_BASE_URL + "services/lexin/u/10003/avatar", target.getPath()));
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // Either outcome ends the wait, so a failure is reported by the caller's assertion instead
        // of a timeout.
        Jobs.waitFor("the download", () -> status[0] == DownloadService.DOWNLOAD_SUCCESS || status[0] == DownloadService.DOWNLOAD_FAILURE);
        return status[0];
    }

    @Test
    public void downloadServiceSavesTheFileWhenTheStorageHasRoom() throws Exception {
        Jobs.newProcess();
        // nanoTime gives a new file name on each run, so a file left by an earlier run cannot make
        // the length check pass.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "splash/" + System.nanoTime() + ".png");
        String[] saved = new String[1];
        // a device without a memory card has no room for it
        assertEquals(DownloadService.DOWNLOAD_FAILURE, download(target, saved));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted external storage reporting 1000 blocks in all, 1000 free and 1000 available
        // gives the service room. The same target is then downloaded again, and the path in the
        // broadcast must equal it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        assertEquals(DownloadService.DOWNLOAD_SUCCESS, download(target, saved));
        assertEquals(target.getPath(), saved[0]);
        assertTrue(target.length() > 0);
    }
}
