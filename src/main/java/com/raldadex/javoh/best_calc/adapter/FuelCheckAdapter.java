/*
 * Lists every fuel unit from the list_fuel_name and list_fuel_parm resource arrays and puts a
 * check mark on the unit whose name is stored under "name_fuel"; when none is stored, the first
 * entry is used. Tapping a row stores its index, name and parameter under "post_fuel", "name_fuel"
 * and "parm_fuel", then asks the FuelFragment to hide the list panel and refresh its labels. The
 * two arrays are read with the same index, so they must be equally long.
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
import com.raldadex.javoh.best_calc.fragments.FuelFragment;

import java.lang.ref.WeakReference;

public class FuelCheckAdapter extends BaseAdapter {
    private final String[] names;
    private final String[] parms;
    private final FuelFragment callback;
    /**
     * Shared by all getView calls and recomputed at the start of each one; if the stored name
     * matches no entry, it keeps its last value.
     */
    private int selectedPosition = 0;

    private WeakReference<Activity> activity;

    public FuelCheckAdapter(Activity activity, FuelFragment callback) {
        this.activity = new WeakReference<>(activity);
        this.callback = callback;
        this.names = activity.getResources().getStringArray(R.array.list_fuel_name);
        this.parms = activity.getResources().getStringArray(R.array.list_fuel_parm);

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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, so each row gets its own listener and check state.
        view = View.inflate(activity.get(), R.layout.item_list_length_check, null);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.get());
        String curName = preferences.getString("name_fuel", names[0]);
        // The selected row is looked up again for every row, so a changed preference shows on
        // every row the list redraws.
        for (int j = 0; j < names.length; j++) {
            if (curName.equals(names[j])) {
                selectedPosition = j;
            }
        }
        TextView textViewOne = view.findViewById(R.id.list_name);
        TextView textViewTwo = view.findViewById(R.id.list_parm);
        ImageView imageView = view.findViewById(R.id.img_check);
        int listOne, listTwo;
        // Any themeIndex other than 2, 3 or 4 takes the default pair of stripe colors.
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
        textViewOne.setText(names[i]);
        textViewTwo.setText(parms[i]);


        // Only the matching row shows the check. INVISIBLE keeps the image's space, so the text
        // lines up on every row.
        if (selectedPosition == i) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
        RelativeLayout relativeLayout = view.findViewById(R.id.rel_length_check);
        if (i % 2 == 0) {
            relativeLayout.setBackgroundColor(listOne);
        } else {
            relativeLayout.setBackgroundColor(listTwo);
        }
        // The editor is created while the row is drawn and used later when the row is tapped;
        // apply stores all three values together.
        final SharedPreferences.Editor editor = preferences.edit();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("post_fuel", i);
                editor.putString("name_fuel", names[i]);
                editor.putString("parm_fuel", parms[i]);
                editor.apply();
                // The panel hides before the labels refresh, and the refresh reads the values
                // apply has already placed in memory.
                callback.hideListPanel();
                callback.refreshLabels();
            }
        });
        return view;
    }
}
