/*
 * Runs a keypad-driven number entry that feeds a length result list, with the same keypad rules as
 * its sibling screens. Digits build input, which is shown with ',' as the decimal separator and
 * passed to the result adapter through setAmount only on OK. onCreateView binds the views, builds
 * the check and result adapters, and then calls loadLabels and setupListeners, which depend on
 * that order. A ViewFlipper alternates between the checklist and the results, and checkListShown
 * records the side in view.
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
import com.raldadex.javoh.best_calc.adapter.LengthCheckAdapter;
import com.raldadex.javoh.best_calc.adapter.LengthListAdapter;

import java.lang.ref.WeakReference;

public class DistanceFragment extends LengthFragment implements android.view.View.OnClickListener {

	
	/**
	 * Tapping this view reopens the keypad; it shows input with ',' in place of '.'.
	 */
	private TextView summaryView;
	/**
	 * The typed number, using '.' internally; it starts as "1" and returns to "1" on reset, and
	 * the first digit after that replaces it.
	 */
	private StringBuilder input = new StringBuilder("1");
	/**
	 * Kept in step with the flipper only because show and hide are called alternately from the
	 * parameter-row toggle.
	 */
	private boolean checkListShown = false;
	/**
	 * Permits a single '.' per number until delete removes it or the input is reset.
	 */
	private boolean dotAllowed = true;
	// while set, the next digit replaces the input instead of being appended
	private boolean freshInput = true;
	private FrameLayout keypadFrame;
	private LinearLayout parmLayout;
	private TextView nameView ,parmView; 
	private ViewFlipper viewFlipper;
    private LengthCheckAdapter checkAdapter;
    private LengthListAdapter lengthAdapter;
    private WeakReference<Activity> activityRef;

	private Button nineButton, eightButton, sevenButton, sixButton, fiveButton, 
	fourButton, threeButton, twoButton, oneButton, zeroButton, doubleZeroButton,clearButton,okButton,dotButton;
			
	private ImageButton downButton, deleteButton;
	private SharedPreferences prefs;

	private final String prefKey = "post_length";

  
    /**
     * Android recreates fragments through a public no-argument constructor, so it must stay.
     */
    public DistanceFragment() {  }

  
  /**
   * Wires all keys except the digits; every view field must already be bound by onCreateView.
   */
  private void setupListeners() {
        parmLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (checkListShown) {
              hideCheckPanel();
            } else {
              showCheckPanel();
            }
          }
        });
  
        deleteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A single character left resets to "1"; otherwise the last character goes, and
            // removing '.' re-allows the dot. Example: "3.7" becomes "3." and then "3", and the
            // next press gives "1". Unlike the other keys, this one does not vibrate.
            if (input.length() <= 1) {
              resetInput();
            } else if (input.length() > 0) {
              String lastCh = input.toString().substring(input.length() - 1);
              if (lastCh.equals(".")) {
                dotAllowed = true;
              }
              input = new StringBuilder(input.substring(0, input.length() - 1));
              updateSummary();
            }
          }
        });
  
        downButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  // Vibrates, hides the keypad and drops the typed value; the result adapter hears
        	  // nothing, because only OK calls setAmount.
        	  vibrateIfEnabled();
              keypadFrame.setVisibility(View.GONE);
              resetInput();
          }
        });
  
        dotButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Ignored silently once a dot is present. Clearing freshInput keeps the leading "1",
            // so a dot first gives "1.".
            if (dotAllowed) {
            	vibrateIfEnabled();
              input.append(".");
              updateSummary();
              dotAllowed = false;
              freshInput = false;
            }
          }
        });
  
        clearButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	vibrateIfEnabled();
            resetInput();
          }
        });
  
        okButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  // Passes the StringBuilder itself to the result adapter via setAmount and redraws
        	  // the list; input is not reset, so editing can continue later.
        	  vibrateIfEnabled();
            keypadFrame.setVisibility(FrameLayout.GONE);
            lengthAdapter.setAmount(input);
            lengthAdapter.notifyDataSetChanged();
          }
        });
  
        summaryView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only makes the keypad visible again; nothing about the input changes.
            keypadFrame.setVisibility(FrameLayout.VISIBLE);
          }
        });
    }

    /**
     * Slides down to the flipper's next child and refreshes the check adapter; loading the
     * animations needs a live activity from activityRef.
     */
    private void showCheckPanel() {
            viewFlipper.setInAnimation(activityRef.get(), R.anim.slide_down_in);
            viewFlipper.setOutAnimation(activityRef.get(), R.anim.slide_down_out);
            viewFlipper.showNext();

        checkListShown = true;
        checkAdapter.notifyDataSetChanged();
        vibrateIfEnabled();
    }

    /**
     * "0.25" is displayed as "0,25", but input and the adapter keep the '.' form.
     */
    private void updateSummary() {
    	summaryView.setText(input.toString().replace('.', ','));
    }

    /**
     * Restores "1", allows a dot again and makes the next digit replace the value; clear, down and
     * delete on a single character use it.
     */
    private void resetInput() {
        input = new StringBuilder("1");
        dotAllowed = true;
        freshInput = true;
        updateSummary();
    }

    /**
     * Receives only the digit keys registered in onCreateView; each inserts its button's label.
     * Example after a reset: 8 gives "8", and 00 then appends its label.
     */
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
        case R.id.btn_nine:
            if (freshInput) {
                input = new StringBuilder(nineButton.getText());
                freshInput = false;
            } else
            	input.append(nineButton.getText());
            break;

        case R.id.btn_egth:
            if (freshInput) {
                input = new StringBuilder(eightButton.getText());
                freshInput = false;
            } else
            	input.append(eightButton.getText());
            break;

        case R.id.btn_seven:
            if (freshInput) {
                input = new StringBuilder(sevenButton.getText());
                freshInput = false;
            } else
            	input.append(sevenButton.getText());
            break;

        case R.id.btn_six:
            if (freshInput) {
                input = new StringBuilder(sixButton.getText());
                freshInput = false;
            } else
            	input.append(sixButton.getText());
            break;
            
        case R.id.btn_five:
            if (freshInput) {
                input = new StringBuilder(fiveButton.getText());
                freshInput = false;
            } else
            	input.append(fiveButton.getText());
            break;

        case R.id.btn_four:
            if (freshInput) {
                input = new StringBuilder(fourButton.getText());
                freshInput = false;
            } else
            	input.append(fourButton.getText());
            break;

        case R.id.btn_tree:
            if (freshInput) {
                input = new StringBuilder(threeButton.getText());
                freshInput = false;
            } else
            	input.append(threeButton.getText());
            break;

        case R.id.btn_two:
            if (freshInput) {
                input = new StringBuilder(twoButton.getText());
                freshInput = false;
            } else
            	input.append(twoButton.getText());
            break;

        case R.id.btn_zero:
            if (freshInput) {
                input = new StringBuilder(zeroButton.getText());
                freshInput = false;
            } else
            	input.append(zeroButton.getText());
            break;

        case R.id.btn_one:
            if (freshInput) {
                input = new StringBuilder(oneButton.getText());
                freshInput = false;
            } else
            	input.append(oneButton.getText());
            break;

        case R.id.btn_double_zero:
            if (freshInput) {
                input = new StringBuilder(doubleZeroButton.getText());
                freshInput = false;
            } else
            	input.append(doubleZeroButton.getText());
            break;
            
    // Unmatched ids vibrate and leave early, since there is nothing to redisplay.
    default:
    	vibrateIfEnabled();
        return;
    }
    updateSummary();
    vibrateIfEnabled();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 final View view = inflater.inflate(R.layout.child_length_distance_fargment, container, false);
		 // Handlers reach the activity through get(), which returns null if the activity is gone.
		 activityRef = new WeakReference<Activity>(getActivity());
		  viewFlipper = view.findViewById(R.id.view_flipper_length);
		  nameView = view.findViewById(R.id.tv_name_one_length);
		  parmView = view.findViewById(R.id.tv_parm_one_length);
		  summaryView = view.findViewById(R.id.tv_edit_summ);
		  summaryView.setText(input.toString());
		  
		  // Source of the label texts read in loadLabels.
		  prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
		  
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
		  
		  
		  ListView resultBox = view.findViewById(R.id.list_length);
		  ListView checkBox = view.findViewById(R.id.list_check);
		  
		  parmLayout = view.findViewById(R.id.lin_one_parm_length);
		  keypadFrame = view.findViewById(R.id.includ_key);
		  
		  // The fragment is handed to both adapters along with the activity.
		  checkAdapter  = new LengthCheckAdapter(activityRef.get(), this);
		  checkBox.setAdapter(checkAdapter);
		  
		  lengthAdapter = new LengthListAdapter(activityRef.get(), this);
		  resultBox.setAdapter(lengthAdapter);
		              
		  // The fragment's own onClick serves only these digit keys.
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
            
		  // Placed after both adapters exist, because loadLabels notifies lengthAdapter.
		  loadLabels();
		  setupListeners();
		    
		return view;
	}

    /**
     * Undoes showCheckPanel with upward slides and showPrevious, then refreshes the result adapter
     * and vibrates.
     */
    public void hideCheckPanel() {
        viewFlipper.setInAnimation(activityRef.get(), R.anim.slide_up_in);
        viewFlipper.setOutAnimation(activityRef.get(), R.anim.slide_up_out);
        viewFlipper.showPrevious();
        checkListShown = false;
        lengthAdapter.notifyDataSetChanged();
        vibrateIfEnabled();
    }

    /**
     * Label texts come from the default preferences under these literal keys, with string
     * resources as defaults when a key is missing; the result list is then redrawn.
     */
    public void loadLabels() {
    	nameView.setText(prefs.getString("name_length",
        getResources().getString(R.string.tx_distance_name)));
    	parmView.setText(prefs.getString("parm_length",
        getResources().getString(R.string.tx_distance_parm)));
    	lengthAdapter.notifyDataSetChanged();
    }
    
    /**
     * Checks the static flag at each call and vibrates for 50 ms through the activity's vibrator
     * service.
     */
    public void vibrateIfEnabled() {
        if (HomeApplication.vibrateEnabled) {
            ((Vibrator)activityRef.get().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewFlipper.clearAnimation();
    }
}
