/*
 * Shows every cooking unit except the one stored under "name_cooking", each with the input amount
 * converted into that unit. The conversion uses the "cooking_array" ratios, which are parallel to
 * the name and parameter arrays: result = ratio[target] / ratio[selected] * input. The fragment
 * supplies the amount through setInput. Each getView rebuilds the three result lists from the
 * resources, the preferences and that input before it fills its row. Clicking a row stores that
 * unit as the new selection and asks the fragment to vibrate and reload its labels, so the clicked
 * unit becomes the source unit.
 */
package com.raldadex.javoh.best_calc.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.fragments.CookingFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CookingResultAdapter extends BaseAdapter {


    private WeakReference<Activity> activityRef;

    private final CookingFragment listener;
    private final SharedPreferences preferences;


    private final List<String> names;
    private final List<String> parameters;
    private final List<String> results;


    /**
     * Decimal text of the amount to convert. It starts as "1", so the list shows one unit of the
     * selected measure until setInput replaces it. Text that is not a number makes refreshResults
     * throw NumberFormatException.
     */
    private StringBuilder input = new StringBuilder("1");

    /**
     * Conversion factors, index-aligned with list_cooking_name and list_cooking_parm.
     */
    private final String[] ratios;
    /**
     * Groups thousands and keeps up to ten fraction digits, dropping trailing zeros: with comma
     * grouping, 1234.5 prints as "1,234.5".
     */
    private final DecimalFormat formatter = new DecimalFormat("#,###.##########");


    public CookingResultAdapter(Activity activity, CookingFragment listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        names = new ArrayList<>();
        parameters = new ArrayList<>();
        results = new ArrayList<>();

        final String[] s = activity.getResources().getStringArray(R.array.cooking_array);

        ratios = new String[s.length];
        System.arraycopy(s, 0, ratios, 0, ratios.length);
    }


    private StringBuilder getInput() {
        return input;
    }


    /**
     * Clears and refills names, parameters and results together, so the three lists always stay
     * index-aligned.
     */
    private void refreshResults() {
        names.clear();
        parameters.clear();
        results.clear();


        final String[] nameArray = activityRef.get().getResources().getStringArray(R.array.list_cooking_name);
        final String[] parmArray = activityRef.get().getResources().getStringArray(R.array.list_cooking_parm);
        final String p = preferences.getString("name_cooking", nameArray[0]);
        final double value = Double.valueOf(getInput().toString());



        // n becomes the index of the stored unit. If the stored name matches none, n stays 0 and
        // every conversion is relative to the first unit; with duplicate names, the last match
        // wins.
        int n = 0;
        for (int i = 0; i < nameArray.length; i++) {
            if (p.equals(nameArray[i])) {
                n = i;
            }
        }






        // Convert the input from the selected unit into every other unit
        for (int i = 0; i < nameArray.length; i++) {
            if (!nameArray[i].equals(p)) {
                names.add(nameArray[i]);
                parameters.add(parmArray[i]);
                // For example, a selected-unit ratio of 1, a target ratio of 3 and an input of 2
                // give 3 / 1 * 2 = 6, which is formatted as "6".
                results.add(formatter.format(Double.valueOf(ratios[i]) / Double.valueOf(ratios[n]) * value));

            }
        }
        for (int i = 0; i < results.size(); i++) {
            Log.d("Cur_log", "list_one: " + results.get(i));
        }
    }


    /**
     * Stores the reference, not a copy, so later edits to the same builder appear the next time
     * rows are drawn; this method does not refresh the list itself.
     */
    public void setInput(StringBuilder newInput) {
        input = newInput;
    }


    @Override
    public int getCount() {
        // Relies on refreshResults filtering out exactly one unit, so there is one row fewer than
        // there are ratios; ratios must be as long as the name array.
        return ratios.length - 1;
    }


    @Override
    public Object getItem(int pos) {
        // Valid only after a getView call has filled the lists; before that they are empty and get
        // throws IndexOutOfBoundsException.
        return parameters.get(pos);
    }


    @Override
    public long getItemId(int pos) {
        return pos;
    }


    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View rowView;
        rowView = View.inflate(activityRef.get(), R.layout.item_list_length_parm, null);


        TextView name = rowView.findViewById(R.id.list_name);
        TextView parm = rowView.findViewById(R.id.list_parm);
        TextView summ = rowView.findViewById(R.id.list_summ);
        RelativeLayout rl = rowView.findViewById(R.id.rel_length);
        int evenColor;
        int oddColor;

        switch (HomeApplication.themeIndex) {

            case 2:
                evenColor=activityRef.get().getResources().getColor(R.color.colorThemeTwoListOne);
                oddColor=activityRef.get().getResources().getColor(R.color.colorThemeTwoListTwo);
                break;
            case 3:
                evenColor=activityRef.get().getResources().getColor(R.color.colorThemeTreeListOne);
                oddColor=activityRef.get().getResources().getColor(R.color.colorThemeTreeListTwo);
                break;
            case 4:
                evenColor=activityRef.get().getResources().getColor(R.color.colorThemeFourListOne);
                oddColor=activityRef.get().getResources().getColor(R.color.colorThemeFourListTwo);
                break;

            default:
                evenColor=activityRef.get().getResources().getColor(R.color.colorThemeTwoFontNum);
                oddColor=activityRef.get().getResources().getColor(R.color.colorThemeTwoFontNumm);
                break;
        }


        // The lists are rebuilt for every row, so each row reads the current input and selection.
        refreshResults();


        name.setText(names.get(pos));
        parm.setText(parameters.get(pos));
        summ.setText(results.get(pos));


        if (pos % 2 == 0) {
            rl.setBackgroundColor(evenColor);
        } else {
            rl.setBackgroundColor(oddColor);
        }


        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final SharedPreferences.Editor editor = preferences.edit();
                // "post_cooking" is written only for a row whose name is empty; for any other row
                // the stored position is left unchanged.
                if (names.get(pos).equals("")) {
                    editor.putInt("post_cooking", pos + 1);
                }

                editor.putString("name_cooking", names.get(pos));
                editor.putString("parm_cooking", parameters.get(pos));
                editor.apply();

                listener.vibrateIfEnabled();
                listener.loadLabels();
            }
        });


        return rowView;
    }


}
