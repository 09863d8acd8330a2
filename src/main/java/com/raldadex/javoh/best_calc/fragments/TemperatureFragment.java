/*
 * Runs a temperature screen where a value is typed on a keypad inside the layout and then handed
 * to a list adapter. onCreateView inflates the layout, binds the views, builds a check adapter and
 * a list adapter (each given this fragment), and then calls loadLabels and setupListeners in that
 * order. Digit keys share onClick, while delete, dot, clear, OK and down have their own listeners.
 * All of them edit the shared input buffer, guarded by the freshInput and dotAllowed flags.
 * Tapping the summary text shows the keypad, OK hides it and pushes the buffer into the list
 * adapter, and tapping the parameter row flips the ViewFlipper between its pages.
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
import com.raldadex.javoh.best_calc.adapter.TempCheckAdapter;
import com.raldadex.javoh.best_calc.adapter.TempListAdapter;

import java.lang.ref.WeakReference;

public class TemperatureFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private final String prefKey = "post_temp";
    /**
     * summaryView shows the buffer with '.' drawn as ','. nameView and parmView show labels read
     * from preferences.
     */
    private TextView summaryView, nameView, parmView;
    private ViewFlipper viewFlipper;
    private TempListAdapter listAdapter;
    private TempCheckAdapter checkAdapter;
    private SharedPreferences prefs;
    /**
     * Every context use (adapters, prefs, animations, vibrator) goes through get(), so those calls
     * need the activity alive and this field not yet nulled by onDestroy.
     */
    private WeakReference<Activity> activityRef;
    private LinearLayout parmLayout;
    private FrameLayout keypadFrame;

    // keypad
    private StringBuilder input = new StringBuilder("1");
    /**
     * False while the first ViewFlipper page shows and true after showNextPage. The parameter-row
     * click reads it to pick the direction.
     */
    private boolean isFlipped = false;
    /**
     * dotAllowed blocks a second decimal point until the dot is deleted or input is reset.
     * freshInput makes the next digit replace the buffer instead of appending, so pressing 7 on
     * the default "1" gives "7", not "17".
     */
    private boolean dotAllowed = true, freshInput = true;
    private ImageButton deleteButton, downButton;
    private Button oneButton, twoButton, threeButton, fourButton, oneButtonPlaceholder, sixButton, sevenButton, eightButton, nineButton, zeroButton,
            doubleZeroButton, dotButton, clearButton, okButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system attaches the returned view itself.
        View viewRoot = inflater.inflate(R.layout.child_length_temperature_fragment, container, false);

        activityRef = new WeakReference<Activity>(getActivity());
        viewFlipper = viewRoot.findViewById(R.id.view_flipper_length);
        nameView = viewRoot.findViewById(R.id.tv_name_one_length);
        parmView = viewRoot.findViewById(R.id.tv_parm_one_length);
        summaryView = viewRoot.findViewById(R.id.tv_edit_summ);

        // Shows the starting "1" directly; it has no dot, so this matches what updateDisplay would
        // show.
        summaryView.setText(input.toString());
        // loadLabels reads prefs, so this must stay before the call to loadLabels below.
        prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get());

        // keypad
        deleteButton = viewRoot.findViewById(R.id.btn_del);
        downButton = viewRoot.findViewById(R.id.btn_down);
        clearButton = viewRoot.findViewById(R.id.btn_clear);
        okButton = viewRoot.findViewById(R.id.btn_ok);
        dotButton = viewRoot.findViewById(R.id.btn_dot_length);
        nineButton = viewRoot.findViewById(R.id.btn_nine);
        eightButton = viewRoot.findViewById(R.id.btn_egth);
        sevenButton = viewRoot.findViewById(R.id.btn_seven);
        sixButton = viewRoot.findViewById(R.id.btn_six);
        oneButtonPlaceholder = viewRoot.findViewById(R.id.btn_five);
        fourButton = viewRoot.findViewById(R.id.btn_four);
        threeButton = viewRoot.findViewById(R.id.btn_tree);
        twoButton = viewRoot.findViewById(R.id.btn_two);
        oneButton = viewRoot.findViewById(R.id.btn_one);
        zeroButton = viewRoot.findViewById(R.id.btn_zero);
        doubleZeroButton = viewRoot.findViewById(R.id.btn_double_zero);
        // /keypad

        final ListView listView = viewRoot.findViewById(R.id.list_length);
        ListView listLeft = viewRoot.findViewById(R.id.list_check);
        parmLayout = viewRoot.findViewById(R.id.lin_one_parm_length);
        keypadFrame = viewRoot.findViewById(R.id.includ_key);
        // Both adapters receive the activity and this fragment, which gives them a route back to
        // its public methods.
        checkAdapter = new TempCheckAdapter(activityRef.get(), this);
        listLeft.setAdapter(checkAdapter);
        listAdapter = new TempListAdapter(activityRef.get(), this);
        listView.setAdapter(listAdapter);

        // Only these eleven digit buttons route to this fragment's onClick; the other keypad keys
        // get anonymous listeners in setupListeners.
        nineButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        oneButtonPlaceholder.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        doubleZeroButton.setOnClickListener(this);

        // loadLabels refreshes listAdapter, so it must run after the adapter is created above.
        loadLabels();
        setupListeners();
        return viewRoot;
    }

    private void setupListeners() {
        // keypad
        parmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFlipped) {
                    showPreviousPage();
                } else {
                    showNextPage();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // One character or fewer resets to "1" with both flags restored instead of leaving
                // an empty buffer. For example, "7" becomes "1", and the next digit then replaces
                // it.
                if (input.length() <= 1) {
                    resetInput();
                } else if (input.length() > 0) {
                    // Removing a '.' re-enables the dot key: "7.5" becomes "7." (dot still
                    // blocked), then "7" (dotAllowed true again).
                    if (input.toString().substring(input.length() - 1).equals(".")) {
                        dotAllowed = true;
                    }
                    // freshInput is left as it is, so later digits keep appending to the shortened
                    // value.
                    input = new StringBuilder(input.substring(0, (input.length() - 1)));
                    updateDisplay();
                }
                vibrateIfEnabled();
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Unlike OK, this discards the typed value by resetting it, and the list adapter
                // is not updated.
                keypadFrame.setVisibility(View.GONE);
                resetInput();
                vibrateIfEnabled();
            }
        });

        dotButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // When a dot is already present the press is ignored, with no vibration. Clearing
                // freshInput keeps the default 1: dot first turns "1" into "1.", and a following 5
                // gives "1.5".
                if (dotAllowed) {
                    input.append(".");
                    updateDisplay();
                    dotAllowed = false;
                    freshInput = false;
                    vibrateIfEnabled();
                }

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                resetInput();
                vibrateIfEnabled();

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                keypadFrame.setVisibility(View.GONE);
                // The adapter gets the buffer with '.', not the ',' form shown on screen. Input is
                // not reset here, so reopening the keypad continues from the same value.
                listAdapter.setInput(input);
                listAdapter.notifyDataSetChanged();
                vibrateIfEnabled();
            }
        });
        summaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only reveals the keypad; the buffer and flags are unchanged.
                keypadFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Slides to the next page with the down animations, marks the fragment as flipped and
     * refreshes the check adapter.
     */
    private void showNextPage() {
        viewFlipper.setInAnimation(activityRef.get(), R.anim.slide_down_in);
        viewFlipper.setOutAnimation(activityRef.get(), R.anim.slide_down_out);
        viewFlipper.showNext();
        isFlipped = true;
        checkAdapter.notifyDataSetChanged();
        vibrateIfEnabled();
    }

    /**
     * The conversion is for display only. The buffer keeps '.', which the dot and delete handlers
     * test for.
     */
    private void updateDisplay() {
        final String value = input.toString().replace('.', ',');
        summaryView.setText(value);
    }

    /**
     * Puts the buffer and flags back to their starting values, so clear, down and a short delete
     * all end in the same state.
     */
    private void resetInput() {
        input = new StringBuilder("1");
        dotAllowed = true;
        freshInput = true;
        updateDisplay();
    }

    /**
     * Mirror of showNextPage using the up animations; it refreshes the list adapter instead. It is
     * public, so an adapter holding this fragment can call it.
     */
    public void showPreviousPage() {
        viewFlipper.setInAnimation(activityRef.get(), R.anim.slide_up_in);
        viewFlipper.setOutAnimation(activityRef.get(), R.anim.slide_up_out);
        viewFlipper.showPrevious();
        isFlipped = false;
        listAdapter.notifyDataSetChanged();
        vibrateIfEnabled();
    }

    /**
     * Reads "name_temp" and "parm_temp" from the default preferences and falls back to string
     * resources when a key is unset. It is public, so it can be called again to refresh the labels
     * after those preferences change.
     */
    public void loadLabels() {
        String keyName = "name_temp";
        nameView.setText(prefs.getString(keyName, getResources().getString(R.string.tx_temp_name)));
        keyName = "parm_temp";
        parmView.setText(prefs.getString(keyName, getResources().getString(R.string.tx_temp_parm)));
        listAdapter.notifyDataSetChanged();
    }

    public void vibrateIfEnabled() {
        // Gives a 50 ms pulse only when the app-wide static flag is on. It fetches the service
        // from the activity on each call, so the activity must still be reachable.
        if (HomeApplication.vibrateEnabled) {
            final Vibrator vibrator = (Vibrator) activityRef.get().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the field is null, methods that go through activityRef must not run any more.
        activityRef = null;
        viewFlipper.clearAnimation();
    }

    @Override
    public void onClick(View view) {

        // Each digit case uses the button's own label text. A fresh buffer is replaced by that
        // text, and any other buffer has it appended, so the double-zero key appends its whole
        // label at once.
        switch (view.getId()) {
            case R.id.btn_double_zero:
                if (freshInput) {
                    input = new StringBuilder(doubleZeroButton.getText());
                    freshInput = false;
                } else {
                    input.append(doubleZeroButton.getText());
                }
                break;
            case R.id.btn_zero:
                if (freshInput) {
                    input = new StringBuilder(zeroButton.getText());
                    freshInput = false;
                } else {
                    input.append(zeroButton.getText());
                }
                break;
            case R.id.btn_one:
                if (freshInput) {
                    input = new StringBuilder(oneButton.getText());
                    freshInput = false;
                } else {
                    input.append(oneButton.getText());
                }
                break;
            case R.id.btn_two:
                if (freshInput) {
                    input = new StringBuilder(twoButton.getText());
                    freshInput = false;
                } else {
                    input.append(twoButton.getText());
                }
                break;
            case R.id.btn_tree:
                if (freshInput) {
                    input = new StringBuilder(threeButton.getText());
                    freshInput = false;
                } else {
                    input.append(threeButton.getText());
                }
                break;
            case R.id.btn_four:
                if (freshInput) {
                    input = new StringBuilder(fourButton.getText());
                    freshInput = false;
                } else {
                    input.append(fourButton.getText());
                }
                break;
            case R.id.btn_five:
                if (freshInput) {
                    input = new StringBuilder(oneButtonPlaceholder.getText());
                    freshInput = false;
                } else {
                    input.append(oneButtonPlaceholder.getText());
                }
                break;
            case R.id.btn_six:
                if (freshInput) {
                    input = new StringBuilder(sixButton.getText());
                    freshInput = false;
                } else {
                    input.append(sixButton.getText());
                }
                break;
            case R.id.btn_seven:
                if (freshInput) {
                    input = new StringBuilder(sevenButton.getText());
                    freshInput = false;
                } else {
                    input.append(sevenButton.getText());
                }
                break;
            case R.id.btn_egth:
                if (freshInput) {
                    input = new StringBuilder(eightButton.getText());
                    freshInput = false;
                } else {
                    input.append(eightButton.getText());
                }
                break;
            case R.id.btn_nine:
                if (freshInput) {
                    input = new StringBuilder(nineButton.getText());
                    freshInput = false;
                } else {
                    input.append(nineButton.getText());
                }
                break;
            // Other views leave input and the display untouched; only the vibration
            // fires.
            default:
                vibrateIfEnabled();
                return;
        }
        // Reached only after a digit case; the display is redrawn from the buffer and then the
        // vibration fires.
        updateDisplay();
        vibrateIfEnabled();
    }
}
