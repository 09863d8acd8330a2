/*
 * Shows a grid of themes backed by ThemeAdapter. Tapping one of the first four items stores its
 * 1-based number under THEMES, clears the WELCOME flag and sets HomeApplication.themeIndex. It
 * then finishes the current activity and starts HomeActivty. Every tap vibrates when vibration is
 * enabled.
 */
package com.raldadex.javoh.best_calc.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.activityes.HomeActivty;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.adapter.ThemeAdapter;

public class ThemesFragment extends Fragment {

    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View view = inflater.inflate(R.layout.fragment_themes, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        GridView themeGrid = view.findViewById(R.id.settings_themes_grid);
        ThemeAdapter themesAdapter = new ThemeAdapter(getContext(), true);

        themeGrid.setAdapter(themesAdapter);
        themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the first four grid items select a theme
                if (position <= 3) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Positions are stored 1-based: tapping position 0 stores 1 and position 3
                    // stores 4.
                    editor.putInt("THEMES", position + 1);
                    editor.putBoolean("WELCOME", false);
                    editor.apply();
                    // Updates the in-memory copy too, because apply above may not have reached
                    // disk when the new activity starts.
                    HomeApplication.themeIndex = position + 1;

                    // Finishes the current activity, then starts a new HomeActivty.
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), HomeActivty.class);
                    startActivity(intent);
                    HomeApplication.showHomeOnBack = false;
                }
                // Runs for every tap, including items past position 3 that change nothing.
                vibrateIfEnabled();
            }
        });

        return view;

    }

    public void vibrateIfEnabled() {
        if (HomeApplication.vibrateEnabled) {
            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
        }
    }
}
