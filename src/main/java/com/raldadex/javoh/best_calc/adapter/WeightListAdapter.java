/*
 * Shows the current amount converted from the selected weight unit into each other unit. The
 * amount is a StringBuilder given by the fragment through setValue, and the selected unit comes
 * from "name_weight" in the default SharedPreferences. refreshItems runs inside every getView. It
 * rebuilds the parallel names, parms and sums lists without the selected unit, so a row position
 * indexes those filtered lists. Clicking a row stores its unit as the new selection, then has the
 * WeightFragment vibrate and reload its labels.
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
import com.raldadex.javoh.best_calc.fragments.WeightFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WeightListAdapter extends BaseAdapter {
    /**
     * Factors read from weight_array, aligned by index with list_weight_name and list_weigth_parm.
     * getCount returns one less than their length because the selected unit is skipped.
     */
    private final String[] factors;
    private WeakReference<Activity> activityRef;
    private final WeightFragment listener;
    private final SharedPreferences preferences;
    /**
     * Groups thousands with commas and allows up to ten fraction digits, dropping trailing zeros:
     * 0.25 shows as "0.25", and 12000 as "12,000".
     */
    private final DecimalFormat numberFormat = new DecimalFormat("#,###.##########");

    private List<String> names = null;
    private List<String> parms = null;
    private List<String> sums = null;
    /**
     * Defaults to "1", so before setValue each row shows one selected unit expressed in that row's
     * unit. setValue keeps the caller's builder itself, not a copy.
     */
    private StringBuilder value = new StringBuilder("1");

    public WeightListAdapter(Activity activity, WeightFragment listener) {
        activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        names = new ArrayList<>();
        parms = new ArrayList<>();
        sums = new ArrayList<>();
        factors = activity.getResources().getStringArray(R.array.weight_array);
    }

    private StringBuilder getValue() {
        return value;
    }

    /**
     * Clearing first keeps a single set of rows no matter how often this runs.
     */
    private void refreshItems() {
        names.clear();
        parms.clear();
        sums.clear();
        String[] listNames = activityRef.get().getResources().getStringArray(R.array.list_weight_name);
        String[] listParms = activityRef.get().getResources().getStringArray(R.array.list_weigth_parm);

        int selectedIndex = 0;
        String currentUnitName = preferences.getString("name_weight", listNames[0]);
        // Parsing fails with NumberFormatException if the amount string is empty or not a number.
        double currentValue = Double.valueOf(getValue().toString());

        for(int i = 0; i < listNames.length; i++) {
            if(currentUnitName.equals(listNames[i])) {
                selectedIndex = i;
            }
        }

        // Convert the current value from the selected unit into every other unit
        for(int i = 0; i < listNames.length; i++){
            if(!listNames[i].equals(currentUnitName)){
                names.add(listNames[i]);
                parms.add(listParms[i]);
                // sum = factors[i] / factors[selectedIndex] * amount. For example, with a selected
                // factor of 1000, a row factor of 1 and an amount of 5, the row shows 0.005.
                sums.add(numberFormat.format((Double.valueOf(factors[i])/Double.valueOf(factors[selectedIndex]))*currentValue));
            }
        }
    }

    public void setValue(StringBuilder value) {
        this.value = value;
    }

    public int getCount() {
        return factors.length - 1;
    }

    public Object getItem(int position) {
        return parms.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflated anew on each call; convertView is ignored.
        final View view = View.inflate(activityRef.get(), R.layout.item_list_length_parm, null);

        TextView nameTextView = view.findViewById(R.id.list_name);
        TextView parmTextView = view.findViewById(R.id.list_parm);
        TextView summTextView = view.findViewById(R.id.list_summ);
        RelativeLayout layout = view.findViewById(R.id.rel_length);

        int evenColor, oddColor;
        // Themes 2, 3 and 4 have dedicated colour pairs, and any other index uses the default
        // pair. Even positions take evenColor.
        int theme = HomeApplication.themeIndex;

        switch (theme){
            case 2:
                evenColor = activityRef.get().getResources().getColor(R.color.colorThemeTwoListOne);
                oddColor = activityRef.get().getResources().getColor(R.color.colorThemeTwoListTwo);
                break;
            case 3:
                evenColor = activityRef.get().getResources().getColor(R.color.colorThemeTreeListOne);
                oddColor = activityRef.get().getResources().getColor(R.color.colorThemeTreeListTwo);
                break;
            case 4:
                evenColor = activityRef.get().getResources().getColor(R.color.colorThemeFourListOne);
                oddColor = activityRef.get().getResources().getColor(R.color.colorThemeFourListTwo);
                break;
            default:
                evenColor = activityRef.get().getResources().getColor(R.color.colorThemeTwoFontNum);
                oddColor = activityRef.get().getResources().getColor(R.color.colorThemeTwoFontNumm);
                break;
        }
        // The row lists are rebuilt for every row, so each reads the current amount and unit.
        refreshItems();

        nameTextView.setText(names.get(position));
        parmTextView.setText(parms.get(position));
        summTextView.setText(sums.get(position));

        if(position%2 == 0){
            layout.setBackgroundColor(evenColor);
        }else{
            layout.setBackgroundColor(oddColor);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                // post_weight gets the row position within the filtered list, together with the
                // row's name and parms entry.
                editor.putInt("post_weight", position);
                editor.putString("name_weight", names.get(position));
                editor.putString("parm_weight", parms.get(position));
                // Applied before loadLabels so the fragment reads the new unit. The next refresh
                // then drops this unit from the list and brings back the previous one.
                editor.apply();
                listener.vibrateIfEnabled();
                listener.loadLabels();
            }
        });
        return view;
    }
}
