/*
 * Backs a list of area units where the saved unit carries a check icon and a tap saves a new
 * choice. Row text comes from the parallel arrays list_square_name and list_square_parm, shown in
 * the same row layout as the length list. The choice is kept in default SharedPreferences under
 * "name_square", with "post_square" and "parm_square" beside it. getView reads the saved name to
 * place the check. A tap writes all three keys and then calls flipBack and loadSavedNames on the
 * SquareLengthFragment.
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
import com.raldadex.javoh.best_calc.fragments.SquareLengthFragment;

import java.lang.ref.WeakReference;

public class SquareCheckAdapter extends BaseAdapter {
    private final String[] names;
    /**
     * Must match names in length, since getView indexes both arrays with the same position.
     */
    private final String[] parms;
    /**
     * Weak so the list does not pin the activity; each getView needs it alive for inflating and
     * for colors.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Survives between getView calls and starts at 0, so row 0 is checked until a saved name is
     * found.
     */
    private int selectedIndex = 0;
    private final SquareLengthFragment callback;

    public SquareCheckAdapter(Activity activity, SquareLengthFragment callback) {
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
        names = activity.getResources().getStringArray(R.array.list_square_name);
        parms = activity.getResources().getStringArray(R.array.list_square_parm);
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
        // A new row view is built each time; the view passed in for reuse is not used.
        View rootView = View.inflate(activityRef.get(), R.layout.item_list_length_check, null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
        // The first area name is the default, which checks row 0 on a first run.
        String nameLength = prefs.getString("name_square", names[0]);
        // The check position is refreshed for every row. An unmatched name leaves it unchanged,
        // and duplicates resolve to the last one.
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
        // Only themes 2, 3 and 4 have dedicated list colors; every other index falls to the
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
        // Backgrounds alternate by parity: position 0 uses color1, 1 uses color2, 2 uses color1
        // again.
        if (position % 2 == 0) {
            relativeLayout.setBackgroundColor(color1);
        }else {
            relativeLayout.setBackgroundColor(color2);
        }
        // Created once per row and captured by the listener, so each row commits through its own
        // editor.
        final SharedPreferences.Editor editor = prefs.edit();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("post_square", position);
                // getView checks the row whose name equals this value, so this tap moves the check
                // here on the next redraw.
                editor.putString("name_square", names[position]);
                editor.putString("parm_square", parms[position]);
                editor.apply();
                callback.flipBack();
                callback.loadSavedNames();
            }
        });

        return rootView;
    }
}
