/*
 * Tests the section menu. The home starts it for a result when the menu button is tapped. The menu
 * lists the sections and fades its items in and out with the activity's lifecycle. It returns the
 * chosen section's id, and the home then smooth-scrolls to that section. Frames are drawn by hand,
 * because the scroll only moves when drawn. Cancelling or an unknown id leaves the home where it
 * was.
 */
package com.ixmetor.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmetor.Mobile.ui.activity.HomeActivity;
import com.ixmetor.Mobile.ui.activity.MenuActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MenuTest extends AppTest {

    /** Draws a frame, as the screen would: a smooth scroll moves only when drawn. */
    private static void frame(Activity activity) {
        // A bitmap the size of the 1080 x 1920 test screen.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    private static ShadowActivity.IntentForResult tapMenu(HomeActivity home) {
        // Lets the home settle for a second before the tap; the menu is started for a result, not
        // launched.
        run(1000);
        home.findViewById(R.id.menu_button).performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void menu_listsTheSectionsAndScrollsHomeToTheChosenOne() throws Exception {
        HomeActivity home = openHome();
        ShadowActivity.IntentForResult request = tapMenu(home);
        assertEquals(999, request.requestCode);
        assertEquals(MenuActivity.class.getName(), request.intent.getComponent().getClassName());

        // Built outside launch, so closeApp does not track it; the test destroys it itself below.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, request.intent).setup();
        MenuActivity menu = controller.get();
        run(500);
        View items = menu.getWindow().getDecorView();
        assertEquals(3, menu.numSections);
        List<String> titles = new ArrayList<>();
        for (View title : views(items, R.id.section_title)) {
            titles.add(((TextView) title).getText().toString());
        }
        assertEquals(List.of("I NOSTRI GIOCHI", "IN VETRINA", "INFORMAZIONI"), titles);
        // Items are fully shown once resumed; pausing fades them to 0 and resuming brings them
        // back.
        assertEquals(1f, views(items, R.id.item_container).get(2).getAlpha(), 0f);
        // The menu window is placed at the top with a vertical offset of 168 px.
        assertEquals(Gravity.TOP, menu.getWindow().getAttributes().gravity);
        assertEquals(168, menu.getWindow().getAttributes().y);
        controller.pause();
        assertEquals(0f, views(items, R.id.item_container).get(0).getAlpha(), 0f);
        controller.resume();
        assertEquals(1f, views(items, R.id.item_container).get(0).getAlpha(), 0f);

        // Tapping the second item finishes the menu with RESULT_OK and the id "vetrina".
        views(items, R.id.item_button).get(1).performClick();
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        assertEquals("vetrina", shadowOf(menu).getResultIntent().getStringExtra("id"));
        // Hands the result back to the home, as the system would.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        controller.pause().stop().destroy();

        ScrollView scroll = (ScrollView) home.findViewById(R.id.mainScrollView);
        View section = (View) home.getFragmentManager().findFragmentByTag("section1Tag").getView().getParent();
        run(250);
        frame(home);
        // At 250 ms the scroll has not moved yet.
        assertEquals(0, scroll.getScrollY());
        run(1000);
        frame(home);
        // the section's top stands just below the header
        assertEquals(section.getTop() - home.findViewById(R.id.header).getHeight(), scroll.getScrollY());
    }

    @Test
    public void recreatedMenu_showsItsItemsAgain() throws Exception {
        HomeActivity home = openHome();
        // The menu comes from tapMenu's intent, and is then rebuilt from its saved state.
        MenuActivity menu = recreate(launch(MenuActivity.class, tapMenu(home).intent));
        run(500);
        View items = menu.getWindow().getDecorView();
        assertEquals(3, views(items, R.id.section_title).size());
        assertEquals("IN VETRINA", ((TextView) views(items, R.id.section_title).get(1)).getText().toString());
        // The rebuilt menu shows its items again, at full alpha.
        assertEquals(1f, views(items, R.id.item_container).get(1).getAlpha(), 0f);
    }

    @Test
    public void backOrAnUnknownId_leaveTheHomeWhereItIs() throws Exception {
        HomeActivity home = openHome();
        ShadowActivity.IntentForResult request = tapMenu(home);
        // A cancelled result with no data, then an id that no section has: neither scrolls the
        // home.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        home.onMenuItemClick("nessuna");
        run(1000);
        frame(home);
        assertEquals(0, ((ScrollView) home.findViewById(R.id.mainScrollView)).getScrollY());
    }
}
