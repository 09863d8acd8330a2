/*
 * Introduces the app on one page: a heading, a body line and an icon are inflated hidden, then
 * revealed with entrance animations by showAnimatedViews. The reveal is triggered by a handler
 * task posted 500 ms after onCreateView, and again whenever setUserVisibleHint reports the page
 * visible while resumed. onDestroyView cancels the pending task, clears the three animations and
 * drops the weak context reference, so it has to follow onCreateView.
 */
package com.raldadex.javoh.best_calc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.utils.TypefaceCache;

import java.lang.ref.WeakReference;

public class InitialOneFragment extends android.support.v4.app.Fragment {
	private TextView headText;
	private TextView bodyText;
	private ImageView iconView;
	private WeakReference<Context> contextRef;
	private Handler handler;

	public InitialOneFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.initial_one_fragment, container,
				false);
		// Weak so the fragment does not keep the context alive; every typeface and animation load
		// below reads it through get().
		contextRef = new WeakReference(getContext());

		headText = view.findViewById(R.id.tv_head_1);
		bodyText = view.findViewById(R.id.tv_body_1);
		iconView = view.findViewById(R.id.calc_icon);

		// Hidden first so the views only appear together with their animations.
		headText.setVisibility(View.INVISIBLE);
		bodyText.setVisibility(View.INVISIBLE);
		iconView.setVisibility(View.INVISIBLE);

		headText.setTypeface(new TypefaceCache().getTypeface(
				contextRef.get(), 1));
		bodyText.setTypeface(new TypefaceCache().getTypeface(
				contextRef.get(), 1));
		// The Handler posts to the thread running onCreateView(). The views appear 500 ms later unless setUserVisibleHint()
		// shows them first; onDestroyView() removes the task if it has not run.
		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showAnimatedViews();
			}
		}, 500);

		return view;
	}

	private void showAnimatedViews() {
		headText.setVisibility(View.VISIBLE);
		bodyText.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.VISIBLE);
		// animation itself
		Animation bottomAnimation = AnimationUtils.loadAnimation(
				contextRef.get(), R.anim.frombottom);
		Animation topAnimation = AnimationUtils.loadAnimation(
				contextRef.get(), R.anim.fromtop);
		// makeInAnimation(context, true) gives the platform's slide-and-fade in from the left; its
		// duration is then set to 1000 ms.
		Animation fadeInAnimation = AnimationUtils.makeInAnimation(
				contextRef.get(), true);
		fadeInAnimation.setDuration(1000);
		// assigning animation by view
		headText.setAnimation(bottomAnimation);
		bodyText.setAnimation(fadeInAnimation);
		iconView.setAnimation(topAnimation);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Replays the entrance each time the page becomes visible while isResumed() holds.
		if (isVisibleToUser && isResumed())
			showAnimatedViews();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passing null drops every pending callback, so the delayed showAnimatedViews never
		// reaches the views of a destroyed layout.
		handler.removeCallbacksAndMessages(null);
		bodyText.clearAnimation();
		headText.clearAnimation();
		iconView.clearAnimation();
		contextRef.clear();
	}
}
