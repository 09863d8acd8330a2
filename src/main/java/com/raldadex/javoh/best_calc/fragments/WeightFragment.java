/*
 * Lets the user type a weight value on a custom keypad, shows it in a summary field and hands it
 * to a list adapter on OK. The typed number lives in input, a StringBuilder edited by the digit
 * keys through onClick and by the dot, delete, clear and hide handlers from setupListeners.
 * replaceOnInput records whether the next digit replaces the text, and canAddDot records whether a
 * dot is still allowed. Tapping the header row flips a ViewFlipper between the value list and a
 * check list, refreshing the adapter of the page it shows. Haptic feedback goes through
 * vibrateIfEnabled, which depends on activityRef until onDestroy clears it.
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
import com.raldadex.javoh.best_calc.adapter.WeightCheckAdapter;
import com.raldadex.javoh.best_calc.adapter.WeightListAdapter;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;

import java.lang.ref.WeakReference;

public class WeightFragment extends LengthFragment implements View.OnClickListener{

	private ViewFlipper viewFlipper;
	private TextView nameText;
	private TextView parmText;
	private TextView summaryText;
	private SharedPreferences preferences;
	private ImageButton deleteButton;
	private Button clearButton;
	private Button okButton;
	private ImageButton hideKeypadButton;
	private WeightCheckAdapter checkAdapter;
	private LinearLayout parmOneLayout;
	private WeightListAdapter lengthAdapter;
	/**
	 * The typed number, with '.' as the decimal separator. It starts as "1", and the handlers here
	 * never leave it empty, since deleting the last character resets it to "1".
	 */
	private StringBuilder input;
	/**
	 * True while the ViewFlipper shows its second page; a tap on the header row uses it to choose
	 * the direction of the next flip.
	 */
	private boolean flipped;
	private Button dotButton;
	/**
	 * Whether the dot key may append. A dot clears it. Reset, or deleting a trailing dot, sets it
	 * again.
	 */
	private boolean canAddDot;
	/**
	 * Holds the keypad. OK and the down button set it GONE, and a tap on the summary sets it
	 * VISIBLE.
	 */
	private FrameLayout keypadFrame;
	private Button nineButton;
	private Button eightButton;
	private Button sevenButton;
	private Button sixButton;
	private Button fiveButton;
	private Button fourButton;
	private Button threeButton;
	private Button twoButton;
	private Button oneButton;
	private Button zeroButton;
	private Button doubleZeroButton;
	/**
	 * When true, the next digit key replaces the whole input instead of appending, so the default
	 * "1" is overwritten by the first digit typed.
	 */
	private boolean replaceOnInput;
	private final String postWeightKey = "post_weight";
	private WeakReference<android.app.Activity> activityRef;

	public WeightFragment() {
		// The same state resetInput() sets, minus the display update, which onCreateView does once
		// summaryText exists.
		input = new StringBuilder("1");
		flipped = false;
		canAddDot = true;
		replaceOnInput = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.child_length_weight_fragment, container,
				false);
		// Held weakly. onDestroy() clears it, and after that every activityRef.get() in this class
		// returns null.
		activityRef = new WeakReference(getActivity());

		viewFlipper = view.findViewById(R.id.view_flipper_length);
		nameText = view.findViewById(R.id.tv_name_one_length);
		parmText = view.findViewById(R.id.tv_parm_one_length);
		summaryText = view.findViewById(R.id.tv_edit_summ);
		summaryText.setText(input.toString());
		preferences = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
		deleteButton = view.findViewById(R.id.btn_del);
		hideKeypadButton = view.findViewById(R.id.btn_down);
		clearButton = view.findViewById(R.id.btn_clear);
		okButton = view.findViewById(R.id.btn_ok);
		dotButton = view.findViewById(R.id.btn_dot_length);
		nineButton = view.findViewById(R.id.btn_nine);
		eightButton = view.findViewById(R.id.btn_egth);
		sevenButton = view.findViewById(R.id.btn_seven);
		sixButton = view.findViewById(R.id.btn_six);
		fiveButton = view.findViewById(R.id.btn_five);
		fourButton = view.findViewById(R.id.btn_four);
		threeButton = view.findViewById(R.id.btn_tree);
		twoButton = view.findViewById(R.id.btn_two);
		oneButton = view.findViewById(R.id.btn_one);
		zeroButton = view.findViewById(R.id.btn_zero);
		doubleZeroButton = view.findViewById(R.id.btn_double_zero);
		ListView listLength = view.findViewById(R.id.list_length);
		ListView listCheck = view.findViewById(R.id.list_check);
		parmOneLayout = view
				.findViewById(R.id.lin_one_parm_length);
		keypadFrame = view
				.findViewById(R.id.includ_key);

		checkAdapter = new WeightCheckAdapter(activityRef.get(), this);
		listCheck.setAdapter(checkAdapter);
		lengthAdapter = new WeightListAdapter(activityRef.get(), this);
		listLength.setAdapter(lengthAdapter);
		
		// The eleven digit keys share this fragment's onClick; the other keys get their own
		// listeners in setupListeners().
		nineButton.setOnClickListener(this);
		eightButton.setOnClickListener(this);
		sevenButton.setOnClickListener(this);
		sixButton.setOnClickListener(this);
		fiveButton.setOnClickListener(this);
		fourButton.setOnClickListener(this);
		threeButton.setOnClickListener(this);
		twoButton.setOnClickListener(this);
		oneButton.setOnClickListener(this);
		zeroButton.setOnClickListener(this);
		doubleZeroButton.setOnClickListener(this);
		// loadLabels refreshes lengthAdapter, so it has to follow the adapter setup above.
		loadLabels();
		setupListeners();

		return view;
	}

	private void setupListeners() {
		parmOneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flipped) {
					showPreviousPage();
				} else {
					showNextPage();
				}
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Length 0 or 1 resets to "1" instead of leaving an empty string: deleting from
				// "7" gives "1", with replaceOnInput set again.
				if (input.length() <= 1) {
					resetInput();
				} else if (input.length() > 0) {
					String temp = input.toString();
					// Removing a trailing dot re-enables the dot key: "12." becomes "12" and
					// canAddDot turns true. replaceOnInput stays false, so the next digit appends.
					String dot = temp.substring(input.length() - 1);
					if (dot.equals(".")) {
						canAddDot = true;
					}
					input = new StringBuilder(input.substring(0,
							input.length() - 1));
					updateDisplay();
				}
				vibrateIfEnabled();
			}
		});
		hideKeypadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hiding the keypad discards the typed value; only OK hands it to the adapter.
				keypadFrame.setVisibility(View.GONE);
				resetInput();
				vibrateIfEnabled();
			}
		});
		dotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A refused dot changes nothing and does not vibrate. Tapping dot right after a
				// reset appends to the default, so "1" becomes "1." and the next digit appends, as
				// in "1.5".
				if (canAddDot) {
					input.append(".");
					updateDisplay();
					canAddDot = false;
					replaceOnInput = false;
					vibrateIfEnabled();
				}
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetInput();
				vibrateIfEnabled();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				keypadFrame.setVisibility(View.GONE);
				// The builder object itself is handed over; digit keys later append to that same
				// object, while delete and reset assign a new one.
				lengthAdapter.setValue(input);
				lengthAdapter.notifyDataSetChanged();
				vibrateIfEnabled();
			}
		});
		summaryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the summary only reopens the keypad; the typed value stays as it was.
				keypadFrame.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Labels come from the name_weight and parm_weight preferences and fall back to string
	 * resources when those keys are unset.
	 */
	public void loadLabels() {
		nameText.setText(preferences.getString("name_weight", getResources().getString(R.string.tx_weight_name)));
		parmText.setText(preferences.getString("parm_weight", getResources().getString(R.string.tx_weight_parm)));
		lengthAdapter.notifyDataSetChanged();
	}

	private void showNextPage() {
		// Each flip sets its animations first, because the ViewFlipper uses the ones set when
		// showNext() or showPrevious() runs. Down-slides go forward and up-slides go back.
		viewFlipper.setInAnimation(activityRef.get(), R.anim.slide_down_in);
		viewFlipper.setOutAnimation(activityRef.get(), R.anim.slide_down_out);
		viewFlipper.showNext();
		flipped = true;
		// Refreshes the adapter of the page now shown: the check list here, the value list in
		// showPreviousPage().
		checkAdapter.notifyDataSetChanged();
		vibrateIfEnabled();
	}

	public void showPreviousPage() {
		viewFlipper.setInAnimation(activityRef.get(), R.anim.slide_up_in);
		viewFlipper.setOutAnimation(activityRef.get(), R.anim.slide_up_out);
		viewFlipper.showPrevious();
		flipped = false;
        lengthAdapter.notifyDataSetChanged();
		vibrateIfEnabled();
	}

	private void updateDisplay() {
		// Only the shown text uses a comma; input keeps '.', so "3.5" displays as "3,5".
		summaryText.setText(input.toString().replace('.', ','));
	}

	/**
	 * Back to the starting state: "1" is shown, the next digit replaces it, and one dot is allowed
	 * again.
	 */
	private void resetInput() {
		input = new StringBuilder("1");
        replaceOnInput = true;
		canAddDot = true;
        updateDisplay();
	}

    /**
     * A 50 ms buzz, only when the app-wide flag is set. It needs activityRef still filled.
     */
    public void vibrateIfEnabled() {
		if (HomeApplication.vibrateEnabled) {
			Vibrator v = (Vibrator)activityRef.get().getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(50L);
		}
	}

    @Override
    public void onDestroy() {
        // From here on activityRef.get() is null, so no flip or vibration may follow.
        super.onDestroy();
        activityRef.clear();
        viewFlipper.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each digit case works the same way. With replaceOnInput set, the key text replaces
            // input, so "1" then 4 gives "4". Otherwise the text is appended, so "4" then 00 gives
            // "400".
            case R.id.btn_nine:
                if (replaceOnInput) {
                    input = new StringBuilder(nineButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(nineButton.getText());
                }
                updateDisplay();
                break;
            case R.id.btn_egth:
                if (replaceOnInput) {
                    input = new StringBuilder(eightButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(eightButton.getText());
                }
                updateDisplay();
                break;
            case R.id.btn_seven:
                if (replaceOnInput) {
                    input = new StringBuilder(sevenButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(sevenButton.getText());
                }
                updateDisplay();
                break;
            case R.id.btn_six:
                if (replaceOnInput) {
                    input = new StringBuilder(sixButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(sixButton.getText());
                }
                updateDisplay();
                break;
            case R.id.btn_five:
                if (replaceOnInput) {
                    input = new StringBuilder(fiveButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(fiveButton.getText());
                }
                updateDisplay();
                break;
            case R.id.btn_four:
                if (replaceOnInput) {
                    input = new StringBuilder(fourButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(fourButton.getText());
                }
                updateDisplay();
                break;
            case R.id.btn_tree:
                if (replaceOnInput) {
                    input = new StringBuilder(threeButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(threeButton.getText());
                }
                updateDisplay();
                break;
            case R.id.btn_two:
                if (replaceOnInput) {
                    input = new StringBuilder(twoButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(twoButton.getText());
                }
                updateDisplay();
                break;
            case R.id.btn_one:
                if (replaceOnInput) {
                    input = new StringBuilder(oneButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(oneButton.getText());
                }
                updateDisplay();
                break;
            case R.id.btn_zero:
                if (replaceOnInput) {
                    input = new StringBuilder(zeroButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(zeroButton.getText());
                }
                updateDisplay();
                break;
            case R.id.btn_double_zero:
                if (replaceOnInput) {
                    input = new StringBuilder(doubleZeroButton.getText());
                    replaceOnInput = false;
                } else {
                    input.append(doubleZeroButton.getText());
                }
                updateDisplay();
                break;
        }
        // Runs after the switch for every click routed here, whether or not a case matched.
        vibrateIfEnabled();
    }
}
