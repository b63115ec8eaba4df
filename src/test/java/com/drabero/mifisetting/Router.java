package com.drabero.mifisetting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drabero.mifisetting.network.NetworkContact;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import device.RouterStandIn;

/**
 * Test helper: starts the router stand-in on loopback and points the app's gateways at it (the
 * second gateway at a loopback port where nothing listens), and waits on the main looper.
 */
public final class Router {

    private Router() {
    }

    public static RouterStandIn start() throws Exception {
        RouterStandIn router = RouterStandIn.start(new File("stubs/device/state.json"), new File("stubs/device/share"));
        point(router.baseUrl(), "http://127.0.0.1:" + closedPort());
        return router;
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
}
