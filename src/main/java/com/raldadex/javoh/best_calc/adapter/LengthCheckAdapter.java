/*
 * Backs a list of length units where the saved unit carries a check icon and a tap saves a new
 * choice. Row text comes from two parallel string arrays. The choice lives in default
 * SharedPreferences under "name_length", with its index in "post_length" and its parameter text in
 * "parm_length". getView reads the saved name to place the check. The click handler writes all
 * three keys and then calls hideCheckPanel and loadLabels on the DistanceFragment.
 */
package com.raldadex.javoh.best_calc.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.fragments.DistanceFragment;

import java.lang.ref.WeakReference;

public class LengthCheckAdapter extends BaseAdapter {
    private final String[] names;
    /**
     * Parallel to names: entry i is shown beside names[i], so both arrays must have the same
     * length.
     */
    private final String[] parms;
    /**
     * Held weakly so the adapter does not keep the activity alive; every getView call dereferences
     * it and needs the activity to still exist.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Index of the checked row, kept across getView calls; it is 0 until a saved name matches.
     */
    private int selectedIndex = 0;
    private final DistanceFragment callback;

    public LengthCheckAdapter(Activity activity, DistanceFragment callback) {
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
        names = activity.getResources().getStringArray(R.array.list_length_name);
        parms = activity.getResources().getStringArray(R.array.list_length_parm);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        return names[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The recycled view argument is ignored; a fresh row is inflated on every call.
        View rootView = View.inflate(activityRef.get(), R.layout.item_list_length_check, null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
        // With nothing saved yet, the first unit's name is the default, so row 0 carries the
        // check.
        String nameLength = prefs.getString("name_length", names[0]);
        // The check index is recomputed for every row. An unknown saved name keeps the previous
        // index. With duplicate names the last match wins.
        for (int j = 0; j < names.length; j++) {
            if (nameLength.equals(names[j])) {
                selectedIndex = j;
            }
        }
        final TextView name = rootView.findViewById(R.id.list_name);
        final TextView parm = rootView.findViewById(R.id.list_parm);
        final ImageView checkImg = rootView.findViewById(R.id.img_check);
        final int color1;
        final int color2;
        // themeIndex 2, 3 and 4 each pick their own pair of row colors; any other value uses the
        // default pair.
        switch (HomeApplication.themeIndex) {
            case 2:
                color1 = activityRef.get().getResources().getColor(R.color.colorThemeTwoListOne);
                color2 = activityRef.get().getResources().getColor(R.color.colorThemeTwoListTwo);
                break;
            case 3:
                color1 = activityRef.get().getResources().getColor(R.color.colorThemeTreeListOne);
                color2 = activityRef.get().getResources().getColor(R.color.colorThemeTreeListTwo);
                break;
            case 4:
                color1 = activityRef.get().getResources().getColor(R.color.colorThemeFourListOne);
                color2 = activityRef.get().getResources().getColor(R.color.colorThemeFourListTwo);
                break;
            default:
                color1 = activityRef.get().getResources().getColor(R.color.colorThemeTwoFontNum);
                color2 = activityRef.get().getResources().getColor(R.color.colorThemeTwoFontNumm);
        }
        name.setText(names[position]);
        parm.setText(parms[position]);
        if (selectedIndex == position) {
            checkImg.setVisibility(View.VISIBLE);
        } else {
            checkImg.setVisibility(View.INVISIBLE);
        }

        RelativeLayout relativeLayout = rootView.findViewById(R.id.rel_length_check);
        // Even rows get color1 and odd rows get color2, so rows 0, 1 and 2 show color1, color2,
        // color1.
        if (position % 2 == 0) {
            relativeLayout.setBackgroundColor(color1);
        }else {
            relativeLayout.setBackgroundColor(color2);
        }
        // One editor is made per row and kept by that row's click listener.
        final SharedPreferences.Editor editor = prefs.edit();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("post_length", position);
                // The stored name is what getView matches on, so after this tap the check moves to
                // this row the next time the list is drawn.
                editor.putString("name_length", names[position]);
                editor.putString("parm_length", parms[position]);
                editor.apply();
                callback.hideCheckPanel();
                callback.loadLabels();
            }
        });

        return rootView;
    }
}
