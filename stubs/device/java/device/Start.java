/*
 * The start command's Java (stubs/start runs it; it is compiled with the tests but is not a test):
 * starts the router stand-in on a loopback port with stubs/device/state.json, points the gateway
 * setting at it (gateway 10 at a loopback port where nothing listens), launches MainActivity under
 * Robolectric, lets the 1-second status poll run and prints what the main screen shows and the
 * stand-in's request log. Run from the project root.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.activity.MainActivity;
import com.drabero.mifisetting.view.SeekCircle;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

public class Start {

    /** Seconds of the app's clock to let the poll run after the first status is shown. */
    private static final int POLL_SECONDS = 3;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(App.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, inside Robolectric's sandbox. Named so that surefire never runs it. */
    @RunWith(RobolectricTestRunner.class)
    public static class App {

        private MainActivity a;

        @Test
        public void run() throws Exception {
            RouterStandIn router = RouterStandIn.start(new File("stubs/device/state.json"), new File("stubs/device/share"));
            int closed;
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            System.setProperty("mifi.gateway0", router.baseUrl());
            System.setProperty("mifi.gateway10", "http://127.0.0.1:" + closed);
            System.out.println("Router stand-in: " + router.baseUrl() + " (seed stubs/device/state.json)");
            System.out.println("Gateways: mifi.gateway0=" + router.baseUrl() + ", mifi.gateway10=http://127.0.0.1:"
                    + closed + " (nothing listens)");

            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            long end = System.currentTimeMillis() + 20000;
            while (text(R.id.mifi_name).isEmpty() && System.currentTimeMillis() < end) {
                idle(50);
            }
            for (int i = 0; i < POLL_SECONDS * 10; i++) {
                idle(100);
            }

            SeekCircle circle = (SeekCircle) a.findViewById(R.id.seekCircle);
            System.out.println();
            System.out.println("Main screen:");
            System.out.println("  SSID:          " + text(R.id.mifi_name));
            System.out.println("  Network type:  " + text(R.id.net_type));
            System.out.println("  Carrier:       " + text(R.id.carrier_name));
            System.out.println("  Signal:        " + icon(R.id.signal_bar));
            System.out.println("  Battery:       " + icon(R.id.battrey_level)
                    + (a.findViewById(R.id.battery_charging).getVisibility() == View.VISIBLE ? ", charging" : ", not charging"));
            System.out.println("  Data:          " + (a.findViewById(R.id.left_bytes).getVisibility() == View.VISIBLE
                    ? text(R.id.left_bytes_text) + " " + text(R.id.left_bytes) + " " + text(R.id.left_bytes_unit)
                    + ", " + text(R.id.total_bytes) + ", circle " + circle.getProgress() + "% used"
                    : "no limit shown"));
            System.out.println("  Rates:         up " + text(R.id.up_bytes) + ", down " + text(R.id.down_bytes));
            System.out.println("  Connect state: " + icon(R.id.conn_dis_net) + " button");
            System.out.println("  Unread SMS:    " + (a.imgUnread.getVisibility() == View.VISIBLE ? "marked" : "none"));
            System.out.println("  Menu entry:    " + text(R.id.logout_tv));
            System.out.println();
            System.out.println("Router stand-in request log:");
            for (String request : router.requests()) {
                // the status poll names some fifty fields: show the first few
                int cmd = request.indexOf(" cmd=");
                String[] keys = cmd < 0 ? new String[0] : request.substring(cmd + 5).split(",");
                System.out.println("  " + (keys.length <= 4 ? request : request.substring(0, cmd + 5) + keys[0] + ","
                        + keys[1] + "," + keys[2] + ",... (" + keys.length + " fields)"));
            }
            router.stop();
        }

        private void idle(long ms) throws InterruptedException {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            Thread.sleep(10);
        }

        private String text(int id) {
            return ((TextView) a.findViewById(id)).getText().toString();
        }

        private String icon(int id) {
            int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
            return a.getResources().getResourceEntryName(res);
        }
    }
}
