/*
 * Runs backup and restore of the call log against a local DropboxServer that keeps its files in a
 * temporary folder. The server listens on a free port, and its address reaches the app through the
 * "dropbox.server" system property, which must be set before the app starts and is cleared
 * afterwards. Two calls are seeded before start-up. Uploads and downloads run off the main thread,
 * so each step waits on the main looper for the toast or dialog it expects.
 */
package com.dranevex.callmanage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.dranevex.callmanage.activity.MainActivity;
import com.dranevex.callmanage.utils.LogsManager;
import com.dranevex.callmanage.utils.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import device.DeviceData;
import dropbox.DropboxServer;

import static com.dranevex.callmanage.App.MINUTE;
import static com.dranevex.callmanage.App.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 11 and 12: backup of the call log to Dropbox and its restore, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DropboxServer dropbox;
    private MainActivity activity;
    /**
     * Fixed once per test, so every seeded call time is an exact offset from the same instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        dropbox = new DropboxServer(0, folder.getRoot());
        System.setProperty("dropbox.server", dropbox.url());
        Device.install();
        DeviceData.addCall(resolver(), "+919876543210", "Asha", "incoming", 65, now - 5 * MINUTE);
        // 3 * 1440 minutes is three days before now.
        DeviceData.addCall(resolver(), "+14155550100", null, "outgoing", 10, now - 3 * 1440 * MINUTE);
        activity = App.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("dropbox.server");
        dropbox.stop();
    }

    private String toastAfter(int menuItem) throws InterruptedException {
        // Clearing old toasts keeps the wait below from returning one left over from an earlier
        // step.
        ShadowToast.reset();
        Shadows.shadowOf(activity).clickMenuItem(menuItem);
        Device.allowRequests(activity);
        Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private AlertDialog restoreList() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        Shadows.shadowOf(activity).clickMenuItem(R.id.menuRestore);
        Device.allowRequests(activity);
        // Compares against the dialog that was latest before the click, since a restore list
        // opened earlier would also be non-null.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBackupIsStoredInDropboxAndListedForRestore() throws Exception {
        assertEquals("Call log backed up", toastAfter(R.id.menuBackup));
        // The backup is stored as a single file under DiallerBackup in the server's folder.
        File[] stored = new File(folder.getRoot(), "DiallerBackup").listFiles();
        assertEquals(1, stored.length);

        AlertDialog list = restoreList();
        // The restore list shows each stored backup by its file name.
        assertEquals(Arrays.asList(stored[0].getName()), App.rows(App.recycler(list)));
    }

    @Test
    public void restoringIntoAnEmptyCallLogBringsItsCallsBack() throws Exception {
        toastAfter(R.id.menuBackup);
        // The log is emptied so that the restore count below covers only the calls brought back.
        resolver().delete(CallLog.Calls.CONTENT_URI, null, null);

        restoreList().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button restores the listed backup, and the toast text carries the count: 2
        // calls.
        Device.waitFor(() -> "2 calls restored".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("2 calls restored", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new LogsManager(activity).getLogs(LogsManager.ALL_CALLS, "", false).size());
        RecyclerView calls = activity.findViewById(R.id.logsRecyclerView);
        // The tab refreshes in the background, so the test waits for the adapter's item count
        // rather than reading it at once.
        Device.waitFor(() -> calls.getAdapter().getItemCount() == 4);
        // The restored call keeps its cached name and its time, five minutes ago.
        assertTrue(App.rows(calls).contains("Asha|5 minutes ago"));
    }

    @Test
    public void aDownloadedFileKeepsItsContent() throws Exception {
        File stored = new File(folder.getRoot(), "DiallerBackup/notes.txt");
        stored.getParentFile().mkdirs();
        // The content holds a CR LF pair, so the download must return the bytes unchanged, with no
        // line-ending conversion.
        java.nio.file.Files.write(stored.toPath(), "a\r\nb".getBytes("UTF-8"));
        final String[] received = new String[1];

        // downloadFile hands the file's text to the handler as message.obj on the main looper.
        ServiceManager.downloadFile(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                received[0] = (String) message.obj;
            }
        }, "/DiallerBackup/notes.txt");
        Device.waitFor(() -> received[0] != null);
        assertEquals("a\r\nb", received[0]);
    }

    @Test
    public void aRefusedRequestIsReported() throws Exception {
        // Restoring before any backup finds no DiallerBackup folder, and the server's
        // path/not_found error appears in the toast after a fixed prefix.
        String told = toastAfter(R.id.menuRestore);

        assertTrue(told, told.startsWith("Dropbox refused the request: false : ") && told.contains("path/not_found"));
    }
}
