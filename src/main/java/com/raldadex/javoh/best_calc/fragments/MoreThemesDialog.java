package com.raldadex.javoh.best_calc.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldadex.javoh.best_calc.R;

/**
 * Asks whether to open the store listing. OK sends an ACTION_VIEW intent with a market: URI so the
 * app handling that scheme opens it. The other button calls dismiss().
 */
public class MoreThemesDialog extends fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_more_themes, container,
				false);
		View ok = v.findViewById(R.id.btn_more_themes_ok);
		View no = v.findViewById(R.id.btn_more_themes_no);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.calcapp"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles market: links; the dialog stays open.
                }
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}

	@Override
	protected int getBlurRadius() {
		return 25;
	}

}
