/*
 * Drives USSDActivity under Robolectric against a RouterStandIn that setUp starts fresh and
 * tearDown stops, so every test begins with an empty request log and the seeded reply table. Codes
 * go in through send and replies come back through receive. The assertions check the screen (panel
 * visibility, reply text, toasts) and the router side (ussd_last_sent, ussd_write_flag and the
 * order of logged requests), which is how a send, a cancel and the failure paths are told apart.
 */
package com.drabero.mifisetting.ussd;

import static com.drabero.mifisetting.Router.loggedIn;
import static com.drabero.mifisetting.Router.open;
import static com.drabero.mifisetting.Router.text;
import static com.drabero.mifisetting.Router.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.activity.USSDActivity;
import com.drabero.mifisetting.util.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import device.RouterStandIn;

/** USSD jobs: USSDActivity started as the Apps tab starts it, against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UssdTest {

    /**
     * A set is logged exactly like this only when it carries goformId=USSD_PROCESS and no cmd; a
     * send and a cancel log the same line, since USSD_operator is not part of the log entry.
     */
    private static final String SET = "POST /goform/goform_set_cmd_process goformId=USSD_PROCESS";
    /**
     * Matched by contains, so any poll whose cmd starts with ussd_write_flag counts, even one that
     * asks for more keys after it.
     */
    private static final String FLAG = "cmd=ussd_write_flag";

    private RouterStandIn router;
    private USSDActivity activity;

    @Before
    public void setUp() throws Exception {
        router = Router.start();
        // What the dashboard saves (MainFragment.saveState) while the router reports LTE and a login.
        loggedIn().putBoolean("service", true);
        // The screen is opened after the service flag is saved; the no-service case below shows
        // the flag is checked when a code is sent.
        activity = open(USSDActivity.class);
    }

    @After
    public void tearDown() {
        router.stop();
    }

    @Test
    public void sendShowsReplyAndAnAnswerEndsTheSession() {
        send("*100#");
        // The reply comes back over HTTP, not on the click itself, so the test waits for the text
        // before asserting.
        Router.waitFor("menu reply", () -> receive().length() > 0);
        assertEquals("Balance: 12.50. Reply 1 for bundles, 2 to exit", receive());
        // action 1: the reply shows and the input stays open, emptied, for the answer
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutReceive).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutInput).getVisibility());
        assertEquals("", input().getText().toString());
        // the code field and Send show, clear of the reply panel
        View reply = activity.findViewById(R.id.layoutReceive);
        View send = ((ViewGroup) activity.findViewById(R.id.layoutInput)).getChildAt(1);
        // Views have zero size until layout runs, and an empty Rect never intersects anything, so
        // without this wait the overlap check below would pass for nothing.
        Router.waitFor("layout", () -> !reply.isLayoutRequested() && reply.getHeight() > 0);
        assertTrue(input().isShown() && send.isShown());
        // Rect.intersects uses strict comparisons, so views that only share an edge count as
        // clear.
        assertFalse(Rect.intersects(rect(input()), rect(reply)) || Rect.intersects(rect(send), rect(reply)));
        assertEquals("*100#", router.get("ussd_last_sent"));
        List<String> log = router.requests();
        int sent = indexOf(log, SET);
        // sent >= 0 is needed because indexOf gives -1 for a missing entry, and -1 would be less
        // than any found index.
        assertTrue(log.toString(), sent >= 0 && indexOf(log, FLAG) > sent
                && indexOf(log, "cmd=ussd_data_info") > indexOf(log, FLAG));

        // The answer travels as a new ussd_send, and RouterStandIn looks "1" up in its reply table
        // like any other code, which is why ussd_last_sent becomes "1".
        send("1");
        Router.waitFor("final reply", () -> receive().startsWith("Bundles"));
        assertEquals("Bundles: 1 GB for 5.00, valid 30 days. Session ended.", receive());
        assertEquals("1", router.get("ussd_last_sent"));
        // action 0: the session is over, the input is hidden
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutInput).getVisibility());
    }

    @Test
    public void cancelSendsUssdCancelAndBringsTheInputBack() {
        send("*100#");
        Router.waitFor("menu reply", () -> receive().length() > 0);
        // The log length before the cancel, so the sublists below hold only the requests the
        // cancel caused.
        int before = router.requests().size();

        click(R.id.layoutReceive);
        Router.waitFor("flag poll after cancel",
                () -> indexOf(router.requests().subList(before, router.requests().size()), FLAG) >= 0);
        List<String> after = router.requests().subList(before, router.requests().size());
        // The cancel logs the same line as a send, so it is the flag 13 and the emptied ussd_data
        // that ussd_cancel leaves that show a cancel was sent.
        assertEquals(SET, after.get(0));
        assertEquals("13", router.get("ussd_write_flag"));
        assertEquals("", router.get("ussd_data"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutInput).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutReceive).getVisibility());
    }

    @Test
    public void emptyCodeNoServiceTimeoutAndFailureOnlyToastWhileABusyRouterIsPolledUntilReady() {
        // Blank input is refused with a toast before any request goes out.
        send("  ");
        assertEquals(activity.getString(R.string.ussd_empty), ShadowToast.getTextOfLatestToast());
        SharedPreUtil.getInstance(activity).putBoolean("service", false);
        send("*100#");
        assertEquals(activity.getString(R.string.no_service_service_limit), ShadowToast.getTextOfLatestToast());
        // Zero holds because each test has a new RouterStandIn and opening the screen sent
        // nothing, so neither refused send reached the router.
        assertEquals(0, router.requests().size());

        SharedPreUtil.getInstance(activity).putBoolean("service", true);
        send("*999#");
        waitToast(R.string.ussd_timeout);
        assertEquals("", receive());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutReceive).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutInput).getVisibility());

        // The failure is taken by the next USSD_PROCESS set only and answered {"result":"failure"}
        // before the code is looked up, so no flag is set and no poll follows.
        router.failNext("USSD_PROCESS");
        send("*100#");
        waitToast(R.string.send_failed);

        // *101# answers 15 (busy) on the first poll: the screen asks again a second later
        send("*101#");
        Router.waitFor("reply after busy", () -> receive().length() > 0);
        assertEquals("Your number is 0123456789", receive());
        // A read answers from the current fields before advanceUssd steps the flag. So one busy
        // poll costs exactly one extra read: *101#'s first poll returns 15 and moves the flag to
        // its final value, and the second poll returns that value.
        long polls = router.requests().stream().filter(r -> r.contains(FLAG)).count();
        assertEquals(3, polls); // one for *999#, two for *101#
    }

    private void send(String code) {
        input().setText(code);
        click(R.id.layoutInput);
    }

    /** Clicks the button of a panel (send in layoutInput, cancel in layoutReceive). */
    private void click(int panel) {
        ViewGroup group = (ViewGroup) activity.findViewById(panel);
        // The panel's button must stay its last child; a view placed after it in the layout would
        // be clicked instead.
        group.getChildAt(group.getChildCount() - 1).performClick();
    }

    private EditText input() {
        return (EditText) activity.findViewById(R.id.input);
    }

    private String receive() {
        return text(activity, R.id.receive);
    }

    private static Rect rect(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * Containment lets a short key such as cmd=ussd_data_info match a whole log line.
     */
    private static int indexOf(List<String> log, String part) {
        for (int i = 0; i < log.size(); i++) {
            if (log.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }
}
