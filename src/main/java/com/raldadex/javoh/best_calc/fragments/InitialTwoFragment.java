/*
 * Shows a second setup page with a heading and five body lines, all in the same typeface and
 * inflated hidden. setUserVisibleHint calls showAnimations when the page turns visible while
 * resumed. showAnimations makes all six views visible and gives each its own entrance: the heading
 * rises from the bottom, lines one to three use their own animation resources, line four comes
 * from the top and line five fades in. onDestroyView clears every animation and the weak context
 * reference.
 */
package com.raldadex.javoh.best_calc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.utils.TypefaceCache;

import java.lang.ref.WeakReference;

public class InitialTwoFragment extends android.support.v4.app.Fragment{
	private TextView headText;
	private TextView bodyText1;
	private TextView bodyText2;
	private TextView bodyText3;
	private TextView bodyText4;
	private TextView bodyText5;
    private WeakReference<Context> contextRef;
	
	
	public InitialTwoFragment() {
		
	}
	
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.initial_two_fragment, container, false);
        // Weak so the fragment does not hold the context; typeface and animation loads read it
        // through get(), which returns null after onDestroyView clears it.
        contextRef = new WeakReference(getContext());
		headText = view.findViewById(R.id.tv_head_1);
		bodyText1 = view.findViewById(R.id.tv_body_1);
		bodyText2 = view.findViewById(R.id.tv_body_2);
		bodyText3 = view.findViewById(R.id.tv_body_3);
		bodyText4 = view.findViewById(R.id.tv_body_4);
		bodyText5 = view.findViewById(R.id.tv_body_5);
		// Index 1 is passed for the heading and for all five lines, so every text on the page
		// shares one typeface.
		headText.setTypeface(new TypefaceCache().getTypeface(contextRef.get(), 1));
		bodyText1.setTypeface(new TypefaceCache().getTypeface(contextRef.get(), 1));
		bodyText2.setTypeface(new TypefaceCache().getTypeface(contextRef.get(), 1));
		bodyText3.setTypeface(new TypefaceCache().getTypeface(contextRef.get(), 1));
		bodyText4.setTypeface(new TypefaceCache().getTypeface(contextRef.get(), 1));
		bodyText5.setTypeface(new TypefaceCache().getTypeface(contextRef.get(), 1));
		// All six start hidden. showAnimations is the only place that shows them, and only setUserVisibleHint()
		// calls it.
		headText.setVisibility(View.INVISIBLE);
		bodyText1.setVisibility(View.INVISIBLE);
		bodyText2.setVisibility(View.INVISIBLE);
		bodyText3.setVisibility(View.INVISIBLE);
		bodyText4.setVisibility(View.INVISIBLE);
		bodyText5.setVisibility(View.INVISIBLE);
		return view;
	}
	
	private void showAnimations() {
		headText.setVisibility(View.VISIBLE);
		bodyText1.setVisibility(View.VISIBLE);
		bodyText2.setVisibility(View.VISIBLE);
		bodyText3.setVisibility(View.VISIBLE);
		bodyText4.setVisibility(View.VISIBLE);
		bodyText5.setVisibility(View.VISIBLE);
		// loadAnimation builds a fresh Animation on each call, so every replay starts its own
		// instances instead of reusing finished ones.
		Animation headAnim = AnimationUtils.loadAnimation(contextRef.get(), R.anim.frombottom);
		Animation body1Anim = AnimationUtils.loadAnimation(contextRef.get(), R.anim.tv_anim_1);
		Animation body2Anim = AnimationUtils.loadAnimation(contextRef.get(), R.anim.tv_anim_2);
		Animation body3Anim = AnimationUtils.loadAnimation(contextRef.get(), R.anim.tv_anim_3);
		Animation body4Anim = AnimationUtils.loadAnimation(contextRef.get(), R.anim.fromtop);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		// Line five fades from transparent to opaque over 1500 ms; setFillAfter holds full opacity
		// after the end.
		alphaAnimation.setDuration(1500);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				bodyText5.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				bodyText5.setVisibility(View.VISIBLE);
				
			}
		});
		headText.setAnimation(headAnim);
		bodyText4.setAnimation(body4Anim);
		bodyText1.setAnimation(body1Anim);
		bodyText2.setAnimation(body2Anim);
		bodyText3.setAnimation(body3Anim);
		bodyText5.setAnimation(alphaAnimation);
		
		
	}
	
	



	/**
	 * The hint can arrive before onCreateView has run; requiring isResumed() means the six fields
	 * are bound before showAnimations uses them.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Replays every time the page becomes visible while isResumed() holds.
		if(isVisibleToUser && isResumed())
			showAnimations();		
	}




    @Override
    public void onDestroyView() {
		super.onDestroyView();
		// Stops any running entrance so no animation stays attached to the views of the destroyed
		// layout.
		headText.clearAnimation();
		bodyText5.clearAnimation();
		bodyText4.clearAnimation();
		bodyText3.clearAnimation();
		bodyText2.clearAnimation();
		bodyText1.clearAnimation();
        contextRef.clear();
    }
}
