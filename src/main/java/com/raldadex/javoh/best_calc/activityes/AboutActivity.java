/*
 * Shows a fixed about screen: onCreate inflates the layout, sets a background image and an icon
 * from mipmap resources, then colors the status bar. applyStatusBarColor reads the weak context
 * reference assigned in onCreate, so it must be called after that assignment.
 */
package com.raldadex.javoh.best_calc.activityes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldadex.javoh.best_calc.R;

import java.lang.ref.WeakReference;

public class AboutActivity extends AppCompatActivity {

    private WeakReference<Context> contextRef;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Set before applyStatusBarColor runs, because that method resolves the color resource
        // through this reference.
        contextRef = new WeakReference<Context>(this);
        ImageView imgCalc = findViewById(R.id.img_calc_about);
        RelativeLayout mainLayout = findViewById(R.id.rel_about_main);

        mainLayout.setBackgroundResource(R.mipmap.about_fon);
        imgCalc.setImageResource(R.mipmap.icon_best_calculator);

        applyStatusBarColor();
    }

    private void applyStatusBarColor(){
        // setStatusBarColor exists only from API 21; on older versions the bar keeps whatever the
        // theme draws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window must draw system bar backgrounds, or the color set on the next line has
            // no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(contextRef.get(),R.color.colorAboutStatus));

        }
    }
}
