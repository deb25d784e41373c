/*
 * Base class for the Robolectric tests. Each test starts from a reset device and launches
 * activities through launch, so closeApp can tear every one down. The scheduler is driven through
 * run and runUntil. openHome starts an OperatorServer on a home JSON file, launches the splash,
 * waits until the splash asks for the next activity, and launches that activity as the
 * HomeActivity. Helpers let a test switch connectivity, read the app's preferences and write a
 * home JSON of its own to a temporary file.
 */
package com.ixmetor.Mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.ixmetor.Mobile.ui.activity.HomeActivity;
import com.ixmetor.Mobile.ui.activity.SplashActivity;
import com.ixmetor.utils.ResolutionIndependent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.DeviceHost;
import stubs.OperatorServer;

/** The host's part: runs the app under Robolectric on a 1080 x 1920 screen, as a device would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTest {

    /** The home JSON that the app ships with, which the server answers by default. */
    private static final File BUNDLED_JSON = new File("src/main/assets/homemobile.js");

    /**
     * Set by openHome and stopped in closeApp; tests read what it served from it.
     */
    protected OperatorServer server;
    /**
     * Every controller made by launch or recreate, so closeApp can pause, stop and destroy each
     * live activity; recreate swaps the replaced controller for the new one.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void freshDevice() {
        // a static outlives its test in the sandbox; a new install starts without a ratio
        ResolutionIndependent.RATIO = 0;
        // frames come as the clock moves: the arrow bounces without end
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void closeApp() {
        // Activities are torn down before the loader and the server, so none of them is still
        // working when those go away.
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        // Only when a test or the app initialised the loader. Clearing its disk cache keeps one
        // test's downloaded images out of the next test, and destroy leaves the loader
        // uninitialised for the next init.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().destroy();
        }
        // Null in tests that never opened the home.
        if (server != null) {
            server.stop();
        }
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible; intent
        // may be null, as in openHome.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Destroys the activity and builds it again from its saved state, as the system does on a change of configuration. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : launched) {
            if (controller.get() == activity) {
                Bundle state = new Bundle();
                // State is saved before the teardown, as the system does, and the same bundle is
                // later given to setup so the new activity restores from it.
                controller.saveInstanceState(state).pause().stop().destroy();
                // The loop never advances after this removal because the method returns below, so
                // the list is not read again while it changes.
                launched.remove(controller);
                // The same class and intent as the old activity, so the rebuilt one reads the same
                // extras.
                ActivityController<T> again = (ActivityController<T>) Robolectric.buildActivity(activity.getClass(), activity.getIntent());
                launched.add(again);
                return again.setup(state).get();
            }
        }
        // Reached for an activity that did not come from launch or recreate, or that was already
        // replaced.
        throw new IllegalArgumentException("not launched here");
    }

    /** Starts, as the system would, the activity that from asked for. */
    @SuppressWarnings("unchecked")
    protected Activity next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent, so a second call returns a later one or
        // null; the intent must name its component.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected HomeActivity openHome() throws Exception {
        return openHome(BUNDLED_JSON);
    }

    protected HomeActivity openHome(File homeJson) throws Exception {
        // The server is up before the splash exists.
        server = OperatorServer.start(homeJson);
        SplashActivity splash = launch(SplashActivity.class, null);
        // peek leaves the intent in place so next can consume it; runUntil fails the test after 20
        // seconds if the splash starts nothing.
        runUntil("the home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return (HomeActivity) next(splash);
    }

    protected static void run(long millis) {
        // Every wait in the tests goes through here, so tests advance time the same way.
        DeviceHost.run(millis);
    }

    protected static void runUntil(String what, BooleanSupplier done) {
        // A wall-clock limit of 20 seconds, not device time: each pass advances the device 50 ms,
        // and a condition that never holds fails with "waiting for" plus what, instead of looping
        // forever.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            run(50);
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        // The private preferences file named LocalIxmetorPrefs.
        return app().getSharedPreferences("LocalIxmetorPrefs", Context.MODE_PRIVATE);
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkUtil's check report no connection; online is a
        // connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected static String bundledJson() throws Exception {
        // The bundled home as text, so tests can edit parts of it with replace and serve the
        // result through file.
        return new String(Files.readAllBytes(BUNDLED_JSON.toPath()), "UTF-8");
    }

    protected static List<View> views(View root, int id) {
        return DeviceHost.views(root, id);
    }

    protected static File file(String content) throws Exception {
        // A UTF-8 temp file removed when the JVM exits, ready for openHome(File).
        File f = File.createTempFile("home", ".js");
        f.deleteOnExit();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }
}
