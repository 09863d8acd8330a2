/*
 * Wraps Universal Image Loader. createLoaderConfig builds a configuration from the stored context,
 * and the static displayImage loads a URL into an ImageView while toggling an optional progress
 * bar. Both go through the ImageLoader singleton, so the configuration must be passed to
 * ImageLoader.getInstance().init before displayImage runs.
 */
package com.raldadex.javoh.best_calc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raldadex.javoh.best_calc.R;

import java.lang.ref.WeakReference;

public class ImageLoaderHelper {
    /**
     * Held weakly so the helper does not keep the context alive; get() returns null once the
     * context has been collected.
     */
    private WeakReference<Context> contextRef;

    // Конструктор, который принимает context
    public ImageLoaderHelper(Context context) {
        this.contextRef = new WeakReference<>(context);  // Инициализируем context
    }

    // Статический метод для загрузки изображений
    public static void displayImage(final String imageUrl, ImageView aView, final ProgressBar progressBar) {


        // Shows the bar when loading starts and hides it when the load completes, fails or is
        // cancelled; a null bar is skipped in all four callbacks.
        ImageLoader.getInstance().displayImage(imageUrl, aView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        });
    }

    public ImageLoaderConfiguration createLoaderConfig() {
        // The same placeholder drawable is used while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk, scaled exactly to the view and faded in over
        // 300 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_defoult_apps)
                .showImageForEmptyUri(R.drawable.img_defoult_apps)
                .showImageOnFail(R.drawable.img_defoult_apps)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();

        return new ImageLoaderConfiguration.Builder(contextRef.get())
                .defaultDisplayImageOptions(options)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .build();
    }
}
