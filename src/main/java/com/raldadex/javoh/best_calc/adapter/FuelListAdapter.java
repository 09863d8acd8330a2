/*
 * Shows every fuel unit except the one currently chosen, each with the entered amount converted
 * into that unit. Conversion factors come from the fuel_array resource and are read with the same
 * index as list_fuel_name and list_fuel_parm. The FuelFragment supplies the amount through
 * setAmount, getView rebuilds the lists through updateList on each call, and a tap stores the
 * row's name and parameter and asks the fragment to vibrate and refresh its labels.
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
import com.raldadex.javoh.best_calc.fragments.FuelFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FuelListAdapter extends BaseAdapter {

    private WeakReference<Activity> activity;
    private final FuelFragment callback;
    private final String[] fuelValues;
    /**
     * Kept by reference, so edits the caller makes to the same builder appear on the next redraw
     * without another setAmount. Its text must parse as a double, or updateList throws
     * NumberFormatException.
     */
    private StringBuilder amount = new StringBuilder("1");
    private final List<String> names;
    private final List<String> parms;
    private final List<String> summaries;
    private final SharedPreferences preferences;
    /**
     * Groups thousands and keeps up to ten fraction digits with no trailing zeros; 1234.5 prints
     * as "1,234.5" using the default locale's separators.
     */
    private final DecimalFormat formatter = new DecimalFormat("#,###.##########");

    public FuelListAdapter(Activity activity, FuelFragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.callback = fragment;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.names = new ArrayList<>();
        this.parms = new ArrayList<>();
        this.summaries = new ArrayList<>();
        this.fuelValues = activity.getResources().getStringArray(R.array.fuel_array);
    }

    private StringBuilder getAmount() {
        return amount;
    }

    /**
     * Converts by ratio: value = factor[i] / factor[selected] * amount. With a selected factor of
     * 1000, another unit's factor of 1 and an amount of 2, that unit shows 1 / 1000 * 2 = 0.002.
     */
    private void updateList() {
        names.clear();
        parms.clear();
        summaries.clear();
        String[] name = activity.get().getResources().getStringArray(R.array.list_fuel_name);
        String[] parm = activity.get().getResources().getStringArray(R.array.list_fuel_parm);
        String curName = preferences.getString("name_fuel", name[0]);
        double amount = Double.valueOf(getAmount().toString());
        int eqSumPos = 0;
        // If the stored name matches no entry, the first factor becomes the divisor and no unit is
        // skipped.
        for (int i = 0; i < name.length; i++) {
            if (curName.equals(name[i])) {
                eqSumPos = i;
            }
        }
        // Skips the selected unit, so every later unit moves up one place; row i is not index i in
        // the resource arrays.
        for (int i = 0; i < name.length; i++) {
            if (!name[i].equals(curName)) {
                names.add(name[i]);
                parms.add(parm[i]);
                double eqOne = Double.valueOf(fuelValues[i]) / Double.valueOf(fuelValues[eqSumPos]) * amount;
                summaries.add(formatter.format(eqOne));
            }
        }
    }

    public void setAmount(StringBuilder amount) {
        this.amount = amount;
    }

    @Override
    public int getCount() {
        // One less than the number of factors, which matches the single unit that updateList
        // leaves out.
        return fuelValues.length - 1;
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
        // The lists are rebuilt for every row, so each row shows the current amount and unit.
        updateList();
        name.setText(names.get(i));
        parm.setText(parms.get(i));
        summ.setText(summaries.get(i));

        if (i % 2 == 0) {
            relativeLayout.setBackgroundColor(listOne);
        } else {
            relativeLayout.setBackgroundColor(listTwo);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads names and parms at tap time from the lists the last updateList built, so
                // row i stands for whichever unit is at i in those lists.
                SharedPreferences.Editor editor = preferences.edit();
                if (names.get(i).equals("")) {
                    editor.putInt("post_fuel", i + 1);
                }
                editor.putString("name_fuel", names.get(i));
                editor.putString("parm_fuel", parms.get(i));
                editor.apply();
                // After the new unit is stored, the fragment redraws; the list itself changes only
                // when getView runs again.
                callback.vibrateIfEnabled();
                callback.refreshLabels();
            }
        });
        return view;
    }
}
