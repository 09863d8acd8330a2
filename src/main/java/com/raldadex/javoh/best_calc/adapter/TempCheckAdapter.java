/*
 * Backs the temperature unit picker: each row shows a unit from the parallel arrays list_temp_name
 * and list_temp_parm, and the saved unit carries a check. The saved name sits in default
 * SharedPreferences under "name_temp", with "post_temp" and "parm_temp" beside it. Unlike the
 * other check lists, the saved name is matched only while row 0 is built, and later rows reuse
 * that index. A tap writes the three keys and calls showPreviousPage and loadLabels on the
 * TemperatureFragment.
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
import com.raldadex.javoh.best_calc.fragments.TemperatureFragment;

import java.lang.ref.WeakReference;

public class TempCheckAdapter extends BaseAdapter {
    private final String[] names;
    /**
     * Indexed with the same position as names, so its length must be at least that of names.
     */
    private final String[] parms;
    /**
     * A weak reference, so every getView call assumes the activity is still alive.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Shared by all rows; it is set only while row 0 is built.
     */
    private int selectedIndex = 0;
    private final TemperatureFragment callback;

    public TempCheckAdapter(Activity activity, TemperatureFragment callback) {
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
        names = activity.getResources().getStringArray(R.array.list_temp_name);
        parms = activity.getResources().getStringArray(R.array.list_temp_parm);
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
        // The view passed in for reuse is ignored and a new row is inflated each time.
        View rootView = View.inflate(activityRef.get(), R.layout.item_list_length_check, null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
        String nameLength = prefs.getString("name_temp", names[0]);
        // When a redraw skips row 0, for example when it is scrolled out of view, the other rows
        // keep the index found at the last build of row 0.
        if (position == 0) {
            for (int j = 0; j < names.length; j++) {
                if (nameLength.equals(names[j])) {
                    selectedIndex = j;
                }
            }
        }
        final TextView name = rootView.findViewById(R.id.list_name);
        final TextView parm = rootView.findViewById(R.id.list_parm);
        final ImageView checkImg = rootView.findViewById(R.id.img_check);
        final int color1;
        final int color2;
        // Themes 2 to 4 have their own list colors; any other index gets the default pair.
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
        // Even positions use color1 and odd ones use color2, giving alternating stripes.
        if (position % 2 == 0) {
            relativeLayout.setBackgroundColor(color1);
        }else {
            relativeLayout.setBackgroundColor(color2);
        }
        // Each row builds its own editor, which its click listener captures.
        final SharedPreferences.Editor editor = prefs.edit();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("post_temp", position);
                // This name decides which row gets the check the next time row 0 is built.
                editor.putString("name_temp", names[position]);
                editor.putString("parm_temp", parms[position]);
                // Written before the callbacks so that showPreviousPage and loadLabels see the new
                // unit. apply() updates memory at once and writes to disk later.
                editor.apply();
                callback.showPreviousPage();
                callback.loadLabels();
            }
        });

        return rootView;
    }
}
