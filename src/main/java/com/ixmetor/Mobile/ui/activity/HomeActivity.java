/*
 * Builds and runs the app's scrolling home screen. onCreate sets up the image loader and
 * analytics. adjustUIForResolution then scales layout sizes by ResolutionIndependent.RATIO, wires
 * the disclaimer links and fills the screen with fragments: a header, one fixed HomeBoxFragment,
 * and one HomeBoxFragment per section of HOME_STRUCTURE, each in a newly made container. Fragments
 * carry fixed tags, so after a restore they are looked up instead of added again, and
 * onMenuItemClick uses the same "section<i>Tag" tags to scroll to a section. A single scroll
 * listener drives both the bouncing arrow tip and the fixed box's slideshow.
 */
package com.ixmetor.Mobile.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ixmetor.Mobile.HomeStructure;
import com.ixmetor.Mobile.R;
import com.ixmetor.Mobile.IxmetorApplication;
import com.ixmetor.Mobile.components.FontFactory;
import com.ixmetor.Mobile.ui.fragments.HeaderFragment;
import com.ixmetor.Mobile.ui.fragments.HomeBoxFragment;
import com.ixmetor.Mobile.ui.fragments.MenuItemFragment;
import com.ixmetor.Mobile.ui.fragments.ProductFragment;
import com.ixmetor.utils.NetworkUtil;
import com.ixmetor.utils.ResolutionIndependent;

import java.io.File;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends ActionBarActivity implements ProductFragment.OnProductFragmentListener, MenuItemFragment.OnMenuItemFragmentListener {

    /**
     * Vertical container inside the scroll view; each section's generated LinearLayout is appended
     * here in section order.
     */
    private LinearLayout mainCnt;
    /**
     * Holds the fixed HomeBoxFragment built from the header arrays of HOME_STRUCTURE, outside the
     * per-section containers.
     */
    private FrameLayout mainFixedCnt;

    /**
     * The fixed box whose slideshow the scroll listener pauses and resumes; it is set in
     * adjustUIForResolution, whether the fragment was found by tag or newly created.
     */
    private HomeBoxFragment mFixedSection;

    public static String USE_IMAGE_SIZE = "small";
    /**
     * Must be assigned before this activity is created, because adjustUIForResolution reads its
     * sections on every start, restored or not.
     */
    public static HomeStructure HOME_STRUCTURE;
    /**
     * Derived from screen height and RATIO in adjustUIForResolution; the worked numbers are given
     * there.
     */
    public static float MARGIN_LOCK_SECTION_TITLE;
    public static float MARGIN_TOP_SCROLLVIEW_SECTION_PRODUCTS;

    /**
     * True when onCreate received a saved state, meaning the fragment manager has already restored
     * the fragments; they are then found by tag instead of being added a second time.
     */
    private boolean mReuseFragments = false;

    /**
     * Ids handed out by getNewLinearContainer, each wrapped as "|id|" so a lookup for 123 cannot
     * match inside "|1234|".
     */
    private String mUsedIds = "";

    /**
     * Milliseconds showHeader waits before the header starts sliding in.
     */
    public static int HEADER_SHOW_DELAY = 300;

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at the same object, so an
     * older instance being destroyed after a newer one was created does not clear the newer
     * reference.
     */
    public static HomeActivity homeInstance;

    private FrameLayout header;
    private LinearLayout footer;
    private ScrollView scrollView;
    private FrameLayout scrollTip;
    private ImageView freccia;
    /**
     * Header height in pixels after scaling; onMenuItemClick subtracts it so a section stops just
     * below the header instead of under it.
     */
    private int headerHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated activity also calls init below; Universal Image Loader keeps its first
        // configuration and only logs a warning when init is called again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        homeInstance = this;

        //INIZIALIZZAZIONE UIL
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "AppImageFolderCache");
        // Two loader threads, at most one cached size per image in memory, and files on disk saved
        // at most 480 by 320 with no processor, in an uncapped folder under the app's own cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(2)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheExtraOptions(480, 320, null)
                .build();
        ImageLoader.getInstance().init(config);

        // A non-null bundle means the activity is being recreated, for instance after a
        // configuration change or process death, with its fragments restored by the framework.
        if(savedInstanceState != null){
            mReuseFragments = true;
        }

        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so locally queued hits are sent in batches every 30
        // minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(getResources().getString(R.string.GOOGLE_ANALYTICS_ID));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        adjustUIForResolution();

    }

    /**
     * Returns the most recently created instance, or null before the first onCreate or once it is
     * destroyed.
     */
    public static HomeActivity getInstance (){
        return homeInstance;
    }

    private void adjustUIForResolution () {

        // Negated distance between half the screen height and 298 scaled units. With SCREEN_HEIGHT
        // 1920 and RATIO 1.5 this is -(960 - 447) = -513.
        MARGIN_LOCK_SECTION_TITLE = -
                (
                    (ResolutionIndependent.SCREEN_HEIGHT / 2) -
                    298.0f *
                    ResolutionIndependent.RATIO
                );

        // For example, 418 * 1.5 = 627 pixels with RATIO 1.5.
        MARGIN_TOP_SCROLLVIEW_SECTION_PRODUCTS = 418.0f * ResolutionIndependent.RATIO;

        // GESTIONE HEADER
        header = (FrameLayout) findViewById(R.id.header);
        // The layout params are changed in place during onCreate, before the first layout pass
        // reads them. The same pattern repeats below for every scaled view.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) header.getLayoutParams();
        // The XML value is multiplied and truncated, so a height of 101 with RATIO 1.5 gives
        // 151.5, stored as 151.
        rlp.height = (int) (rlp.height * ResolutionIndependent.RATIO);
        headerHeight = rlp.height;

        // GESTIONE SCROLLVIEW E FOOTER
        scrollView = (ScrollView) findViewById(R.id.mainScrollView);

        footer = (LinearLayout) findViewById(R.id.bottom_disclaimer);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) footer.getLayoutParams();
        llp.height = (int) (llp.height * ResolutionIndependent.RATIO);

        // LOGICA SCROLL TIP E FRECCIA ANIMATA
        scrollTip = (FrameLayout) findViewById(R.id.scroll_tip);
        ImageView corniceFreccia = (ImageView) findViewById(R.id.cornice_freccia_scrolldown);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) corniceFreccia.getLayoutParams();
        flp.width = (int) (flp.width * ResolutionIndependent.RATIO);
        flp.height = (int) (flp.height * ResolutionIndependent.RATIO);

        freccia = (ImageView) findViewById(R.id.freccia_scrolldown);
        FrameLayout.LayoutParams flp1 = (FrameLayout.LayoutParams) freccia.getLayoutParams();
        flp1.width = (int) (flp1.width * ResolutionIndependent.RATIO);
        flp1.height = (int) (flp1.height * ResolutionIndependent.RATIO);
        flp1.bottomMargin = (int) (flp1.bottomMargin * ResolutionIndependent.RATIO);

        // ICONE PER DISCALIMER
        FrameLayout disContainer = (FrameLayout) findViewById(R.id.disclaimer_icon_container);
        LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) disContainer.getLayoutParams();
        llp1.topMargin = (int) (llp1.topMargin * ResolutionIndependent.RATIO);

        ImageView disclaimerIcons = (ImageView) findViewById(R.id.disclaimer_icons);
        FrameLayout.LayoutParams flp2 = (FrameLayout.LayoutParams) disclaimerIcons.getLayoutParams();
        flp2.width = (int) (flp2.width * ResolutionIndependent.RATIO);
        flp2.height = (int) (flp2.height * ResolutionIndependent.RATIO);

        // TIMONE
        Button btnTimone = (Button) findViewById(R.id.button_timone);
        FrameLayout.LayoutParams flp3 = (FrameLayout.LayoutParams) btnTimone.getLayoutParams();
        flp3.width = (int) (flp3.width * ResolutionIndependent.RATIO);
        flp3.height = (int) (flp3.height * ResolutionIndependent.RATIO);
        flp3.leftMargin = (int) (flp3.leftMargin * ResolutionIndependent.RATIO);
        // Each of these buttons opens its fixed address in an external browser through ACTION_VIEW
        // rather than inside the app.
        btnTimone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.agenziadoganemonopoli.gov.it/"));
                startActivity(browserIntent);
            }
        });

        // MONOPOLI DI STATO
        Button btnAams = (Button) findViewById(R.id.button_aams);
        FrameLayout.LayoutParams flp4 = (FrameLayout.LayoutParams) btnAams.getLayoutParams();
        flp4.width = (int) (flp4.width * ResolutionIndependent.RATIO);
        flp4.height = (int) (flp4.height * ResolutionIndependent.RATIO);
        flp4.leftMargin = (int) (flp4.leftMargin * ResolutionIndependent.RATIO);
        btnAams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.agenziadoganemonopoli.gov.it/"));
                startActivity(browserIntent);
            }
        });

        // GIOCA
        Button btnGioca = (Button) findViewById(R.id.button_gioca);
        FrameLayout.LayoutParams flp5 = (FrameLayout.LayoutParams) btnGioca.getLayoutParams();
        flp5.width = (int) (flp5.width * ResolutionIndependent.RATIO);
        flp5.height = (int) (flp5.height * ResolutionIndependent.RATIO);
        flp5.leftMargin = (int) (flp5.leftMargin * ResolutionIndependent.RATIO);
        btnGioca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gaming-operator.example/sostenibilita/gioco-responsabile/gioca-il-giusto"));
                startActivity(browserIntent);
            }
        });

        // 18+
        Button btn18 = (Button) findViewById(R.id.button_18);
        FrameLayout.LayoutParams flp6 = (FrameLayout.LayoutParams) btn18.getLayoutParams();
        flp6.width = (int) (flp6.width * ResolutionIndependent.RATIO);
        flp6.height = (int) (flp6.height * ResolutionIndependent.RATIO);
        flp6.leftMargin = (int) (flp6.leftMargin * ResolutionIndependent.RATIO);
        btn18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gaming-operator.example/sostenibilita/gioco-responsabile/tutela-dei-minori"));
                startActivity(browserIntent);
            }
        });

        // GESTIONE TEXT DISCLAIMER
        TextView disclaimer1 = (TextView) findViewById(R.id.text_disclaimer1);
        // The second argument is a multiplier, so lines sit at 80% of their normal spacing; the
        // same is set on each disclaimer text below.
        disclaimer1.setLineSpacing(0, 0.8f);
        // getTextSize returns pixels, so the size is set back in pixels; 20px with RATIO 1.5
        // becomes 30px.
        disclaimer1.setTextSize(TypedValue.COMPLEX_UNIT_PX, disclaimer1.getTextSize() * ResolutionIndependent.RATIO);
        disclaimer1.setTypeface(FontFactory.getOmnesSemiBoldRoman(IxmetorApplication.getAppContext()));

        // CONTAINER COOKIES E PRIVACY
        LinearLayout cookiesPrivacyCnt = (LinearLayout) findViewById(R.id.cookies_privacy_container);
        LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) cookiesPrivacyCnt.getLayoutParams();
        llp2.topMargin = (int) (llp2.topMargin * ResolutionIndependent.RATIO);

        TextView textCookies = (TextView) findViewById(R.id.text_cookies);
        textCookies.setLineSpacing(0, 0.8f);
        textCookies.setTextSize(TypedValue.COMPLEX_UNIT_PX, textCookies.getTextSize() * ResolutionIndependent.RATIO);
        textCookies.setTypeface(FontFactory.getOmnesSemiBoldRoman(IxmetorApplication.getAppContext()));
        textCookies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This link goes through onProductShowDetail, so it gets the same connectivity
                // check and no-connection dialog as product links.
                onProductShowDetail("http://mobile.gaming-operator.example/pages/cookies.html");
            }
        });

        TextView textSep = (TextView) findViewById(R.id.text_sep);
        textSep.setLineSpacing(0, 0.8f);
        textSep.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSep.getTextSize() * ResolutionIndependent.RATIO);
        textSep.setTypeface(FontFactory.getOmnesSemiBoldRoman(IxmetorApplication.getAppContext()));
        LinearLayout.LayoutParams llp3 = (LinearLayout.LayoutParams) textSep.getLayoutParams();
        llp3.leftMargin = (int) (llp3.leftMargin * ResolutionIndependent.RATIO);
        llp3.rightMargin = (int) (llp3.rightMargin * ResolutionIndependent.RATIO);

        TextView textPrivacy = (TextView) findViewById(R.id.text_privacy);
        LinearLayout.LayoutParams llp4 = (LinearLayout.LayoutParams) textPrivacy.getLayoutParams();
        llp4.height = (int) (llp4.height * ResolutionIndependent.RATIO);
        textPrivacy.setLineSpacing(0, 0.8f);
        textPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPrivacy.getTextSize() * ResolutionIndependent.RATIO);
        textPrivacy.setTypeface(FontFactory.getOmnesSemiBoldRoman(IxmetorApplication.getAppContext()));
        textPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gaming-operator.example/documents/94028/48e4398d-26dc-4453-81bd-ecec894d2199"));
                startActivity(browserIntent);
            }
        });

        TextView disclaimer2 = (TextView) findViewById(R.id.text_disclaimer2);
        disclaimer2.setLineSpacing(0, 0.8f);
        disclaimer2.setTextSize(TypedValue.COMPLEX_UNIT_PX, disclaimer2.getTextSize() * ResolutionIndependent.RATIO);
        disclaimer2.setTypeface(FontFactory.getOmnesSemiBoldRoman(IxmetorApplication.getAppContext()));
        LinearLayout.LayoutParams llp5 = (LinearLayout.LayoutParams) disclaimer2.getLayoutParams();
        llp5.topMargin = (int) (llp5.topMargin * ResolutionIndependent.RATIO);
        disclaimer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gaming-operator.example/azienda/gruppo/le-societa"));
                startActivity(browserIntent);
            }
        });

        // GESTIONE FRAGMENT HEADER
        if(!mReuseFragments){
            Fragment headFragment = new HeaderFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.header, headFragment, "header").commit();
        } else {
            // Only show is called on this transaction and commit is not, so this branch queues
            // nothing.
            HeaderFragment headFragment = (HeaderFragment)getFragmentManager().findFragmentByTag("header");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(headFragment);
        }

        // FRAMELAYOUT PER IL POSIZIONAMENTO DELLA PRIMA SEZIONE DI TIPO FIXED
        mainCnt =(LinearLayout) findViewById(R.id.scrollContent);
        mainFixedCnt = (FrameLayout) findViewById(R.id.fixed_start_container);

        // An initially invisible header is moved up by its own scaled height, so showHeader slides
        // it down into place from above the screen.
        if (header.getVisibility() == View.INVISIBLE) {
            header.setTranslationY(-rlp.height);
            showHeader();
        }

        // SCROLLLISTENER
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Runs on every scroll change of scrollView, so the tip fade and the slideshow
                // state follow the current offset.
                float posScrollY = scrollView.getScrollY();

                // The alpha is compared exactly to 1 and to 0, so while the 300 ms fade-in is
                // running neither branch fires. Leaving the top hides the tip at once and stops
                // the arrow; returning to offset 0 fades it back and restarts the bounce.
                if(scrollTip.getAlpha() == 1 && posScrollY > 0) {
                    scrollTip.setAlpha(0f);
                    freccia.animate().cancel();

                } else if(scrollTip.getAlpha() == 0 && posScrollY == 0) {
                    scrollTip.animate().alpha(1f).setDuration(300);
                    startFrecciaAnim();
                }

                // Past one screen height of scroll the fixed box's slideshow is paused; every
                // scroll event below that resumes it again.
                if (posScrollY > ResolutionIndependent.SCREEN_HEIGHT) {
                    mFixedSection.pauseSlideShow();
                } else {
                    mFixedSection.resumeSlideShow();
                }
            }
        });

        // GESTIONE FRAGMENT CONTENT
        FragmentTransaction fragTrans = getFragmentManager().beginTransaction();

        // The fixed box is tagged "headerTag", while the section fragments use "section" + index +
        // "Tag". onMenuItemClick rebuilds the same tags, so the numbering must follow the array
        // order of the sections.
        HomeBoxFragment sectionInstance;
        String tag = "headerTag";

        if(mReuseFragments){
            sectionInstance = (HomeBoxFragment) getFragmentManager().findFragmentByTag(tag);
            if(sectionInstance != null){
                fragTrans.show(sectionInstance);
            }
        }else{
            // The fixed box receives all header titles, subtitles, backgrounds and text colours,
            // no product list, and the flags true and false, while each section passes false and
            // its featured flag.
            sectionInstance = HomeBoxFragment.newInstance(
                    HOME_STRUCTURE.getHomeVO().getHeaderTitlesAsStringArray(),
                    HOME_STRUCTURE.getHomeVO().getHeaderSubtitlesAsStringArray(),
                    HOME_STRUCTURE.getHomeVO().getHeaderBackgroundsAsStringArray(),
                    HOME_STRUCTURE.getHomeVO().getHeaderTextColorsAsStringArray(),
                    null,
                    tag, true, false);

            fragTrans.add(mainFixedCnt.getId(), sectionInstance, tag);
        }

        mFixedSection = sectionInstance;

        JSONArray sections = HomeActivity.HOME_STRUCTURE.getHomeVO().getSections();

        if(sections != null){

            for (int i = 0; i < sections.length(); i++) {

                // For example, the third section (i = 2) gets the tag "section2Tag".
                tag = "section" + i + "Tag";

                if(mReuseFragments){
                    // On a restore the fragment is found by tag. If it is missing, sectionInstance
                    // still holds the previous loop's fragment.
                    sectionInstance = (HomeBoxFragment) getFragmentManager().findFragmentByTag(tag);
                    if(sectionInstance != null){
                        fragTrans.show(sectionInstance);
                    }
                }

                try {
                    JSONObject section = sections.getJSONObject(i);

                    if (section != null) {

                        // The container is added to mainCnt synchronously, before the transaction
                        // commits, so it exists when the fragment is attached to its id.
                        // A restored fragment gets a container with the id it was added to.
                        LinearLayout ll = getNewLinearContainer();
                        if (mReuseFragments && sectionInstance != null) {
                            // Fragment.getId returns the id of the container the fragment was
                            // added to, so the new layout takes that id and the restored fragment
                            // can attach to it.
                            ll.setId(sectionInstance.getId());
                        } else {
                            sectionInstance = HomeBoxFragment.newInstance(
                                    new String[]{section.getString("title")},
                                    null,
                                    HOME_STRUCTURE.getHomeVO().getSectionImagesAsStringArray(section),
                                    HOME_STRUCTURE.getHomeVO().getSectionTextColorsAsStringArray(section),
                                    HOME_STRUCTURE.getHomeVO().getProductsSectionAsStringArray(section),
                                    tag, false,
                                    HOME_STRUCTURE.getHomeVO().isSectionFeatured(section));
                            fragTrans.add(ll.getId(), sectionInstance, tag);
                        }
                        mainCnt.addView(ll);

                        // Only the first section's container gets a top margin of one full screen
                        // height, so the sections start below the first screen of scroll.
                        if(i == 0){
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
                            lp.topMargin = ResolutionIndependent.SCREEN_HEIGHT;
                        }

                    }

                } catch (JSONException e) {
                    // A section with a JSON error is logged and skipped, and the loop goes on with
                    // the next index.
                    Log.e(HomeActivity.class.getName(), "ERRORE: " + e.toString());
                }
            }
        }

        // A single commit covers the fixed box and every section added or shown above, and it is
        // allowed even if state has already been saved.
        fragTrans.commitAllowingStateLoss();

        mUsedIds = null;

        startFrecciaAnim();

    }

    private void showHeader () {

        // The Handler is created on the main thread, so the delayed Runnable changes the view on
        // the UI thread.
        Handler handler = new Handler ();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                header.setVisibility(View.VISIBLE);
                // Animates from the current translation back to 0 over 400 ms. After the onCreate
                // path that starts at minus the header height, so the header slides down.
                header.animate()
                        .translationY(0)
                        .setDuration(400);
            }
        }, HEADER_SHOW_DELAY);
    }

    /**
     * Endless bounce: the arrow moves down 10 scaled pixels over 300 ms, then back to 0 over 200
     * ms after a 200 ms wait, and the end callback starts the cycle again. The start delay stays
     * on the view's animator, so later downward moves also wait 200 ms.
     */
    private void startFrecciaAnim() {
        if (freccia != null) {
            freccia.animate().translationY(10 * ResolutionIndependent.RATIO).setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            freccia.animate().translationY(0).setStartDelay(200).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Clears the listener of the finished cycle before restarting,
                                    // since a ViewPropertyAnimator keeps its listener for every
                                    // later animate() call on the same view.
                                    freccia.animate().setListener(null);
                                    startFrecciaAnim();
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns a new LinearLayout whose id is drawn at random and recorded in mUsedIds. It relies
     * on mUsedIds being non-null, which holds only until the end of adjustUIForResolution.
     */
    private LinearLayout getNewLinearContainer() {
        LinearLayout ll = new LinearLayout(getApplicationContext());
        Random r = new Random();

        // up to 100 attempts to find an id not used yet
        int paracadute = 100, rndId = 0;
        while(paracadute>0){
            paracadute--;
            // nextInt(998999) yields 0 to 998998, so the ids fall between 1000 and 999998.
            rndId = r.nextInt(999999 - 1000) + 1000;
            // Searching for the id with bars on both sides avoids partial matches; if "|5000|" is
            // already stored, another 5000 is rejected and a new number is drawn.
            if(mUsedIds.indexOf("|" + rndId + "|") == -1){
                mUsedIds += "|" + rndId + "|";
                break;
            }
        }
        ll.setId(rndId);

        return ll;
    }


    @Override
    public void onProductShowDetail(String url) {

        // Connectivity is checked first, and a null url also leads to the no-connection dialog
        // instead of an exception.
        if(!NetworkUtil.hasNetworkConnectivity(null) || url == null){
            showAlertNoConnection();
        }else{

            // A url starting with "../" loses those three characters and gets HOST_DOMAIN_PAGES in
            // front, so "../a.html" becomes HOST_DOMAIN_PAGES + "a.html".
            if(url.indexOf("../") == 0) {
                url = IxmetorApplication.getAppContext().getResources().getString(R.string.HOST_DOMAIN_PAGES) + url.substring(3);
            }
            String fullUrl = url.indexOf("http://") == -1 && url.indexOf("https://") == -1?IxmetorApplication.getAppContext().getResources().getString(R.string.HOST_DOMAIN_PAGES) + url:url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
            startActivity(browserIntent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a header marked GONE is animated in again; showHeader does not reset its
        // translation, so it slides from wherever it currently sits.
        if (header != null && header.getVisibility() == View.GONE) {
            showHeader();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a constant entry to the bundle before the framework writes its own state into it.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeInstance == this) {
            homeInstance = null;
        }
    }

    /**
     * The dialog has a title, a message and one close button with no listener, and it can be
     * cancelled with back.
     */
    private void showAlertNoConnection(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.alert_no_conn_title);
        alertDialogBuilder.setMessage(R.string.alert_no_conn_msg).setCancelable(true).setPositiveButton(R.string.alert_no_conn_btn_close, null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onMenuItemClick(String id) {
        JSONArray sections = HomeActivity.HOME_STRUCTURE.getHomeVO().getSections();

        if(sections != null){

            for (int i = 0; i < sections.length(); i++) {
                try {
                    JSONObject section = sections.getJSONObject(i);

                    // A section without an "id" throws JSONException, which the empty catch below
                    // swallows, and the search moves on to the next index.
                    if (section != null && section.getString("id").equals(id)) {

                        String tag = "section" + i + "Tag";
                        HomeBoxFragment sectionInstance = (HomeBoxFragment) getFragmentManager().findFragmentByTag(tag);

                        if (sectionInstance != null) {

                            View view = sectionInstance.getView();
                            // For example, a view 2040 pixels down in the scroll content with a
                            // header of 150 gives a target of 1890.
                            final int vTop = getRelativeToScrollView(view) - headerHeight;

                            Handler h = new Handler();
                            // The smooth scroll starts 300 ms later, with the offset already fixed
                            // at click time.
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.smoothScrollTo(0, vTop);
                                }
                            }, 300);
                        }

                        // The loop stops at the first matching id, even when no fragment was found
                        // for its tag.
                        break;
                    }
                } catch (JSONException e) {}
            }
        }
    }

    /**
     * Adds each view's top to that of its parent, walking up until the parent is scrollView; a
     * view at 40 inside a container at 2000 inside the scroll content at 0 gives 2040. myView must
     * lie inside scrollView.
     */
    private int getRelativeToScrollView (View myView) {

        int top;
        if(myView.getParent() == this.scrollView) {
            top = myView.getTop();
        } else {
            top = myView.getTop() + getRelativeToScrollView((View) myView.getParent());
        }

        return top;
    }
}
