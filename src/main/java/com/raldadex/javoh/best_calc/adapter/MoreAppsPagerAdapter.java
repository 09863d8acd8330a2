/*
 * Supplies one page per entry in the shared HomeApplication.moreApps list, each showing an app's
 * image, name and description with an install button. The pager calls instantiateItem to inflate
 * and add a page and destroyItem to remove it. isViewFromObject compares directly because the
 * object returned for each page is its view. The button opens the app's store page from a new
 * thread, using the entry's app URL as the id in a market: link.
 */
package com.raldadex.javoh.best_calc.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.utils.ImageLoaderHelper;

public class MoreAppsPagerAdapter extends PagerAdapter {


    private Context context;
    private LayoutInflater inflater;


    public MoreAppsPagerAdapter(Context context) {
        this.context = context;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The inflater is fetched again for every page; inflating with attachToRoot set to false
        // leaves the attaching to the explicit addView below.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_list_more_apps, container,
                false);


        ImageView img = itemView.findViewById(R.id.img_apps);
        TextView name = itemView.findViewById(R.id.tv_app_name);
        TextView info = itemView.findViewById(R.id.tv_app_info);
        Button installButton = itemView.findViewById(R.id.btn_install);

        // position indexes moreApps directly, so the list must not shrink while pages exist;
        // getCount reads its size on each call.
        ImageLoaderHelper.displayImage(HomeApplication.moreApps.get(position).getPhoto_app(), img, null);
        info.setText(HomeApplication.moreApps.get(position).getApp_info());
        name.setText(HomeApplication.moreApps.get(position).getApp_name());


        installButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                (new Thread(new Runnable() {
                    public void run() {
                        // Open the app's page in the store
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + HomeApplication.moreApps.get(position).getApp_url()));
                        try {
                            context.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // No app handles market: links; the page stays as it is.
                        }
                    }

                })).start();

            }
        });

        container.addView(itemView);

        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Assumes each page's root view is a FrameLayout; any other root makes this cast throw
        // ClassCastException.
        container.removeView((FrameLayout) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((FrameLayout) object);
    }


    @Override
    public int getCount() {
            return HomeApplication.moreApps.size();
    }


}
