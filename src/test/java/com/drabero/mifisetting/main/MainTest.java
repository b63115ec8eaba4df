/*
 * Exercises MainActivity's dashboard tab, its pager and its side menu against the router server
 * from Router.start(). launch builds the activity and waits until the first status poll puts the
 * router's SSID in the name field. Tests then change router fields with set and wait for later
 * polls to redraw icons, labels and the SeekCircle progress. The helpers read back an ImageView's
 * source resource, a view's visibility, the circle's progress and how many requests ended with a
 * given goformId. The screen changes only on polls, so every check after a router change goes
 * through Router.waitFor.
 */
package com.drabero.mifisetting.main;

import static com.drabero.mifisetting.Router.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.activity.MainActivity;
import com.drabero.mifisetting.network.NetworkContact;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.view.SeekCircle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import device.RouterStandIn;

/** The main screen (MainActivity and its dashboard tab) against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private RouterStandIn router;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        router = Router.start();
    }

    @After
    public void tearDown() {
        router.stop();
    }

    private void launch() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The name field matching SSID1 shows the first reply has been drawn.
        Router.waitFor("first status", () -> text(a, R.id.mifi_name).equals(router.get("SSID1")));
    }

    private int icon(int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so checks compare
        // against R.mipmap constants.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    private int progress() {
        return ((SeekCircle) a.findViewById(R.id.seekCircle)).getProgress();
    }

    private long sent(String goformId) {
        // The "=" keeps CONNECT_NETWORK from also counting DISCONNECT_NETWORK entries.
        return router.requests().stream().filter(r -> r.endsWith("goformId=" + goformId)).count();
    }

    @Test
    public void dashboardShowsTheRouterStatusAndThenTheLostConnection() {
        launch();
        assertEquals("4G", text(a, R.id.net_type));
        assertEquals("StandIn", text(a, R.id.carrier_name));
        assertEquals(R.mipmap.r_signal_4, icon(R.id.signal_bar));
        assertEquals(R.mipmap.battery_3, icon(R.id.battrey_level));
        assertEquals(View.GONE, shown(R.id.battery_charging));
        assertEquals("20.0kb/s", text(a, R.id.up_bytes));
        assertEquals("5.0kb/s", text(a, R.id.down_bytes));
        // 1024 MB limit, 100 + 50 MB used this month; the first poll still takes the link as down
        Router.waitFor("remaining", () -> text(a, R.id.left_bytes).equals("874.0"));
        assertEquals("MB", text(a, R.id.left_bytes_unit));
        assertEquals("Total   1024.0MB", text(a, R.id.total_bytes));
        // 150 of 1024 MB is 14.6 percent; the circle shows 14, so the fraction is truncated, not
        // rounded.
        assertEquals(14, progress());
        assertEquals(R.mipmap.connect, icon(R.id.conn_dis_net));
        // The unread mark is already on after the first poll.
        assertEquals(View.VISIBLE, a.imgUnread.getVisibility());

        // A router field change shows up only on a following poll.
        router.set("battery_charging", "1");
        Router.waitFor("charging", () -> shown(R.id.battery_charging) == View.VISIBLE);

        // With the router stopped, polls fail and the dashboard resets every field shown below.
        router.stop();
        String cannot = a.getString(R.string.device_cannot_connect);
        Router.waitFor("lost connection", () -> text(a, R.id.mifi_name).equals(cannot));
        assertEquals("", text(a, R.id.net_type));
        assertEquals("0kb/s", text(a, R.id.up_bytes));
        assertEquals(R.mipmap.unconnect, icon(R.id.conn_dis_net));
        // On a lost connection the battery icon falls to empty, the remaining amount is hidden and
        // the circle drops to 0.
        assertEquals(R.mipmap.battery_0, icon(R.id.battrey_level));
        assertEquals(View.INVISIBLE, shown(R.id.left_bytes));
        assertEquals(0, progress());
        // the connect button then only says so
        a.findViewById(R.id.conn_dis_net).performClick();
        assertEquals(cannot, ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.unconnect, icon(R.id.conn_dis_net));
    }

    @Test
    public void statusReplyThatChangesTheUnreadMarkKeepsTheDeviceConnected() {
        launch();
        // the seed's messages all read: the mark goes off, then a new unread message puts it on
        router.set("messages", "[]");
        Router.waitFor("mark off", () -> a.imgUnread.getVisibility() == View.INVISIBLE);
        // Records every text the name field takes, to prove it never switches to the
        // cannot-connect text while the unread mark changes.
        List<String> names = new ArrayList<>();
        ((TextView) a.findViewById(R.id.mifi_name)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                names.add(s.toString());
            }
        });
        // A new message arrives, and the next poll turns the mark back on.
        router.addSms("13800000002", "1", "24,05,04,07,00,00,+8", "");
        Router.waitFor("mark on", () -> a.imgUnread.getVisibility() == View.VISIBLE);
        int seen = names.size();
        // Waits until a later status rewrites the name, so the check below covers at least one
        // full poll after the change.
        Router.waitFor("next status", () -> names.subList(seen, names.size()).contains(router.get("SSID1")));
        assertFalse(names.contains(a.getString(R.string.device_cannot_connect)));
        assertTrue(SharedPreUtil.getInstance(a).getBoolean("isConnected"));
    }

    @Test
    public void connectButtonDisconnectsAndReconnects() {
        launch();
        // the button acts once connected: from the second tick on only the answering gateway is polled
        Router.waitFor("connected state", () -> SharedPreUtil.getInstance(a).getBoolean("isConnected")
                && router.requests().stream().filter(r -> r.contains("cmd=sim_iccid")).count() >= 2);
        View button = a.findViewById(R.id.conn_dis_net);
        // Taken as a baseline, since startup may already have posted CONNECT_NETWORK.
        long connects = sent("CONNECT_NETWORK");
        // A click while connected posts DISCONNECT_NETWORK, and the router's ppp_status flips.
        button.performClick();
        Router.waitFor("disconnected", () -> router.get("ppp_status").equals("ppp_disconnected")
                && icon(R.id.conn_dis_net) == R.mipmap.unconnect);
        assertEquals(1, sent("DISCONNECT_NETWORK"));
        // the next poll shows it: while disconnected the remaining data is not shown
        int polls = router.requests().size();
        // Two new requests guarantee at least one poll after the disconnect has been drawn.
        Router.waitFor("next poll", () -> router.requests().size() > polls + 1);
        assertEquals(R.mipmap.unconnect, icon(R.id.conn_dis_net));
        // The remaining amount is blanked rather than hidden while disconnected with a limit on.
        assertEquals("", text(a, R.id.left_bytes));

        // A second click reconnects with exactly one more CONNECT_NETWORK.
        button.performClick();
        Router.waitFor("connected", () -> router.get("ppp_status").equals("ppp_connected")
                && icon(R.id.conn_dis_net) == R.mipmap.connect);
        assertEquals(connects + 1, sent("CONNECT_NETWORK"));
        Router.waitFor("remaining shown", () -> text(a, R.id.left_bytes).equals("874.0"));
    }

    @Test
    public void tabsOpenByTabBarAndSwipeAndTheSideMenuOpensAndCloses() {
        launch();
        ViewPager pager = (ViewPager) a.findViewById(R.id.vpager);
        swipeLeft(pager);
        Router.waitFor("swiped", () -> ((RadioButton) a.findViewById(R.id.rb_message)).isChecked());
        assertEquals(1, pager.getCurrentItem());
        // Page 1 asks the router for its station list.
        Router.waitFor("device list asked", () -> router.requests().stream().anyMatch(r -> r.endsWith("cmd=station_list")));

        a.findViewById(R.id.rb_better).performClick();
        // Tab clicks switch pages at once, but the page views appear later, hence the waits for
        // their views.
        assertEquals(2, pager.getCurrentItem());
        a.findViewById(R.id.rb_setting).performClick();
        Router.waitFor("settings page", () -> a.findViewById(R.id.setting_listView) != null);
        assertEquals(3, pager.getCurrentItem());
        a.findViewById(R.id.rb_channel).performClick();
        Router.waitFor("home page", () -> a.findViewById(R.id.seekCircle) != null);
        assertEquals(0, pager.getCurrentItem());

        View menuRow = a.findViewById(R.id.scan_layout);
        // The side menu starts closed, and left_menu toggles it.
        assertFalse(menuRow.isShown());
        a.findViewById(R.id.left_menu).performClick();
        assertTrue(menuRow.isShown());
        a.findViewById(R.id.left_menu).performClick();
        assertFalse(menuRow.isShown());
    }

    private static void swipeLeft(View v) {
        // A leftward drag from 80 percent of the width: ten moves of 6 percent, 10 ms apart, then
        // release at 110 ms at 20 percent; a 1000-pixel width goes from x = 800 to 200.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        float x = v.getWidth() * 0.8f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * v.getWidth() * 0.06f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - v.getWidth() * 0.6f, y, 0));
    }

    @Test
    public void dataLimitBranches() {
        launch();
        // A limit below the 150 MB already used shows the notice, 0 left and a full circle.
        router.set("data_volume_limit_size", "100_1");
        Router.waitFor("over the limit", () -> shown(R.id.home_notice) == View.VISIBLE);
        assertEquals("0", text(a, R.id.left_bytes));
        assertEquals(100, progress());
        // exactly used up: 0 left, no notice
        router.set("monthly_rx_bytes", "52428800");
        Router.waitFor("limit reached", () -> shown(R.id.home_notice) == View.GONE);
        assertEquals("0", text(a, R.id.left_bytes));
        // a GB limit: 2 GB with 350 + 50 MB used leaves 1.61 GB, 19% used
        router.set("data_volume_limit_size", "2_1024");
        // 367001600 bytes is 350 MB, so 400 MB is used of 2048: 1648 / 1024 = 1.609, shown as
        // 1.61, and 400 / 2048 is 19.5 percent, truncated to 19.
        router.set("monthly_rx_bytes", "367001600");
        Router.waitFor("GB limit", () -> text(a, R.id.left_bytes).equals("1.61"));
        assertEquals(a.getString(R.string.unit_g), text(a, R.id.left_bytes_unit));
        assertEquals(19, progress());
        // under 1% used shows 1%; while disconnected the remaining amount is hidden
        router.set("data_volume_limit_size", "1024_1");
        // 1 MB of 1024 MB is about 0.1 percent, which would truncate to 0; the circle shows 1
        // instead.
        router.set("monthly_rx_bytes", "1048576");
        router.set("monthly_tx_bytes", "0");
        router.set("ppp_status", "ppp_disconnected");
        Router.waitFor("small use, disconnected", () -> progress() == 1 && text(a, R.id.left_bytes).isEmpty());
        // limit off
        router.set("data_volume_limit_switch", "0");
        Router.waitFor("limit off", () -> shown(R.id.left_bytes) == View.INVISIBLE);
        assertEquals(View.INVISIBLE, shown(R.id.total_bytes));
        assertEquals(0, progress());
    }

    @Test
    public void timeLimitBranches() {
        launch();
        // (7200 + 1800) / 3600 = 2.5 h used of 10 h, leaving 7.5 h at 25 percent.
        router.set("monthly_time", "7200");
        router.set("realtime_time", "1800");
        router.set("data_volume_limit_size", "10");
        router.set("data_volume_limit_unit", "time");
        Router.waitFor("time limit", () -> text(a, R.id.total_bytes).equals("Total   10.0h"));
        assertEquals("7.5", text(a, R.id.left_bytes));
        assertEquals("h", text(a, R.id.left_bytes_unit));
        assertEquals(25, progress());
        assertEquals("10.0", SharedPreUtil.getInstance(a).getString("limit_time_total_size"));
        // used up: nothing left to show
        router.set("monthly_time", "40000");
        Router.waitFor("time used up", () -> text(a, R.id.left_bytes).isEmpty());
        assertEquals(100, progress());
    }

    @Test
    public void networkTypeAndNameRules() {
        launch();
        // GPRS shows 2G, and the roam flag switches the signal icon from r_signal_4 to signal_4.
        router.set("network_type", "GPRS");
        router.set("simcard_roam", "roam");
        Router.waitFor("2G", () -> text(a, R.id.net_type).equals("2G"));
        assertEquals(R.mipmap.signal_4, icon(R.id.signal_bar));
        router.set("network_type", "HSPA+");
        Router.waitFor("3G", () -> text(a, R.id.net_type).equals("3G"));
        // A LIMITED_SERVICE type keeps the 4G label but replaces the name with the limited-service
        // text.
        router.set("network_type", "LIMITED_SERVICE_LTE");
        Router.waitFor("limited", () -> text(a, R.id.mifi_name).equals(a.getString(R.string.service_limit)));
        assertEquals("4G", text(a, R.id.net_type));
        // NO_SERVICE shows the raw type and clears the service preference.
        router.set("network_type", "NO_SERVICE");
        Router.waitFor("no service", () -> text(a, R.id.mifi_name).equals(a.getString(R.string.no_service)));
        assertEquals("NO_SERVICE", text(a, R.id.net_type));
        assertFalse(SharedPreUtil.getInstance(a).getBoolean("service"));
        // no SSID from the router and not connected: cannot connect
        router.set("network_type", "LTE");
        router.set("SSID1", "");
        router.set("ppp_status", "ppp_disconnected");
        Router.waitFor("no name", () -> text(a, R.id.mifi_name).equals(a.getString(R.string.device_cannot_connect)));
    }

    @Test
    public void secondGatewayAnswersAndTakesOverTheRequests() throws Exception {
        // The app is pointed at a closed port first and this router second, so only the second
        // address answers.
        Router.point("http://127.0.0.1:" + Router.closedPort(), router.baseUrl());
        launch();
        // SET_URL now uses the answering router's base URL.
        assertEquals(router.baseUrl() + "/goform/goform_set_cmd_process", NetworkContact.SET_URL);
        // The disconnect reaches the second gateway, as its ppp_status change shows.
        a.findViewById(R.id.conn_dis_net).performClick();
        Router.waitFor("disconnected", () -> router.get("ppp_status").equals("ppp_disconnected"));
        Router.waitFor("shown", () -> icon(R.id.conn_dis_net) == R.mipmap.unconnect);
    }
}
