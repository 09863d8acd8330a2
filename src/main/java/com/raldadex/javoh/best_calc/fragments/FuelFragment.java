/*
 * A fuel calculator screen that pairs a numeric keypad with two lists swapped by a ViewFlipper.
 * Digit buttons share this class's onClick, while delete, dot, clear, hide and OK get their own
 * listeners in setClickListeners. All of them edit the shared input buffer and the dotAllowed and
 * startNewInput flags, and showValue redraws the buffer. OK hands the buffer to the
 * FuelListAdapter, and tapping the parameter row toggles the flipper between the list and check
 * panels. Labels come from default SharedPreferences, and each action vibrates when
 * HomeApplication.vibrateEnabled is set.
 */
package com.raldadex.javoh.best_calc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.adapter.FuelCheckAdapter;
import com.raldadex.javoh.best_calc.adapter.FuelListAdapter;

import java.lang.ref.WeakReference;

public class FuelFragment extends android.support.v4.app.Fragment implements
        View.OnClickListener {

    private SharedPreferences preferences;
    private LinearLayout paramRow;
    private final String paramKey = "parm_fuel";
    private TextView parmLabel, nameLabel, display;

    private WeakReference<Activity> activityRef;

    /**
     * The value being typed, using '.' as the decimal point. It starts as "1", and clearInput puts
     * it back to "1" rather than leaving it empty, so the display never shows a blank value.
     */
    private StringBuilder input = new StringBuilder("1");

    private FuelListAdapter lengthAdapter;
    private FuelCheckAdapter checkAdapter;

    /**
     * Records which ViewFlipper child is showing, so a tap on the parameter row knows whether to
     * call showListPanel or hideListPanel.
     */
    private boolean listShown = false;
    /**
     * Allows at most one decimal point per value. The dot button sets it to false; deleting the
     * dot or calling clearInput sets it back to true.
     */
    private boolean dotAllowed = true;
    /**
     * While true, the next digit replaces the buffer instead of appending to it, so pressing 5
     * after a reset gives "5", not "15".
     */
    private boolean startNewInput = true; // first input after value show
    private FrameLayout keyPad;
    private ViewFlipper viewFlipper;

    private Button btnNine, btnEight, btnSeven, btnSix,
            btnFive, btnFour, btnThree, btnTwo,
            btnOne, btnZero, btnDoubleZero,
            btnDotLength, btnClear, btnOk;

    private ImageButton btnDel, btnDown;

    /**
     * Inflates the layout, binds the views and attaches both adapters. refreshLabels is called
     * only after preferences and lengthAdapter are assigned, because it reads the first and
     * notifies the second; moving it earlier would fail on null fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.child_length_fuel_fragment,
                container, false);

        // The activity is held only weakly, so this fragment does not keep it reachable. onDestroy()
        // clears it.
        activityRef = new WeakReference<>(getActivity());

        viewFlipper = rootView
                .findViewById(R.id.view_flipper_length);
        nameLabel = rootView
                .findViewById(R.id.tv_name_one_length);
        parmLabel = rootView
                .findViewById(R.id.tv_parm_one_length);
        display = rootView
                .findViewById(R.id.tv_edit_summ);
        // The initial "1" is set directly; it has no dot, so skipping showValue's comma conversion
        // changes nothing.
        display.setText(input.toString());

        preferences = PreferenceManager
                .getDefaultSharedPreferences(activityRef.get());

        btnDel = rootView.findViewById(R.id.btn_del);
        btnDown = rootView.findViewById(R.id.btn_down);
        btnClear = rootView.findViewById(R.id.btn_clear);
        btnOk = rootView.findViewById(R.id.btn_ok);
        btnDotLength = rootView.findViewById(R.id.btn_dot_length);
        btnNine = rootView.findViewById(R.id.btn_nine);
        btnEight = rootView.findViewById(R.id.btn_egth);
        btnSeven = rootView.findViewById(R.id.btn_seven);
        btnSix = rootView.findViewById(R.id.btn_six);
        btnFive = rootView.findViewById(R.id.btn_five);
        btnFour = rootView.findViewById(R.id.btn_four);
        btnThree = rootView.findViewById(R.id.btn_tree);
        btnTwo = rootView.findViewById(R.id.btn_two);
        btnOne = rootView.findViewById(R.id.btn_one);
        btnZero = rootView.findViewById(R.id.btn_zero);
        btnDoubleZero = rootView
                .findViewById(R.id.btn_double_zero);
        ListView fuelName = rootView.findViewById(R.id.list_length);
        ListView fuelParm = rootView.findViewById(R.id.list_check);

        paramRow = rootView.findViewById(R.id.lin_one_parm_length);

        keyPad = rootView.findViewById(R.id.includ_key);

        // Both adapters receive this fragment along with the context.
        checkAdapter = new FuelCheckAdapter(activityRef.get(), this);
        fuelParm.setAdapter(checkAdapter);

        lengthAdapter = new FuelListAdapter(activityRef.get(), this);
        fuelName.setAdapter(lengthAdapter);

        // Only the digit buttons are routed to this class's onClick; the remaining buttons get
        // their own listeners in setClickListeners.
        btnNine.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnOne.setOnClickListener(this);
        btnZero.setOnClickListener(this);
        btnDoubleZero.setOnClickListener(this);

        refreshLabels();

        setClickListeners();
        return rootView;
    }

    private void setClickListeners() {

        paramRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listShown) {
                    hideListPanel();
                } else {
                    showListPanel();
                }
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With one character or fewer left, delete resets to "1" and re-arms startNewInput
                // instead of leaving an empty buffer. For example, "7" becomes "1", and the next
                // digit then replaces it.
                if (input.length() <= 1) {
                    clearInput();
                } else if (input.length() > 0) {
                    // Removing a trailing dot re-enables the dot button, so "2." becomes "2" and
                    // can take a decimal point again.
                    if (input.toString().substring(input.length() - 1)
                            .equals(".")) {
                        dotAllowed = true;
                    }
                    input = new StringBuilder(input.substring(
                            0, input.length() - 1));
                    showValue();
                }
                vibrateIfEnabled();
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hiding the keypad this way discards the typed value without passing it to
                // lengthAdapter.
                keyPad.setVisibility(View.GONE);
                clearInput();
                vibrateIfEnabled();
            }
        });


        btnDotLength.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing startNewInput makes following digits append after the dot. From the
                // default "1", pressing dot and then 5 gives "1." and then "1.5", not a fresh "5".
                if (dotAllowed) {
                    input.append(".");
                    showValue();
                    dotAllowed = false;
                    startNewInput = false;
                    vibrateIfEnabled();
                }
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearInput();
                vibrateIfEnabled();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The buffer and its flags are left unchanged after OK, so tapping the display
                // again reopens the keypad on the same value.
                keyPad.setVisibility(View.GONE);
                lengthAdapter.setAmount(input);
                lengthAdapter.notifyDataSetChanged();
                vibrateIfEnabled();
            }
        });

        display.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the display only reopens the keypad; it does not reset the value.
                keyPad.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Slides the flipper down to its next child and refreshes the check list so it reflects the
     * current state. It relies on activityRef still holding the activity for the animations and
     * the vibration.
     */
    private void showListPanel() {

        viewFlipper.setInAnimation(activityRef.get(),
                R.anim.slide_down_in);
        viewFlipper.setOutAnimation(activityRef.get(),
                R.anim.slide_down_out);
        viewFlipper.showNext();
        listShown = true;
        checkAdapter.notifyDataSetChanged();
        vibrateIfEnabled();
    }

    /**
     * The buffer keeps '.', but the user sees ','. For example, "3.75" is displayed as "3,75".
     */
    private void showValue() {
        display.setText(input.toString().replace('.', ','));
    }

    /**
     * Restores the same state that a fresh fragment starts with: the "1" default, the dot enabled,
     * and the next digit replacing the value.
     */
    private void clearInput() {
        input = new StringBuilder("1");
        dotAllowed = true;
        startNewInput = true;
        showValue();
    }

    /**
     * The reverse of showListPanel: it slides up to the previous child and refreshes the amount
     * list instead of the check list.
     */
    public void hideListPanel() {

        viewFlipper.setInAnimation(activityRef.get(),
                R.anim.slide_up_in);
        viewFlipper.setOutAnimation(activityRef.get(),
                R.anim.slide_up_out);
        viewFlipper.showPrevious();
        listShown = false;
        lengthAdapter.notifyDataSetChanged();
        vibrateIfEnabled();
    }

    /**
     * Reads "name_fuel" and "parm_fuel", falling back to string resources when a key is absent,
     * then notifies lengthAdapter so its rows redraw. It is public and can be called again after
     * those preferences change.
     */
    public void refreshLabels() {
        nameLabel.setText(preferences.getString("name_fuel",
                getResources().getString(R.string.tx_fuel_name)));
        parmLabel.setText(preferences.getString("parm_fuel",
                getResources().getString(R.string.tx_fuel_parm)));
        lengthAdapter.notifyDataSetChanged();
    }

    /**
     * Vibrates for 50 ms through the activity's system service. It dereferences activityRef.get()
     * directly, so it depends on the activity not yet being cleared by onDestroy.
     */
    public void vibrateIfEnabled() {
        if (HomeApplication.vibrateEnabled) {
            Vibrator vibrator = (Vibrator) activityRef.get().getSystemService(
                    Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this clear, activityRef.get() returns null, and any later call that uses it would
        // fail.
        activityRef.clear();
        viewFlipper.clearAnimation();
    }

    /**
     * Each digit case either starts a new value or appends the button's label. From a fresh state,
     * pressing "00" gives "00", and pressing 4 then gives "004".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_one:
                if (startNewInput) {
                    input = new StringBuilder(btnOne.getText());
                    startNewInput = false;
                } else {
                    input.append(btnOne.getText());
                }
                break;
            case R.id.btn_two:
                if (startNewInput) {
                    input = new StringBuilder(btnTwo.getText());
                    startNewInput = false;
                } else {
                    input.append(btnTwo.getText());
                }
                break;
            case R.id.btn_tree:
                if (startNewInput) {
                    input = new StringBuilder(btnThree.getText());
                    startNewInput = false;
                } else {
                    input.append(btnThree.getText());
                }
                break;
            case R.id.btn_four:
                if (startNewInput) {
                    input = new StringBuilder(btnFour.getText());
                    startNewInput = false;
                } else {
                    input.append(btnFour.getText());
                }
                break;
            case R.id.btn_five:
                if (startNewInput) {
                    input = new StringBuilder(btnFive.getText());
                    startNewInput = false;
                } else {
                    input.append(btnFive.getText());
                }
                break;
            case R.id.btn_six:
                if (startNewInput) {
                    input = new StringBuilder(btnSix.getText());
                    startNewInput = false;
                } else {
                    input.append(btnSix.getText());
                }
                break;
            case R.id.btn_seven:
                if (startNewInput) {
                    input = new StringBuilder(btnSeven.getText());
                    startNewInput = false;
                } else {
                    input.append(btnSeven.getText());
                }
                break;
            case R.id.btn_egth:
                if (startNewInput) {
                    input = new StringBuilder(btnEight.getText());
                    startNewInput = false;
                } else {
                    input.append(btnEight.getText());
                }
                break;
            case R.id.btn_nine:
                if (startNewInput) {
                    input = new StringBuilder(btnNine.getText());
                    startNewInput = false;
                } else {
                    input.append(btnNine.getText());
                }
                break;
            case R.id.btn_zero:
                if (startNewInput) {
                    input = new StringBuilder(btnZero.getText());
                    startNewInput = false;
                } else {
                    input.append(btnZero.getText());
                }
                break;
            case R.id.btn_double_zero:
                if (startNewInput) {
                    input = new StringBuilder(btnDoubleZero
                            .getText());
                    startNewInput = false;
                } else {
                    input.append(btnDoubleZero.getText());
                }
                break;
            // Views that are not digit buttons vibrate and return here, without redrawing the
            // display.
            default:
                vibrateIfEnabled();
                return;
        }
        // Reached only by the digit cases, so every digit press redraws the comma-formatted value
        // before vibrating.
        showValue();
        vibrateIfEnabled();
    }

}
