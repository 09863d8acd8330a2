/*
 * Shows a swipeable pager of other apps, with a dots indicator and a zoom-out page transition, fed
 * from the shared list in HomeApplication. On creation it finds the views and builds the adapter.
 * It starts a one-time read of the Firebase database root while the shared list is empty, and
 * covers the pager with a connection overlay when no network reports connected. The download
 * callback fills the shared list and notifies the adapter. The retry button shows a spinner and,
 * after a delay, checks the network again to drop the overlay or show the message again.
 */
package com.raldadex.javoh.best_calc.activityes;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.adapter.MoreAppsPagerAdapter;
import com.raldadex.javoh.best_calc.utils.ImageLoaderHelper;
import com.raldadex.javoh.best_calc.utils.MoreAppsModel;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.lang.ref.WeakReference;

public class MoreAppsActivity extends AppCompatActivity {

    private ViewPager appsPager;
    private SpringDotsIndicator dotsIndicator;
    private ImageView closeImage;
    private MoreAppsPagerAdapter appsAdapter;
    /**
     * Weak reference to this activity, used wherever the helpers and callbacks need a Context.
     */
    private WeakReference<Activity> activityRef;
    private FrameLayout connectFrame;
    private LinearLayout noConnectionLayout;
    private ProgressBar connectProgressBar;

    /**
     * Database child names, one per language; onDataChange picks one by the device locale.
     */
    private final String appsRuKey = "apps_ru";
    private final String appsEnKey = "apps_en";
    private final String appsArKey = "apps_ar";
    private final String appsEsKey = "apps_es";
    private final String appsFrKey = "apps_fr";
    private final String appsKoKey = "apps_ko";
    /**
     * Wait before the retry button rechecks the network. It becomes 8000 ms once a retry finds a
     * connection, and keeps that value for every later tap.
     */
    private int retryDelay          = 2000; // ms

    /**
     * Checks Wi-Fi, then mobile, then the active network, in that order. It returns true at the
     * first one that reports connected, and false only when none do.
     */
    private boolean isNetworkConnected( Context context ){
        ConnectivityManager cm = (ConnectivityManager)
                context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = null;
        if (cm != null) {
            wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        if( wifiInfo!=null && wifiInfo.isConnected() ){
            return true;
        }
        wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if( wifiInfo!=null && wifiInfo.isConnected() ){
            return true;
        }
        wifiInfo = cm.getActiveNetworkInfo();
        return wifiInfo != null && wifiInfo.isConnected();
    }

    /**
     * Colors the status bar with the given color resource. Below Lollipop it returns at once,
     * since setStatusBarColor needs API 21.
     */
    private void setStatusBar(int color){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        // The window only draws the status bar color when it draws system bar backgrounds, so the
        // flag has to be set before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activityRef.get(), color));
    }

    /**
     * Downloads only while the shared list is empty, so reopening this screen in the same process
     * reuses items already loaded.
     */
    private void loadMoreApps() {
        if (HomeApplication.moreApps.size() == 0) {
            // Fill list
            ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(activityRef.get());
            ImageLoader.getInstance().init(imageLoaderHelper.createLoaderConfig());
            Log.d("AppsMore", "firebase_dowland: start");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // addListenerForSingleValueEvent reads the whole database root once and then
                    // drops the listener. The Firebase client delivers the result on the main
                    // thread, not on this new thread, which is why the adapter can be notified
                    // from the callback.
                    FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Picks the node from the locale's language. "ru" maps to
                            // "apps_ru", whatever the country; any unlisted language falls back
                            // to "apps_en".
                            String nod="apps_en";
                            switch (getResources().getConfiguration().locale.getLanguage()) {
                                case "ru":
                                    nod=appsRuKey;
                                    break;
                                case "en":
                                    nod=appsEnKey;
                                    break;
                                case "ar":
                                    nod=appsArKey;
                                    break;
                                case "es":
                                    nod=appsEsKey;
                                    break;
                                case "fr":
                                    nod = appsFrKey;
                                    break;
                                case "ko":
                                    nod = appsKoKey;
                                    break;
                                default:
                                    nod=appsEnKey;
                                    break;


                            }
                            // Each child of the chosen node becomes one item, appended in the
                            // order the snapshot returns them to a list cleared first.
                            HomeApplication.moreApps.clear();
                            // Children are turned into models in the order the snapshot lists
                            // them; each child's value is mapped to MoreAppsModel and its four
                            // fields are passed to a new model.
                            for (DataSnapshot child : dataSnapshot.child(nod).getChildren()) {
                                MoreAppsModel tmpModel = new MoreAppsModel(
                                        dataSnapshot.child(nod).child(child.getKey()).getValue(MoreAppsModel.class).getApp_info(),
                                        dataSnapshot.child(nod).child(child.getKey()).getValue(MoreAppsModel.class).getApp_name(),
                                        dataSnapshot.child(nod).child(child.getKey()).getValue(MoreAppsModel.class).getApp_url(),
                                        dataSnapshot.child(nod).child(child.getKey()).getValue(MoreAppsModel.class).getPhoto_app()
                                );

                                HomeApplication.moreApps.add(tmpModel);
                                // The adapter is notified after each add, so the pager grows one
                                // page at a time; for example, three children trigger three
                                // notifications.
                                appsAdapter.notifyDataSetChanged();

                            }

                        }

                        // A cancelled read leaves the shared list empty, so the next time this
                        // screen is created the download is tried again.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }
            }).start();

        }

    }

    /**
     * Vibrates for 50 ms, only when the shared vibration setting is on.
     */
    public void vibrateIfEnabled(){
        if (HomeApplication.vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        activityRef = new WeakReference<Activity>(this);

        // runOnUiThread runs the block immediately when called on the main thread, as onCreate is.
        // That puts closeImage and the other views in place before the click listeners below are
        // attached.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appsPager = findViewById(R.id.apps_viewpager);
                closeImage = findViewById(R.id.img_close_apps);
                dotsIndicator = findViewById(R.id.spring_dots_indicator);
                connectFrame = findViewById(R.id.frame_connect);
                noConnectionLayout = findViewById(R.id.line_no_connection);
                connectProgressBar = findViewById(R.id.progress_bar_connect);


                appsAdapter = new MoreAppsPagerAdapter(activityRef.get());
                appsPager.setAdapter(appsAdapter);
                dotsIndicator.setViewPager(appsPager);
                appsPager.setPageTransformer(true, new com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer());
                setStatusBar(R.color.colorMoreAppsInstall);
                // Must come after appsAdapter is assigned, because the download callback notifies
                // it.
                loadMoreApps();
                // The download starts either way; the overlay only covers the pager when no
                // network reports connected.
                if( !isNetworkConnected(activityRef.get()) ){
                    connectFrame.setVisibility(View.VISIBLE);
                }


            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();
                MoreAppsActivity.this.finish();
            }
        });

        // Retry hides the message and shows the spinner. After retryDelay ms it hides the whole
        // overlay if a network is connected, or shows the message again. A first tap while offline
        // waits 2000 ms. A tap while a network is up refreshes the adapter and sets the delay to
        // 8000 ms before posting, so even that tap waits 8000 ms.
        findViewById(R.id.btn_try_age).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnectionLayout.setVisibility( View.GONE);
                connectProgressBar.setVisibility(View.VISIBLE);
                if( isNetworkConnected(activityRef.get()) ){
                    appsAdapter.notifyDataSetChanged();
                    retryDelay = 8000;
                }
                // The no-argument Handler binds to the looper of the calling thread; since the
                // click runs on the main thread, the delayed check may touch views.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectProgressBar.setVisibility(View.GONE);
                        if( isNetworkConnected(activityRef.get()) ){
                            connectFrame.setVisibility(View.GONE);
                        } else {
                            noConnectionLayout.setVisibility( View.VISIBLE);
                        }
                    }
                }, retryDelay);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any animation on the spinner; onPause does the same, so the spinner also stops
        // when the screen leaves the foreground.
        connectProgressBar.clearAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectProgressBar.clearAnimation();
    }
}
