/*
 * Shows every length unit except the one currently chosen, each with the entered amount converted
 * into that unit. Factors come from the ditance_array resource and are read with the same index as
 * list_length_name and list_length_parm. The DistanceFragment sets the amount through setAmount,
 * every getView call rebuilds the lists through updateList, and a tap stores the row's name and
 * parameter under "name_length"/"parm_length" and asks the fragment to vibrate and reload its
 * labels.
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
import com.raldadex.javoh.best_calc.fragments.DistanceFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LengthListAdapter extends BaseAdapter {
    private WeakReference<Activity> activity;
    private final DistanceFragment callback;
    private final String[] distanceValues;
    /**
     * Shared with the caller by reference, so later edits to that builder appear on the next
     * redraw. Its text must parse as a double, or updateList throws NumberFormatException.
     */
    private StringBuilder amount = new StringBuilder("1");
    private final List<String> names;
    private final List<String> parms;
    private final List<String> summaries;
    private final SharedPreferences preferences;
    /**
     * Up to ten fraction digits with trailing zeros dropped and thousands grouped, so 2500.25
     * prints as "2,500.25" with the default locale's separators.
     */
    private final DecimalFormat formatter = new DecimalFormat("#,###.##########");

    public LengthListAdapter(Activity activity, DistanceFragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.callback = fragment;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        names = new ArrayList<>();
        parms = new ArrayList<>();
        summaries = new ArrayList<>();
        distanceValues = activity.getResources().getStringArray(R.array.ditance_array);
    }

    private StringBuilder getAmount() {
        return amount;
    }

    /**
     * Each shown value is factor[i] / factor[selected] * amount; with a selected factor of 100, a
     * unit factor of 1 and an amount of 5, that unit shows 0.05.
     */
    private void updateList() {
        names.clear();
        parms.clear();
        summaries.clear();
        String[] name = activity.get().getResources().getStringArray(R.array.list_length_name);
        String[] parm = activity.get().getResources().getStringArray(R.array.list_length_parm);
        String curName = preferences.getString("name_length", name[0]);
        double amount = Double.valueOf(getAmount().toString());
        int eqSumPos = 0;
        // When the stored name matches nothing, the first factor is the divisor and every unit is
        // kept.
        for (int i = 0; i < name.length; i++) {
            if (curName.equals(name[i])) {
                eqSumPos = i;
            }
        }
        // Leaving out the selected unit shifts the later units up by one, so list positions differ
        // from resource indices after it.
        for (int i = 0; i < name.length; i++) {
            if (!name[i].equals(curName)) {
                names.add(name[i]);
                parms.add(parm[i]);
                double eqOne = Double.valueOf(distanceValues[i]) / Double.valueOf(distanceValues[eqSumPos]) * amount;
                summaries.add(formatter.format(eqOne));
            }
        }
    }

    public void setAmount(StringBuilder amount) {
        this.amount = amount;
    }

    @Override
    public int getCount() {
        // Counts one row fewer than there are factors, matching the one unit left out of the
        // lists.
        return distanceValues.length - 1;
    }

    @Override
    public Object getItem(int i) {
        return this.parms.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        view = View.inflate(activity.get(), R.layout.item_list_length_parm, null);
        TextView name = view.findViewById(R.id.list_name);
        TextView parm = view.findViewById(R.id.list_parm);
        TextView summ = view.findViewById(R.id.list_summ);
        RelativeLayout relativeLayout = view.findViewById(R.id.rel_length);
        int listOne, listTwo;
        // Any themeIndex other than 2, 3 or 4 takes the default stripe colors.
        switch (HomeApplication.themeIndex) {
            case 2:
                listOne = activity.get().getResources().getColor(R.color.colorThemeTwoListOne);
                listTwo = activity.get().getResources().getColor(R.color.colorThemeTwoListTwo);
                break;
            case 3:
                listOne = activity.get().getResources().getColor(R.color.colorThemeTreeListOne);
                listTwo = activity.get().getResources().getColor(R.color.colorThemeTreeListTwo);
                break;
            case 4:
                listOne = activity.get().getResources().getColor(R.color.colorThemeFourListOne);
                listTwo = activity.get().getResources().getColor(R.color.colorThemeFourListTwo);
                break;
            default:
                listOne = activity.get().getResources().getColor(R.color.colorThemeTwoFontNum);
                listTwo = activity.get().getResources().getColor(R.color.colorThemeTwoFontNumm);
        }
        // Every row rebuilds the lists, so each reads the current amount and unit.
        updateList();
        name.setText(names.get(i));
        parm.setText(parms.get(i));
        summ.setText(summaries.get(i));

        // Even rows get listOne and odd rows listTwo, giving alternating stripes.
        if (i % 2 == 0) {
            relativeLayout.setBackgroundColor(listOne);
        } else {
            relativeLayout.setBackgroundColor(listTwo);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names and parms are read when the row is tapped, so the choice follows the lists
                // the last updateList built.
                SharedPreferences.Editor editor = preferences.edit();
                if (names.get(i).equals("")) {
                    editor.putInt("post_length", i + 1);
                }
                editor.putString("name_length", names.get(i));
                editor.putString("parm_length", parms.get(i));
                editor.apply();
                callback.vibrateIfEnabled();
                // loadLabels lets the fragment show the new unit; this list changes only when its
                // rows are drawn again.
                callback.loadLabels();
            }
        });
        return view;
    }
}
