/*
 * Drives the settings screens under Robolectric against a RouterStandIn that each test starts and
 * stops, checking both what a screen shows and what the router stores afterwards. setUp writes the
 * preferences the screens read when they open, so every screen starts logged in with a 1024.0 data
 * limit and a 90% alarm. Helpers build list rows through the adapter, count logged router requests
 * by suffix, and open the network screen only after its startup disconnect, mode read and
 * reconnect, so later request counts start from a known point.
 */
package com.drabero.mifisetting.settings;

import static com.drabero.mifisetting.Router.enter;
import static com.drabero.mifisetting.Router.loggedIn;
import static com.drabero.mifisetting.Router.open;
import static com.drabero.mifisetting.Router.pick;
import static com.drabero.mifisetting.Router.picker;
import static com.drabero.mifisetting.Router.text;
import static com.drabero.mifisetting.Router.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.activity.DataSettingActivity;
import com.drabero.mifisetting.activity.DeviceInfoActivity;
import com.drabero.mifisetting.activity.NetSettingActivity;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.view.EasySwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.RouterStandIn;

/** Settings tab screens (device info, network settings, data limit), started as SettingFragment starts them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private RouterStandIn router;
    private SharedPreUtil prefs;

    @Before
    public void setUp() throws Exception {
        router = Router.start();
        // What the dashboard saves before the Settings tab opens a screen (logged in, connected,
        // and the data limit from the status poll of the seeded router).
        prefs = loggedIn();
        prefs.putBoolean("isLimit", true);
        prefs.putString("limit_unit", "data");
        prefs.putString("limit_data_total_size", "1024.0");
        prefs.putString("alert_percent", "90");
    }

    @After
    public void tearDown() {
        router.stop();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Row values of the device info list. */
    private static List<String> deviceRows(DeviceInfoActivity a) {
        ListView list = (ListView) a.findViewById(R.id.device_info_listView);
        // The adapter is set only once the device info has arrived, so rows are read after it
        // appears.
        Router.waitFor("device info", () -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter's getView rather than read from the list's
            // children, so every row is read whether or not it is laid out.
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.device_info_value));
        }
        return rows;
    }

    private int count(String request) {
        int n = 0;
        for (String r : router.requests()) {
            // The match is on the end of the logged request, so "goformId=CONNECT_NETWORK" counts
            // only connects: "goformId=DISCONNECT_NETWORK" does not end with it, while a bare
            // "CONNECT_NETWORK" would match both.
            if (r.endsWith(request)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void deviceInfoListsTheRouterFields() {
        List<String> rows = deviceRows(open(DeviceInfoActivity.class));
        // Thirteen rows in a fixed order; the sixth is the long-mode label from resources, since
        // the coverage is shown by name rather than by the router's value.
        assertEquals(Arrays.asList(router.get("msisdn"), router.get("imei"), router.get("sim_imsi"), router.get("SSID1"),
                router.get("MAX_Access_num"), str(R.string.device_wifi_long_mode), router.get("LocalDomain"),
                router.get("lan_ipaddr"), router.get("mac_address"), router.get("wan_ipaddr"), router.get("web_version"),
                router.get("wa_inner_version"), router.get("hardware_version")), rows);
    }

    @Test
    public void deviceInfoShowsDashesForNoNumberAndNamesTheCoverage() {
        router.set("msisdn", "");
        router.set("wifi_coverage", "SHORT_MODE");
        List<String> rows = deviceRows(open(DeviceInfoActivity.class));
        // An empty number shows as four dashes, and SHORT_MODE selects the short-mode label in the
        // sixth row (index 5).
        assertEquals("----", rows.get(0));
        assertEquals(str(R.string.device_wifi_short_mode), rows.get(5));
    }

    /** Opens the network settings and waits until the first disconnect / mode read / reconnect is done. */
    private NetSettingActivity openNetSetting() {
        NetSettingActivity a = open(NetSettingActivity.class);
        // Opening the screen sends one CONNECT_NETWORK after reading the mode; waiting for it and
        // for ppp_connected keeps later counts and request indexes clear of that startup traffic.
        Router.waitFor("reconnect after mode read", () -> count("goformId=CONNECT_NETWORK") == 1);
        Router.waitFor("connected", () -> "ppp_connected".equals(router.get("ppp_status")));
        return a;
    }

    private static EasySwitchButton netSwitch(NetSettingActivity a, int row) {
        ListView list = (ListView) a.findViewById(R.id.net_setting_listView);
        // getChildAt takes the laid-out row index: row 0 holds the auto-connect switch, row 1 the
        // roaming switch.
        return (EasySwitchButton) list.getChildAt(row).findViewById(R.id.net_setting_switch);
    }

    @Test
    public void autoConnectSwitchShowsAndSetsTheDialMode() {
        NetSettingActivity a = openNetSetting();
        // The seeded router starts in auto_dial with roaming off, shown as the auto label with the
        // first switch on and the second off.
        assertEquals(str(R.string.net_set_auto), text(a.getWindow().getDecorView(), R.id.net_set_type));
        assertTrue(netSwitch(a, 0).isOpened());
        assertFalse(netSwitch(a, 1).isOpened());

        // Turning auto-connect off sends manual_dial and keeps roaming "off"; on success the
        // screen closes.
        netSwitch(a, 0).performClick();
        waitToast(R.string.set_success);
        assertEquals("manual_dial", router.get("dial_mode"));
        assertEquals("off", router.get("roam_setting_option"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedAutoConnectChangeSaysSoAndStaysOpen() {
        NetSettingActivity a = openNetSetting();
        // Each refusal leaves the router's dial mode and roaming option as they were and keeps the
        // screen open; ShadowToast.reset clears the first failure toast before the second attempt.
        router.failNext("SET_CONNECTION_MODE");
        netSwitch(a, 0).performClick();
        waitToast(R.string.set_failure);
        assertFalse(a.isFinishing());
        assertEquals("auto_dial", router.get("dial_mode"));
        ShadowToast.reset();
        router.failNext("SET_CONNECTION_MODE");
        netSwitch(a, 1).performClick();
        waitToast(R.string.set_failure);
        assertEquals("off", router.get("roam_setting_option"));
    }

    @Test
    public void roamingSwitchSetsTheRoamingOption() {
        NetSettingActivity a = openNetSetting();
        netSwitch(a, 1).performClick();
        waitToast(R.string.set_success);
        // Turning roaming on stores an empty roam_setting_option rather than "on", while the dial
        // mode stays auto_dial.
        assertEquals("", router.get("roam_setting_option"));
        assertEquals("auto_dial", router.get("dial_mode"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void modePickerDisconnectsSetsTheBearerAndReconnects() {
        router.set("net_select", "Only_LTE");
        NetSettingActivity a = openNetSetting();
        // Requests logged before the click are skipped by index, so the three read from before
        // onward are the ones the picker caused, in that order.
        int before = router.requests().size();
        a.findViewById(R.id.net_set_internet_rl).performClick();
        // Entry 0 of the picker is the automatic mode, stored as NETWORK_auto.
        pick(0);
        waitToast(R.string.set_success);
        Router.waitFor("reconnect", () -> count("goformId=CONNECT_NETWORK") == 2);
        assertEquals(str(R.string.net_set_auto), text(a.getWindow().getDecorView(), R.id.net_set_type));
        assertEquals("NETWORK_auto", router.get("net_select"));
        assertEquals("ppp_connected", router.get("ppp_status"));
        List<String> sent = router.requests();
        assertTrue(sent.get(before).endsWith("=DISCONNECT_NETWORK") && sent.get(before + 1).endsWith("=SET_BEARER_PREFERENCE")
                && sent.get(before + 2).endsWith("=CONNECT_NETWORK"));
    }

    @Test
    public void refusedBearerIsRetriedAndGivenUpOnTheSixthRefusal() {
        router.set("net_select", "Only_LTE");
        NetSettingActivity a = openNetSetting();
        // One refusal: disconnect and set again, then reconnect.
        router.failNext("SET_BEARER_PREFERENCE");
        a.findViewById(R.id.net_set_internet_rl).performClick();
        pick(0);
        Router.waitFor("reconnect", () -> count("goformId=CONNECT_NETWORK") == 2);
        assertEquals(2, count("goformId=SET_BEARER_PREFERENCE"));
        assertEquals(3, count("goformId=DISCONNECT_NETWORK"));
        assertEquals("NETWORK_auto", router.get("net_select"));

        // Refused every time: six tries, then a notice and the reconnect.
        router.set("net_select", "Only_LTE");
        a.findViewById(R.id.net_set_internet_rl).performClick();
        pick(0);
        // Each check arms another refusal while fewer than 8 bearer sets are logged (2 from the
        // first round plus the 6 tries here), so every retry is refused; the wait ends when the
        // wait-a-moment notice is the latest toast.
        Router.waitFor("give up", () -> {
            if (count("goformId=SET_BEARER_PREFERENCE") < 8) {
                router.failNext("SET_BEARER_PREFERENCE");
            }
            return str(R.string.wait_a_moment_notice).equals(ShadowToast.getTextOfLatestToast());
        });
        Router.waitFor("reconnect", () -> count("goformId=CONNECT_NETWORK") == 3);
        // Exactly 8 shows the screen stopped after the sixth refused try, and net_select keeps
        // Only_LTE because no set was accepted.
        assertEquals(8, count("goformId=SET_BEARER_PREFERENCE"));
        assertEquals("Only_LTE", router.get("net_select"));
    }

    @Test
    public void dataLimitSavesMethodTotalAndAlarm() {
        // back from another screen: resumed a second time
        DataSettingActivity a = Robolectric.buildActivity(DataSettingActivity.class).setup().pause().resume().get();
        View root = a.getWindow().getDecorView();
        assertTrue(((EasySwitchButton) a.findViewById(R.id.data_limit_switch)).isOpened());
        assertEquals(str(R.string.data_limit_method_data), text(root, R.id.data_limit_method));
        assertEquals("1024.0", text(root, R.id.data_limit_total));
        assertEquals("90%", text(root, R.id.data_limit_alarm));

        a.findViewById(R.id.data_limit_method_layout).performClick();
        // The method picker has two entries (max value 1); picking 0 switches from data to time,
        // which changes the total's unit to hours.
        assertEquals(1, picker().getMaxValue());
        pick(0);
        a.findViewById(R.id.data_limit_total_layout).performClick();
        enter("12.5");
        a.findViewById(R.id.data_limit_alarm_layout).performClick();
        enter("80");
        assertEquals(str(R.string.data_limit_method_time), text(root, R.id.data_limit_method));
        assertEquals(str(R.string.time_h), text(root, R.id.data_limit_total_unit));
        assertEquals("12.5", text(root, R.id.data_limit_total));
        assertEquals("80%", text(root, R.id.data_limit_alarm));

        a.findViewById(R.id.right_menu).performClick();
        waitToast(R.string.set_success);
        assertEquals("1", router.get("data_volume_limit_switch"));
        assertEquals("time", router.get("data_volume_limit_unit"));
        // The time total 12.5 goes out as "12", without its fraction, and the method is sent as
        // the unit "time".
        assertEquals("12", router.get("data_volume_limit_size"));
        assertEquals("80", router.get("data_volume_alert_percent"));
    }

    @Test
    public void dataLimitKeepsOldValuesOnEmptyInputAndReportsAFailedSave() {
        DataSettingActivity a = open(DataSettingActivity.class);
        View root = a.getWindow().getDecorView();
        a.findViewById(R.id.data_limit_total_layout).performClick();
        // An empty total keeps 1024.0; the alarm 150 is taken into the field and later sent capped
        // at 100.
        enter("");
        a.findViewById(R.id.data_limit_alarm_layout).performClick();
        enter("150");
        assertEquals("1024.0", text(root, R.id.data_limit_total));

        router.failNext("DATA_LIMIT_SETTING");
        a.findViewById(R.id.right_menu).performClick();
        waitToast(R.string.set_failure);
        // The refused save leaves the router's seeded size untouched.
        assertEquals("1024_1", router.get("data_volume_limit_size"));

        // Data totals go out with the "_1" unit suffix; the alarm is capped at 100; off sends "0".
        a.findViewById(R.id.data_limit_switch).performClick();
        // Switching the limit off hides the settings block, yet the save still sends unit,
        // suffixed total and capped alarm alongside switch "0".
        assertEquals(View.GONE, a.findViewById(R.id.activity_data_setting).getVisibility());
        a.findViewById(R.id.right_menu).performClick();
        waitToast(R.string.set_success);
        assertEquals("0", router.get("data_volume_limit_switch"));
        assertEquals("data", router.get("data_volume_limit_unit"));
        assertEquals("1024.0_1", router.get("data_volume_limit_size"));
        assertEquals("100", router.get("data_volume_alert_percent"));
    }
}
