/*
 * Drives the home screen end to end. Each test opens the home through the splash with the bundled
 * JSON or an edited copy, lets time pass, and then checks views reached through the fragments
 * tagged "headerTag" and "section<i>Tag". The tests cover the header's slide-in and titles, one
 * box per section in plain and featured form, and survival of recreation. They also cover where
 * images are fetched and the header slideshow, scrolling effects, which parts each product shows,
 * and the pages that buttons and footer links open, including the no-connection dialog.
 */
package com.ixmetor.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmetor.Mobile.ui.activity.HomeActivity;
import com.ixmetor.Mobile.ui.fragments.HomeBoxFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class HomeScreenTest extends AppTest {

    private HomeActivity home;

    private View box(String tag) {
        // The root view of the fragment added under tag; a tag that was never added throws
        // NullPointerException and fails the test.
        return home.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private static List<String> texts(View root, int id) {
        // The texts of all views with id under root, in the order views returns them.
        List<String> texts = new ArrayList<>();
        for (View v : views(root, id)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /**
     * Checks both the text and the colour it is drawn in.
     */
    private static void assertText(String text, int color, View view) {
        assertEquals(text, ((TextView) view).getText().toString());
        assertEquals(color, ((TextView) view).getCurrentTextColor());
    }

    private static boolean loaded(View image) {
        // Only a bitmap counts as loaded; an empty view or any other drawable does not.
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable;
    }

    /** Scrolls as a finger would; the frame that draws it tells the listeners, and Robolectric draws none. */
    private static void scrollTo(ScrollView scroll, int y) {
        scroll.scrollTo(0, y);
        // dispatchOnScrollChanged is not public API, so it is reached by reflection; run(50) then
        // gives posted work and animations time to go on.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        run(50);
    }

    private String opened() {
        // Consumes the next started intent, so each call checks a new page; when nothing was
        // started, the call throws NullPointerException.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void home_slidesTheHeaderInAndShowsTheFixedBoxAndOneBoxPerSection() throws Exception {
        home = openHome();
        View header = home.findViewById(R.id.header);
        assertNotNull(home.getFragmentManager().findFragmentByTag("header"));
        // At 200 ms the header has not come in yet; by 1000 ms it is visible and rests at
        // translation 0.
        run(200);
        assertEquals(View.INVISIBLE, header.getVisibility());
        run(800);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(0f, header.getTranslationY(), 0f);

        // Titles come before subtitles, and title i and subtitle i both take colour i from
        // ["white", "black"]: "Benvenuto" white, "Gioca con noi" black, then the subtitles white
        // and black again.
        LinearLayout titles = (LinearLayout) box("headerTag").findViewById(R.id.title_container);
        assertText("Benvenuto", Color.WHITE, titles.getChildAt(0));
        assertText("Gioca con noi", Color.BLACK, titles.getChildAt(1));
        assertText("Le novità della settimana", Color.WHITE, titles.getChildAt(2));
        assertText("Scegli il tuo gioco preferito", Color.BLACK, titles.getChildAt(3));

        LinearLayout sections = (LinearLayout) home.findViewById(R.id.scrollContent);
        // Three sections in the bundled JSON give three children of scrollContent, each the parent
        // of the box of the section at the same index.
        assertEquals(3, sections.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(sections.getChildAt(i), box("section" + i + "Tag").getParent());
        }
        // plain: its title, in its colour, and all its products
        assertText("Giochi", Color.WHITE, ((LinearLayout) box("section0Tag").findViewById(R.id.title_container)).getChildAt(0));
        assertEquals(List.of("Roulette", "Blackjack"), texts(box("section0Tag"), R.id.product_title));
        // A plain box leaves its featured area gone.
        assertEquals(View.GONE, box("section0Tag").findViewById(R.id.products_featured).getVisibility());
        // a colorMode that names no colour: black
        assertText("Informazioni", Color.BLACK, ((LinearLayout) box("section2Tag").findViewById(R.id.title_container)).getChildAt(0));
        // featured: no title, only the first product, in products_featured
        View featured = box("section1Tag");
        // A featured box adds no title views at all.
        assertEquals(0, ((LinearLayout) featured.findViewById(R.id.title_container)).getChildCount());
        assertEquals(View.VISIBLE, featured.findViewById(R.id.products_featured).getVisibility());
        assertEquals(List.of("Jackpot della settimana"), texts(featured.findViewById(R.id.products_featured), R.id.product_title));
        // The only product_title in the whole box, so the featured section's other products get no
        // view.
        assertEquals(1, views(featured, R.id.product_title).size());
    }

    @Test
    public void recreation_keepsOneBoxPerSectionWithItsTitlesAndProducts() throws Exception {
        // recreate saves state, destroys the home and builds it again from that state.
        home = recreate(openHome());
        run(500);
        // the restored fragments alone: the header, four boxes and four products
        assertEquals(9, home.getFragmentManager().getFragments().size());
        LinearLayout titles = (LinearLayout) box("headerTag").findViewById(R.id.title_container);
        // Still two titles plus two subtitles, not doubled.
        assertEquals(4, titles.getChildCount());
        assertText("Benvenuto", Color.WHITE, titles.getChildAt(0));

        LinearLayout sections = (LinearLayout) home.findViewById(R.id.scrollContent);
        assertEquals(3, sections.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(sections.getChildAt(i), box("section" + i + "Tag").getParent());
        }
        assertEquals(List.of("Roulette", "Blackjack"), texts(box("section0Tag"), R.id.product_title));
        assertEquals(List.of("Jackpot della settimana"), texts(box("section1Tag"), R.id.product_title));
        assertEquals(List.of("Assistenza"), texts(box("section2Tag"), R.id.product_title));
    }

    @Test
    public void secureAddresses_areUsedAsTheyAre() throws Exception {
        // records each address the loader is asked for; this server speaks no TLS
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // The library's own downloader does the real fetch for every address that is not https.
        BaseImageDownloader network = new BaseImageDownloader(app());
        // Set up before the home opens, so the images the home asks for go through this downloader
        // and are recorded.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app()).imageDownloader((uri, extra) -> {
            asked.add(uri);
            if (uri.startsWith("https:")) {
                throw new IOException("no TLS here");
            }
            return network.getStream(uri, extra);
        }).build());
        // The image host with http: swapped for https:.
        String secure = app().getString(R.string.HOST_DOMAIN_IMAGES).replace("http:", "https:");
        // Two relative image paths in the bundled JSON become absolute https addresses on the
        // image host.
        home = openHome(file(bundledJson()
                .replace("\"img/section-giochi.png\"", "\"" + secure + "img/section-giochi.png\"")
                .replace("\"img/product-roulette.png\"", "\"" + secure + "img/product-roulette.png\"")));
        // Passes once the loader was asked for both addresses exactly as written in the JSON.
        runUntil("the secure images", () -> asked.contains(secure + "img/section-giochi.png") && asked.contains(secure + "img/product-roulette.png"));

        // An https page address is opened unchanged as well.
        home.onProductShowDetail("https://mobile.gaming-operator.example/pages/a.html");
        assertEquals("https://mobile.gaming-operator.example/pages/a.html", opened());
    }

    @Test
    public void images_comeFromTheImageHostAndTheSlideshowMovesOn() throws Exception {
        home = openHome();
        View fixed = box("headerTag");
        // Waits for a bitmap in the fixed box, in each section's box, and in both product images
        // of the first section.
        runUntil("the first images", () -> loaded(fixed.findViewById(R.id.imageView))
                && loaded(box("section0Tag").findViewById(R.id.imageView))
                && loaded(box("section1Tag").findViewById(R.id.imageView))
                && loaded(box("section2Tag").findViewById(R.id.imageView))
                && loaded(views(box("section0Tag"), R.id.product_image).get(0))
                && loaded(views(box("section0Tag"), R.id.product_image).get(1)));
        // "x" and "../x" both resolve on HOST_DOMAIN_IMAGES
        for (String image : new String[]{"header-1", "section-giochi", "vetrina-1", "section-info", "product-roulette", "product-blackjack"}) {
            // Checked against the server's log of requests, each entry written as status and path.
            assertTrue(image, server.served().contains("200 /img/" + image + ".png"));
        }
        // Gone once the first images are in.
        assertEquals(View.GONE, fixed.findViewById(R.id.imageLoader).getVisibility());
        run(1100);
        // The titles have fully faded in 1100 ms later.
        assertEquals(1f, fixed.findViewById(R.id.title_container).getAlpha(), 0f);

        // ten seconds later the next background fades in over the first
        runUntil("the next slide", () -> loaded(fixed.findViewById(R.id.imageView2)));
        // The second header background came from the same image host.
        assertTrue(server.served().contains("200 /img/header-2.png"));
        run(600);
        // 600 ms later the fade has ended and the first background view is gone.
        assertEquals(View.GONE, fixed.findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void scrolling_hidesTheTipAndPausesTheSlideshowPastOneScreen() throws Exception {
        home = openHome();
        run(500);
        ScrollView scroll = (ScrollView) home.findViewById(R.id.mainScrollView);
        View tip = home.findViewById(R.id.scroll_tip);
        View arrow = home.findViewById(R.id.freccia_scrolldown);
        View fixed = box("headerTag");

        // 500 px is less than one 1920 px screen: the tip fades out and the arrow stops bouncing,
        // but the fixed box stays.
        scrollTo(scroll, 500);
        assertEquals(0f, tip.getAlpha(), 0f);
        float stopped = arrow.getTranslationY();
        run(800);
        // The arrow's offset does not move across 800 ms of frames.
        assertEquals(stopped, arrow.getTranslationY(), 0f);
        assertEquals(View.VISIBLE, fixed.getVisibility());

        // 2000 px is past one screen, so the fixed box is hidden.
        scrollTo(scroll, 2000);
        assertEquals(View.INVISIBLE, fixed.getVisibility());

        scrollTo(scroll, 0);
        assertEquals(View.VISIBLE, fixed.getVisibility());
        // Back at the top, the tip has faded in again within 400 ms.
        run(400);
        assertEquals(1f, tip.getAlpha(), 0f);
    }

    @Test
    public void productBox_showsOnlyThePartsItsProductHas() throws Exception {
        home = openHome();
        run(500);
        View plain = box("section0Tag");
        View info = box("section2Tag");
        assertEquals(List.of("La roulette classica, sempre con te.", "Sfida il banco a 21."), texts(plain, R.id.product_description));

        // Per-product views come in product order: index 0 is Roulette, 1 is Blackjack.
        List<View> image = views(plain, R.id.product_image), badge = views(plain, R.id.image_new);
        List<View> separator = views(plain, R.id.product_separator), button = views(plain, R.id.button_dettaglio);
        assertEquals(View.VISIBLE, image.get(1).getVisibility());
        assertEquals(View.VISIBLE, badge.get(0).getVisibility());
        // Only Roulette shows the new badge.
        assertEquals(View.GONE, badge.get(1).getVisibility());
        assertEquals(View.VISIBLE, separator.get(0).getVisibility());
        // The last product's separator is INVISIBLE rather than GONE, so it still takes its room
        // in the layout.
        assertEquals(View.INVISIBLE, separator.get(1).getVisibility());
        assertEquals(View.VISIBLE, button.get(1).getVisibility());
        // The detail button's background is built in code as a shape, with its radius, stroke
        // width and stroke colour set.
        GradientDrawable shape = (GradientDrawable) button.get(0).getBackground();
        assertEquals(10f, shape.getCornerRadius(), 0f);
        assertEquals(4, shadowOf(shape).getStrokeWidth());
        assertEquals(Color.parseColor("#8bb607"), shadowOf(shape).getStrokeColor());

        // no image (so no badge, though new), no play url (no button), last (no separator)
        assertEquals(View.GONE, views(info, R.id.product_image).get(0).getVisibility());
        assertEquals(View.GONE, views(info, R.id.image_new).get(0).getVisibility());
        assertEquals(View.GONE, views(info, R.id.button_dettaglio).get(0).getVisibility());
        assertEquals(View.INVISIBLE, views(info, R.id.product_separator).get(0).getVisibility());
    }

    @Test
    public void detailButton_opensThePageOrTheNoConnectionDialog() throws Exception {
        home = openHome();
        run(500);
        String pages = app().getString(R.string.HOST_DOMAIN_PAGES);
        List<View> buttons = views(box("section0Tag"), R.id.button_dettaglio);
        buttons.get(0).performClick();
        // Each play path opens on HOST_DOMAIN_PAGES, for example pages + "giochi/roulette.html".
        assertEquals(pages + "giochi/roulette.html", opened());
        buttons.get(1).performClick();
        assertEquals(pages + "giochi/blackjack.html", opened());
        views(box("section1Tag"), R.id.button_dettaglio).get(0).performClick();
        assertEquals("http://mobile.gaming-operator.example/pages/jackpot.html", opened());

        // Offline, a click opens nothing and shows the no-connection alert with its title and
        // close button.
        setOnline(false);
        buttons.get(0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.alert_no_conn_title), shadowOf(dialog).getTitle());
        assertEquals(app().getString(R.string.alert_no_conn_btn_close), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(50);
        // The positive button closes it.
        assertTrue(!dialog.isShowing());

        setOnline(true);
        // Back online, a null address still opens nothing and leaves an alert showing.
        home.onProductShowDetail(null);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void footerLinks_openTheirPages() throws Exception {
        home = openHome();
        run(500);
        // ids and urls pair by index; the two logos that come first open the same page.
        int[] ids = {R.id.button_timone, R.id.button_aams, R.id.button_gioca, R.id.button_18, R.id.text_cookies, R.id.text_privacy, R.id.text_disclaimer2};
        String[] urls = {
                "http://www.agenziadoganemonopoli.gov.it/",
                "http://www.agenziadoganemonopoli.gov.it/",
                "http://www.gaming-operator.example/sostenibilita/gioco-responsabile/gioca-il-giusto",
                "http://www.gaming-operator.example/sostenibilita/gioco-responsabile/tutela-dei-minori",
                "http://mobile.gaming-operator.example/pages/cookies.html",
                "http://www.gaming-operator.example/documents/94028/48e4398d-26dc-4453-81bd-ecec894d2199",
                "http://www.gaming-operator.example/azienda/gruppo/le-societa"};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            // Each click must start an ACTION_VIEW intent with exactly its url.
            assertEquals(urls[i], opened());
        }
    }

    @Test
    public void analytics_trackerUsesTheConfiguredId() throws Exception {
        home = openHome();
        // "&tid" is the tracking id field of the static tracker.
        assertEquals(app().getString(R.string.GOOGLE_ANALYTICS_ID), HomeActivity.tracker.get("&tid"));
        // Setting up the tracker did not finish the home.
        assertTrue(!home.isFinishing());
    }

    @Test
    public void productsContainerHeight_isTheLaidOutHeight() throws Exception {
        home = openHome();
        // Waits a full second so the container has been laid out.
        run(1000);
        HomeBoxFragment section = (HomeBoxFragment) home.getFragmentManager().findFragmentByTag("section0Tag");
        int height = section.getView().findViewById(R.id.products_container).getHeight();
        assertTrue(height > 0);
        assertEquals(height, section.getProductsContainerHeight(false));
        // With true, the height is divided by 1.4 and floored: a 700 px container gives 500.
        assertEquals((int) Math.floor(height / 1.4f), section.getProductsContainerHeight(true));
    }
}
