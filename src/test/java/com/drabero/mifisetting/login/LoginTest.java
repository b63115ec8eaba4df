/*
 * Drives MainActivity's side menu against the router server returned by Router.start(). That
 * server logs every request and holds named fields that tests read and set. start builds the
 * activity and waits for three things: a status poll has shown SSID1, the connected flag is set in
 * SharedPreUtil, and the sim_iccid query has gone out at least twice. Tests then click menu rows,
 * fill dialogs with Router's helpers, and check toasts, saved preferences, router fields and how
 * many goform commands were posted. Each test gets a fresh router in setUp and stops it in
 * tearDown, pass or fail.
 */
package com.drabero.mifisetting.login;

import static com.drabero.mifisetting.Router.dialog;
import static com.drabero.mifisetting.Router.picker;
import static com.drabero.mifisetting.Router.press;
import static com.drabero.mifisetting.Router.text;
import static com.drabero.mifisetting.Router.type;
import static com.drabero.mifisetting.Router.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.activity.MainActivity;
import com.drabero.mifisetting.activity.ScanActivity;
import com.drabero.mifisetting.activity.WifiSettingActivity;
import com.drabero.mifisetting.common.DevicesInfo;
import com.drabero.mifisetting.util.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import device.RouterStandIn;

/** MainActivity's side menu (login, PIN, logout, reboot, language, scan, leave) and the tab gate. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Recreated per test, so field changes made by one test never reach the next.
     */
    private RouterStandIn router;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        router = Router.start();
    }

    @After
    public void tearDown() {
        router.stop();
    }

    /**
     * Also used to rebuild MainActivity in the middle of a test; main then points at the new
     * instance, and prefs reads through it.
     */
    private void start() {
        // setup runs create, start and resume, so the first status poll is scheduled from here.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // from the second tick on only the answering gateway is polled, so isConnected stays true
        Router.waitFor("status poll", () -> router.get("SSID1").equals(text(main, R.id.mifi_name)) && prefs().getBoolean("isConnected")
                && router.requests().stream().filter(r -> r.contains("cmd=sim_iccid")).count() >= 2);
    }

    private SharedPreUtil prefs() {
        // Login, save-password, PIN, language and connection state are all read back from these
        // preferences.
        return SharedPreUtil.getInstance(main);
    }

    private void click(int id) {
        // Calls the click listener directly; no touch events are involved.
        main.findViewById(id).performClick();
    }

    private void ok() {
        // The login, PIN, logout and reboot dialogs all confirm with this label, so one helper
        // serves each.
        press(main.getString(R.string.wifi_setting_ssid_alert_confirm));
    }

    /**
     * Fills the open login dialog, sets the save box and confirms; an empty account or password is
     * allowed so validation can be tested.
     */
    private void fillLogin(String account, String pwd, boolean save) {
        type(R.id.login_username, account);
        type(R.id.login_pwd, pwd);
        ((CheckBox) dialog().findViewById(R.id.login_save_pwd)).setChecked(save);
        ok();
    }

    private int sent(String goformId) {
        // Counts log entries equal to the whole string, so a command with another goformId, such
        // as LOGOUT, never matches.
        return Collections.frequency(router.requests(), "POST /goform/goform_set_cmd_process goformId=" + goformId);
    }

    @Test
    public void logInFromSideMenu() {
        start();
        // While logged out, this row opens the login dialog.
        click(R.id.logout_tv);
        fillLogin("admin", "admin123", true);
        // Blocks until a toast with that text has been shown.
        waitToast(R.string.login_success);
        assertEquals(main.getString(R.string.logout), text(main, R.id.logout_tv));
        assertEquals("ok", router.get("loginfo"));
        assertEquals("admin", prefs().getString("account"));
        assertEquals("admin123", prefs().getString("pwd"));
        // After login, the hardware version the router reports reaches DevicesInfo.
        Router.waitFor("hardware version", () -> "MF-STANDIN-1".equals(DevicesInfo.getInstance().getHardware_version()));

        // a later start shows the saved password ticked; logging in as shown keeps it saved
        router.set("loginfo", "");
        // The router was set back to logged out, so the rebuilt activity shows the login label
        // again.
        start();
        click(R.id.logout_tv);
        assertEquals("admin123", text(dialog(), R.id.login_pwd));
        assertTrue(((CheckBox) dialog().findViewById(R.id.login_save_pwd)).isChecked());
        // Cleared so that only the second login can satisfy the waitToast below, not the first
        // login's toast.
        ShadowToast.reset();
        ok();
        waitToast(R.string.login_success);
        // Confirming the prefilled fields keeps the save flag and the stored password.
        assertTrue(prefs().getBoolean("isSavePwd"));
        assertEquals("admin123", prefs().getString("pwd"));
    }

    @Test
    public void loginRules() {
        start();
        click(R.id.logout_tv);
        // An empty account is rejected locally with a toast, and nothing is posted.
        fillLogin("", "admin123", true);
        assertEquals(main.getString(R.string.input_can_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent("LOGIN"));
        click(R.id.logout_tv);
        // A wrong password posts LOGIN twice before the failure toast.
        fillLogin("admin", "wrong", true);
        waitToast(R.string.login_failure);
        assertEquals(2, sent("LOGIN")); // LOGIN, then LOGIN2 with the password alone
        // A failed login clears the save flag, so the next dialog opens with an empty password, as
        // checked below.
        assertFalse(prefs().getBoolean("isSavePwd"));
        // Waits for a poll to restore the connected state before the next click.
        Router.waitFor("poll", () -> prefs().getBoolean("isConnected"));
        click(R.id.logout_tv);
        assertEquals("", text(dialog(), R.id.login_pwd));
        // With save unchecked, a successful login leaves an empty stored password.
        fillLogin("someone", "admin123", false);
        waitToast(R.string.login_success);
        // The count rises from 2 to 4, so this successful login also took both attempts.
        assertEquals(4, sent("LOGIN"));
        assertEquals("ok", router.get("loginfo"));
        assertEquals("", prefs().getString("pwd"));
    }

    @Test
    public void pinBeforeLogin() {
        // With the router waiting for a PIN, the same row opens the PIN dialog instead of the
        // login dialog.
        router.set("modem_main_state", "modem_waitpin");
        start();
        click(R.id.logout_tv);
        assertNotNull(dialog().findViewById(R.id.pin_input));
        // An empty PIN is rejected locally with a toast.
        ok();
        assertEquals(main.getString(R.string.input_can_not_null), ShadowToast.getTextOfLatestToast());
        click(R.id.logout_tv);
        type(R.id.pin_input, "0000");
        ok();
        // A wrong PIN shows its toast, and the router's pinnumber field reads 2 afterwards.
        waitToast(R.string.confrim_pin_error);
        assertEquals("2", router.get("pinnumber"));
        Router.waitFor("poll", () -> prefs().getBoolean("isConnected"));
        click(R.id.logout_tv);
        type(R.id.pin_input, "1234");
        ok();
        // A correct PIN leads straight on to the login dialog.
        Router.waitFor("login dialog", () -> dialog().isShowing() && dialog().findViewById(R.id.login_username) != null);
        assertEquals("modem_init_complete", router.get("modem_main_state"));
        // Only the two non-empty PINs were posted.
        assertEquals(2, sent("ENTER_PIN"));
    }

    @Test
    public void appsAndSettingsRowsAskForPinOrLoginFirst() {
        router.set("modem_main_state", "modem_waitpin");
        start();
        click(R.id.rb_better);
        // Rows fill in after the tab shows, hence the wait for three.
        ListView apps = (ListView) main.findViewById(R.id.app_listView);
        Router.waitFor("apps rows", () -> apps.getAdapter().getCount() == 3);
        // With a PIN pending, tapping an apps row opens the PIN dialog first.
        apps.performItemClick(null, 0, 0);
        assertTrue(dialog().isShowing() && dialog().findViewById(R.id.pin_input) != null);
        press(main.getString(R.string.wifi_setting_ssid_alert_cancel));
        router.set("modem_main_state", "modem_init_complete");
        // The poll copies the modem state into prefs under mode_main_state; waiting for it ensures
        // the app sees the PIN as entered.
        Router.waitFor("pin entered", () -> "modem_init_complete".equals(prefs().getString("mode_main_state")));
        click(R.id.rb_setting);
        ((ListView) main.findViewById(R.id.setting_listView)).performItemClick(null, 2, 0);
        // Settings row 2 started nothing yet because the login dialog came first; logging in then
        // opens WifiSettingActivity.
        assertNull(shadowOf(main).peekNextStartedActivity());
        fillLogin("admin", "admin123", false);
        Router.waitFor("screen opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(WifiSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ok", router.get("loginfo"));
    }

    @Test
    public void logOutFromSideMenu() {
        // Starting logged in makes the row show the logout label.
        router.set("loginfo", "ok");
        start();
        Router.waitFor("logout label", () -> main.getString(R.string.logout).equals(text(main, R.id.logout_tv)));
        click(R.id.logout_tv);
        // Confirms the logout prompt; the router then clears loginfo after exactly one LOGOUT.
        ok();
        Router.waitFor("login label", () -> main.getString(R.string.login).equals(text(main, R.id.logout_tv)));
        assertEquals("", router.get("loginfo"));
        assertEquals(1, sent("LOGOUT"));
    }

    @Test
    public void rebootNeedsLogin() {
        start();
        // A reboot while logged out opens the login dialog first.
        click(R.id.restart_layout);
        assertNotNull(dialog().findViewById(R.id.login_username));
        press(main.getString(R.string.wifi_setting_ssid_alert_cancel));
        router.set("loginfo", "ok");
        // The login state reaches prefs as loginfo through a poll.
        Router.waitFor("logged in", () -> "ok".equals(prefs().getString("loginfo")));
        click(R.id.restart_layout);
        ok();
        waitToast(R.string.reboot_success);
        // reboot_count rises only on a successful reboot.
        assertEquals("1", router.get("reboot_count"));
        // The next REBOOT_DEVICE fails, so the count stays at 1 and the failure toast shows.
        router.failNext("REBOOT_DEVICE");
        click(R.id.restart_layout);
        ok();
        waitToast(R.string.reboot_failure);
        assertEquals("1", router.get("reboot_count"));
    }

    @Test
    public void languageRestartsInTheChosenLanguage() {
        start();
        click(R.id.language_layout);
        // Values are Chinese at index 0 and English at index 1.
        NumberPicker picker = picker();
        assertArrayEquals(new String[]{main.getString(R.string.chinese), main.getString(R.string.english)}, picker.getDisplayedValues());
        picker.setValue(0);
        press(main.getString(android.R.string.ok));
        // Confirming saves the code, finishes the activity and starts MainActivity again.
        assertTrue(main.isFinishing());
        assertEquals("zh", prefs().getString("language"));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is built into a new activity, which comes up in the saved language
        // with the Chinese login label.
        main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("登录", text(main, R.id.logout_tv));
        click(R.id.language_layout);
        picker = picker();
        // The picker opens on the saved choice.
        assertEquals(0, picker.getValue());
        picker.setValue(1);
        press(main.getString(android.R.string.ok));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Log in", text(main, R.id.logout_tv));
        assertEquals("en", prefs().getString("language"));
    }

    @Test
    public void scanListsTheNetworksAround() {
        // The scan list shows the results in the order given, with the SSID in text1 and the
        // formatted level in text2.
        ScanResult a = new ScanResult();
        a.SSID = "Cafe-Net";
        a.level = -48;
        ScanResult b = new ScanResult();
        b.SSID = "Neighbour";
        b.level = -80;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(a, b));
        start();
        click(R.id.scan_layout);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        ListView list = (ListView) scan.findViewById(R.id.scan_listView);
        assertEquals(2, list.getChildCount());
        assertEquals("Cafe-Net", text(list.getChildAt(0), android.R.id.text1));
        assertEquals(scan.getString(R.string.scan_signal_level, -80), text(list.getChildAt(1), android.R.id.text2));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        start();
        // A second open activity, to check that leaving the app finishes it too.
        ScanActivity other = Robolectric.buildActivity(ScanActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        // Outlasts the two-second window, so the next press counts as a first press again and only
        // shows a second toast.
        Thread.sleep(2300);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // A press within two seconds of the previous one finishes MainActivity and the other
        // activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }
}
