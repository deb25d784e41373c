/*
 * Robolectric tests of how the splash screen loads the home structure. Each test launches
 * SplashActivity either against a local OperatorServer or offline, then drives the main looper
 * with the inherited AppTest helpers. It checks what is stored under "homeJSON" in preferences,
 * what HomeStructure parsed, and whether a HomeActivity start is queued. A successful load stores
 * the JSON first, and the home opens only after a further 1000 ms of device time.
 */
package com.ixmetor.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixmetor.Mobile.ui.activity.HomeActivity;
import com.ixmetor.Mobile.ui.activity.SplashActivity;
import com.ixmetor.utils.ResolutionIndependent;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.OperatorServer;

public class SplashLoadTest extends AppTest {

    /**
     * Peeks without consuming, so repeated calls keep seeing the same queued intent; null means no
     * activity has been started yet.
     */
    private static String startedBy(SplashActivity splash) {
        Intent intent = shadowOf(splash).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void online_fetchesStoresAndOpensHomeAfterOneSecond() throws Exception {
        assertFalse(app().getResources().getBoolean(R.bool.TEST_MODE));
        server = OperatorServer.start();
        SplashActivity splash = launch(SplashActivity.class, null);
        run(20); // the first frame lays the splash out: 1080 px wide
        assertEquals(1f, ResolutionIndependent.RATIO, 0.001f);
        assertEquals(1920, ResolutionIndependent.SCREEN_HEIGHT);

        // the device clock stands still while the structure arrives
        long end = System.currentTimeMillis() + 20000;
        // Polls on the wall clock for up to 20 s, idling the main looper so posted results run and
        // sleeping 20 ms so the network thread can progress.
        while (prefs().getString("homeJSON", "").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(bundledJson(), prefs().getString("homeJSON", null));
        assertEquals(3, HomeStructure.getHomeVO().getSections().length());
        // Stored and parsed, yet no home has started, because the one-second delay has not passed
        // on the device clock.
        assertNull(startedBy(splash));

        run(1000);
        runUntil("the home", () -> startedBy(splash) != null);
        assertEquals(HomeActivity.class.getName(), startedBy(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashLeftOrRecreated_opensNoHome() throws Exception {
        server = OperatorServer.start();
        SplashActivity left = launch(SplashActivity.class, null);
        // Finishes the splash before its load completes, so the result that arrives later must not
        // open a home.
        left.onBackPressed();
        assertTrue(left.isFinishing());
        runUntil("the structure", () -> !prefs().getString("homeJSON", "").isEmpty());
        // Real time lets the background work post its result, then run(1000) flushes the delayed
        // start.
        Thread.sleep(300);
        run(1000);
        assertNull(startedBy(left));

        // Only the recreated instance is on show, and it alone should open the home.
        SplashActivity shown = recreate(launch(SplashActivity.class, null));
        runUntil("the home", () -> startedBy(shown) != null);
        Thread.sleep(300);
        run(1000);
        // one home, from the splash on show
        assertEquals(HomeActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        assertNull(startedBy(shown));
    }

    @Test
    public void storedCopy_isReplacedOnlyWhenTheJsonChanges() throws Exception {
        server = OperatorServer.start();
        load();
        // "other" marks whether preferences get cleared: reloading identical JSON keeps it, while
        // changed JSON wipes it and stores the new copy.
        prefs().edit().putString("other", "kept").commit();
        load();
        assertEquals("kept", prefs().getString("other", null));

        server.stop();
        // Changes the header text, so the parsed first header title becomes "Ciao".
        String changed = bundledJson().replace("Benvenuto", "Ciao");
        server = OperatorServer.start(file(changed));
        load();
        assertEquals(changed, prefs().getString("homeJSON", null));
        assertNull(prefs().getString("other", null));
        assertEquals("Ciao", HomeStructure.getHomeVO().getHeaderTitlesAsStringArray()[0]);
    }

    private static void load() throws InterruptedException {
        // The loadStructure callback counts the latch down; a callback that never fires fails the
        // 10 s wait.
        CountDownLatch done = new CountDownLatch(1);
        new HomeStructure().loadStructure(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void offlineWithStoredCopy_opensHomeFromIt() throws Exception {
        JSONObject stored = new JSONObject(bundledJson());
        // Dropping the third section makes the stored copy distinguishable from the bundled one (3
        // sections), so 2 sections proves the home came from storage.
        stored.getJSONArray("sections").remove(2);
        prefs().edit().putString("homeJSON", stored.toString()).commit();
        setOnline(false);

        SplashActivity splash = launch(SplashActivity.class, null);
        assertEquals(2, HomeStructure.getHomeVO().getSections().length());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(startedBy(splash));
        run(1000);
        assertEquals(HomeActivity.class.getName(), startedBy(splash));
    }

    @Test
    public void offlineWithNothingStored_showsTheDialogWhoseRetryLoadsAgain() throws Exception {
        server = OperatorServer.start();
        setOnline(false);
        SplashActivity splash = launch(SplashActivity.class, null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.alert_no_conn_title), shadowOf(dialog).getTitle());
        assertEquals(app().getString(R.string.alert_no_conn_msg), shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(app().getString(R.string.alert_no_conn_btn_retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // With the dialog up, 1500 ms of device time starts nothing; only the retry after going
        // online loads.
        run(1500);
        assertNull(startedBy(splash));
        setOnline(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the home", () -> startedBy(splash) != null);
        assertEquals(HomeActivity.class.getName(), startedBy(splash));
    }

    @Test
    public void connectivityComingBack_loadsTheStructure() throws Exception {
        server = OperatorServer.start();
        setOnline(false);
        SplashActivity splash = launch(SplashActivity.class, null);

        // a change that leaves the device offline calls nothing
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(1500);
        // An empty served list proves no request was made while offline.
        assertTrue(server.served().isEmpty());

        setOnline(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil("the home", () -> startedBy(splash) != null);
        assertEquals(HomeActivity.class.getName(), startedBy(splash));
        assertEquals(bundledJson(), prefs().getString("homeJSON", null));
    }

    @Test
    public void serverDownErrorStatusOrNotJson_leaveTheSplashUpAndNothingStored() throws Exception {
        // Null starts no server, so the request cannot connect; the missing file is answered 404;
        // the HTML body is not JSON.
        assertSplashStays(null);
        assertSplashStays(new File("no-such-home.js"));
        assertSplashStays(file("<html>maintenance</html>"));

        prefs().edit().putString("homeJSON", "{not json").commit();
        // Stored text that does not parse makes loadLocalStructure report failure.
        assertFalse(new HomeStructure().loadLocalStructure(null));
    }

    private void assertSplashStays(File homeJson) throws Exception {
        if (homeJson != null) {
            server = OperatorServer.start(homeJson);
        }
        SplashActivity splash = launch(SplashActivity.class, null);
        if (server != null) {
            // Waits for the request to reach the server and checks it asked for the home path.
            runUntil("the request", () -> !server.served().isEmpty());
            assertTrue(server.served().get(0).endsWith(OperatorServer.HOME_PATH));
        }
        // Gives the failing request real time to finish before the device clock is advanced.
        Thread.sleep(300);
        run(1500);
        assertNull(startedBy(splash));
        assertEquals("", prefs().getString("homeJSON", ""));
        if (server != null) {
            // Stops the server and clears the field so the next call can bind the same fixed port
            // and the null case sees no server.
            server.stop();
            server = null;
        }
    }
}
