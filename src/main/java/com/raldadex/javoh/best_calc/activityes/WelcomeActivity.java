/*
 * Runs a three-page introduction in a pager, with Back and Next buttons and a row of dot
 * indicators. The page listener passes each page change to updateIndicator. That method rebuilds
 * the dots and highlights the current one. On Lollipop and later it also sets the status bar color
 * and hides Back on the first page and Next on the last. currentPage mirrors the pager's position
 * so the buttons can step one page either way.
 */
package com.raldadex.javoh.best_calc.activityes;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.adapter.FragmentListPagerAdapter;
import com.raldadex.javoh.best_calc.fragments.InitialOneFragment;
import com.raldadex.javoh.best_calc.fragments.InitialThemeFragment;
import com.raldadex.javoh.best_calc.fragments.InitialTwoFragment;
import com.raldadex.javoh.best_calc.utils.MyViewPager;

import java.lang.ref.WeakReference;

public class WelcomeActivity extends FragmentActivity {

    private MyViewPager welcomePager = null;
    private Button nextButton = null;
    private Button backButton;
    private WeakReference<Context> contextRef;
    /**
     * Index of the selected page, updated by the page listener; both buttons step from this value.
     */
    private int currentPage = 0;


    /**
     * Rebuilds all three dots on every call instead of recoloring them, so the row never keeps old
     * views. position indexes the dot array, so it must be 0 to 2.
     */
    private void updateIndicator( int position){
        LinearLayout indicatorLayout = findViewById(R.id.linear_indicator);
        TextView[] tvIndicatorDots  = new TextView[3];

        indicatorLayout.removeAllViews();

        for (int i = 0; i < tvIndicatorDots.length; i++) {
            tvIndicatorDots[i] = new TextView(contextRef.get());
            tvIndicatorDots[i].setText(Html.fromHtml("&#8226;"));
            tvIndicatorDots[i].setTextSize(46);
            tvIndicatorDots[i].setTextColor(getResources().getColor(R.color.colorWithe));
            indicatorLayout.addView(tvIndicatorDots[i]);
        }

        if (tvIndicatorDots.length > 0) {
            tvIndicatorDots[position].setTextColor(getResources().getColor(R.color.colorThemeTwoParm));
        }

        // Below Lollipop the method stops here, so on those versions the status bar color and the
        // button hiding below never happen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }


        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        switch (position) {
            case 0:
                window.setStatusBarColor(ContextCompat.getColor(contextRef.get(), R.color.colorInitialOne));

                // Page 0 only hides Back; Next stays as it was. For example, going from page 2 to
                // 1 shows both buttons, then going to 0 hides Back while Next stays visible.
                backButton.setVisibility(View.INVISIBLE);
                break;
            case 1:
                window.setStatusBarColor(ContextCompat.getColor(contextRef.get(), R.color.colorInitialTwo));
                backButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                window.setStatusBarColor(ContextCompat.getColor(contextRef.get(), R.color.colorInitialTree));

                // Page 2 only hides Next; Back stays visible from page 1.
                nextButton.setVisibility(View.INVISIBLE);
                break;
            default:
                window.setStatusBarColor(ContextCompat.getColor(contextRef.get(), R.color.colorInitialOne));
                break;
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateIndicator(position);
            currentPage = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void setupPages(){
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new InitialOneFragment());

        adapter.addFragment(new InitialTwoFragment());

        adapter.addFragment(new InitialThemeFragment());

        // With three pages, a limit of 3 keeps every page alive while swiping.
        welcomePager.setOffscreenPageLimit(3);
        welcomePager.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
        contextRef = new WeakReference<Context>(this);

        welcomePager = this.findViewById(R.id.contain);

        backButton = findViewById(R.id.init_back);
        backButton.setBackgroundResource(R.color.colorTransparent);

        nextButton = findViewById(R.id.init_next);
        nextButton.setBackgroundResource(R.color.colorTransparent);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the last page this asks for index 3, and from the first page Back asks for
                // -1; ViewPager clamps both to the valid range, so the page stays put.
                welcomePager.setCurrentItem(currentPage + 1);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welcomePager.setCurrentItem(currentPage - 1);

            }
        });

        setupPages();
        // Called directly because adding the listener does not report the starting page; this sets
        // the first dot, the status bar color and hides Back at launch.
        updateIndicator(0);
        welcomePager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the page listener so it no longer calls updateIndicator once the activity is
        // destroyed.
        welcomePager.clearOnPageChangeListeners();
    }
}
