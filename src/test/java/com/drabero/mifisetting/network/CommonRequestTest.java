/*
 * Exercises CommonRequest's singleton calls against a RouterStandIn that is started before each
 * test and stopped after it, with Recorder as the IRequestHandler that keeps each reply under its
 * tag. Each test fires a request, blocks in Recorder.await until that tag has a reply, then checks
 * the reply and the values the router holds afterwards. A success is stored as its object (or ""
 * for null) and any error as the shared ERROR marker, so one equality check tells them apart.
 */
package com.drabero.mifisetting.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drabero.mifisetting.Router;
import com.drabero.mifisetting.common.CommonMessage;
import com.drabero.mifisetting.model.DeviceStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.RouterStandIn;

/** The request rules the screens rest on, through CommonRequest against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommonRequestTest {

    private RouterStandIn router;
    private final Recorder handler = new Recorder();

    @Before
    public void setUp() throws Exception {
        router = Router.start();
    }

    @After
    public void tearDown() {
        router.stop();
    }

    @Test
    public void statusPollParsesOnEitherGatewayAndFailsWhenNothingAnswers() throws Exception {
        // The first poll parses the router's fields into a DeviceStatus, checked against the
        // router's own values.
        CommonRequest.getInstance().getDeviceStatus_0(handler, "GET_DEVICE_SATUS_0");
        DeviceStatus status = (DeviceStatus) handler.await("GET_DEVICE_SATUS_0");
        assertEquals(router.get("SSID1"), status.getSSID1());
        assertEquals(router.get("network_provider"), status.getNetwork_provider());

        // After Router.point gets a closed port first and the live router second, the _10 poll
        // still parses while the _0 poll ends in an error, so the two polls reach different
        // addresses.
        Router.point("http://127.0.0.1:" + Router.closedPort(), router.baseUrl());
        CommonRequest.getInstance().getDeviceStatus_10(handler, "GET_DEVICE_SATUS_10");
        assertEquals(router.get("SSID1"), ((DeviceStatus) handler.await("GET_DEVICE_SATUS_10")).getSSID1());
        CommonRequest.getInstance().getDeviceStatus_0(handler, "GET_DEVICE_SATUS_0");
        assertEquals(Recorder.ERROR, handler.await("GET_DEVICE_SATUS_0"));
    }

    @Test
    public void loginCodesDecideSuccessForBothForms() {
        // A wrong password is an error and leaves loginfo empty; login2 with the password alone
        // succeeds with a null reply, recorded as "", and sets loginfo to "ok".
        CommonRequest.getInstance().login("admin", "wrong", "LOGIN", handler);
        assertEquals(Recorder.ERROR, handler.await("LOGIN"));
        assertEquals("", router.get("loginfo"));
        CommonRequest.getInstance().login2("admin123", "LOGIN2", handler);
        assertEquals("", handler.await("LOGIN2"));
        assertEquals("ok", router.get("loginfo"));
        CommonRequest.getInstance().login("admin", "admin123", "LOGIN", handler);
        assertEquals("", handler.await("LOGIN"));
    }

    @Test
    public void setAnsweredWithFailureIsAnError() {
        // The refused reboot is reported as an error and the counter stays empty; the next reboot
        // succeeds with a CommonMessage and counts 1.
        router.failNext("REBOOT_DEVICE");
        CommonRequest.getInstance().rebootDevice(handler, "REBOOT_DEVICE");
        assertEquals(Recorder.ERROR, handler.await("REBOOT_DEVICE"));
        assertEquals("", router.get("reboot_count"));
        CommonRequest.getInstance().rebootDevice(handler, "REBOOT_DEVICE");
        assertTrue(handler.await("REBOOT_DEVICE") instanceof CommonMessage);
        assertEquals("1", router.get("reboot_count"));
    }

    @Test
    public void hardwareVersionBodyThatIsNotJsonIsAnError() {
        // Even a 200 answer ends in onBussinessError when its body is not JSON.
        router.failNextStatus("hardware_version", 200);
        CommonRequest.getInstance().checkHardwareVersion("CHECK_HARDWARE_VERSION", handler);
        assertEquals(Recorder.ERROR, handler.await("CHECK_HARDWARE_VERSION"));
    }

    /** Holds the last reply per tag. */
    static class Recorder implements IRequestHandler {
        /**
         * ERROR is an identity marker: the error text is dropped, and assertEquals against it
         * falls back to Object's reference equality.
         */
        static final Object ERROR = new Object();
        final java.util.Map<String, Object> replies = new java.util.concurrent.ConcurrentHashMap<>();

        Object await(String tag) {
            Router.waitFor(tag, () -> replies.containsKey(tag));
            // Removing the reply means a later request under the same tag can't be satisfied by
            // the stale one.
            return replies.remove(tag);
        }

        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        /**
         * A null success becomes "", because ConcurrentHashMap rejects null values and await needs
         * the key present.
         */
        @Override public void onBussinessSuccess(String url, Object object) { replies.put(url, object == null ? "" : object); }
        @Override public void onBussinessError(String url, String error) { replies.put(url, ERROR); }
        /**
         * Network failures and progress are not recorded, so a request ending that way leaves no
         * reply for await to find.
         */
        @Override public void onNetworkFailure() { }
        @Override public void onProgress(int progress) { }
        @Override public void onBussinessSuccessWithToast(CommonMessage commonMessage) { }
    }
}
