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

    private static void run(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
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

    /** The texts of the TextViews under each view with the given id, in order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : find(root, id, new ArrayList<View>())) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            } else {
                for (View t : find(v, 0, new ArrayList<View>())) {
                    if (t instanceof TextView) out.add(((TextView) t).getText().toString());
                }
            }
        }
        return out;
    }

    /** Views under root with the given id (0: every view), depth first. */
    private static List<View> find(View root, int id, List<View> out) {
        if (id == 0 || root.getId() == id) out.add(root);
        if (root instanceof ViewGroup && !(id != 0 && root.getId() == id)) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), id, out);
        }
        return out;
    }

    private static int loadedImages(View root) {
        int n = 0;
        for (View v : find(root, 0, new ArrayList<View>())) {
            if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) n++;
        }
        return n;
    }
}
