/*
 * Shows the current amount converted from the selected volume unit into each other unit. The
 * fragment sets the amount as a StringBuilder through setValue, and the selected unit is read from
 * "name_volume" in the default SharedPreferences. Each getView calls refreshItems, which rebuilds
 * the parallel names, parms and sums lists without the selected unit. Row positions therefore
 * index those filtered lists, not the resource arrays. A click writes that row's unit as the new
 * selection, then asks the VolumeFragment to vibrate and reload its labels.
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
import com.raldadex.javoh.best_calc.fragments.VolumeFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VolumeListAdapter extends BaseAdapter{
    /**
     * Conversion factors read from volume_array, index-aligned with list_volume_name and
     * list_volume_parm. getCount is one less than their length because the selected unit is left
     * out of the rows.
     */
    private final String[] factors;
    private WeakReference<Activity> activityRef;
    private final VolumeFragment listener;
    private final SharedPreferences preferences;
    private final List<String> names;
    private final List<String> parms;
    private final List<String> sums;
    /**
     * Groups the integer part by thousands and keeps up to ten fraction digits, with no trailing
     * zeros; for example, 2500.5 shows as "2,500.5".
     */
    private final DecimalFormat numberFormat = new DecimalFormat("#,###.##########");
    /**
     * Starts at "1", so rows show the size of one selected unit before any value is set. setValue
     * stores the passed builder itself, so later edits to it appear on the next refresh.
     */
    private StringBuilder value = new StringBuilder("1");

    public VolumeListAdapter(Activity activity, VolumeFragment listener){
        activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        names = new ArrayList<>();
        parms = new ArrayList<>();
        sums = new ArrayList<>();
        factors = activity.getResources().getStringArray(R.array.volume_array);
    }

    private StringBuilder getValue() {
        return value;
    }

    /**
     * The three lists are cleared first, so repeated calls never pile up duplicate rows.
     */
    private void refreshItems() {
        names.clear();
        parms.clear();
        sums.clear();

        final String[] listNames = activityRef.get().getResources().getStringArray(R.array.list_volume_name);
        final String[]  listParms = activityRef.get().getResources().getStringArray(R.array.list_volume_parm);
        int selectedIndex = 0;
        String currentUnitName = preferences.getString("name_volume", listNames[0]);
        // The amount must parse as a double; an empty or non-numeric string throws
        // NumberFormatException here.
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
                // Each sum is factors[i] / factors[selectedIndex] * amount. For example, with
                // factor 1 for the selected unit, 1000 for unit i and an amount of 2, the row
                // shows 2000, formatted as "2,000".
                sums.add(numberFormat.format((Double.valueOf(factors[i])/Double.valueOf(factors[selectedIndex]))*currentValue));
            }
        }
    }

    public void setValue(StringBuilder value) {
        this.value = value;
    }

    @Override
    public int getCount() {
        return factors.length - 1;
    }

    @Override
    public Object getItem(int position) {
        return parms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call instead of reusing convertView.
        View view = View.inflate(activityRef.get(), R.layout.item_list_length_parm, null);

        TextView nameTextView = view.findViewById(R.id.list_name);
        TextView parmTextView = view.findViewById(R.id.list_parm);
        TextView summTextView = view.findViewById(R.id.list_summ);
        RelativeLayout relativeLayout = view.findViewById(R.id.rel_length);

        int evenListItemColor, oddListItemColor;
        // Theme indices 2, 3 and 4 have their own colour pair, and any other value gets the
        // default pair. Even rows take the first colour.
        int currentTheme = HomeApplication.themeIndex;

        switch (currentTheme){
            case 2:
                evenListItemColor = activityRef.get().getResources().getColor(R.color.colorThemeTwoListOne);
                oddListItemColor = activityRef.get().getResources().getColor(R.color.colorThemeTwoListTwo);
                break;
            case 3:
                evenListItemColor = activityRef.get().getResources().getColor(R.color.colorThemeTreeListOne);
                oddListItemColor = activityRef.get().getResources().getColor(R.color.colorThemeTreeListTwo);
                break;
            case 4:
                evenListItemColor = activityRef.get().getResources().getColor(R.color.colorThemeFourListOne);
                oddListItemColor = activityRef.get().getResources().getColor(R.color.colorThemeFourListTwo);
                break;
            default:
                evenListItemColor = activityRef.get().getResources().getColor(R.color.colorThemeTwoFontNum);
                oddListItemColor = activityRef.get().getResources().getColor(R.color.colorThemeTwoFontNumm);
                break;
        }

        // The row lists are rebuilt for every row, so each reads the current amount and unit.
        refreshItems();

        nameTextView.setText(names.get(position));
        parmTextView.setText(parms.get(position));
        summTextView.setText(sums.get(position));

        if(position%2 == 0){
            relativeLayout.setBackgroundColor(evenListItemColor);
        }else{
            relativeLayout.setBackgroundColor(oddListItemColor);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                if(names.get(position).equals("")){
                    editor.putInt("post_volume", position + 1);
                }
                editor.putString("name_volume", names.get(position));
                editor.putString("parm_volume", parms.get(position));
                // The values are applied before loadLabels, so the fragment reads the new unit. On
                // the next refresh, this unit leaves the list and the old one joins it.
                editor.apply();
                listener.vibrateIfEnabled();
                listener.loadLabels();
            }
        });
        return view;
    }
}
