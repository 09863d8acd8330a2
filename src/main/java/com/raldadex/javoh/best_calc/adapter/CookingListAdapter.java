/*
 * Lists the cooking units from two parallel string-array resources, one row per unit, and puts a
 * check image on the unit whose name is stored under "name_cooking" in the default shared
 * preferences. Each row is inflated fresh and coloured by theme and by whether its position is odd
 * or even. Clicking a row writes its position, name and parameter back to preferences, then asks
 * the CookingFragment to hide the check panel and reload its labels. The preferences are the state
 * this list shares with the fragment: the next getView call reads the choice written by the last
 * click.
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
import com.raldadex.javoh.best_calc.fragments.CookingFragment;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class CookingListAdapter extends BaseAdapter {


    /**
     * Held weakly so the adapter does not keep the activity alive; every getView call dereferences
     * it, so rows are only built correctly while the activity is still reachable.
     */
    private WeakReference<Activity> activityRef;


    private final CookingFragment listener;


    /**
     * names and parameters are parallel: index i of each describes the same unit, so parameters
     * must be at least as long as names, because getView indexes it with every position up to
     * getCount.
     */
    private final String[] names;
    private final String[] parameters;


    /**
     * Index of the stored unit; it starts at 0, which matches the names[0] default used when no
     * choice is stored yet.
     */
    private int selectedPosition = 0;


    public CookingListAdapter(Activity activity, CookingFragment listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;


        final String[] nameArray = activity.getResources().getStringArray(R.array.list_cooking_name);
        names = new String[nameArray.length];
        System.arraycopy(nameArray, 0, this.names, 0, names.length);


        final String[] parmArray = activity.getResources().getStringArray(R.array.list_cooking_parm);
        parameters = Arrays.copyOf(parmArray, parmArray.length);
    }


    @Override
    public int getCount() {
        return names.length;
    }


    @Override
    public Object getItem(int pos) {
        return names[pos];
    }


    @Override
    public long getItemId(int pos) {
        return pos;
    }


    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View rowView;
        rowView = View.inflate(activityRef.get(), R.layout.item_list_length_check, null);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
        // With nothing stored yet, the first unit counts as selected.
        final String p = preferences.getString("name_cooking", names[0]);


        // selectedPosition is recomputed for every row; with no match it keeps its previous value,
        // and with duplicate names the last match wins.
        for (int i = 0; i < names.length; i++) {
            if (p.equals(names[i])) {
                selectedPosition = i;
            }
        }


        TextView name = rowView.findViewById(R.id.list_name);
        TextView parm = rowView.findViewById(R.id.list_parm);
        ImageView check = rowView.findViewById(R.id.img_check);
        int evenColor;
        int oddColor;

        // Theme indices 2, 3 and 4 each get their own pair of row colours; any other index,
        // including 1, falls back to the default pair.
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

        name.setText(names[pos]);
        parm.setText(parameters[pos]);


        if (selectedPosition == pos) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }


        // Color rows depending on position
        RelativeLayout rl = rowView.findViewById(R.id.rel_length_check);
        if (pos % 2 == 0) {
            rl.setBackgroundColor(evenColor);
        } else {
            rl.setBackgroundColor(oddColor);

        }


        // One editor is created per row and captured by the click listener; apply() writes to disk
        // later, but the in-memory preferences already hold the new values when loadLabels runs.
        final SharedPreferences.Editor editor = preferences.edit();
        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editor.putInt("post_cooking", pos);
                editor.putString("name_cooking", names[pos]);
                editor.putString("parm_cooking", parameters[pos]);
                editor.apply();

                // The fragment is notified only after the new choice is stored, so loadLabels
                // reads the unit that was just clicked.
                listener.hideCheckPanel();
                listener.loadLabels();
            }
        });


        return rowView;
    }


}
