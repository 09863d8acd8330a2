/*
 * Lists the weight units from resource arrays as picker rows, and checks the one whose name is
 * stored under "name_weight" in the default SharedPreferences. Every getView inflates a new row
 * and finds the selected index again from the preferences. It then applies alternating colours
 * chosen by the application theme index and wires a click handler. A click stores the row's index,
 * name and parms entry back under the weight keys. It then has the WeightFragment go back a page
 * and reload its labels, and those preference keys are the only state the two share.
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
import com.raldadex.javoh.best_calc.fragments.WeightFragment;

import java.lang.ref.WeakReference;

public class WeightCheckAdapter extends BaseAdapter {
    /**
     * Weak reference to the activity, read on each getView call for inflating, preferences and
     * colours.
     */
    private WeakReference<Activity> activityRef;
    private final WeightFragment listener;
    private final String[] names;
    private final String[] parms;
    /**
     * Kept between getView calls, so a stored name that matches none keeps the last index.
     */
    private int selectedIndex = 0;

    public WeightCheckAdapter(Activity activity, WeightFragment listener) {
        activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
        // names and parms are parallel arrays read from list_weight_name and list_weigth_parm.
        // getCount uses names only.
        names = activity.getResources().getStringArray(R.array.list_weight_name);
        parms = activity.getResources().getStringArray(R.array.list_weigth_parm);
    }

    public int getCount() {
        return names.length;
    }

    public Object getItem(int position) {
        return names[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view = View.inflate(activityRef.get(), R.layout.item_list_length_check, null);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
        // With no stored name the first unit counts as selected, so row 0 is checked at first.
        String currentUnitName = preferences.getString("name_weight", names[0]);

        // Find the currently selected unit for every row
        // With no match, the index from the previous row, or 0 at first, is kept.
        for (int i = 0; i < names.length; i++) {
            if (currentUnitName.equals(names[i])) {
                selectedIndex = i;
            }
        }

        TextView nameTextView = view.findViewById(R.id.list_name);
        TextView parmTextView = view.findViewById(R.id.list_parm);
        ImageView imageView = view.findViewById(R.id.img_check);

        int evenListItemColor, oddListItemColor;
        // Indices 2, 3 and 4 pick their own colour pairs, and any other index uses the default
        // pair.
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

        nameTextView.setText(names[position]);
        parmTextView.setText(parms[position]);

        // The check image shows only on the row matching selectedIndex. INVISIBLE hides it but
        // keeps its space in the layout.
        if(selectedIndex == position) {
            imageView.setVisibility(View.VISIBLE);
        }else {
            imageView.setVisibility(View.INVISIBLE);
        }

        RelativeLayout relativeLayout = view.findViewById(R.id.rel_length_check);
        // Parity of the position picks the stripe colour: rows 0, 2 and 4 get the even colour.
        if(position%2 == 0){
            relativeLayout.setBackgroundColor(evenListItemColor);
        }else{
            relativeLayout.setBackgroundColor(oddListItemColor);
        }


        // The editor is created once per row and captured by that row's click handler.
        final SharedPreferences.Editor editor = preferences.edit();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() makes the new values visible in memory immediately, so the loadLabels
                // call after it sees the chosen unit.
                editor.putInt("post_weight", position);
                editor.putString("name_weight", names[position]);
                editor.putString("parm_weight", parms[position]);
                editor.apply();
                listener.showPreviousPage();
                listener.loadLabels();
            }
        });
        return view;
    }
}
