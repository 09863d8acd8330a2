package com.raldadex.javoh.best_calc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.raldadex.javoh.best_calc.R;

import java.lang.ref.WeakReference;

public class ImageLoaderHelper {
    /**
     * Held weakly so the helper does not keep the context alive. createLoaderConfig must run while
     * the context still exists.
     */
    private WeakReference<Context> contextRef;

    // Конструктор, который принимает context
    public ImageLoaderHelper(Context context) {
        this.contextRef = new WeakReference<>(context);  // Инициализируем context
    }

    // Статический метод для загрузки изображений
    public static void displayImage(final String imageUrl, ImageView aView, final ProgressBar progressBar) {


        d_2.a().a(imageUrl, aView, new com.d.a.b.f.a_2() {
            @Override
            public void a(String imageUri, View view) {
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void a(String imageUri, View view, com.d.a.b.a.b failReason) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void b(String imageUri, View view) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        });
    }

    public e_2 createLoaderConfig() {
        c_2 options = new c_2.a_2()
                .a(R.drawable.img_defoult_apps)
                .b(R.drawable.img_defoult_apps)
                .c(R.drawable.img_defoult_apps)
                .d(true)
                .c(true)
                .b(true)
                .c(true)
                .a(true)
                .a(com.d.a.b.a.d.EXACTLY)
                .a(new com.d.a.b.c.b(300))
                .a();

        // 100 * 1024 * 1024 = 104857600.
        return new e_2.a_2(contextRef.get())
                .a(options)
                .a(new com.d.a.a.b.a.c())
                .a(100 * 1024 * 1024)
                .a();
    }
}
