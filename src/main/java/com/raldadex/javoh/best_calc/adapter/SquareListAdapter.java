/*
 * Shows, for the number entered, its value in every area unit other than the one saved under
 * "name_square". setInput supplies the number. rebuild reads the saved unit, skips it, and fills
 * three parallel lists of names, parameter texts and formatted results by scaling the input with
 * ratios from the square_array resource. getView rebuilds those lists before filling each row. A
 * tap stores the tapped unit as the new source and calls vibrateIfEnabled and loadSavedNames on
 * the SquareLengthFragment.
 */
package com.raldadex.javoh.best_calc.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.fragments.SquareLengthFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SquareListAdapter extends BaseAdapter {
    private final List<String> names;
    private final List<String> parms;
    private final List<String> results;
    /**
     * Defaults to 1, so before setInput is called each row shows the ratio for one source unit;
     * its text must parse as a double.
     */
    private StringBuilder input = new StringBuilder("1");
    /**
     * Numbers as text, parallel to list_square_name; only ratios between entries are used, so only
     * their relative sizes matter.
     */
    private final String[] squareNames;
    private final SharedPreferences prefs;
    private WeakReference<Activity> activityRef;
    private final SquareLengthFragment callback;
    /**
     * Groups thousands and keeps up to ten fraction digits with no trailing zeros, so 1234.5
     * becomes "1,234.5"; separators follow the default locale.
     */
    private final DecimalFormat formatter = new DecimalFormat("#,###.##########");

    public SquareListAdapter(Activity activity, SquareLengthFragment callback) {
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        names = new ArrayList<>();
        parms = new ArrayList<>();
        results = new ArrayList<>();
        squareNames = activity.getResources().getStringArray(R.array.square_array);
    }

    private StringBuilder getInput() {
        return input;
    }

    /**
     * The given builder is stored as is, so the caller's later edits to it show up at the next
     * rebuild.
     */
    public void setInput(StringBuilder input) {
        this.input = input;
    }

    /**
     * Clears the three lists and refills them from the resource arrays, so they always reflect the
     * current input and the saved unit.
     */
    private void rebuild() {
        names.clear();
        parms.clear();
        results.clear();
        String[] names = activityRef.get().getResources().getStringArray(R.array.list_square_name);
        String[] parms = activityRef.get().getResources().getStringArray(R.array.list_square_parm);
        String namePost = prefs.getString("name_square", names[0]);
        // Double.valueOf throws NumberFormatException when the input is not a number, such as
        // empty text.
        double from = Double.valueOf(getInput().toString());
        int indexItem = 0;
        // Finds the saved unit's index; if none matches it stays 0.
        for (int j = 0; j < names.length; j++) {
            if (namePost.equals(names[j])) {
                indexItem = j;
            }
        }
        for (int i = 0; i < names.length; i++) {
            if (!names[i].equals(namePost)) {
                this.names.add(names[i]);
                this.parms.add(parms[i]);
                // Worked example: with from = 2, squareNames[indexItem] = 1 and squareNames[i] =
                // 100, the row shows 100 / 1 * 2 = 200.
                double factor = (Double.valueOf(squareNames[i]) / Double.valueOf(squareNames[indexItem])) * from;
                this.results.add(formatter.format(factor));
            }
        }

    }

    @Override
    public int getCount() {
        // One row fewer than the array, which matches the lists when the saved name appears once
        // and is skipped; getView indexes the lists up to this count.
        return squareNames.length - 1;
    }

    @Override
    public Object getItem(int i) {
        return parms.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rootView = View.inflate(activityRef.get(), R.layout.item_list_length_parm, null);
        TextView name = rootView.findViewById(R.id.list_name);
        TextView parm = rootView.findViewById(R.id.list_parm);
        TextView sum = rootView.findViewById(R.id.list_summ);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.rel_length);
        final int color1;
        final int color2;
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
        // The lists are rebuilt for every row, so each row shows the current input and unit.
        rebuild();
        name.setText(names.get(position));
        parm.setText(parms.get(position));
        sum.setText(results.get(position));
        if (position % 2 == 0) {
            relativeLayout.setBackgroundColor(color1);
        } else {
            relativeLayout.setBackgroundColor(color2);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                // position indexes the filtered list, which omits the current unit, so for units
                // after it the value is one less than their index in the full array.
                editor.putInt("post_square", position);
                // The lists are read at click time; the tapped unit becomes the source for the
                // next rebuild and drops out of the list.
                editor.putString("name_square", names.get(position));
                editor.putString("parm_square", parms.get(position));
                editor.apply();
                callback.vibrateIfEnabled();
                callback.loadSavedNames();
            }
        });

        return rootView;
    }
}
