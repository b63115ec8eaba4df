/*
 * Robolectric tests that drive the SMS list, thread and detail screens against a router started
 * fresh for each test. Each test checks what the screens show, and also what reaches the router's
 * message store, its request log and the local LitePal table of SMSData. Activities are opened
 * through start, which records their controllers so tearDown can shut them down before the router
 * stops. Screen content is read by walking view trees with views, texts and row rather than
 * adapters. Asynchronous replies are awaited by polling with Router.waitFor, and idle drains the
 * main looper after clicks and broadcasts.
 */
package com.drabero.mifisetting.sms;

import static com.drabero.mifisetting.Router.dialog;
import static com.drabero.mifisetting.Router.find;
import static com.drabero.mifisetting.Router.text;
import static com.drabero.mifisetting.Router.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.activity.NewSmsActivity;
import com.drabero.mifisetting.activity.SMSActivity;
import com.drabero.mifisetting.activity.SMSDetailActivity;
import com.drabero.mifisetting.model.SMSData;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import device.RouterStandIn;

/** SMS screens. Seed: +8613800000001 (ids 1 read, 4 unread), 13800000002 (2 read, 3 sent). */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * Id of the message text view in list items; side() reads its layout gravity to tell left-hand
     * received messages from right-hand sent ones.
     */
    private static final int CONTENT = R.id.tv_item_list_sms_content;
    private RouterStandIn router;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start, in start order, so tearDown can shut each one down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        router = Router.start();
        // With this flag false, sending stops at the no-service toast and no SEND_SMS request is
        // made, as sendRefusalsAndFailureOnlyToast shows.
        SharedPreUtil.getInstance(ctx).putBoolean("service", true); // as the dashboard saves on LTE
    }

    @After
    public void tearDown() {
        // Activities are shut down in the order they were started, before router.stop().
        started.forEach(c -> c.pause().stop().destroy());
        router.stop();
    }

    @Test
    public void listReplacesLocalTableAndShowsLatestPerNumber() {
        // A local row for number 999, saved before the list opens; the final count of 4 (the
        // seed's four messages) shows that loading the list replaces the table rather than
        // appending to it.
        SMSData stale = new SMSData();
        stale.setNumber("999");
        stale.save();
        SMSActivity a = openList();
        // The list shows the seeded +8613800000001 as 013800000001, so the lookup uses the
        // displayed form.
        View row = row(a, "013800000001");
        assertEquals("Your balance is 12.50.", text(row, R.id.sms_content));
        assertEquals("05-03 08:00", text(row, R.id.sms_date));
        // The row carries the newest message of the number, and for this number that one is
        // unread, so the dot shows.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgNotRead).getVisibility());
        row = row(a, "13800000002");
        assertEquals("On my way", text(row, R.id.sms_content));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imgNotRead).getVisibility());
        // Four seeded messages give two rows, one per number.
        assertEquals(2, ((ListView) a.findViewById(R.id.sms_listView)).getChildCount());
        assertEquals(4, DataSupport.select("*").find(SMSData.class).size());
    }

    @Test
    public void tappingRowOpensThreadAndMarksUnreadRead() {
        // Tag "1" is the unread state; reading it is expected to turn it into "0". Content goes to
        // the router encoded with Utils.string2unicode.
        String id = router.addSms("13800000002", "1", "24,05,04,07,00,00,+8", Utils.string2unicode("Are you there?"));
        SMSActivity a = openList();
        click(a, row(a, "13800000002"));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("13800000002", intent.getStringExtra("number"));
        // The thread is started with the very intent the list tried to launch, so the number extra
        // arrives as in the app.
        ListView lv = (ListView) start(NewSmsActivity.class, intent).findViewById(R.id.listView);
        // Opening the thread marks the message read in two places: the local SMSData tag and the
        // router's message map.
        Router.waitFor("read mark", () -> "0".equals(stored(id).getTag()));
        assertEquals("0", message(id).get("tag"));
        // Three messages: the two seeded ones plus the new one, in the order the assertion lists.
        Router.waitFor("thread", () -> texts(lv, CONTENT).size() == 3);
        assertEquals(List.of("Meeting at 10, see you there", "On my way", "Are you there?"), texts(lv, CONTENT));
        // The first seeded message sits on the left as received; the next sits on the right as
        // sent.
        assertEquals(Gravity.LEFT, side(lv.getChildAt(0)));
        assertEquals(Gravity.RIGHT, side(lv.getChildAt(1)));
        // The list clears its unread dot without any further action from the test.
        Router.waitFor("list dot cleared", () -> row(a, "13800000002").findViewById(R.id.imgNotRead).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void newMessageIsSentStoredAndShown() {
        SMSActivity a = openList();
        // Popup position 0 opens the new-message screen; position 1 enters edit mode instead.
        popup(a, 0);
        NewSmsActivity t = start(NewSmsActivity.class, shadowOf(a).getNextStartedActivity());
        send(t, "13800000009", "Hi there");
        TextView title = (TextView) t.findViewById(R.id.title);
        // The title switches from new_sms to the recipient's number only after a successful send;
        // after a failure it stays new_sms.
        Router.waitFor("sent", () -> "13800000009".equals(title.getText().toString()));
        ListView lv = (ListView) t.findViewById(R.id.listView);
        Router.waitFor("thread", () -> lv.getChildCount() == 1);
        assertEquals(List.of("Hi there"), texts(lv, CONTENT));
        assertEquals(Gravity.RIGHT, side(lv.getChildAt(0)));
        // The seed fills indexes 0 to 3, so the sent message is the fifth entry, stored with tag
        // "2" and unicode-encoded content.
        Map<String, String> held = router.messages().get(4);
        assertEquals(List.of("13800000009", "2", "Hi there"),
                List.of(held.get("number"), held.get("tag"), Utils.unicode2string(held.get("content"))));
        // The open list picks up the new number by itself.
        Router.waitFor("list refreshed", () -> row(a, "13800000009") != null);
    }

    @Test
    public void sendRefusalsAndFailureOnlyToast() {
        // No number extra, so the screen opens as a blank new message.
        NewSmsActivity t = start(NewSmsActivity.class, new Intent(ctx, NewSmsActivity.class));
        send(t, "", "Hi");
        assertEquals(t.getString(R.string.recipient_empty), ShadowToast.getTextOfLatestToast());
        // Content made only of spaces counts as empty.
        send(t, "13800000009", "   ");
        assertEquals(t.getString(R.string.content_empty), ShadowToast.getTextOfLatestToast());
        SharedPreUtil.getInstance(ctx).putBoolean("service", false);
        send(t, "13800000009", "Hi");
        assertEquals(t.getString(R.string.no_service_service_limit), ShadowToast.getTextOfLatestToast());
        // count matches substrings of logged requests; zero means no send was attempted while
        // service was off.
        assertEquals(0, count("SEND_SMS"));
        SharedPreUtil.getInstance(ctx).putBoolean("service", true);
        // The next SEND_SMS fails, and the only visible effect should be the send_failed toast.
        router.failNext("SEND_SMS");
        send(t, "13800000009", "Hi");
        waitToast(R.string.send_failed);
        assertEquals(t.getString(R.string.new_sms), text(t, R.id.title));
        // The store still holds just the four seeded messages.
        assertEquals(4, router.messages().size());
    }

    @Test
    public void longPressCopiesAndDeletesAMessage() {
        openList();
        NewSmsActivity t = start(NewSmsActivity.class, new Intent(ctx, NewSmsActivity.class).putExtra("number", "13800000002"));
        ListView lv = (ListView) t.findViewById(R.id.listView);
        Router.waitFor("thread", () -> lv.getChildCount() == 2);
        // Child 0 is the first message of the thread; copying puts its text on the clipboard.
        contextMenu(lv.getChildAt(0), t.getString(R.string.operation_copy));
        ClipboardManager cm = (ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meeting at 10, see you there", cm.getText().toString());
        assertEquals(t.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        // The first delete fails and only toasts, leaving the row in place; the repeated delete
        // then succeeds.
        router.failNext("DELETE_SMS");
        contextMenu(lv.getChildAt(0), t.getString(R.string.tab_delete_files));
        confirm();
        waitToast(R.string.delete_failed);
        contextMenu(lv.getChildAt(0), t.getString(R.string.tab_delete_files));
        confirm();
        Router.waitFor("deleted", () -> lv.getChildCount() == 1);
        assertEquals(List.of("On my way"), texts(lv, CONTENT));
        // The router drops id 2, and one local row remains for the number.
        assertNull(message("2"));
        assertEquals(1, DataSupport.select("*").where("number = ?", "13800000002").find(SMSData.class).size());
    }

    @Test
    public void editModeDeletesSelectedConversations() {
        SMSActivity a = openList();
        View bottom = a.findViewById(R.id.ll_sms_list_bottom);
        // Edit mode shows the bottom bar with delete and cancel.
        popup(a, 1);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Deleting with nothing selected only toasts delete_failed and opens no confirmation.
        a.findViewById(R.id.fl_del).performClick();
        assertEquals(a.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog() instanceof AlertDialog);
        // Cancel hides the bar and brings back right_menu.
        a.findViewById(R.id.fl_cancel).performClick();
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.right_menu).getVisibility());

        popup(a, 1);
        // In edit mode a row click selects the conversation instead of opening it.
        click(a, row(a, "13800000002"));
        a.findViewById(R.id.fl_del).performClick();
        assertEquals(a.getString(R.string.cancel), ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm();
        ListView lv = (ListView) a.findViewById(R.id.sms_listView);
        Router.waitFor("reloaded", () -> lv.getChildCount() == 1 && row(a, "013800000001") != null);
        assertEquals(View.GONE, bottom.getVisibility());
        // Ids 2 and 3 both belonged to 13800000002, so deleting the conversation removes every
        // message of that number.
        assertEquals(List.of("1", "4"), router.messages().stream().map(m -> m.get("id")).collect(Collectors.toList()));
        // One sms_data_total request for the first load and one for the reload after the delete.
        assertEquals(2, count("cmd=sms_data_total"));
    }

    @Test
    public void smsCountBroadcastFetchesNewMessagesAfterTwentySeconds() {
        SMSActivity a = openList();
        NewSmsActivity t = start(NewSmsActivity.class, new Intent(ctx, NewSmsActivity.class).putExtra("number", "13800000002"));
        router.addSms("13800000002", "1", "24,05,04,07,00,00,+8", Utils.string2unicode("First new"));
        String id = router.addSms("13800000002", "1", "24,05,04,07,01,00,+8", Utils.string2unicode("Second new"));
        // The extras carry the local and the new unread counts as strings; each broadcast is
        // delivered by idle inside smsCount.
        smsCount("1", "2");
        smsCount("2", "3");   // counts within the wait add up: one fetch of 2
        smsCount("3", "3");   // no rise: nothing more
        // At 19 seconds the fetch is still pending, so only the first load's request has been
        // made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(1, count("cmd=sms_data_total"));
        // The row shows one of the two (fetched newest first, stored in that order).
        Router.waitFor("new message listed", () -> text(row(a, "13800000002"), R.id.sms_content).endsWith(" new"));
        // The pending fetch makes the second request once the 20 seconds pass.
        assertEquals(2, count("cmd=sms_data_total"));
        ListView lv = (ListView) t.findViewById(R.id.listView);
        Router.waitFor("thread shows them", () -> texts(lv, CONTENT).containsAll(List.of("First new", "Second new")));
        // With the thread of this number open, the newest message is marked read on the router and
        // locally.
        Router.waitFor("read mark", () -> "0".equals(message(id).get("tag")) && "0".equals(stored(id).getTag()));
    }

    @Test
    public void detailScreenShowsStoredMessagesOfNumber() {
        openList();
        SMSDetailActivity d = start(SMSDetailActivity.class, new Intent(ctx, SMSDetailActivity.class).putExtra("number", "13800000002"));
        View lv = d.findViewById(R.id.lv_of_smd_detail_list);
        Router.waitFor("detail", () -> texts(lv, CONTENT).size() == 2);
        assertEquals(List.of("Meeting at 10, see you there", "On my way"), texts(lv, CONTENT));
        // The detail screen shows the full date and time, unlike the list's month-day form.
        assertEquals("2024-05-02 18:05:12", texts(lv, R.id.iv_item_list_chat_time).get(0));
    }

    // ------------------------------------------------------------------ helpers

    private SMSActivity openList() {
        SMSActivity a = start(SMSActivity.class, new Intent(ctx, SMSActivity.class));
        // Waits for at least one row, so callers can look up rows right away.
        Router.waitFor("sms list", () -> ((ListView) a.findViewById(R.id.sms_listView)).getChildCount() > 0);
        return a;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist on
        // return.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * Runs everything posted to the main looper, including callbacks posted by clicks and
     * broadcasts.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void popup(Activity a, int position) {
        a.findViewById(R.id.right_menu).performClick();
        // The popup is found as the latest popup window, and its content is a ListView of entries
        // picked by position.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getChildAt(position), position, position);
        idle();
    }

    private void smsCount(String local, String now) {
        // Sent through LocalBroadcastManager, so only receivers registered locally in the app get
        // it.
        Intent i = new Intent("com.dravivan.action.SMS_COUNT");
        i.putExtra("sms_unread_count_local", local);
        i.putExtra("sms_unread_count_new", now);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
        idle();
    }

    private static void contextMenu(View row, String entry) {
        // The long press must be handled, or the context menu dialog never opens.
        assertTrue(row.performLongClick());
        ListView items = ((android.app.AlertDialog) dialog()).getListView();
        // Idles before reading children so the dialog's list is laid out. Every entry whose title
        // equals the text is clicked; if none matches, nothing is clicked and nothing fails here.
        idle();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (entry.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        idle();
    }

    private static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void click(SMSActivity a, View row) {
        ListView lv = (ListView) a.findViewById(R.id.sms_listView);
        // The click goes to the row's adapter position, which the list resolves from the view.
        int pos = lv.getPositionForView(row);
        lv.performItemClick(row, pos, pos);
        idle();
    }

    private static View row(Activity a, String number) {
        List<View> rows = views(a.findViewById(R.id.sms_listView), v -> v.getId() == R.id.sms_number
                && number.equals(((TextView) v).getText().toString()));
        // Climbs three parents from the number TextView to the list item root, so it depends on
        // that layout nesting. Returns null if no row shows the number.
        return rows.isEmpty() ? null : (View) rows.get(0).getParent().getParent().getParent();
    }

    private static void send(Activity t, String number, String text) {
        ((TextView) t.findViewById(R.id.etNumber)).setText(number);
        ((TextView) t.findViewById(R.id.input)).setText(text);
        // Clicks the first Button found under the decor view, passing null as the last argument to
        // Router.find.
        find(t.getWindow().getDecorView(), Button.class, null).performClick();
    }

    /**
     * Depth-first pre-order walk, so matches come back in child order; texts relies on this for
     * message order.
     */
    private static List<View> views(View root, Predicate<View> match) {
        List<View> out = new ArrayList<>();
        if (match.test(root)) {
            out.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i), match));
        }
        return out;
    }

    private static List<String> texts(View root, int id) {
        return views(root, v -> v.getId() == id).stream()
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    private static int side(View threadRow) {
        // The content view's LinearLayout gravity, LEFT or RIGHT, marks the side of the message.
        return ((LinearLayout.LayoutParams) threadRow.findViewById(CONTENT).getLayoutParams()).gravity;
    }

    private Map<String, String> message(String id) {
        // Null once the router no longer holds the id, which the delete test asserts.
        return router.messages().stream().filter(m -> id.equals(m.get("id"))).findFirst().orElse(null);
    }

    private static SMSData stored(String msgId) {
        // get(0) throws when no local row has this msg_id.
        return DataSupport.select("*").where("msg_id = ?", msgId).find(SMSData.class).get(0);
    }

    private long count(String part) {
        // Counts logged requests that contain the text anywhere, not exact matches.
        return router.requests().stream().filter(s -> s.contains(part)).count();
    }
}
