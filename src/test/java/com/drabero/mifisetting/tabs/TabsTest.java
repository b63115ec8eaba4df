/*
 * Robolectric tests for MainActivity's tabs: the connected devices list with its white and black
 * MAC list menu, and the Apps and Settings lists that open other screens once logged in. They also
 * cover replies that arrive after the activity is gone. start() builds MainActivity and waits
 * until the status poll has saved isConnected and a loginfo equal to the router's, and has sent at
 * least two sim_iccid requests. Each test therefore begins from a settled state. Router values are
 * preset with router.set before start and read back with router.get, and failNext precedes each
 * expected failure toast.
 */
package com.drabero.mifisetting.tabs;

import static com.drabero.mifisetting.Router.press;
import static com.drabero.mifisetting.Router.text;
import static com.drabero.mifisetting.Router.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.activity.DataSettingActivity;
import com.drabero.mifisetting.activity.DeviceInfoActivity;
import com.drabero.mifisetting.activity.DeviceSettingActivity;
import com.drabero.mifisetting.activity.MainActivity;
import com.drabero.mifisetting.activity.NetSettingActivity;
import com.drabero.mifisetting.activity.SMSActivity;
import com.drabero.mifisetting.activity.ShareActivity;
import com.drabero.mifisetting.activity.USSDActivity;
import com.drabero.mifisetting.activity.WifiSettingActivity;
import com.drabero.mifisetting.common.DevicesInfo;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import device.RouterStandIn;

/** The connected devices tab, and the Apps and Settings rows once logged in. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private RouterStandIn router;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        router = Router.start();
    }

    @After
    public void tearDown() {
        router.stop();
        // Resets the JVM-wide default handler so one test's setting does not reach later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Router.waitFor("status poll", () -> SharedPreUtil.getInstance(main).getBoolean("isConnected")
                && router.get("loginfo").equals(SharedPreUtil.getInstance(main).getString("loginfo"))
                && router.requests().stream().filter(r -> r.contains("cmd=sim_iccid")).count() >= 2);
    }

    private PullToRefreshListView pull() {
        return (PullToRefreshListView) main.findViewById(R.id.listView);
    }

    /** The device list on screen; its first child is the pull indicator. */
    private ListView devices() {
        return pull().getRefreshableView();
    }

    private void longPressAndPick(int row, int item) {
        // Child 0 is the pull indicator, so device row n is child n + 1.
        devices().showContextMenuForChild(devices().getChildAt(row + 1));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(main.getString(item))) {
                // Picks the first entry whose text equals the string; a missing entry throws
                // AssertionError rather than passing silently.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + main.getString(item));
    }

    private void logIn() {
        // Fills the login dialog and presses its confirm button, which is found by its label.
        type(R.id.login_username, "admin");
        type(R.id.login_pwd, "admin123");
        press(main.getString(R.string.wifi_setting_ssid_alert_confirm));
    }

    /** Waits for the n-th hardware-version request, then a while for its reply to be handled. */
    private void hardwareChecked(int n) {
        // Waits for exactly n; one more request than that would keep this wait from succeeding.
        Router.waitFor("hardware check " + n, () -> router.requests().stream().filter(r -> r.contains("cmd=hardware_version")).count() == n);
        long t = System.currentTimeMillis();
        Router.waitFor("reply handled", () -> System.currentTimeMillis() > t + 500);
    }

    private void waitToast(int id) {
        Router.waitToast(id);
        // Clearing toasts means the next wait for the same id, as with the two set_success waits
        // in aclListRules, needs a fresh toast.
        ShadowToast.reset();
    }

    @Test
    public void connectedDevicesTab() {
        router.set("wifi_mac_white_list", "02:00:00:00:00:0F");
        start();
        main.findViewById(R.id.rb_message).performClick();
        // Three children: the pull indicator plus two devices.
        Router.waitFor("device rows", () -> devices().getChildCount() == 3);
        View first = devices().getChildAt(1);
        assertEquals("laptop-one", text(first, R.id.device_name));
        // The connect time is shown raw after the label, here -3600.
        assertEquals(main.getString(R.string.conn_connect_time) + "-3600", text(first, R.id.connect_time));
        assertEquals(main.getString(R.string.conn_ip) + "192.168.0.100", text(first, R.id.device_ip));
        assertEquals(main.getString(R.string.conn_mac) + "02:11:22:33:44:55", text(first, R.id.device_mac));

        longPressAndPick(0, R.string.mac_add_white);
        waitToast(R.string.set_success);
        // Adding to the white list sets ACL_mode to "1" and appends the MAC after a ';'.
        assertEquals("1", router.get("ACL_mode"));
        assertEquals("02:00:00:00:00:0F;02:11:22:33:44:55", router.get("wifi_mac_white_list"));

        // The router now lists one device, so a pull refresh leaves the indicator and one row.
        router.set("station_list", "[{\"hostname\":\"tablet\",\"ip_addr\":\"192.168.0.102\",\"mac_addr\":\"02:AB:CD:EF:00:01\"}]");
        pull().pullDown();
        Router.waitFor("reloaded", () -> devices().getChildCount() == 2 && "tablet".equals(text(devices().getChildAt(1), R.id.device_name)));
        // A failed station_list reload empties the list down to the indicator.
        router.failNext("station_list");
        pull().pullDown();
        Router.waitFor("emptied", () -> devices().getChildCount() == 1);
    }

    @Test
    public void devicesTabAfterTheScreenIsTurned() {
        // recreate() rebuilds the activity as on rotation; the tab must still load its rows.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        main.findViewById(R.id.rb_message).performClick();
        Router.waitFor("device rows", () -> devices().getChildCount() == 3);
    }

    @Test
    public void aclListRules() {
        router.set("wifi_mac_white_list", "02:11:22:33:44:55");
        router.set("wifi_mac_black_list", "02:66:77:88:99:aa");
        start();
        main.findViewById(R.id.rb_message).performClick();
        Router.waitFor("device rows", () -> devices().getChildCount() == 3);
        // The second device's MAC is already in the black list in lower case, so the list stays
        // unchanged while ACL_mode becomes "2".
        longPressAndPick(1, R.string.mac_add_black); // already there in lower case
        waitToast(R.string.set_success);
        assertEquals("2", router.get("ACL_mode"));
        assertEquals("02:66:77:88:99:aa", router.get("wifi_mac_black_list"));
        // Adding to the black list leaves the white list untouched.
        assertEquals("02:11:22:33:44:55", router.get("wifi_mac_white_list"));
        longPressAndPick(0, R.string.mac_add_black);
        waitToast(R.string.set_success);
        // A new MAC is appended after a ';' as with the white list.
        assertEquals("02:66:77:88:99:aa;02:11:22:33:44:55", router.get("wifi_mac_black_list"));
        // A failed filter write toasts set_failure and leaves ACL_mode at "2".
        router.failNext("WIFI_MAC_FILTER");
        longPressAndPick(1, R.string.mac_add_white);
        waitToast(R.string.set_failure);
        assertEquals("2", router.get("ACL_mode"));
    }

    @Test
    public void appsAndSettingsRowsOnceLoggedIn() {
        // With loginfo "ok", rows open their screens directly instead of asking for a login.
        router.set("loginfo", "ok");
        start();
        main.findViewById(R.id.rb_better).performClick();
        ListView apps = (ListView) main.findViewById(R.id.app_listView);
        Router.waitFor("apps rows", () -> apps.getChildCount() == 3);
        // The SMS row's label includes the unread count, formatted through the unread string with
        // 1.
        assertEquals(main.getString(R.string.menu_sms) + main.getString(R.string.unread, 1),
                text(apps.getChildAt(0), R.id.setting_list_name));
        Class<?>[] screens = {SMSActivity.class, USSDActivity.class, ShareActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Rows are routed by position; the view is null and the id is 0.
            apps.performItemClick(null, i, 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.rb_setting).performClick();
        ListView settings = (ListView) main.findViewById(R.id.setting_listView);
        screens = new Class<?>[]{DeviceInfoActivity.class, NetSettingActivity.class, WifiSettingActivity.class,
                DeviceSettingActivity.class, DataSettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            settings.performItemClick(null, i, 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shareRowAfterLoginFromAppsTabOnUnsupportedHardware() {
        // After login this hardware version makes isZTEV true, and the share row then refuses with
        // file_no_support.
        router.set("hardware_version", "V1.0");
        start();
        main.findViewById(R.id.rb_better).performClick();
        ListView apps = (ListView) main.findViewById(R.id.app_listView);
        Router.waitFor("apps rows", () -> apps.getChildCount() == 3);
        // The first tap, before login, opens the login dialog.
        apps.performItemClick(null, 2, 0);
        type(R.id.login_username, "admin");
        type(R.id.login_pwd, "admin123");
        press(main.getString(R.string.wifi_setting_ssid_alert_confirm));
        waitToast(R.string.login_success);
        Router.waitFor("logged in", () -> DevicesInfo.getInstance().isZTEV()
                && "ok".equals(SharedPreUtil.getInstance(main).getString("loginfo")));
        apps.performItemClick(null, 2, 0);
        assertEquals(main.getString(R.string.file_no_support), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void repliesAfterLeavingTheMainScreen() throws Exception {
        // Obtained before start so any crash from later callbacks is collected.
        List<Throwable> crashes = Router.crashes();
        start();
        main.findViewById(R.id.rb_message).performClick();
        Router.waitFor("device rows", () -> devices().getChildCount() == 3);
        // The actions in this block are expected to get their replies only after the controller is
        // destroyed at the end of the block.
        Router.held(router, () -> {
            longPressAndPick(0, R.string.mac_add_white);
            main.findViewById(R.id.rb_better).performClick();
            ListView apps = (ListView) main.findViewById(R.id.app_listView);
            Router.waitFor("apps rows", () -> apps.getChildCount() == 3);
            apps.performItemClick(null, 0, 0);
            logIn();
            main.findViewById(R.id.rb_setting).performClick();
            ((ListView) main.findViewById(R.id.setting_listView)).performItemClick(null, 0, 0);
            logIn();
            controller.pause().stop().destroy();
        });
        // the ACL write still goes through; the logins open nothing
        waitToast(R.string.set_success);
        assertEquals("02:11:22:33:44:55", router.get("wifi_mac_white_list"));
        // One hardware_version request for each of the two logins.
        hardwareChecked(2);
        // No reply handled after destruction may start a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // No exception was recorded while those late replies were handled.
        assertEquals("[]", crashes.toString());
    }
}
