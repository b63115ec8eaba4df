/*
 * Tests the share screen and the upload screen against a RouterStandIn, with MediaRows registered
 * as the MediaStore provider so the upload tabs find phone files through the resolver. share()
 * writes the card and share preferences the status poll would store and opens ShareActivity, whose
 * title and buttons follow them; the upload screen is opened with the intent the share screen's
 * upload button starts. Upload tests create phone files with media rows, switch tabs, select files
 * and press the visible tab's upload button, then compare the router's share folder with the phone
 * bytes. card() changes the storage state, broadcasts it and waits past the screen's one-second
 * wait.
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

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.activity.DownloadActivity;
import com.drabero.mifisetting.activity.DownloadHistoryActivity;
import com.drabero.mifisetting.activity.ShareActivity;
import com.drabero.mifisetting.activity.UploadActivity;
import com.drabero.mifisetting.sd.FileInfo;
import com.drabero.mifisetting.util.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.RouterStandIn;

/** Share jobs: the share screen (Apps → share) and upload (share → upload). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private RouterStandIn router;

    @Before
    public void setUp() throws Exception {
        router = Router.start();
        // Storage starts mounted, so the upload tabs list files unless a test changes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under MediaStore.AUTHORITY sends the app's media queries to MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        router.stop();
    }

    /** The share keys as the status poll saves them, then the screen as the Apps tab opens it. */
    private ShareActivity share(String card, String status, String auth) {
        SharedPreUtil p = SharedPreUtil.getInstance(RuntimeEnvironment.getApplication());
        // These preferences are read when the screen opens, so each call sets them before opening
        // a new ShareActivity.
        p.putString("sd_card_state", card);
        p.putString("HTTP_SHARE_STATUS", status);
        p.putString("HTTP_SHARE_WR_AUTH", auth);
        return open(ShareActivity.class);
    }

    private static boolean[] enabled(ShareActivity s) {
        // Upload comes first and download second, matching the expected arrays.
        return new boolean[] {s.findViewById(R.id.share_upload).isEnabled(), s.findViewById(R.id.share_download).isEnabled()};
    }

    private static String started(ShareActivity s, int id) {
        s.findViewById(id).performClick();
        // Returns the class name of the activity the click started, taken from Robolectric's queue
        // of started intents.
        return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shareScreenFollowsCardStateAndRights() {
        // The seeded router's own values enable both buttons and keep the share title.
        ShareActivity s = share(router.get("sd_card_state"), router.get("HTTP_SHARE_STATUS"), router.get("HTTP_SHARE_WR_AUTH"));
        assertEquals(s.getString(R.string.menu_share), text(s, R.id.title));
        assertArrayEquals(new boolean[] {true, true}, enabled(s));
        assertEquals(UploadActivity.class.getName(), started(s, R.id.share_upload));
        assertEquals(DownloadActivity.class.getName(), started(s, R.id.share_download));
        assertEquals(DownloadHistoryActivity.class.getName(), started(s, R.id.share_download_history));

        // readOnly rights disable only upload; sharing Disabled or card state "0" disable both and
        // replace the title with a notice.
        s = share("1", "Enabled", "readOnly");
        assertArrayEquals(new boolean[] {false, true}, enabled(s));
        s = share("1", "Disabled", "readWrite");
        assertEquals(s.getString(R.string.not_open_SD_card_sharing), text(s, R.id.title));
        assertArrayEquals(new boolean[] {false, false}, enabled(s));
        s = share("0", "Enabled", "readWrite");
        assertEquals(s.getString(R.string.not_inserted_SD_card), text(s, R.id.title));
        assertArrayEquals(new boolean[] {false, false}, enabled(s));
    }

    // ------------------------------------------------------------------ upload

    private UploadActivity openUpload() {
        return open(UploadActivity.class, uploadIntent());
    }

    private Intent uploadIntent() {
        // The intent is the one the share screen's upload button starts, so the upload screen
        // opens as it does from there.
        ShareActivity s = share("1", "Enabled", "readWrite");
        s.findViewById(R.id.share_upload).performClick();
        return shadowOf(s).getNextStartedActivity();
    }

    /** A file on the phone and its MediaStore row, as the media scanner would have added it. */
    private static File media(Uri table, String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Media/" + name);
        f.getParentFile().mkdirs();
        // Content is built from the name, so each file's bytes differ and an upload can be matched
        // to its source.
        Files.write(f.toPath(), ("content of " + name).getBytes());
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        v.put(MediaStore.MediaColumns.SIZE, f.length());
        // MediaStore keeps date_modified in seconds, hence lastModified's milliseconds divided by
        // 1000.
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Inserting through the resolver lands the row in MediaRows, in the table named by the
        // URI.
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
        return f;
    }

    /** The names the visible tab's list shows (grid cells carry their file on the check box). */
    private static List<String> shown(UploadActivity u) {
        AbsListView list = (AbsListView) visibleTab(u).findViewById(R.id.file_path_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.file_name);
            // List rows carry a file_name text view; grid cells don't, so their name comes from
            // the FileInfo tag on the check box.
            names.add(name != null ? name.getText().toString()
                    : ((FileInfo) row.findViewById(R.id.file_checkbox).getTag()).fileName);
        }
        return names;
    }

    private static View visibleTab(UploadActivity u) {
        for (android.support.v4.app.Fragment f : u.getSupportFragmentManager().getFragments()) {
            // Tabs are fragments shown and hidden in place; the list may hold null entries, so the
            // first non-null, non-hidden one is the visible tab.
            if (f != null && !f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static void tab(UploadActivity u, int tabId, String... names) {
        u.findViewById(tabId).performClick();
        // The wait needs an exact ordered match, so the tab must list just these names.
        Router.waitFor("tab lists " + Arrays.toString(names), () -> shown(u).equals(Arrays.asList(names)));
    }

    private static void upload(UploadActivity u, int buttonId, String toast) {
        ShadowToast.reset();
        // The button is looked up in the visible tab, since each tab has its own upload button.
        visibleTab(u).findViewById(buttonId).performClick();
        Router.waitFor("toast " + toast, () -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private byte[] onRouter(String name) throws Exception {
        return Files.readAllBytes(new File(router.shareRoot(), name).toPath());
    }

    @Test
    public void uploadSomeImagesAndAllMusic() throws Exception {
        File p1 = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p1.jpg");
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p2.jpg");
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v1.mp4");
        File s1 = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "s1.mp3");
        File s2 = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "s2.mp3");
        Files.write(new File(router.shareRoot(), "s1.mp3").toPath(), "older".getBytes());

        UploadActivity u = openUpload();
        tab(u, R.id.tab_image, "p1.jpg", "p2.jpg");
        AbsListView grid = (AbsListView) visibleTab(u).findViewById(R.id.file_path_list);
        // Clicking the first grid cell selects p1.jpg only, so p2.jpg must not reach the router.
        grid.getChildAt(0).performClick();
        upload(u, R.id.image_upload, u.getString(R.string.upload_success));
        assertEquals(u.getString(R.string.uploading, "1/1"), text(dialog(), R.id.message));
        assertArrayEquals(Files.readAllBytes(p1.toPath()), onRouter("p1.jpg"));
        assertFalse(new File(router.shareRoot(), "p2.jpg").exists());
        // The router log shows uploads sent as a POST to /cgi-bin/.
        assertTrue(router.requests().contains("POST /cgi-bin/"));

        tab(u, R.id.tab_video, "v1.mp4");
        tab(u, R.id.tab_music, "s1.mp3", "s2.mp3");
        visibleTab(u).findViewById(R.id.file_select_all).performClick();
        upload(u, R.id.file_upload, u.getString(R.string.upload_success));
        assertEquals(u.getString(R.string.uploading, "2/2"), text(dialog(), R.id.message));
        assertArrayEquals(Files.readAllBytes(s2.toPath()), onRouter("s2.mp3"));
        // a name already on the card keeps the old file; the new one gets a timestamped name
        assertArrayEquals("older".getBytes(), onRouter("s1.mp3"));
        String[] renamed = router.shareRoot().list((dir, name) -> name.matches("s1_\\d+\\.mp3"));
        assertEquals(1, renamed.length);
        assertArrayEquals(Files.readAllBytes(s1.toPath()), onRouter(renamed[0]));
    }

    @Test
    public void uploadNothingSelectedAndFailures() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p1.jpg");
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v1.mp4");
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v2.mp4");
        // turned once: the image tab is shown once, with no restored copy beside it
        UploadActivity u = Robolectric.buildActivity(UploadActivity.class, uploadIntent()).setup().recreate().get();
        // After the turn exactly one fragment exists, not a restored image tab beside a new one.
        assertEquals(1, u.getSupportFragmentManager().getFragments().stream().filter(f -> f != null).count());
        tab(u, R.id.tab_image, "p1.jpg");
        int before = router.requests().size();
        // Nothing selected sends no request and shows the not-selected toast.
        upload(u, R.id.image_upload, u.getString(R.string.not_select_file));
        assertEquals(before, router.requests().size());

        // the only file fails: the error toast
        visibleTab(u).findViewById(R.id.image_select_all).performClick();
        router.failNext("UPLOAD");
        upload(u, R.id.image_upload, u.getString(R.string.upload_error));
        assertFalse(new File(router.shareRoot(), "p1.jpg").exists());

        // two files, the first fails: the counts
        tab(u, R.id.tab_video, "v1.mp4", "v2.mp4");
        visibleTab(u).findViewById(R.id.file_select_all).performClick();
        router.failNext("UPLOAD");
        // One of two failing gives the mixed toast with 1 success and 1 error; v1.mp4, the first,
        // is the refused one.
        upload(u, R.id.file_upload, u.getString(R.string.upload_success_and_error, 1, 1));
        assertFalse(new File(router.shareRoot(), "v1.mp4").exists());
        assertTrue(new File(router.shareRoot(), "v2.mp4").exists());
    }

    /** The host's storage broadcast, then the upload screen's one-second wait for more. */
    private static void card(String state, String action) {
        ShadowEnvironment.setExternalStorageState(state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.fromFile(Environment.getExternalStorageDirectory())));
        long t = System.currentTimeMillis();
        // Waiting 1.5 seconds outlasts the screen's one-second wait for further broadcasts, so the
        // page has settled before it is checked.
        Router.waitFor("storage update", () -> System.currentTimeMillis() > t + 1500);
    }

    @Test
    public void uploadPageFollowsTheCard() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p1.jpg");
        // Storage is unmounted before opening, so the tab starts on the not-available page.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        UploadActivity u = openUpload();
        assertEquals(View.VISIBLE, visibleTab(u).findViewById(R.id.sd_not_available_page).getVisibility());
        // a second broadcast while the card is still away, then the card is back
        card(Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED);
        card(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
        assertEquals(View.GONE, visibleTab(u).findViewById(R.id.sd_not_available_page).getVisibility());
        Router.waitFor("list back", () -> shown(u).equals(Arrays.asList("p1.jpg")));
    }

    /** The host's media store: one table per media kind, rows added through the resolver. */
    public static class MediaRows extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
            // starts empty.
            db = SQLiteDatabase.create(null);
            for (String t : new String[] {"images", "video", "audio"}) {
                // The columns are the MediaColumns keys media() writes, plus mime_type.
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                        + " date_modified INTEGER, _display_name TEXT, mime_type TEXT)");
            }
            return true;
        }

        private static String table(Uri uri) {
            // Segment 1 of a MediaStore URI such as external/images/media is the table name:
            // images, video or audio.
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection, arguments and sort pass straight to SQLite, with no grouping.
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, which is appended to the table URI as the
            // resolver's result.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
