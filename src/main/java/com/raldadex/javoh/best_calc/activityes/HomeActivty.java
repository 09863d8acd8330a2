/*
 * Hosts the main screen: a three-page pager of calculator, currency and length fragments under a
 * tab bar, a flowing drawer with a theme grid, and optional interstitial ads and a more-apps list
 * read from the database. onCreate applies the theme from HomeApplication.themeIndex, then either
 * hands off to WelcomeActivity or wires the buttons and calls setupContent, which builds tabs,
 * drawer and grid and starts the ad, retry and more-apps timers. State is shared through static
 * HomeApplication fields and the default SharedPreferences. Picking a free theme stores it and
 * recreates the activity, so onCreate runs again with the new style; onDestroy cancels the three
 * timers.
 */
package com.raldadex.javoh.best_calc.activityes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mxn.soul.flowingdrawer_core.ElasticDrawer;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.adapter.FragmentListPagerAdapter;
import com.raldadex.javoh.best_calc.adapter.ThemeAdapter;
import com.raldadex.javoh.best_calc.fragments.CalculatorFragment;
import com.raldadex.javoh.best_calc.fragments.CurrencyFragment;
import com.raldadex.javoh.best_calc.fragments.LengthFragment;
import com.raldadex.javoh.best_calc.fragments.MoreThemesDialog;
import com.raldadex.javoh.best_calc.fragments.ThemeProDialog;
import com.raldadex.javoh.best_calc.utils.CalculatorBackHandler;
import com.raldadex.javoh.best_calc.utils.ImageLoaderHelper;
import com.raldadex.javoh.best_calc.utils.MoreAppsModel;
import com.raldadex.javoh.best_calc.utils.MyViewPager;
import com.raldadex.javoh.best_calc.utils.CurrencyBackHandler;
import com.raldadex.javoh.best_calc.utils.TypefaceCache;
import com.raldadex.javoh.best_calc.utils.UnitsBackHandler;

import java.lang.ref.WeakReference;

public class HomeActivty extends AppCompatActivity {

    /**
     * Weak reference to this activity, set in onCreate and cleared in onDestroy; most view lookups
     * and contexts in this class go through it.
     */
    private WeakReference<Activity> activityRef;
    private MyViewPager viewPager;
    private GridView gridView;
    private ImageView burgerButton;
    private ImageView settingsButton;

    private FlowingDrawer drawer;
    private AppBarLayout appBar;

    /**
     * adTimer shows the interstitial after 30 s, retryTimer polls for a network when none was up
     * at start, and moreAppsTimer may open MoreAppsActivity after 180 s; all three are cancelled
     * in onDestroy.
     */
    private CountDownTimer adTimer;
    private CountDownTimer retryTimer;
    private CountDownTimer moreAppsTimer;

    private InterstitialAd interstitialAd;
    /**
     * Children of the database root holding the per-language more-apps lists that loadMoreApps
     * reads.
     */
    private final String appsRuKey = "apps_ru";
    private final String appsEnKey = "apps_en";
    private final String appsArKey = "apps_ar";
    private final String appsKoKey = "apps_ko";
    /**
     * Preference key under which the theme grid stores the chosen theme index, 1 to 4.
     */
    private final String themesKey = "THEMES";
    /**
     * True for 2 s after a first back press; a second press inside that window lets the activity
     * close.
     */
    private boolean backPressed = false;
    /**
     * Last answer from the current page's back handler; it keeps its previous value when that
     * page's fragment is not found.
     */
    private boolean canHandleBack = true;
    /**
     * Filled from the database value apps_view/view; only the string "yes" lets moreAppsTimer open
     * MoreAppsActivity, and opening that screen by either route resets it to "no".
     */
    private String moreAppsState = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The theme must be set before setContentView so the layout inflates with it. Indexes 1 to
        // 3 pick their own style; 4 and any other value, such as 0, fall to ThemeFour.
        switch (HomeApplication.themeIndex){
            case 1:
                setTheme(R.style.ThemeOne);
                break;
            case 2:
                setTheme(R.style.ThemeTwo);
                break;
            case 3:
                setTheme(R.style.ThemeTree);
                break;
            default:
                setTheme(R.style.ThemeFour);
        }
        setContentView(R.layout.activity_home);
        activityRef = new WeakReference<Activity>(this);
        final RelativeLayout welcomeLayout = activityRef.get().findViewById(R.id.rel_welcome);
        applyStatusBarColor(R.color.colorStatusBar);
        viewPager = activityRef.get().findViewById(R.id.contain);
        LinearLayout homeLayout = activityRef.get().findViewById(R.id.linear_home);
        gridView = activityRef.get().findViewById(R.id.gridView);
        burgerButton = activityRef.get().findViewById(R.id.img_burger_menu);
        settingsButton = activityRef.get().findViewById(R.id.img_settings);
        appBar = activityRef.get().findViewById(R.id.appbar_home);


        // WELCOME defaults to true, so with no stored value the intro animation plays and after
        // 1700 ms WelcomeActivity replaces this one; none of the else branch runs on that path.
        if (sharedPref.getBoolean("WELCOME", true)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animateWelcome(welcomeLayout);
                }
            });

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent call = new Intent(HomeActivty.this,WelcomeActivity.class);
                    startActivity(call);
                    // Finishing removes this activity from the back stack, so leaving the welcome
                    // screen does not return to the bare intro.
                    finish();

                }
            }, 1700);
        } else {
            // Listeners are attached only on this path, because the welcome path finishes the
            // activity.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 to 3 are free themes stored as position + 1, so position 2 saves
                    // 3 and the recreated activity picks ThemeTree; later positions close the
                    // drawer and open the pro dialog instead.
                    if(position <= 3){
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt(themesKey, position + 1);
                            editor.apply();
                            HomeApplication.themeIndex = position + 1;
                            // Cleared so the recreated activity skips the welcome animation and
                            // shows home at once.
                            HomeApplication.showHomeOnBack = false;
                            restartActivity();
                    }else{
                        drawer.closeMenu();
                        new ThemeProDialog().show(getSupportFragmentManager(),"d2Pro");
                    }
                    vibrateIfEnabled();
                }
            });

            burgerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrateIfEnabled();
                    drawer.openMenu();
                }
            });

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrateIfEnabled();
                    Intent call = new Intent(HomeActivty.this,SettingsActivity.class);
                    startActivity(call);
                }
            });

            // With showHomeOnBack set, content is built under the welcome animation and home is
            // revealed after 1700 ms; otherwise the welcome layout is hidden and home shown
            // immediately.
            if(HomeApplication.showHomeOnBack){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateWelcome(welcomeLayout);
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupContent();
                    }
                });

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        welcomeLayout.setVisibility(View.GONE);
                        homeLayout.setVisibility(View.VISIBLE);
                        applyThemeColor();
                        // The hint chain starts only while HomeApplication.tapSoundEnabled is set.
                        if(HomeApplication.tapSoundEnabled){
                            showMenuHint();
                        }

                    }
                }, 1700);

            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        welcomeLayout.setVisibility(View.GONE);
                        setupContent();
                        homeLayout.setVisibility(View.VISIBLE);
                        applyThemeColor();
                        if(HomeApplication.tapSoundEnabled){
                            showMenuHint();
                        }
                    }
                });
            }


            // STATUS and SLEEP both default to false; the first hides the status bar, the second
            // keeps the screen on while this window is shown.
            if (sharedPref.getBoolean("STATUS", false)) {
                activityRef.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        , WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (sharedPref.getBoolean("SLEEP", false)) {
                activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

    }
    /**
     * Slides the two images in from the bottom and the text in from the side; the text's 800 ms
     * start offset makes it arrive after the images.
     */
    private void animateWelcome(RelativeLayout welcomeLayout) {
        Animation animBottomToUp = AnimationUtils.loadAnimation(activityRef.get(), R.anim.frombottom);
        Animation animBottomToUp2 = AnimationUtils.loadAnimation(activityRef.get(), R.anim.frombottom2);
        Animation text = AnimationUtils.makeInAnimation(activityRef.get(), true);
        text.setStartOffset(800);
        ImageView bgAppImage = activityRef.get().findViewById(R.id.img_calc);
        ImageView bgAppImage2 = activityRef.get().findViewById(R.id.img_tie);
        TextView welText = activityRef.get().findViewById(R.id.tv_text_calc);
        bgAppImage.setAnimation(animBottomToUp);
        welText.startAnimation(text);
        bgAppImage2.setAnimation(animBottomToUp2);
    }


    /**
     * Tries Wi-Fi first, then mobile, then whichever network is active, and returns true on the
     * first that reports connected; it returns false only when all three are absent or
     * disconnected.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager currentConnManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = currentConnManager != null ? currentConnManager.
                getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        if (nwInfo != null && nwInfo.isConnected()) {
            return true;
        } else {
            nwInfo = currentConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(nwInfo != null && nwInfo.isConnected()){
                return true;
            }else{
                nwInfo = currentConnManager.getActiveNetworkInfo();
                if(nwInfo != null && nwInfo.isConnected()){
                    return true;
                }else{
                    return false;
                }
            }
        }
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through ContextCompat; below
     * API 21 nothing changes.
     */
    private void applyStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activityRef.get().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activityRef.get(), color));
        }
    }

    private void loadMoreApps(){
        // Runs only while the shared list is empty, so a list filled earlier in the process is
        // reused, and a read that returned nothing leaves it empty for a later call to try again.
        if(HomeApplication.moreApps.size() == 0) {
            ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(activityRef.get());
            // The image loader is configured here, before any more-apps entries exist to display.
            ImageLoader.getInstance().init(imageLoaderHelper.createLoaderConfig());
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {

                    // Reads the whole database root once; the apps_view flag and the per-language
                    // lists both come from this one snapshot.
                    FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // String.valueOf turns a missing value into "null", which, like any
                            // value other than "yes", keeps the more-apps screen from opening on
                            // its own.
                            moreAppsState = String.valueOf(dataSnapshot.child("apps_view").child("view").getValue());
                            // The locale's language, such as "ru", picks a per-language list; any
                            // language not listed falls back to the English key.
                            String lang = getResources().getConfiguration().locale.getLanguage();
                            String key;
                            switch (lang){
                                case "ru":
                                    key = appsRuKey;
                                    break;
                                case "en":
                                    key = appsEnKey;
                                    break;
                                case "ar":
                                    key = appsArKey;
                                    break;
                                case "ko":
                                    key = appsKoKey;
                                    break;
                                default:
                                    key = appsEnKey;
                            }
                            // Each child under the language key adds one MoreAppsModel, in the
                            // order the children are returned, to a list cleared first.
                            HomeApplication.moreApps.clear();
                            for (DataSnapshot item: dataSnapshot.child(key).getChildren()){
                                // Each child is mapped to MoreAppsModel and its four fields copied
                                // into a new instance.
                                MoreAppsModel model = new MoreAppsModel(dataSnapshot.child(key).child(item.getKey()).getValue(MoreAppsModel.class).getApp_info(),
                                        dataSnapshot.child(key).child(item.getKey()).getValue(MoreAppsModel.class).getApp_name(),
                                        dataSnapshot.child(key).child(item.getKey()).getValue(MoreAppsModel.class).getApp_url(),
                                        dataSnapshot.child(key).child(item.getKey()).getValue(MoreAppsModel.class).getPhoto_app());
                                HomeApplication.moreApps.add(model);
                            }
                        }
                        // On a cancelled read the list and moreAppsState stay as they were.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Sets the status bar to the current theme's color; theme 4 and any index outside 1 to 3 take
     * the default branch.
     */
    private void applyThemeColor(){
        switch (HomeApplication.themeIndex){
            default:
                applyStatusBarColor(R.color.colorThemeFourAppBar);
                break;
            case 3:
                applyStatusBarColor(R.color.colorThemeTreeAppBar);
                break;
            case 2:
                applyStatusBarColor(R.color.colorThemeTwoAppBar);
                break;
            case 1:
                applyStatusBarColor(R.color.colorThemeTwoFontNums);
                break;
        }
    }

    /**
     * Builds tabs, drawer and theme grid on the UI thread, then starts ad loading and the
     * more-apps timer; each onCreate path that shows home calls it once.
     */
    private void setupContent(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupTabs();
                setupDrawer();
                // When home is revealed after the 1700 ms welcome delay, the grid adapter is
                // attached after 2000 ms, just after that reveal; otherwise it is attached at
                // once.
                if(HomeApplication.showHomeOnBack) {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setAdapter(new ThemeAdapter(activityRef.get(), true));
                        }
                    }, 2000);
                }else{
                    gridView.setAdapter(new ThemeAdapter(activityRef.get(),true));
                }
            }
        });

        // Ads and the more-apps list load only while adsEnabled is set. Without a network, a 60 s
        // timer checks every 10 s until one appears, restarting itself as long as adsEnabled stays
        // true.
        if(HomeApplication.adsEnabled){
            if(isNetworkAvailable(activityRef.get())){
                loadAds();
                loadMoreApps();
            }else{
                retryTimer = new CountDownTimer(60000,10000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The first tick with a network loads ads, the more-apps list and page
                        // two's ad once, then stops the timer.
                        if (isNetworkAvailable(activityRef.get()) && HomeApplication.adsEnabled) {
                            loadAds();
                            loadMoreApps();
                            refreshTabTwo();
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(HomeApplication.adsEnabled){
                            retryTimer.start();
                        }
                    }
                }.start();
            }
        }
        // Started whatever adsEnabled holds; onTick does nothing, and only the finish after 180 s
        // has an effect.
        moreAppsTimer = new CountDownTimer(180000,60000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Opens the more-apps screen at most once per timer run, and only if the database
                // flag was "yes" and a network is up at that moment.
                if (moreAppsState.equals("yes") && isNetworkAvailable(activityRef.get())) {
                    startActivity(new Intent(HomeActivty.this, MoreAppsActivity.class));
                    moreAppsState = "no";
                }
            }
        }.start();
    }

    /**
     * The interstitial is set up on the UI thread, and the timer counts from this call, giving the
     * ad 30 s to load before show is called.
     */
    private void loadAds(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(activityRef.get(), "YOUR_ADMOB_APP_ID");
                interstitialAd = new InterstitialAd(activityRef.get());
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        adTimer = new CountDownTimer(30000,30000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Clearing adsEnabled stops the retry timer from restarting and keeps later
                // setupContent calls in this process from loading ads again.
                interstitialAd.show();
                HomeApplication.adsEnabled = false;
            }
        }.start();
    }

    /**
     * First of three chained tap-target hints that cannot be dismissed by tapping outside; tapping
     * or cancelling each opens the next, menu then settings then tabs.
     */
    private void showMenuHint(){
        com.getkeepsafe.taptargetview.TapTargetView.showFor(activityRef.get(),com.getkeepsafe.taptargetview.TapTarget.forView(findViewById(R.id.img_burger_menu),
                getResources().getString(R.string.target_info_themes),
                getResources().getString(R.string.target_info_dis_themes))
                .cancelable(false)
                .titleTextSize(24)
                .outerCircleColor(R.color.colorThemeTwoParm)
                .descriptionTextSize(20)
                .textTypeface(new TypefaceCache().getTypeface(activityRef.get(),HomeApplication.themeIndex))
                .textColor(R.color.colorBlack),
                new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView targetView) {
                        super.onTargetClick(targetView);
                        showSettingsHint();
                    }

                    @Override
                    public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView targetView) {
                        super.onTargetCancel(targetView);
                        showSettingsHint();
                    }
                }).clearAnimation();
    }

    /**
     * Second hint, on the settings button; either outcome leads to the tabs hint.
     */
    private void showSettingsHint(){
        com.getkeepsafe.taptargetview.TapTargetView.showFor(activityRef.get(),com.getkeepsafe.taptargetview.TapTarget.forView(findViewById(R.id.img_settings),
                getResources().getString(R.string.target_info_settings),
                getResources().getString(R.string.target_info_dis_settings))
                .cancelable(false)
                .titleTextSize(24)
                .outerCircleColor(R.color.colorThemeTwoFon)
                .descriptionTextSize(20)
                .textTypeface(new TypefaceCache().getTypeface(activityRef.get(),HomeApplication.themeIndex))
                .textColor(R.color.colorBlack),
                new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView targetView) {
                        super.onTargetClick(targetView);
                        showTabsHint();
                    }

                    @Override
                    public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView targetView) {
                        super.onTargetCancel(targetView);
                        showTabsHint();
                    }
                }).clearAnimation();
    }

    /**
     * Last hint, on the tab bar; either outcome asks the calculator fragment on page 0 to show its
     * panel tip.
     */
    private void showTabsHint(){
        com.getkeepsafe.taptargetview.TapTargetView.showFor(activityRef.get(),com.getkeepsafe.taptargetview.TapTarget.forView(findViewById(R.id.tabs),
                getResources().getString(R.string.target_info_tabs),
                getResources().getString(R.string.target_info_dis_tabs))
                .cancelable(false)
                .titleTextSize(24)
                .outerCircleColor(R.color.colorThemeTwoParm)
                .descriptionTextSize(20)
                .textTypeface(new TypefaceCache().getTypeface(activityRef.get(),HomeApplication.themeIndex))
                .textColor(R.color.colorBlack),
                new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView targetView) {
                        super.onTargetClick(targetView);
                        refreshTabOne();
                    }

                    @Override
                    public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView targetView) {
                        super.onTargetCancel(targetView);
                        refreshTabOne();
                    }
                }).clearAnimation();
    }

    private void setupTabs(){
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        Log.d("HomeActivity", "About to setup topbar");

        // Pages are added as calculator, currency, length, so indexes 0, 1 and 2 match the back
        // handlers and fragment tags used elsewhere.
        adapter.addFragment(new CalculatorFragment());
        adapter.addFragment(new CurrencyFragment());
        adapter.addFragment(new LengthFragment());
        // An offscreen limit of 3 keeps all three fragments alive, so the tag lookups in
        // refreshTabOne and refreshTabTwo can find them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        TabLayout tabLayout = activityRef.get().findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets its own inflated view so its icon can be swapped on its own.
        final View tabOne = activityRef.get().getLayoutInflater().inflate(R.layout.customtab, null);
        final View tabTwo = activityRef.get().getLayoutInflater().inflate(R.layout.customtab, null);
        final View tabThree = activityRef.get().getLayoutInflater().inflate(R.layout.customtab, null);
        // Each page has a selected icon and an unselected one (the _s variables); these defaults
        // hold for indexes outside 1 to 4. Theme 1 changes only the currency and length selected
        // icons, so its calculator tab shows ic_calc_tab_one when selected and
        // ic_calc_tab_one_second otherwise.
        int tcalc = R.drawable.ic_calc_tab_one;
        int tcurr = R.drawable.ic_currency_tab_one_second;
        int tlen = R.drawable.ic_unit_one_second;
        int tcalc_s = R.drawable.ic_calc_tab_one_second;
        int tcurr_s = R.drawable.ic_currency_tab_one_second;
        int tlen_s = R.drawable.ic_unit_one_second;
        switch (HomeApplication.themeIndex){
            case 3:
                tcalc = R.drawable.ic_calc_tab_tree;
                tcurr = R.drawable.ic_currency_tab_tree;
                tlen = R.drawable.ic_unit_tab_tree;
                tcalc_s = R.drawable.ic_calc_tab_tree_second;
                tcurr_s = R.drawable.ic_currency_tab_tree_second;
                tlen_s = R.drawable.ic_unit_tab_tree_second;
                break;
            case 2:
                tcalc = R.drawable.ic_calc_tab_two;
                tcurr = R.drawable.ic_currency_tab_two;
                tlen = R.drawable.ic_unit_tab_two;
                tcalc_s = R.drawable.ic_calc_tab_two_second;
                tcurr_s = R.drawable.ic_currency_tab_two_second;
                tlen_s = R.drawable.ic_unit_tab_two_second;
                break;
            // Theme 4 uses the same icons as theme 3.
            case 4:
                tcalc = R.drawable.ic_calc_tab_tree;
                tcurr = R.drawable.ic_currency_tab_tree;
                tlen = R.drawable.ic_unit_tab_tree;
                tcalc_s = R.drawable.ic_calc_tab_tree_second;
                tcurr_s = R.drawable.ic_currency_tab_tree_second;
                tlen_s = R.drawable.ic_unit_tab_tree_second;
                break;
            case 1:
                tcurr = R.drawable.ic_currency_tab_one;
                tlen = R.drawable.ic_unit_one;
                break;
        }
        // Page 0 is current at start, so tab one shows its selected icon and the other two their
        // unselected ones.
        tabOne.findViewById(R.id.tab_icon).setBackgroundResource(tcalc);
        tabTwo.findViewById(R.id.tab_icon).setBackgroundResource(tcurr_s);
        tabThree.findViewById(R.id.tab_icon).setBackgroundResource(tlen_s);

        tabLayout.getTabAt(0).setCustomView(tabOne);
        tabLayout.getTabAt(1).setCustomView(tabTwo);
        tabLayout.getTabAt(2).setCustomView(tabThree);

        // With no indicator, the icon swap in the listener is the only sign of which tab is
        // selected.
        tabLayout.setSelectedTabIndicatorHeight(0);

        final int selected_b = tcalc;
        final int unselected_b = tcalc_s;
        final int selected_r = tcurr;
        final int unselected_r = tcurr_s;
        final int selected_y = tlen;
        final int unselected_y = tlen_s;
        // The super calls keep the pager page in step with the tapped tab; the overrides then put
        // the selected or unselected icon on that tab's view.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                View tabLayout;
                switch (tab.getPosition()){
                    case 0:
                        tabOne.findViewById(R.id.tab_icon).setBackgroundResource(selected_b);
                        tabLayout = tabOne;
                        tab.setCustomView(tabLayout);
                        break;
                    case 1:
                        tabTwo.findViewById(R.id.tab_icon).setBackgroundResource(selected_r);
                        tabLayout = tabTwo;
                        tab.setCustomView(tabLayout);
                        break;
                    case 2:
                        tabThree.findViewById(R.id.tab_icon).setBackgroundResource(selected_y);
                        tabLayout = tabThree;
                        tab.setCustomView(tabLayout);
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                View tabLayout;
                switch (tab.getPosition()){
                    case 0:
                        tabOne.findViewById(R.id.tab_icon).setBackgroundResource(unselected_b);
                        tabLayout = tabOne;
                        tab.setCustomView(tabLayout);
                        break;
                    case 1:
                        tabTwo.findViewById(R.id.tab_icon).setBackgroundResource(unselected_r);
                        tabLayout = tabTwo;
                        tab.setCustomView(tabLayout);
                        break;
                    case 2:
                        tabThree.findViewById(R.id.tab_icon).setBackgroundResource(unselected_y);
                        tabLayout = tabThree;
                        tab.setCustomView(tabLayout);
                        break;
                }

            }
        });
    }

    /**
     * The drawer field stays null until this runs, which onBackPressed checks for.
     */
    private void setupDrawer(){
        drawer = activityRef.get().findViewById(R.id.drawerlayout);
        drawer.setTouchMode(1);

        drawer.setOnDrawerStateChangeListener(new ElasticDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerSlide(float percentOpen, int oldState) {

            }

            @Override
            public void onDrawerStateChange(int oldState, int newState) {

            }
        });

        findViewById(R.id.btn_more_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeMenu();
                startActivity(new Intent(HomeActivty.this, MoreAppsActivity.class));
                // Opening the screen by hand also resets the flag, so the 180 s timer will not
                // open it again.
                moreAppsState = "no";
            }
        });
        findViewById(R.id.btn_more_th).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeMenu();
                new MoreThemesDialog().show(getSupportFragmentManager(),"dlgthemes");
            }
        });
    }

    /**
     * Recreating re-runs onCreate, which applies the new HomeApplication.themeIndex; before API 16 the
     * activity finishes and restarts with its own intent.
     */
    private void restartActivity(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            recreate();
        } else {
            finish();
            startActivity(getIntent());
        }
    }

    // Tag that the pager adapter gives to the first page's fragment
    private void refreshTabOne(){
        ((CalculatorFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contain + ":0")).showPanelTip();
    }

    /**
     * Called from the retry timer once a network appears, so the currency page, kept alive by the
     * offscreen limit, loads its ad.
     */
    private void refreshTabTwo(){
           ((CurrencyFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contain + ":1")).loadAd();
    }

    /**
     * Gives a 50 ms vibration only when HomeApplication.vibrateEnabled is set; drawer, settings
     * and grid taps call it.
     */
    public void vibrateIfEnabled() {
        if (HomeApplication.vibrateEnabled){
            Vibrator vibrator = (Vibrator)activityRef.get().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        }
    }

    @Override
    public void onBackPressed() {
        // The current page decides which fragment may take the back press.
        int currentPage = viewPager.getCurrentItem();
        CalculatorBackHandler calculatorHandler = null;
        CurrencyBackHandler currencyHandler = null;
        UnitsBackHandler unitsHandler = null;
        // Scans every attached fragment; if several implement the same interface, the last one in
        // the list is used.
        for (android.support.v4.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CalculatorBackHandler)
                calculatorHandler = (CalculatorBackHandler) fragment;
            if (fragment instanceof CurrencyBackHandler)
                currencyHandler = (CurrencyBackHandler) fragment;
            if (fragment instanceof UnitsBackHandler)
                unitsHandler = (UnitsBackHandler) fragment;

        }

        if (currentPage == 0){
            if (calculatorHandler != null) {
                canHandleBack = calculatorHandler.canHandleBack();
            }
        }else if (currentPage == 1){
            if (currencyHandler != null) {
                canHandleBack = currencyHandler.canHandleBack();
            }
        }else if(currentPage==2){
            if (unitsHandler != null){
                canHandleBack = unitsHandler.canHandleBack();
            }
        }
        // A page that answers false has taken the press itself, so nothing else happens.
        if (!canHandleBack ) {
            return;
        }
        // An open drawer is closed first; otherwise the first press only sets backPressed for 2000
        // ms, and a second press inside that time goes to the default handling, which closes the
        // activity.
        if(drawer != null && drawer.isMenuVisible()) {
            drawer.closeMenu();
        }else{
            if (!backPressed){
                backPressed = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                },2000);
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timers keeps their callbacks from starting activities or showing ads
        // after destruction, and the weak reference is cleared last.
        super.onDestroy();
        if (adTimer != null) {
            adTimer.cancel();
        }
        if(retryTimer != null){
            retryTimer.cancel();
        }
        if(moreAppsTimer != null){
            moreAppsTimer.cancel();
        }
        activityRef.clear();
    }
}
