// Stand-in (not app code): see the class comment below and README.md, "stubs/".
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmetor.Mobile.R;
import com.ixmetor.Mobile.ui.activity.HomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Stand-in for the Android device that hosts the app (not app code): under Robolectric it starts
 * the operator server stand-in, launches the manifest's launcher activity, runs the main looper,
 * starts each activity that the app asks for, and prints what the home screen shows.
 * Run: mvn -B -q test -Dtest=DeviceHost
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DeviceHost {

    @Test
    public void launch() throws Exception {
        // Frames come at the device's pace as the clock moves, as on a screen: the app's arrow bounces
        // without end, so frames that ran at once would never let the looper go idle.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        OperatorServer server = OperatorServer.start();
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Activity current = start(intent);
            long end = System.currentTimeMillis() + 30000;
            while (!(current instanceof HomeActivity) && System.currentTimeMillis() < end) {
                run(100);
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null) {
                    current = start(next);
                }
            }
            if (!(current instanceof HomeActivity)) {
                throw new AssertionError("the home screen did not open");
            }
            // let the images arrive: until the loaded count holds for a second
            int loaded = -1;
            for (int still = 0; still < 10 && System.currentTimeMillis() < end; run(100)) {
                int now = loadedImages(current.getWindow().getDecorView());
                still = now == loaded ? still + 1 : 0;
                loaded = now;
            }
            print(current, loaded, server.served());
        } finally {
            server.stop();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("host: starting " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper for millis of device time, a frame at a time as a screen does. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - t)));
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity home, int loaded, List<String> served) {
        System.out.println("== home screen ==");
        System.out.println("header titles: " + texts(home.findViewById(R.id.fixed_start_container), R.id.title_container));
        ViewGroup sections = (ViewGroup) home.findViewById(R.id.scrollContent);
        for (int i = 0; i < sections.getChildCount(); i++) {
            View section = sections.getChildAt(i);
            System.out.println("section " + i + ": " + texts(section, R.id.title_container) + " products " + texts(section, R.id.product_title));
        }
        System.out.println("images shown: " + loaded);
        for (String line : served) {
            System.out.println("served: " + line);
        }
    }

    /** The texts of the TextViews with the given id or under it, in order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, id)) {
            for (View t : views(v, 0)) {
                if (t instanceof TextView) out.add(((TextView) t).getText().toString());
            }
        }
        return out;
    }

    /** The views under root (itself included) with the given id, depth first; id 0: every view. */
    public static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (id == 0 || root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private static int loadedImages(View root) {
        int n = 0;
        for (View v : views(root, 0)) {
            if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) n++;
        }
        return n;
    }
}
