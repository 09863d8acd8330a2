/*
 * Drives a screen for one square-measurement entry. A custom numeric keypad builds a decimal
 * string, shows it with a comma separator, and hands it to a list adapter when confirmed. Digit
 * keys go through onClick and the other keys through listeners set in bindListeners; all of them
 * share the input buffer and the dotAllowed and freshInput flags, which resetInput restores
 * together. Tapping the header layout flips a ViewFlipper between two lists and refreshes the
 * adapter of the page coming into view. When the page becomes visible and the in-memory tip flag
 * is set, two guided tips run in sequence, and the second stores TAPLEN as false in the default
 * shared preferences.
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
import com.raldadex.javoh.best_calc.adapter.SquareCheckAdapter;
import com.raldadex.javoh.best_calc.adapter.SquareListAdapter;
import com.raldadex.javoh.best_calc.utils.TypefaceCache;

import java.lang.ref.WeakReference;

/**
 * Implementing OnClickListener lets one handler serve all eleven digit keys registered in
 * onCreateView.
 */
public class SquareLengthFragment extends LengthFragment implements View.OnClickListener {
    private TextView nameText, parmText, summaryText;

    private WeakReference<Activity> activityRef;
    private ViewFlipper viewFlipper;
    private SharedPreferences preferences;
    private ImageButton deleteButton, downButton;
    private Button clearButton, okButton, dotButton;
    private Button nineButton, eightButton, sevenButton, sixButton, fiveButton, fourButton, threeButton,
            twoButton, oneButton, zeroButton, doubleZeroButton;
    /**
     * Typed value, kept with "." as decimal point. It starts as "1" and resetInput sets it back to
     * "1"; while freshInput is set, the next digit replaces it instead of extending it.
     */
    private StringBuilder input = new StringBuilder("1");
    private LinearLayout flipLayout;
    private FrameLayout keypadContainer;
    /**
     * dotAllowed turns false once a dot is typed, so only one decimal point can be entered.
     * isFlipped records which flipper child is showing, so a tap on flipLayout knows which way to
     * flip.
     */
    private boolean dotAllowed = true, isFlipped = false;
    // While set, the next digit replaces the default value instead of being appended
    private boolean freshInput = true;
    /**
     * lengthAdapter receives the confirmed value from the ok key, and checkAdapter backs the other
     * flipper page.
     */
    private SquareListAdapter lengthAdapter;
    private SquareCheckAdapter checkAdapter;

    private final String postTag = "post_square";

    private void bindListeners() {
        flipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFlipped) {
                    flipBack();
                } else {
                    flipForward();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single remaining character is never deleted down to empty. For example, "5"
                // becomes the default "1" with freshInput set again, so the next digit replaces
                // it.
                if (input.length() <= 1) {
                    resetInput();
                } else {
                    if (input.length() > 0) {
                        String lastIndex = input.toString().substring(input.length() - 1);
                        // Removing the dot itself re-enables the dot key. For example, "2.5"
                        // becomes "2." with dot still blocked, then "2" with dot allowed again.
                        if (lastIndex.equals(".")) dotAllowed = true;
                        input = new StringBuilder(input.substring(0, input.length() - 1));
                        updateSummary();
                    }
                }
                vibrateIfEnabled();
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike ok, this hides the keypad and throws the entry away without handing it to
                // lengthAdapter.
                keypadContainer.setVisibility(View.GONE);
                resetInput();
                vibrateIfEnabled();
            }
        });

        dotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second dot is ignored outright, without even a vibration.
                if (dotAllowed) {
                    input.append(".");
                    updateSummary();
                    dotAllowed = false;
                    // Clearing freshInput makes the dot extend the default value. Tapping dot then
                    // 5 on a fresh "1" gives "1.5", shown as "1,5".
                    freshInput = false;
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
                keypadContainer.setVisibility(View.GONE);
                // The buffer is not reset here, so reopening the keypad through summaryText
                // continues editing the confirmed value.
                lengthAdapter.setInput(input);
                lengthAdapter.notifyDataSetChanged();
                vibrateIfEnabled();
            }
        });

        summaryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the shown value only reopens the keypad; the buffer keeps its contents.
                keypadContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void flipForward() {
        // Forward flips slide down and flipBack slides up. Both take their animation context from
        // activityRef, so they depend on the view still existing.
        viewFlipper.setInAnimation(activityRef.get(), R.anim.slide_down_in);
        viewFlipper.setOutAnimation(activityRef.get(), R.anim.slide_down_out);
        viewFlipper.showNext();
        isFlipped = true;
        // The check list's adapter is refreshed because its page is the one coming into view.
        checkAdapter.notifyDataSetChanged();
        vibrateIfEnabled();
    }

    // Shown with a comma as decimal separator
    private void updateSummary() {
        // Only the display uses a comma; the buffer keeps ".". For example, "3.25" is shown as
        // "3,25".
        summaryText.setText(input.toString().replace('.', ','));
    }

    /**
     * All three fields are restored together, so the dot key and the replace-on-next-digit
     * behaviour match the fresh "1".
     */
    private void resetInput() {
        input = new StringBuilder("1");
        dotAllowed = true;
        freshInput = true;
        updateSummary();
    }

    private void showLengthTip() {

        // Both callbacks chain into the summary tip and clear tapLengthEnabled, so
        // setUserVisibleHint does not show this tip again while the flag stays false.
        com.getkeepsafe.taptargetview.TapTargetView.showFor(getActivity(), com.getkeepsafe.taptargetview.TapTarget.forView(flipLayout
                , getResources().getString(R.string.target_info_square)
                , getResources().getString(R.string.target_info_dis_square))
                .cancelable(false)
                .titleTextSize(24)
                .outerCircleColor(R.color.colorThemeTwoFon)
                .descriptionTextSize(20)
                .textTypeface(new TypefaceCache().getTypeface(activityRef.get(), HomeApplication.themeIndex))
                .textColor(R.color.colorBlack), new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
            @Override
            public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView targetView) {
                super.onTargetClick(targetView);
                showSummaryTip();
                HomeApplication.tapLengthEnabled = false;
            }

            @Override
            public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView targetView) {
                super.onTargetCancel(targetView);
                showSummaryTip();
                HomeApplication.tapLengthEnabled = false;
            }
        });
    }

    private void showSummaryTip() {
        // One editor is shared by both callbacks. Whether the tip is tapped or cancelled, TAPLEN
        // is written as false, and apply() saves it to disk in the background.
        final SharedPreferences.Editor editor = preferences.edit();
        com.getkeepsafe.taptargetview.TapTargetView.showFor(getActivity(), com.getkeepsafe.taptargetview.TapTarget.forView(summaryText
                , getResources().getString(R.string.target_info_squar_num)
                , getResources().getString(R.string.target_info_dis_squar_num))
                .cancelable(false)
                .titleTextSize(24)
                .outerCircleColor(R.color.colorThemeTwoParm)
                .descriptionTextSize(20)
                .textTypeface(new TypefaceCache().getTypeface(activityRef.get(), HomeApplication.themeIndex))
                .textColor(R.color.colorBlack), new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
            @Override
            public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView targetView) {
                super.onTargetClick(targetView);
                editor.putBoolean("TAPLEN", false);
                editor.apply();
            }

            @Override
            public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView targetView) {
                super.onTargetCancel(targetView);
                editor.putBoolean("TAPLEN", false);
                editor.apply();
            }
        }).clearAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.child_length_square_fragment, container, false);

        // The reference is cleared in onDestroyView. Flips, tips and vibration must run only while
        // the view exists, because activityRef.get() returns null after that.
        activityRef = new WeakReference<Activity>(getActivity());
        viewFlipper = view.findViewById(R.id.view_flipper_length);

        nameText = view.findViewById(R.id.tv_name_one_length);
        parmText = view.findViewById(R.id.tv_parm_one_length);
        summaryText = view.findViewById(R.id.tv_edit_summ);
        // input is a fragment field, so when the view is recreated for the same fragment, the
        // value typed before is shown again.
        summaryText.setText(input.toString());

        // Read by loadSavedNames for the header texts and written by showSummaryTip.
        preferences = PreferenceManager.getDefaultSharedPreferences(activityRef.get());

        deleteButton = view.findViewById(R.id.btn_del);
        downButton = view.findViewById(R.id.btn_down);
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

        ListView list = view.findViewById(R.id.list_length);
        ListView minus = view.findViewById(R.id.list_check);
        flipLayout = view.findViewById(R.id.lin_one_parm_length);
        keypadContainer = view.findViewById(R.id.includ_key);

        // Both adapters receive the fragment itself along with the context.
        checkAdapter = new SquareCheckAdapter(activityRef.get(), this);
        minus.setAdapter(checkAdapter);

        lengthAdapter = new SquareListAdapter(activityRef.get(), this);
        list.setAdapter(lengthAdapter);

        // Every digit key routes to onClick at the end of this class.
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

        // This call must come after preferences and lengthAdapter are assigned, since it reads one
        // and notifies the other. bindListeners needs every view above already found.
        loadSavedNames();
        bindListeners();
        return view;
    }

    /**
     * This undoes flipForward: the value list returns, so lengthAdapter is the one refreshed.
     */
    public void flipBack() {
        viewFlipper.setInAnimation(activityRef.get(), R.anim.slide_up_in);
        viewFlipper.setOutAnimation(activityRef.get(), R.anim.slide_up_out);
        viewFlipper.showPrevious();
        isFlipped = false;
        lengthAdapter.notifyDataSetChanged();
        vibrateIfEnabled();
    }

    public void loadSavedNames() {
        // A stored name or parameter under these keys takes priority. When a key is absent, the
        // text falls back to the matching string resource.
        nameText.setText(preferences.getString("name_square", getResources().getString(R.string.tx_square_name)));
        parmText.setText(preferences.getString("parm_square", getResources().getString(R.string.tx_square_parm)));
        lengthAdapter.notifyDataSetChanged();
    }

    public void vibrateIfEnabled() {
        // Each call gives a 50 ms pulse only while the global flag is on. It needs activityRef to
        // still hold the activity.
        if (HomeApplication.vibrateEnabled) {
            ((Vibrator) activityRef.get().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // showLengthTip targets flipLayout and uses activityRef, both of which are set only in
        // onCreateView.
        if (isVisibleToUser && HomeApplication.tapLengthEnabled) {
            showLengthTip();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, anything calling activityRef.get() receives null until onCreateView runs
        // again.
        activityRef.clear();
        viewFlipper.clearAnimation();
    }

    @Override
    public void onClick(View view) {
        // Each digit case follows the same rule: on a fresh buffer the key's text replaces the
        // content and clears freshInput, otherwise it is appended.
        switch (view.getId()) {
            case R.id.btn_one:
                // Example: on the fresh "1", tapping 7 gives "7", and a second 7 gives "77".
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
                    input = new StringBuilder(fiveButton.getText());
                    freshInput = false;
                } else {
                    input.append(fiveButton.getText());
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
            case R.id.btn_zero:
                if (freshInput) {
                    input = new StringBuilder(zeroButton.getText());
                    freshInput = false;
                } else {
                    input.append(zeroButton.getText());
                }
                break;
            // On a fresh buffer this gives "00"; on "12" it gives "1200".
            case R.id.btn_double_zero:
                if (freshInput) {
                    input = new StringBuilder(doubleZeroButton.getText());
                    freshInput = false;
                } else {
                    input.append(doubleZeroButton.getText());
                }
                break;
            default:
                // An unknown id still vibrates but returns before the display update, so the
                // buffer and display stay unchanged.
                vibrateIfEnabled();
                return;
        }
        // This is reached only by digit keys, after the buffer has changed.
        updateSummary();
        vibrateIfEnabled();
    }
}
