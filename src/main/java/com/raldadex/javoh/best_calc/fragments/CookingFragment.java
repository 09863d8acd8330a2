/*
 * Runs a number-entry screen with a custom keypad whose value feeds a result list. The digit
 * buttons build a decimal string in input, which is shown with a comma separator and handed to the
 * result adapter only when OK is pressed. onCreateView must run before anything else, because it
 * binds every view and creates both adapters, and only then calls loadLabels and setupListeners,
 * which rely on those fields. A ViewFlipper switches between two panels, and checkListShown tracks
 * which one is up. Most handlers pulse the vibrator through a weak reference to the host activity.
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
import com.raldadex.javoh.best_calc.adapter.CookingListAdapter;
import com.raldadex.javoh.best_calc.adapter.CookingResultAdapter;

import java.lang.ref.WeakReference;

public class CookingFragment extends android.support.v4.app.Fragment implements android.view.View.OnClickListener {

	
	/**
	 * Tapping this view opens the keypad; it displays input with '.' replaced by ','.
	 */
	private TextView summaryView;
	/**
	 * Holds the number being typed, with '.' as the decimal point; it starts and resets to "1" so
	 * there is a value before any typing.
	 */
	private StringBuilder input = new StringBuilder("1");
	/**
	 * Mirrors which flipper child is showing; neither show nor hide checks the flipper itself, so
	 * the flag stays accurate only while the two calls alternate.
	 */
	private boolean checkListShown = false;
	/**
	 * Allows one decimal point per number; the dot key clears it, and removing a trailing '.' with
	 * delete or a reset sets it again.
	 */
	private boolean dotAllowed = true;
	// while set, the next digit replaces the input instead of being appended
	private boolean freshInput = true;
	/**
	 * The keypad container: tapping the summary shows it, and OK or down hides it.
	 */
	private FrameLayout keypadFrame;
	private LinearLayout parmLayout;
	private TextView nameView ,parmView; 
	private ViewFlipper viewFlipper;
    private CookingListAdapter checkAdapter;
    private CookingResultAdapter lengthAdapter;
    private WeakReference<Activity> activityRef;

	private Button nineButton, eightButton, sevenButton, sixButton, fiveButton, 
	fourButton, threeButton, twoButton, oneButton, zeroButton, doubleZeroButton,clearButton,okButton,dotButton;
			
	private ImageButton downButton, deleteButton;
	private SharedPreferences prefs;

	/**
	 * Preferences key for the parameter label read in loadLabels.
	 */
	private final String prefKey = "parm_cooking";

  
  		/**
  		 * Attaches every non-digit handler; onCreateView must have found all the views first, or
  		 * these calls hit null fields.
  		 */
  		private void setupListeners() {
        parmLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Tapping the parameter row flips to the other panel.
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
        	  // Trace: "12.5" becomes "12." and then "12" (the dot is allowed again), then "1";
        	  // one more press resets to "1" with freshInput set. Trimming alone leaves freshInput
        	  // unchanged, so after "12" becomes "1", pressing 3 gives "13".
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
          	vibrateIfEnabled();
          }
        });
  
        downButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Closes the keypad and discards the typed value without passing it to the result
              // adapter, so only OK delivers a value.
              keypadFrame.setVisibility(View.GONE);
              resetInput();
              vibrateIfEnabled();
          }
        });
  
        dotButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A second dot is ignored with no vibration. Clearing freshInput means a dot right
            // after a reset keeps the "1": "1" becomes "1.", and a 5 then gives "1.5".
            if (dotAllowed) {
              input.append(".");
              updateSummary();
              dotAllowed = false;
              freshInput = false;
              vibrateIfEnabled();
            }
          }
        });
  
        clearButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            resetInput();
            vibrateIfEnabled();
          }
        });
  
        okButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Passes the builder object itself, not a String, to the result adapter, then
            // refreshes the list; input is kept, so reopening the keypad continues the same
            // number.
            keypadFrame.setVisibility(FrameLayout.GONE);
            lengthAdapter.setInput(input);
            lengthAdapter.notifyDataSetChanged();
            vibrateIfEnabled();
          }
        });
  
        summaryView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only reopens the keypad; input and its flags are left as they were.
            keypadFrame.setVisibility(FrameLayout.VISIBLE);
          }
        });
    }

    /**
     * Slides the flipper down to its next child, marks the checklist as shown and refreshes its
     * adapter; activityRef.get() supplies the context for loading the animations, so the activity
     * must still be alive.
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
     * Only the display uses ','; input keeps '.', so "2.5" shows as "2,5" while the adapter
     * receives "2.5".
     */
    private void updateSummary() {
    	summaryView.setText(input.toString().replace('.', ','));
    }

    /**
     * Returns to "1" with a dot allowed and the next digit set to replace it; clear, down and
     * delete on a single character all end here.
     */
    private void resetInput() {
        input = new StringBuilder("1");
        dotAllowed = true;
        freshInput = true;
        updateSummary();
    }

    /**
     * Handles the eleven digit keys registered in onCreateView by inserting each button's label
     * text. Trace after a reset: 4 replaces "1" to give "4", then 2 appends to give "42".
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
            
    // Ids not listed still vibrate, but they return before updateSummary because input is
    // unchanged.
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
		 final View view = inflater.inflate(R.layout.child_length_cooking_fragment, container, false);
		 // Every later use of activityRef.get() needs the activity alive; after onDestroy clears
		 // the reference, get() returns null.
		 activityRef = new WeakReference<Activity>(getActivity());
		  viewFlipper = view.findViewById(R.id.view_flipper_length);
		  nameView = view.findViewById(R.id.tv_name_one_length);
		  parmView = view.findViewById(R.id.tv_parm_one_length);
		  summaryView = view.findViewById(R.id.tv_edit_summ);
		  // Shows the raw input; it contains no '.' at this point, so the text matches what
		  // updateSummary would show.
		  summaryView.setText(input.toString());
		  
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
		  
		  // Both adapters receive this fragment as well as the activity.
		  checkAdapter  = new CookingListAdapter(activityRef.get(), this);
		  checkBox.setAdapter(checkAdapter);
		  
		  lengthAdapter = new CookingResultAdapter(activityRef.get(), this);
		  resultBox.setAdapter(lengthAdapter);
		              
		  // Only the digit keys use the fragment's own onClick; setupListeners wires the rest.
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
            
		  // Must follow the adapter creation, because loadLabels calls notifyDataSetChanged on
		  // lengthAdapter.
		  loadLabels();
		  setupListeners();
		    
		return view;
	}

    /**
     * The reverse of showCheckPanel: slides up to the previous child, clears the flag and
     * refreshes the result adapter rather than the check adapter.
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
     * Reads the name and parameter labels from the default SharedPreferences, falling back to
     * string resources when a key is absent, then refreshes the result list; it needs prefs and
     * lengthAdapter already set.
     */
    public void loadLabels() {
    	nameView.setText(prefs.getString("name_cooking",
        getResources().getString(R.string.tx_cooking_name)));
    	parmView.setText(prefs.getString(prefKey,
        getResources().getString(R.string.tx_cooking_parm)));
    	lengthAdapter.notifyDataSetChanged();
    }
    
    /**
     * Reads the static flag on each call, so a change takes effect at once; each pulse lasts 50
     * ms.
     */
    public void vibrateIfEnabled() {
        if (HomeApplication.vibrateEnabled) {
            ((Vibrator)activityRef.get().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
        }
    }

    /**
     * After this, activityRef.get() returns null, and the flipper's running animation is stopped.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	activityRef.clear();
    	viewFlipper.clearAnimation();
    }

}
