/*
 * Lets the user pick a theme from a grid during setup and then moves on to the home screen.
 * onCreateView inflates the grid and title hidden and wires the item click. setUserVisibleHint
 * reveals both with animations once the page is visible and resumed. A click stores the choice in
 * the default shared preferences, starts HomeActivty, finishes the current activity and copies the
 * choice into HomeApplication's static fields. onDestroyView clears the animations and the weak
 * context reference.
 */
package com.raldadex.javoh.best_calc.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.activityes.HomeActivty;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.adapter.ThemeAdapter;
import com.raldadex.javoh.best_calc.utils.TypefaceCache;

import java.lang.ref.WeakReference;

public class InitialThemeFragment extends android.support.v4.app.Fragment {
	private GridView themeGrid;
	private TextView titleText;
    private WeakReference<Context> contextRef;
		
		
	public InitialThemeFragment(){
		
	}
	
	
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.initial_tree_fragment, container, false);
        contextRef = new WeakReference(getContext());
		// Final so the click listener below can read it; the default preferences file is the
		// app-wide one, so other screens see the values written here.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
		themeGrid = view.findViewById(R.id.initial_grid_view);
		themeGrid.setAdapter(new ThemeAdapter(contextRef.get(),false));
		titleText = view.findViewById(R.id.tv_head_1);
		// Both stay hidden until showAnimations, which only setUserVisibleHint() calls.
		titleText.setVisibility(View.INVISIBLE);
		themeGrid.setVisibility(View.INVISIBLE);
		titleText.setTypeface(new TypefaceCache().getTypeface(contextRef.get(), 1));
		
		
		
		
		
		themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				SharedPreferences.Editor editor = preferences.edit();
				// Grid positions start at 0, while the stored theme index starts at 1: tapping the
				// third cell (position 2) writes 3, and the same value goes to
				// HomeApplication.themeIndex.
				editor.putInt("THEMES", position + 1);
				editor.putBoolean("WELCOME", false);
				// apply() updates the in-memory preferences at once and writes to disk in the
				// background, so the next activity already reads the new values.
				editor.apply();
				// Item clicks already arrive on the UI thread, so runOnUiThread runs this block
				// immediately rather than queuing it.
				getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						getActivity().startActivity(new Intent(getActivity(),HomeActivty.class));
						getActivity().finish();
                        HomeApplication.showHomeOnBack = false;
						HomeApplication.themeIndex = position + 1;
					}});
				
				
			}});
		
		
		return view;
	    }
	
	
	
	
	
	private void showAnimations() {
		titleText.setVisibility(View.VISIBLE);
		themeGrid.setVisibility(View.VISIBLE);
		Animation bottomAnimation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.frombottom);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		// Fades the grid from transparent to opaque over 2000 ms; setFillAfter keeps it at full
		// opacity once the fade ends.
		alphaAnimation.setDuration(2000);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				themeGrid.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				themeGrid.setVisibility(View.VISIBLE);
				
			}
		});
		titleText.setAnimation(bottomAnimation);
		themeGrid.setAnimation(alphaAnimation);
		
		
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Animates only when the page becomes visible and isResumed() holds.
		if(isVisibleToUser && isResumed())
			showAnimations();
	}




    @Override
    public void onDestroyView() {
        super.onDestroyView();
          titleText.clearAnimation();
        themeGrid.clearAnimation();
        contextRef.clear();
    }
}
