/*
 * Walks the Wi-Fi settings screen and the SSID, WPS and MAC filter screens its rows open, each
 * test on a fresh RouterStandIn with the login state saved in setUp. open taps a row on a new
 * Wi-Fi screen, checks which activity the row requested and starts that activity with the same
 * Intent. It keeps the Wi-Fi screen in wifi and the Intent in opened, so a result can be handed
 * back later. Edits go through dialogs with enter and pick, and saves through right_menu. Each
 * test then checks the toast, whether the screen finished, and what RouterStandIn stored, or kept
 * after a refused write.
 */
package com.drabero.mifisetting.wifi;

import static com.drabero.mifisetting.Router.enter;
import static com.drabero.mifisetting.Router.find;
import static com.drabero.mifisetting.Router.loggedIn;
import static com.drabero.mifisetting.Router.pick;
import static com.drabero.mifisetting.Router.text;
import static com.drabero.mifisetting.Router.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.activity.MACActivity;
import com.drabero.mifisetting.activity.SSIDSettingActivity;
import com.drabero.mifisetting.activity.WifiSettingActivity;
import com.drabero.mifisetting.activity.WpsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import device.RouterStandIn;

/** The Wi-Fi screen and the SSID, WPS and MAC filter screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    /**
     * macScreen seeds MAC1 and MAC2 as the white list and MAC3 as the black list, so the rows
     * shown tell which list the screen is on.
     */
    private static final String MAC1 = "02:AA:BB:CC:DD:01", MAC2 = "02:AA:BB:CC:DD:02", MAC3 = "02:AA:BB:CC:DD:03";
    private RouterStandIn router;
    private WifiSettingActivity wifi;
    /**
     * Set by open together with wifi; ssidScreenEditsEveryValueAndSaves passes the SSID screen's
     * result back through it, so both must come from the same open call.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        router = Router.start();
        // What the dashboard saves when connected and logged in; SettingFragment opens the screen then.
        loggedIn();
    }

    @After
    public void tearDown() {
        router.stop();
    }

    /** Started with SettingFragment.getIntent(2)'s Intent; shown once the device info is read. */
    private WifiSettingActivity wifiScreen() {
        WifiSettingActivity a = Router.open(WifiSettingActivity.class);
        // Waiting for the root view keeps row clicks and enabled checks from running before the
        // device info is applied.
        Router.waitFor("device info", () -> a.findViewById(R.id.activity_wifi_setting).getVisibility() == View.VISIBLE);
        return a;
    }

    /** Taps a row of a fresh Wi-Fi screen, which opens this screen; starts it with the Intent built. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        wifi = wifiScreen();
        click(wifi, row);
        // Robolectric records the started Intent instead of launching it, so the test checks its
        // target class and starts the screen itself.
        opened = shadowOf(wifi).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Router.open(screen, opened);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String toast() {
        // The latest toast of the whole test, not necessarily one raised by the last action, so a
        // repeated message needs ShadowToast.reset first.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void wifiScreenShowsDeviceInfoAndSetsSleepTime() {
        // The value is in minutes: "30" shows as the 30-minute label, and the one-hour choice
        // below stores "60".
        router.set("sysIdleTimeToSleep", "30");
        WifiSettingActivity a = wifiScreen();
        assertEquals(a.getString(R.string.wifi_setting_time_30m), text(a, R.id.wifi_setting_reset));
        assertTrue(a.findViewById(R.id.wifi_setting_ssid_layout).isEnabled());

        click(a, R.id.wifi_setting_reset_layout);
        pick(3);
        Router.waitFor("sleep time saved", a::isFinishing);
        assertEquals(a.getString(R.string.set_success), toast());
        assertEquals(a.getString(R.string.wifi_setting_time_1h), text(a, R.id.wifi_setting_reset));
        assertEquals("60", router.get("sysIdleTimeToSleep"));
        // An exact match, so the request must carry goformId=SET_WIFI_SLEEP_INFO and no cmd.
        assertTrue(router.requests().contains("POST /goform/goform_set_cmd_process goformId=SET_WIFI_SLEEP_INFO"));
    }

    @Test
    public void radioOffDisablesRowsAndRefusedSleepTimeStays() {
        router.set("RadioOff", "off");
        WifiSettingActivity a = wifiScreen();
        assertFalse(a.findViewById(R.id.wifi_setting_ssid_layout).isEnabled());
        assertFalse(a.findViewById(R.id.wifi_setting_reset_layout).isEnabled());
        assertTrue(a.findViewById(R.id.wifi_setting_wps_layout).isEnabled());

        // A failed set is answered {"result":"failure"} before anything is written, so
        // sysIdleTimeToSleep keeps its earlier "-1" and the screen stays open.
        router.failNext("SET_WIFI_SLEEP_INFO");
        click(a, R.id.wifi_setting_reset_layout);
        pick(1);
        waitToast(R.string.set_failure);
        assertFalse(a.isFinishing());
        assertEquals("-1", router.get("sysIdleTimeToSleep"));
    }

    private SSIDSettingActivity ssidScreen() {
        SSIDSettingActivity s = open(R.id.wifi_setting_ssid_layout, SSIDSettingActivity.class);
        // The max-connection text serves as the sign that the SSID info has been shown.
        Router.waitFor("ssid info", () -> !text(s, R.id.wifi_setting_max_connect).isEmpty());
        return s;
    }

    @Test
    public void ssidScreenEditsEveryValueAndSaves() {
        SSIDSettingActivity s = ssidScreen();
        assertEquals("MiFi-StandIn", text(s, R.id.wifi_setting_display_ssid_name));
        assertEquals(s.getString(R.string.wifi_setting_ssid_secure_aes), text(s, R.id.wifi_setting_secure));
        assertEquals("12345678", text(s, R.id.wifi_setting_ssid_display_pwd));
        assertEquals("10", text(s, R.id.wifi_setting_max_connect));

        click(s, R.id.wifi_setting_modify_ssid_layout);
        // A name with a space is refused with a toast, and the shown name is kept.
        enter("My Net");
        assertEquals(s.getString(R.string.please_enter_valid_ssid), toast());
        assertEquals("MiFi-StandIn", text(s, R.id.wifi_setting_display_ssid_name));
        click(s, R.id.wifi_setting_modify_ssid_layout);
        enter("MyNet");
        // RouterStandIn copies the sent broadcastSsidEnabled into both HideSSID and m_HideSSID;
        // this one click is what makes m_HideSSID "1" at the end.
        click(s, R.id.ssid_setting_broad_cast);
        click(s, R.id.wifi_setting_secure_layout);
        pick(2);
        assertEquals(s.getString(R.string.wifi_setting_ssid_secure_tkip), text(s, R.id.wifi_setting_secure));
        click(s, R.id.wifi_setting_ssid_display_pwd);
        // Five characters are refused, since a password needs at least 8.
        enter("short");
        assertEquals(s.getString(R.string.password_cannot_less_8_char), toast());
        click(s, R.id.wifi_setting_ssid_display_pwd);
        enter("newpass99");
        click(s, R.id.wifi_setting_max_connect_layout);
        pick(4);

        click(s, R.id.right_menu);
        Router.waitFor("ssid saved", s::isFinishing);
        assertEquals(s.getString(R.string.set_success), toast());
        // Robolectric does not deliver results on its own, so the SSID screen's result code is
        // passed to the Wi-Fi screen by hand, and that screen is then expected to finish.
        shadowOf(wifi).receiveResult(opened, shadowOf(s).getResultCode(), null);
        assertTrue(wifi.isFinishing());
        assertEquals("MyNet", router.get("SSID1"));
        assertEquals("1", router.get("m_HideSSID"));
        assertEquals("WPAPSKWPA2PSK", router.get("AuthMode"));
        // RouterStandIn strips whitespace from the passphrase before storing it, so wrapped Base64
        // from the app compares equal to this unwrapped encoding.
        assertEquals(Base64.getEncoder().encodeToString("newpass99".getBytes()), router.get("WPAPSK1_encode"));
        assertEquals("5", router.get("MAX_Access_num"));
    }

    /** Open security is sent as OPEN; a refused save shows the failure and keeps the screen. */
    @Test
    public void ssidOpenSecurityAndRefusedSave() {
        SSIDSettingActivity s = ssidScreen();
        click(s, R.id.wifi_setting_secure_layout);
        pick(0);
        // The failure is used up by the first save, so the second save goes through. In between,
        // AuthMode still reads WPA2PSK because the refused set changed nothing.
        router.failNext("SET_WIFI_SSID1_SETTINGS");
        click(s, R.id.right_menu);
        waitToast(R.string.set_failure);
        assertFalse(s.isFinishing());
        assertEquals("WPA2PSK", router.get("AuthMode"));

        click(s, R.id.right_menu);
        Router.waitFor("ssid saved", s::isFinishing);
        assertEquals("OPEN", router.get("AuthMode"));
    }

    @Test
    public void wpsPinModeNeedsPinAndSaves() {
        WpsActivity w = open(R.id.wifi_setting_wps_layout, WpsActivity.class);
        RadioButton pbc = (RadioButton) w.findViewById(R.id.pbc_radio);
        assertTrue(pbc.isChecked());
        assertEquals(View.GONE, w.findViewById(R.id.input_pin_layout).getVisibility());

        click(w, R.id.pin_radio);
        assertFalse(pbc.isChecked());
        assertEquals(View.VISIBLE, w.findViewById(R.id.input_pin_layout).getVisibility());
        click(w, R.id.input_pin_layout);
        enter("");
        assertEquals(w.getString(R.string.input_pin_alert), toast());
        // Clears the toast just shown; otherwise the next assertion could pass on the old toast
        // instead of proving that the save raises input_pin_alert again.
        ShadowToast.reset();
        click(w, R.id.right_menu);
        assertEquals(w.getString(R.string.input_pin_alert), toast());
        // No WIFI_WPS_SET in the log shows that the empty PIN stopped the save before any request.
        assertFalse(router.requests().toString().contains("WIFI_WPS_SET"));

        click(w, R.id.input_pin_layout);
        enter("12345670");
        click(w, R.id.right_menu);
        Router.waitFor("wps saved", w::isFinishing);
        assertEquals(w.getString(R.string.set_success), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertEquals("PIN", router.get("wps_mode"));
        assertEquals("12345670", router.get("wps_pin"));
    }

    @Test
    public void wpsPbcNeedsNoPin() {
        // Preset to PIN so the screen opens with the PIN radio checked.
        router.set("wps_mode", "PIN");
        WpsActivity w = open(R.id.wifi_setting_wps_layout, WpsActivity.class);
        assertTrue(((RadioButton) w.findViewById(R.id.pin_radio)).isChecked());
        click(w, R.id.pbc_radio);
        assertEquals(View.GONE, w.findViewById(R.id.input_pin_layout).getVisibility());
        click(w, R.id.right_menu);
        Router.waitFor("wps saved", w::isFinishing);
        assertEquals("PBC", router.get("wps_mode"));
    }

    /** The MAC screen once the router's ACL mode is shown. */
    private MACActivity macScreen(String mode) {
        // Seeded before the row is tapped, so the screen reads these values when it opens.
        router.set("ACL_mode", mode);
        router.set("wifi_mac_white_list", MAC1 + ";" + MAC2);
        router.set("wifi_mac_black_list", MAC3);
        MACActivity m = open(R.id.wifi_setting_acl_layout, MACActivity.class);
        Spinner spinner = (Spinner) m.findViewById(R.id.spinner);
        // In these tests the spinner position equals the mode number: 0 is disabled, 1 the white
        // list, 2 the black list.
        Router.waitFor("acl mode", () -> router.requests().toString().contains("cmd=ACL_mode")
                && spinner.getSelectedItemPosition() == Integer.parseInt(mode));
        return m;
    }

    /** The MAC addresses the list shows, after a layout pass. */
    private static List<String> rows(MACActivity m) {
        // ListView holds child views only for rows that have been laid out, so the main looper is
        // idled first; otherwise the list could look empty or stale.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) m.findViewById(R.id.listView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's TextView shows the address behind a "MAC: " prefix, which is removed so
            // the text can be compared with the constants.
            shown.add(find(list.getChildAt(i), TextView.class, null).getText().toString().replace("MAC: ", ""));
        }
        return shown;
    }

    @Test
    public void macFilterAddsDeletesSwitchesModeAndSaves() {
        MACActivity m = macScreen("1");
        assertEquals(Arrays.asList(MAC1, MAC2), rows(m));
        click(m, R.id.btnAdd);
        // Five octets are refused with input_mac_err and nothing is added; the full address
        // entered next is appended at the end.
        enter("02:AA:BB:CC:DD");
        assertEquals(m.getString(R.string.input_mac_err), toast());
        click(m, R.id.btnAdd);
        enter("02:AA:BB:CC:DD:04");
        assertEquals(Arrays.asList(MAC1, MAC2, "02:AA:BB:CC:DD:04"), rows(m));

        ((ListView) m.findViewById(R.id.listView)).getChildAt(0).performLongClick();
        // The long click's menu dialog exists only after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(m.getString(R.string.operation_delete), find(menu.getChildAt(0), TextView.class, null).getText().toString());
        // Item 0 is confirmed as Delete before it is clicked, so MAC1, the first row, is the one
        // removed.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList(MAC2, "02:AA:BB:CC:DD:04"), rows(m));

        ((Spinner) m.findViewById(R.id.spinner)).setSelection(2);
        assertEquals(Arrays.asList(MAC3), rows(m));
        click(m, R.id.right_menu);
        Router.waitFor("acl saved", m::isFinishing);
        assertEquals(m.getString(R.string.set_success), toast());
        assertEquals("2", router.get("ACL_mode"));
        // Both lists are sent whatever mode is selected, joined with ';'; the white list keeps the
        // add and the delete made while it was shown.
        assertEquals(MAC2 + ";02:AA:BB:CC:DD:04", router.get("wifi_mac_white_list"));
        assertEquals(MAC3, router.get("wifi_mac_black_list"));
    }

    /** Disabled mode lists nothing and cannot add, yet the lists are read; a refused save keeps the screen. */
    @Test
    public void macDisabledModeAndRefusedSave() {
        // lists that could not be read: said so, and no save that would send them empty
        router.failNext("ACL_mode");
        // failNext("ACL_mode") matches the next read whose cmd lists ACL_mode, answers it with
        // HTTP 500, and is then used up.
        MACActivity failed = open(R.id.wifi_setting_acl_layout, MACActivity.class);
        waitToast(R.string.device_cannot_connect);
        assertEquals(View.GONE, failed.findViewById(R.id.right_menu).getVisibility());

        // Opened from a fresh Wi-Fi screen after the failure was consumed, so this screen reads
        // the lists normally.
        MACActivity m = macScreen("0");
        assertTrue(rows(m).isEmpty());
        assertFalse(m.findViewById(R.id.btnAdd).isEnabled());
        ((Spinner) m.findViewById(R.id.spinner)).setSelection(1);
        // Leaving disabled mode shows the white list that was read on open and turns Add back on.
        Router.waitFor("white list", () -> rows(m).equals(Arrays.asList(MAC1, MAC2)));
        assertTrue(m.findViewById(R.id.btnAdd).isEnabled());

        // A refused WIFI_MAC_FILTER gets a 200 reply whose body is not a JSON object, and nothing
        // is stored, so ACL_mode stays "0".
        router.failNext("WIFI_MAC_FILTER");
        click(m, R.id.right_menu);
        waitToast(R.string.set_failure);
        assertFalse(m.isFinishing());
        assertEquals("0", router.get("ACL_mode"));
    }
}
