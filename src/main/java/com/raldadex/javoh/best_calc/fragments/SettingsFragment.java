/*
 * Settings screen that mirrors six boolean preferences and a custom title string kept in the
 * default SharedPreferences. onCreateView loads each stored value into its switch and then
 * attaches listeners. The listeners write changes back through one shared editor and set
 * SettingsActivity.openHomeOnBack. The vibration flag is also copied into
 * HomeApplication.vibrateEnabled, which vibrateIfEnabled reads. The activity is reached through a
 * weak reference that onDestroyView clears.
 */
package com.raldadex.javoh.best_calc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.activityes.AboutActivity;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.activityes.SettingsActivity;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class SettingsFragment extends Fragment {

    /**
     * Created once per onCreateView and shared by every listener, so a put made by one listener is
     * written out by whichever commit or apply runs next.
     */
    private SharedPreferences.Editor editor;
    private WeakReference<Activity> activityRef;

    /**
     * Below KitKat the focused view is never looked up, so nothing is hidden. Otherwise the soft
     * keyboard is closed using the focused view's window token. requireNonNull throws if the weak
     * reference no longer yields an activity.
     */
    private void hideKeyboard() {
        View view;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            view = Objects.requireNonNull(activityRef.get()).getCurrentFocus();
        else
            view = null;

        if (view != null) {
            InputMethodManager manager = Objects.requireNonNull((InputMethodManager)
                    activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        activityRef = new WeakReference<Activity>(getActivity());

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
        editor = preferences.edit();

        final Switch decimalSwitch = view.findViewById(R.id.switch1);
        final Switch refreshSwitch = view.findViewById(R.id.switch2);
        final Switch animTextSwitch = view.findViewById(R.id.switch3);
        final Switch vibrateSwitch = view.findViewById(R.id.switch4);
        final Switch statusSwitch = view.findViewById(R.id.switch5);
        final Switch sleepSwitch = view.findViewById(R.id.switch6);
        final EditText changeText = view.findViewById(R.id.change_text_parm);
        final ImageButton okButton = view.findViewById(R.id.btn_ok_hide);
        final TextView tvError = view.findViewById(R.id.tv_error_length);
        final TextView tvAbout = view.findViewById(R.id.tv_setting_about);
        tvError.setVisibility(View.GONE);
        // The field's hint shows the stored title, or the default text when none has been saved
        // yet.
        changeText.setHint(preferences.getString("CHTEXT", "Best calculator"));

        // Defaults differ per key: DECIM, STATUS and SLEEP start off, while REFRESH, ANIMTEXT and
        // VIBIRATE start on.
        if (preferences.getBoolean("DECIM", false)) {
            decimalSwitch.setChecked(true);
        } else
            decimalSwitch.setChecked(false);

        if (preferences.getBoolean("REFRESH", true)) {
            refreshSwitch.setChecked(true);
        } else
            refreshSwitch.setChecked(false);

        if (preferences.getBoolean("ANIMTEXT", true)) {
            animTextSwitch.setChecked(true);
        } else
            animTextSwitch.setChecked(false);

        if (preferences.getBoolean("VIBIRATE", true)) {
            vibrateSwitch.setChecked(true);
        } else
            vibrateSwitch.setChecked(false);

        if (preferences.getBoolean("STATUS", false)) {
            statusSwitch.setChecked(true);
        } else
            statusSwitch.setChecked(false);

        if (preferences.getBoolean("SLEEP", false)) {
            sleepSwitch.setChecked(true);
        } else
            sleepSwitch.setChecked(false);

        // Reset until a setting is actually changed
        SettingsActivity.openHomeOnBack = false;

        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibrates before leaving, then opens AboutActivity and finishes the hosting
                // activity.
                vibrateIfEnabled();
                startActivity(new Intent(getActivity(), AboutActivity.class));
                getActivity().finish();
            }
        });

        // Listeners are attached only after every switch has been restored, so loading the saved
        // state fires none of them and leaves openHomeOnBack false.
        decimalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editor.putBoolean("DECIM", true);
                    // apply writes to disk in the background, while the commit in the other branch
                    // blocks until written. Either way the value is stored.
                    editor.apply();
                } else {
                    editor.putBoolean("DECIM", false);
                    editor.commit();
                }
                SettingsActivity.openHomeOnBack = true;
            }
        });

        refreshSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editor.putBoolean("REFRESH", true);
                } else {
                    editor.putBoolean("REFRESH", false);
                }
                editor.commit();
                SettingsActivity.openHomeOnBack = true;
            }
        });

        animTextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editor.putBoolean("ANIMTEXT", true);
                } else {
                    editor.putBoolean("ANIMTEXT", false);
                }
                editor.commit();
                SettingsActivity.openHomeOnBack = true;
            }
        });

        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editor.putBoolean("VIBIRATE", true);
                    editor.commit();
                    // Mirrors the new value into the shared flag, so vibrateIfEnabled sees it at
                    // once without re-reading preferences.
                    HomeApplication.vibrateEnabled = true;
                } else {
                    editor.putBoolean("VIBIRATE", false);
                    editor.commit();
                    HomeApplication.vibrateEnabled = false;
                }
                SettingsActivity.openHomeOnBack = true;
            }
        });

        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editor.putBoolean("STATUS", true);
                } else {
                    editor.putBoolean("STATUS", false);
                }
                editor.commit();
                SettingsActivity.openHomeOnBack = true;
            }
        });

        sleepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editor.putBoolean("SLEEP", true);
                } else {
                    editor.putBoolean("SLEEP", false);
                }
                editor.commit();
                SettingsActivity.openHomeOnBack = true;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The custom title may be at most 15 characters long
                if (changeText.getText().toString().length() > 15) {
                    // Nothing is saved in this branch. For example, a 16-character title shows the
                    // error and vibrates, and the field keeps its text.
                    tvError.setVisibility(View.VISIBLE);
                    vibrateIfEnabled();
                } else {

                    // Any length from 0 to 15 passes, so an empty field is also stored as the
                    // title.
                    editor.putString("CHTEXT", changeText.getText().toString());
                    editor.commit();
                    changeText.setText("");
                    changeText.setHint(preferences.getString("CHTEXT", "Best Calculator"));
                    SettingsActivity.openHomeOnBack = true;
                    // The keyboard is hidden before the back action, so it does not stay open over
                    // the previous screen.
                    hideKeyboard();

                    // Leaves the screen through the activity's own back handling, which can read
                    // openHomeOnBack.
                    getActivity().onBackPressed();
                }
            }
        });

        return view;
    }

    /**
     * Vibrates for 50 ms only when the shared flag is set. It reads activityRef, so it needs the
     * view to exist; after onDestroyView the reference is cleared.
     */
    public void vibrateIfEnabled() {
        if (HomeApplication.vibrateEnabled) {
            ((Vibrator) activityRef.get().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the activity reference once the view is gone.
        activityRef.clear();
    }


}
