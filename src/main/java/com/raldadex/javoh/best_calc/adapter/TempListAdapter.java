/*
 * Converts the entered temperature from the saved unit into the other two of three units and shows
 * both results as list rows. rebuild reads "name_temp", finds its index among the three names, and
 * fills parallel lists of names, parameter texts and formatted results with a fixed formula per
 * source unit. getView refills the lists only while building row 0, and row 1 reuses them. A tap
 * saves the tapped unit under "name_temp" and "parm_temp", then calls vibrateIfEnabled and
 * loadLabels on the TemperatureFragment.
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
import com.raldadex.javoh.best_calc.fragments.TemperatureFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TempListAdapter extends BaseAdapter {
    private final List<String> names;
    private final List<String> parms;
    private final List<String> results;
    /**
     * Starts as "1" until setInput supplies the caller's builder; its text must parse as a double.
     */
    private StringBuilder input = new StringBuilder("1");
    private final SharedPreferences prefs;
    private WeakReference<Activity> activityRef;
    private final TemperatureFragment callback;
    /**
     * Shows up to ten fraction digits, drops trailing zeros and groups thousands, so 80.60 is
     * shown as "80.6".
     */
    private final DecimalFormat formatter = new DecimalFormat("#,###.##########");

    public TempListAdapter(Activity activity, TemperatureFragment callback) {
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        names = new ArrayList<>();
        parms = new ArrayList<>();
        results = new ArrayList<>();
    }

    private StringBuilder getInput() {
        return input;
    }

    public void setInput(StringBuilder input) {
        this.input = input;
    }

    /**
     * Fills the lists with the two units other than the saved one, in array order, plus the input
     * converted into each.
     */
    private void rebuild() {
        names.clear();
        parms.clear();
        results.clear();
        String[] names = activityRef.get().getResources().getStringArray(R.array.list_temp_name);
        String[] parms = activityRef.get().getResources().getStringArray(R.array.list_temp_parm);
        String store = prefs.getString("name_temp", names[0]);
        // Double.valueOf throws NumberFormatException on text that is not a number, such as an
        // empty input.
        double from = Double.valueOf(getInput().toString());
        // Stays 0 when the saved name matches none of the entries, so conversion then runs from
        // entry 0.
        int indexItem = 0;
        for (int j = 0; j < names.length; j++) {
            if (store.equals(names[j])) {
                indexItem = j;
            }
        }

        switch (indexItem) {
            // Subtracts 273 to reach entry 1, then applies ×1.8 + 32 to reach entry 2; from = 300
            // gives 27 and 80.6.
            case 0:
                this.names.add(names[1]);
                this.names.add(names[2]);
                this.parms.add(parms[1]);
                this.parms.add(parms[2]);
                this.results.add(formatter.format(from - 273));
                this.results.add(formatter.format((from - 273) * 1.8 + 32));
                break;
            // Adds 273 for entry 0 and applies ×1.8 + 32 for entry 2; from = 100 gives 373 and
            // 212.
            case 1:
                this.names.add(names[0]);
                this.names.add(names[2]);
                this.parms.add(parms[0]);
                this.parms.add(parms[2]);
                this.results.add(formatter.format(from + 273));
                this.results.add(formatter.format(from * 1.8 + 32));
                break;
            // Undoes ×1.8 + 32, then adds 273 for entry 0; from = 212 gives 373 and 100.
            case 2:
                this.names.add(names[0]);
                this.names.add(names[1]);
                this.parms.add(parms[0]);
                this.parms.add(parms[1]);
                this.results.add(formatter.format((from - 32) / 1.8 + 273));
                this.results.add(formatter.format((from - 32) / 1.8));
                break;
            // indexItem leaves 0 to 2 only if the array holds more than three names; the lists
            // then stay empty.
            default:
                break;
        }


    }

    @Override
    public int getCount() {
        // Always two rows: the three units minus the source one.
        return 2;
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
        // Inflates a fresh row each call; the reusable view argument is not used.
        View rootView = View.inflate(activityRef.get(), R.layout.item_list_length_parm, null);
        TextView name = rootView.findViewById(R.id.list_name);
        TextView parm = rootView.findViewById(R.id.list_parm);
        TextView sum = rootView.findViewById(R.id.list_summ);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.rel_length);
        final int color1;
        final int color2;
        // Theme indices 2, 3 and 4 select matching list colors, and every other value takes the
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
        // Row 1 reads what the last build of row 0 produced, so it needs row 0 to have been built
        // first; until then the lists are empty.
        if (position == 0) {
            rebuild();
        }
        name.setText(names.get(position));
        parm.setText(parms.get(position));
        sum.setText(results.get(position));
        // Row 0 is drawn in color1 and row 1 in color2.
        if (position % 2 == 0) {
            relativeLayout.setBackgroundColor(color1);
        } else {
            relativeLayout.setBackgroundColor(color2);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                if (names.get(position).equals("")) {
                    editor.putInt("post_temp", position + 1);
                }
                // The tapped name becomes the source unit, so the next rebuild lists the other two
                // units and converts from this one.
                editor.putString("name_temp", names.get(position));
                editor.putString("parm_temp", parms.get(position));
                // Applied before the callbacks so that loadLabels reads the newly chosen unit.
                editor.apply();
                callback.vibrateIfEnabled();
                callback.loadLabels();
            }
        });

        return rootView;
    }
}
