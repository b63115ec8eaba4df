package com.drabero.mifisetting.device;

import static com.drabero.mifisetting.Router.loggedIn;
import static com.drabero.mifisetting.Router.open;
import static com.drabero.mifisetting.Router.pick;
import static com.drabero.mifisetting.Router.picker;
import static com.drabero.mifisetting.Router.press;
import static com.drabero.mifisetting.Router.text;
import static com.drabero.mifisetting.Router.type;
import static com.drabero.mifisetting.Router.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.activity.DeviceSettingActivity;
import com.drabero.mifisetting.activity.ModifyAccountActivity;
import com.drabero.mifisetting.activity.PINSettingActivity;
import com.drabero.mifisetting.activity.SDSettingActivity;
import com.drabero.mifisetting.common.CommonMessage;
import com.drabero.mifisetting.common.DevicesInfo;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.network.IRequestHandler;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.view.EasySwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import device.RouterStandIn;

/** Device settings jobs: DeviceSettingActivity started as the Settings tab starts it, its rows open the rest. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private RouterStandIn router;
    private SharedPreUtil prefs;

    @Before
    public void setUp() throws Exception {
        router = Router.start();
        // What the dashboard and the login save (MainFragment.saveState, SettingFragment's hardware check).
        prefs = loggedIn();
        prefs.putString("HTTP_SHARE_STATUS", router.get("HTTP_SHARE_STATUS"));
        prefs.putString("HTTP_SHARE_WR_AUTH", router.get("HTTP_SHARE_WR_AUTH"));
        DevicesInfo.getInstance().setHardware_version(router.get("hardware_version"));
    }

    @After
    public void tearDown() {
        router.stop();
        DevicesInfo.getInstance().setHardware_version(null);
    }

    @Test
    public void menuShowsOnceAccountInfoLoadsAndHidesWhenItFails() {
        ActivityController<DeviceSettingActivity> controller = Robolectric.buildActivity(DeviceSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class)).setup();
        View menu = controller.get().findViewById(R.id.device_setting_layout);
        Router.waitFor("menu", () -> menu.getVisibility() == View.VISIBLE);

        router.failNext("admin_user");
        controller.pause().resume();
        Router.waitFor("menu hidden", () -> menu.getVisibility() == View.GONE);
    }

    @Test
    public void accountNameAndPasswordChangeAndOnlyTheNewLoginWorks() {
        Intent intent = openRow(R.id.device_setting_account_layout);
        assertEquals("admin", intent.getStringExtra("account"));
        ModifyAccountActivity screen = open(ModifyAccountActivity.class, intent);

        screen.findViewById(R.id.modify_account_layout).performClick();
        type(R.id.modify_ssid, "boss");
        press("OK");
        waitToast(R.string.set_success);
        assertEquals("boss", router.get("admin_user"));
        assertTrue(screen.isFinishing());

        screen = open(ModifyAccountActivity.class, openRow(R.id.device_setting_account_layout));
        screen.findViewById(R.id.modify_pwd_layout).performClick();
        type(R.id.modify_account_old_pwd, "admin123");
        type(R.id.modify_account_new_pwd, "s3cret");
        ShadowToast.reset();
        press("OK");
        waitToast(R.string.set_success);
        assertEquals("s3cret", router.get("admin_Password"));

        assertFalse(login("admin", "admin123"));
        assertFalse(login("boss", "admin123"));
        assertTrue(login("boss", "s3cret"));
    }

    @Test
    public void pinLockSwitchesOnAndOffWithThePin() {
        PINSettingActivity screen = open(PINSettingActivity.class, openRow(R.id.device_setting_sim_layout));
        screen.findViewById(R.id.pin_setting_switch).performClick();
        ((EditText) screen.findViewById(R.id.pin_confirm)).setText(router.get("pin"));
        screen.findViewById(R.id.right_menu).performClick();
        waitToast(R.string.set_success);
        assertEquals("1", router.get("pin_status"));

        // opened again with the lock on, the switch shows it
        screen = open(PINSettingActivity.class, openRow(R.id.device_setting_sim_layout));
        assertTrue(((EasySwitchButton) screen.findViewById(R.id.pin_setting_switch)).isOpened());
        screen.findViewById(R.id.pin_setting_switch).performClick();
        assertTrue(screen.findViewById(R.id.pin_confirm).isEnabled());
        ((EditText) screen.findViewById(R.id.pin_confirm)).setText(router.get("pin"));
        ShadowToast.reset();
        screen.findViewById(R.id.right_menu).performClick();
        waitToast(R.string.set_success);
        assertEquals("0", router.get("pin_status"));
        assertTrue(router.requests().toString().contains("goformId=DISABLE_PIN"));
    }

    @Test
    public void sdShareShowsTheRouterValuesAndSavesThem() {
        SDSettingActivity screen = open(SDSettingActivity.class, openRow(R.id.device_setting_sd_layout));
        EasySwitchButton share = (EasySwitchButton) screen.findViewById(R.id.sd_share_setting);
        assertTrue(share.isOpened()); // Enabled
        assertEquals(screen.getString(R.string.sd_share_read_write), text(screen, R.id.sd_share_access_type));

        screen.findViewById(R.id.sd_share_access_type_layout).performClick();
        assertEquals(1, picker().getValue()); // opens on read and write
        pick(0);
        assertEquals(screen.getString(R.string.sd_share_only_read), text(screen, R.id.sd_share_access_type));
        share.performClick();
        screen.findViewById(R.id.right_menu).performClick();
        waitToast(R.string.set_success);
        assertEquals("Disabled", router.get("HTTP_SHARE_STATUS"));
        assertEquals("readOnly", router.get("HTTP_SHARE_WR_AUTH"));
    }

    @Test
    public void sdShareWithAnUnknownStoredTypeOrNoRouterValues() {
        prefs.putString("HTTP_SHARE_WR_AUTH", "");
        SDSettingActivity screen = open(SDSettingActivity.class, openRow(R.id.device_setting_sd_layout));
        screen.findViewById(R.id.sd_share_access_type_layout).performClick();
        pick(1);
        assertEquals(screen.getString(R.string.sd_share_read_write), text(screen, R.id.sd_share_access_type));

        // no share values from the router: no panel, and no save that would send "Disabled"
        router.set("HTTP_SHARE_STATUS", "");
        screen = open(SDSettingActivity.class, openRow(R.id.device_setting_sd_layout));
        assertEquals(View.GONE, screen.findViewById(R.id.sd_setting_activity).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.right_menu).getVisibility());
    }

    @Test
    public void rebootAndFactoryRestoreAfterTheirConfirmDialogs() {
        DeviceSettingActivity screen = deviceScreen();
        screen.findViewById(R.id.device_setting_restart_layout).performClick();
        press("OK");
        waitToast(R.string.set_success);
        assertEquals("1", router.get("reboot_count"));
        assertTrue(screen.isFinishing());

        prefs.putBoolean("isSavePwd", true);
        prefs.putString("account", "admin");
        prefs.putString("pwd", "admin123");
        router.set("SSID1", "Changed");
        screen = deviceScreen();
        screen.findViewById(R.id.device_setting_recovery_layout).performClick();
        press("OK");
        Router.waitFor("restore", () -> prefs.getString("pwd").isEmpty());
        assertFalse(prefs.getBoolean("isSavePwd"));
        assertEquals("MiFi-StandIn", router.get("SSID1"));
        assertEquals("", prefs.getString("account"));
        assertEquals("", prefs.getString("pwd"));
    }

    @Test
    public void emptyInputsWrongPinFailuresCancelAndUnsupportedHardwareOnlyToast() {
        ModifyAccountActivity account = open(ModifyAccountActivity.class, openRow(R.id.device_setting_account_layout));
        account.findViewById(R.id.modify_account_layout).performClick();
        type(R.id.modify_ssid, "");
        press("OK");
        assertEquals(account.getString(R.string.input_can_not_null), ShadowToast.getTextOfLatestToast());
        account.findViewById(R.id.modify_pwd_layout).performClick();
        type(R.id.modify_account_old_pwd, "wrong");
        type(R.id.modify_account_new_pwd, "new");
        press("OK");
        waitToast(R.string.set_failure);
        assertEquals("admin123", router.get("admin_Password"));

        PINSettingActivity pin = open(PINSettingActivity.class, openRow(R.id.device_setting_sim_layout));
        pin.findViewById(R.id.pin_setting_switch).performClick();
        pin.findViewById(R.id.right_menu).performClick();
        assertEquals(pin.getString(R.string.input_can_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) pin.findViewById(R.id.pin_confirm)).setText("0000");
        pin.findViewById(R.id.right_menu).performClick();
        waitToast(R.string.set_failure);
        assertEquals("0", router.get("pin_status"));

        DeviceSettingActivity screen = deviceScreen();
        screen.findViewById(R.id.device_setting_restart_layout).performClick();
        press("Cancel");
        router.failNext("REBOOT_DEVICE");
        screen.findViewById(R.id.device_setting_restart_layout).performClick();
        ShadowToast.reset();
        press("OK");
        waitToast(R.string.set_failure);
        assertFalse(screen.isFinishing());
        assertEquals("", router.get("reboot_count"));
        assertEquals(1, router.requests().stream().filter(r -> r.contains("REBOOT_DEVICE")).count());

        DevicesInfo.getInstance().setHardware_version("F201");
        screen.findViewById(R.id.device_setting_sd_layout).performClick();
        assertEquals(screen.getString(R.string.file_no_support), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // sets that reached the router: the wrong password, the wrong PIN and the failed reboot
        assertEquals(3, router.requests().stream().filter(r -> r.contains("goformId=")).count());
    }

    private DeviceSettingActivity deviceScreen() {
        DeviceSettingActivity screen = open(DeviceSettingActivity.class);
        View menu = screen.findViewById(R.id.device_setting_layout);
        Router.waitFor("menu", () -> menu.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Clicks a row of the loaded device-settings menu and returns the Intent it starts. */
    private Intent openRow(int row) {
        DeviceSettingActivity screen = deviceScreen();
        screen.findViewById(row).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A LOGIN through the app's request, as the login dialog sends it. */
    private static boolean login(String user, String pwd) {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        CommonRequest.getInstance().login(user, pwd, "LOGIN", new IRequestHandler() {
            @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
            @Override public void onBussinessSuccess(String tag, Object o) { ok.set(true); }
            @Override public void onBussinessError(String tag, String e) { ok.set(false); }
            @Override public void onNetworkFailure() { }
            @Override public void onProgress(int progress) { }
            @Override public void onBussinessSuccessWithToast(CommonMessage message) { }
        });
        Router.waitFor("login", () -> ok.get() != null);
        return ok.get();
    }
}
