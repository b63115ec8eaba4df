package com.drabero.mifisetting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drabero.mifisetting.common.DevicesInfo;
import com.drabero.mifisetting.network.NetworkContact;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.SharedPreUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import device.RouterStandIn;

/**
 * Test helper: starts the router stand-in on loopback and points the app's gateways at it (the
 * second gateway at a loopback port where nothing listens), and waits on the main looper; and the
 * screen helpers the tests share (views by type and text, the latest dialog, toasts, saved login).
 */
public final class Router {

    private Router() {
    }

    public static RouterStandIn start() throws Exception {
        // the app's static singletons outlive each test's application
        clear(SharedPreUtil.class, "instance");
        clear(DevicesInfo.class, "instance");
        clear(ProgerssUtil.class, "progressDialog");
        RouterStandIn router = RouterStandIn.start(new File("stubs/device/state.json"), new File("stubs/device/share"));
        point(router.baseUrl(), "http://127.0.0.1:" + closedPort());
        return router;
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Points both gateways and the current base address as MainFragment.saveBaseUrl does. */
    public static void point(String gateway0, String gateway10) {
        NetworkContact.GATEWAY_0 = gateway0;
        NetworkContact.GATEWAY_10 = gateway10;
        NetworkContact.BASE_URL = gateway0;
        NetworkContact.GET_URL = gateway0 + "/goform/goform_get_cmd_process";
        NetworkContact.SET_URL = gateway0 + "/goform/goform_set_cmd_process";
        NetworkContact.UPLOAD_URL = gateway0 + "/cgi-bin/";
    }

    /** Runs the steps while the stand-in holds its replies back (each request waits on its lock). */
    public static void held(RouterStandIn router, Runnable steps) throws Exception {
        Field f = RouterStandIn.class.getDeclaredField("lock");
        f.setAccessible(true);
        synchronized (f.get(router)) {
            steps.run();
        }
    }

    /** From now on, what ends a thread of the app (OkHttp calls the request callbacks on its own). */
    public static List<Throwable> crashes() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            crashes.add(e);
        });
        return crashes;
    }

    public static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, or fails after a deadline. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the dashboard saves once connected and logged in (MainFragment.saveState); more keys go on it. */
    public static SharedPreUtil loggedIn() {
        SharedPreUtil prefs = SharedPreUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("isConnected", true);
        prefs.putString("loginfo", "ok");
        return prefs;
    }

    /** The screen started with its own Intent, as the tabs start it. */
    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The first view of this type (and text, unless null) in the tree. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the TextView with this id in the tree. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the Button with this label in the latest dialog. */
    public static void press(String label) {
        find(dialog().getWindow().getDecorView(), Button.class, label).performClick();
    }

    /** Types the value into the field with this id of the latest dialog. */
    public static void type(int field, String value) {
        ((EditText) dialog().findViewById(field)).setText(value);
    }

    /** The NumberPicker of the latest dialog. */
    public static NumberPicker picker() {
        return find(dialog().getWindow().getDecorView(), NumberPicker.class, null);
    }

    /** Picks the value in the picker dialog showing and presses "OK". */
    public static void pick(int value) {
        assertTrue(dialog().isShowing());
        picker().setValue(value);
        press("OK");
    }

    /** Types the value into the field of the dialog showing and presses "OK". */
    public static void enter(String value) {
        assertTrue(dialog().isShowing());
        find(dialog().getWindow().getDecorView(), EditText.class, null).setText(value);
        press("OK");
    }

    /** Runs the main looper until the latest toast shows this string. */
    public static void waitToast(int id) {
        String text = RuntimeEnvironment.getApplication().getString(id);
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
