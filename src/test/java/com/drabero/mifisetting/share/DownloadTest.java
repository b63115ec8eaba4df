/*
 * Tests the share download screens against a RouterStandIn whose share folder is a real directory,
 * comparing downloaded bytes on the phone with the router's copies. The phone side is the mmc2
 * folder under external storage, where downloads land and which the history screen lists.
 * DownloadActivity is driven through its file list fragment: helpers wait until a listing shows a
 * given name, click rows through the ListView, and press download while waiting for a named toast.
 * Rows reads names from the list's laid-out children, so only rows the list has created are seen.
 */
package com.drabero.mifisetting.share;

import static com.drabero.mifisetting.Router.dialog;
import static com.drabero.mifisetting.Router.open;
import static com.drabero.mifisetting.Router.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.activity.DownloadActivity;
import com.drabero.mifisetting.activity.DownloadHistoryActivity;
import com.drabero.mifisetting.activity.ExplorerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import device.RouterStandIn;

/** Download from the router's share, download history and the image browser. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private RouterStandIn router;
    private File phone;

    @Before
    public void setUp() throws Exception {
        router = Router.start();
        // Downloads are checked in this folder, and the history test fills it directly.
        phone = new File(Environment.getExternalStorageDirectory(), "mmc2");
    }

    @After
    public void tearDown() {
        router.stop();
    }

    private DownloadActivity openDownload() {
        DownloadActivity a = open(DownloadActivity.class);
        // openDownload returns only once the top folder listing, which holds readme.txt, is on
        // screen.
        waitListed(a, "readme.txt");
        return a;
    }

    private static ListView list(DownloadActivity a) {
        return (ListView) a.getFileListFragment().getView().findViewById(R.id.file_listView);
    }

    private static void waitListed(DownloadActivity a, String name) {
        // The fragment's view is null until it is created, so it is checked first to keep list()
        // from failing while the screen starts.
        Router.waitFor("listing with " + name, () -> a.getFileListFragment().getView() != null
                && Rows.names(list(a)).contains(name));
    }

    private void download(DownloadActivity a, String toast) {
        // Clearing toasts first keeps a toast from an earlier download from ending the wait early.
        ShadowToast.reset();
        a.findViewById(R.id.file_download).performClick();
        Router.waitFor("toast " + toast, () -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private byte[] onRouter(String path) throws Exception {
        return Files.readAllBytes(new File(router.shareRoot(), path).toPath());
    }

    @Test
    public void downloadFromTopFolderAndSubFolder() throws Exception {
        DownloadActivity a = openDownload();
        ListView top = list(a);
        // The top folder lists two folders and one file, in this order.
        assertEquals("[music, photos, readme.txt]", Rows.names(top).toString());
        // folders show the arrow, files the check box
        assertEquals(TextView.VISIBLE, Rows.row(top, "photos").findViewById(R.id.file_right_arrow).getVisibility());
        assertEquals(TextView.VISIBLE, Rows.row(top, "readme.txt").findViewById(R.id.file_select_checkebox).getVisibility());

        Rows.click(top, "photos");
        waitListed(a, "a.jpg");
        // mPath is the fragment's current folder as a router path: /mmc2 at the top, /mmc2/photos
        // inside.
        assertEquals("/mmc2/photos", a.getFileListFragment().mPath);
        a.findViewById(R.id.file_select_all).performClick();
        // Select all switches its own label to the cancel text.
        assertEquals(a.getString(R.string.tab_cancel_selected), ((TextView) a.findViewById(R.id.file_select_all)).getText());
        download(a, a.getString(R.string.download_success));
        // The progress dialog reads "1/1" after the single file.
        assertEquals(a.getString(R.string.downloading, "1/1"), text(dialog(), R.id.message));
        assertArrayEquals(onRouter("photos/a.jpg"), Files.readAllBytes(new File(phone, "a.jpg").toPath()));
        // The router log shows the file fetched by a plain GET on its share path.
        assertTrue(router.requests().contains("GET /mmc2/photos/a.jpg"));

        // Back returns to the parent folder, and the listing is awaited again before the next row
        // is checked.
        a.onBackPressed();
        waitListed(a, "readme.txt");
        assertEquals("/mmc2", a.getFileListFragment().mPath);
        ((CheckBox) Rows.row(list(a), "readme.txt").findViewById(R.id.file_select_checkebox)).setChecked(true);
        download(a, a.getString(R.string.download_success));
        assertArrayEquals(onRouter("readme.txt"), Files.readAllBytes(new File(phone, "readme.txt").toPath()));
    }

    @Test
    public void nothingSelectedAndFailures() throws Exception {
        // Writing b.mp3 gives the music folder two files; b.mp3 is the first one downloaded and so
        // the one the single refusal hits.
        Files.write(new File(router.shareRoot(), "music/b.mp3").toPath(), new byte[] {1, 2, 3});
        // turned once: the folder opened below still starts from the top folder's path
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().recreate().get();
        waitListed(a, "readme.txt");
        int before = router.requests().size();
        download(a, a.getString(R.string.not_select_file));
        // With nothing selected, no request reaches the router.
        assertEquals(before, router.requests().size());

        // two files, the first fails: a mixed count; then the only file fails: the error toast
        Rows.click(list(a), "music");
        waitListed(a, "b.mp3");
        assertEquals("/mmc2/music", a.getFileListFragment().mPath);
        a.findViewById(R.id.file_select_all).performClick();
        router.failNext("DOWNLOAD");
        a.findViewById(R.id.file_download).performClick();
        // the first label counts the files (before any file is done)
        assertEquals(a.getString(R.string.downloading, "2/1"), text(dialog(), R.id.message));
        Router.waitFor("counts", () -> a.getString(R.string.download_success_and_error, 1, 1)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(a.getString(R.string.downloading, "2/2"), text(dialog(), R.id.message));
        // The refused file leaves nothing on the phone while the other one is written.
        assertFalse(new File(phone, "b.mp3").exists());
        assertTrue(new File(phone, "tone.wav").exists());

        ((CheckBox) Rows.row(list(a), "b.mp3").findViewById(R.id.file_select_checkebox)).setChecked(true);
        router.failNext("DOWNLOAD");
        // A single refused file gives the plain error toast instead of the mixed counts.
        download(a, a.getString(R.string.download_error));
        assertFalse(new File(phone, "b.mp3").exists());
    }

    @Test
    public void historyOpensDeletesAndBrowsesImages() throws Exception {
        // The history lists what is in the folder, so it is filled with one file of each kind
        // handled below.
        phone.mkdirs();
        for (String name : new String[] {"clip.mp4", "song.mp3", "b.png", "c.jpg", "note.txt"}) {
            Files.write(new File(phone, name).toPath(), name.getBytes());
        }
        DownloadHistoryActivity h = open(DownloadHistoryActivity.class);
        ListView list = (ListView) h.findViewById(R.id.download_file_listView);
        Router.waitFor("rows", () -> Rows.names(list).size() == 5);

        Rows.click(list, "clip.mp4");
        Intent video = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertEquals("file://" + phone.getAbsolutePath() + "/clip.mp4", video.getDataString());
        Rows.click(list, "song.mp3");
        assertEquals("audio/MP3", shadowOf(h).getNextStartedActivity().getType());

        // Images start ExplorerActivity instead, which is then opened with that intent and titles
        // itself with the file name.
        Rows.click(list, "c.jpg");
        Intent image = shadowOf(h).getNextStartedActivity();
        assertEquals(ExplorerActivity.class.getName(), image.getComponent().getClassName());
        ExplorerActivity e = open(ExplorerActivity.class, image);
        assertEquals("c.jpg", text(e, R.id.title));

        ((CheckBox) Rows.row(list, "note.txt").findViewById(R.id.file_select_checkebox)).setChecked(true);
        ((CheckBox) Rows.row(list, "b.png").findViewById(R.id.file_select_checkebox)).setChecked(true);
        h.findViewById(R.id.download_file_delete).performClick();
        // Deleting the two checked rows removes their files and reloads the list to the three
        // left.
        Router.waitFor("reload", () -> Rows.names(list).size() == 3);
        assertFalse(new File(phone, "note.txt").exists());
        assertFalse(new File(phone, "b.png").exists());
        assertTrue(Rows.names(list).contains("clip.mp4"));

        // Select all then delete empties both the list and the folder.
        h.findViewById(R.id.download_file_select_all).performClick();
        h.findViewById(R.id.download_file_delete).performClick();
        Router.waitFor("empty", () -> Rows.names(list).isEmpty());
        assertEquals(0, phone.list().length);
    }

    /** Rows of a FileAdapter list as the screen shows them. */
    static final class Rows {
        static List<String> names(ListView list) {
            List<String> names = new java.util.ArrayList<>();
            // Only laid-out children are read, so names covers the rows the list has created, not
            // the whole adapter.
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(text(list.getChildAt(i), R.id.file_name));
            }
            return names;
        }

        static android.view.View row(ListView list, String name) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(text(list.getChildAt(i), R.id.file_name))) {
                    return list.getChildAt(i);
                }
            }
            // Naming the visible rows in the failure shows which listing was on screen when a row
            // was missing.
            throw new AssertionError("no row " + name + " in " + names(list));
        }

        static void click(ListView list, String name) {
            android.view.View v = row(list, name);
            // performItemClick needs the row's adapter position and id, taken from its child view,
            // so the list's item click listener fires as a tap would.
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        }
    }
}
