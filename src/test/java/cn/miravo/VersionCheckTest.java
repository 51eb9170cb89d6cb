/*
 * Robolectric tests of the app's update check and APK download. Each test sets the latest version
 * on StubServer, opens MainActivity or SettingsActivity through Screens, and reads the resulting
 * dialog with ShadowDialog. confirmAndInstall presses the confirm button, polls the started
 * intents until an ACTION_VIEW install intent appears, and reads the APK back through the content
 * resolver to report its name and size. Tests that change the stub's version restore 1070000 /
 * "1.0.7" / not forced in a finally block, which the first test's dialog text depends on. One test
 * bypasses the screens and drives FileDownLoader against its own local HTTP server.
 */
package cn.miravo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import cn.miravo.utils.FileDownLoader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check at start (MainActivity) and from the settings version row, and the update download. */
public class VersionCheckTest extends AppTest {

    /** FileProvider keeps the folders it found for an authority; each test has its own data folder. */
    @Before
    public void forgetProviderFolders() throws Exception {
        // sCache is a private static map, so it is reached by reflection, read with a null
        // receiver and emptied in place.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    /**
     * This returns whichever dialog was shown last, so it is only the version dialog when called
     * right after that dialog appears; after a download the progress dialog is returned instead.
     */
    private static AlertDialog versionDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses "确定" (the dialog's negative button) and returns the APK's name and size as the installer reads
     * them: through the app's FileProvider content Uri, with a grant to read it.
     */
    private static String confirmAndInstall(AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A one-element array lets the anonymous Callable store the intent it finds, since a
        // captured local must be effectively final.
        final Intent[] install = new Intent[1];
        assertTrue(Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = Screens.next();
                // Intents other than ACTION_VIEW are skipped, and once one is found it is kept,
                // because later polls may return null.
                install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
                return install[0] != null;
            }
        }));
        // This is the MIME type the package installer is asked to open.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer reads the APK through a content Uri, so the intent must carry a read
        // grant.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri apk = install[0].getData();
        assertEquals("content://cn.miravo.fileprovider", apk.getScheme() + "://" + apk.getAuthority());
        // Counting the stream byte by byte gives the size that the installer would read, not the
        // size on disk.
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(apk);
        int size = 0;
        while (in.read() != -1) {
            size++;
        }
        in.close();
        // For example, "1.0.7.apk 8192".
        return apk.getLastPathSegment() + " " + size;
    }

    @Test
    public void atStartANewerVersionIsOfferedAndDownloaded() throws Exception {
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AlertDialog dialog = versionDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本1.0.7,请更新!", shadowOf(dialog).getTitle().toString());
        assertEquals("糖卡 1.0.7 已发布, 请更新.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim());
        assertTrue(shadowOf(dialog).isCancelable());
        // The positive button is labelled "取消", so the negative button is the one that confirms.
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        assertEquals("1.0.7.apk 8192", confirmAndInstall(dialog));
        // Once the download finishes, the latest dialog is the progress dialog: it reached 100 and
        // was dismissed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    /** A forced update at start keeps its dialog up after "确定", online (download) and offline alike. */
    @Test
    public void atStartAForcedUpdateKeepsItsDialog() throws Exception {
        try {
            // The third argument marks the update as forced, which makes the dialog not
            // cancelable.
            StubServer.setLatestVersion(1080000, "1.0.8", true);
            Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            AlertDialog dialog = versionDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals("1.0.8.apk 8192", confirmAndInstall(dialog));
            assertTrue(dialog.isShowing());

            // Pressing confirm while offline must still leave the forced dialog up.
            Screens.offline();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Screens.settle();
            assertTrue(dialog.isShowing());
        } finally {
            StubServer.setLatestVersion(1070000, "1.0.7", false);
        }
    }

    /** A download sent without a length (chunked) completes, and reports no progress against a total of -1. */
    @Test
    public void aDownloadOfUnknownLengthCompletes() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // In com.sun.net.httpserver a length of 0 selects chunked encoding, so the client
                // gets no Content-Length.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(new byte[8192]);
                exchange.close();
            }
        });
        server.start();
        final List<Long> totals = new ArrayList<>();
        // This handler records the totalLength of each progress message; an empty list means no
        // progress was reported.
        Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == FileDownLoader.UPDATE_DOWNLOAD_PROGRESS) {
                    totals.add(msg.getData().getLong("totalLength"));
                }
            }
        };
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        try {
            assertEquals(FileDownLoader.DOWN_FILE_SUCCESS, (int) FileDownLoader.downloadFile(handler,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/miravo-1.0.8.apk", dir, "1.0.8.apk"));
        } finally {
            server.stop(0);
        }
        // Idling the main looper delivers any messages still posted before totals is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(8192, new File(dir, "1.0.8.apk").length());
        assertEquals(new ArrayList<Long>(), totals);
    }

    @Test
    public void settingsRowForcedUpdateAndNoNewerVersion() throws Exception {
        SettingsActivity settings = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        View row = settings.findViewById(R.id.version_check_relativeLayout);
        try {
            StubServer.setLatestVersion(1080000, "1.0.8", true);
            row.performClick();
            Screens.settle();
            AlertDialog dialog = versionDialog();
            assertEquals("发现新版本1.0.8,请更新!", shadowOf(dialog).getTitle().toString());
            assertFalse(shadowOf(dialog).isCancelable());
            // A forced update hides the cancel button as well as blocking back-press cancelling.
            assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
            assertEquals("1.0.8.apk 8192", confirmAndInstall(dialog));
            assertTrue(dialog.isShowing());

            // A version code below the earlier ones leads to the up-to-date toast instead of a
            // dialog.
            StubServer.setLatestVersion(1061357, "1.0.6.1357", false);
            row.performClick();
            Screens.settle();
            assertEquals("已经是最新版本!", Screens.toast());
            // After the check the row stays clickable.
            assertTrue(row.isEnabled());
        } finally {
            StubServer.setLatestVersion(1070000, "1.0.7", false);
        }
    }
}
