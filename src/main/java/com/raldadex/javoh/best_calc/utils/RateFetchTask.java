/*
 * A background task that downloads an HTML page, reads the data-sort attribute of every twelfth td
 * cell, and saves the values as one '/'-separated string in the default SharedPreferences under
 * "Arrey". The page address comes from the rates.url system property, with a fixed default. A
 * "data_currency" timestamp is written alongside only when the value count falls in range. On a
 * network error nothing is saved and only a debug log is written.
 */
package com.raldadex.javoh.best_calc.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;

public class RateFetchTask extends AsyncTask<String, Void, String> {

    private final SharedPreferences prefs;

    public RateFetchTask(Activity activity) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    protected String doInBackground(String... urls) {
        final String PokurSu = System.getProperty("rates.url", "https://pokur.su/usd/");
        StringBuilder rates = new StringBuilder();
        // Counts cells from 1 to 12 and starts again, so cells 12, 24, 36 and so on are kept.
        int column = 1;

        try {
            for (org.jsoup.nodes.Element cell : Jsoup.connect(PokurSu).get().select("td")) {
                String value = cell.attr("data-sort");
                if (column == 12) {
                    rates.append(value);
                    rates.append("/");
                    column = 0;
                }
                column++;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy (HH:mm)");
            SharedPreferences.Editor shpEditor = prefs.edit();
            shpEditor.putString("Arrey", rates.toString());
            // The timestamp changes only when 171 to 179 rates were read.
            if (rates.toString().split("/").length > 170 && rates.toString().split("/").length < 180)
                shpEditor.putString("data_currency", sdf.format(new Date()));
            shpEditor.commit();
        } catch (MalformedURLException e) {
            Log.d("Veb", "doInBackground: error 1");
        } catch (IOException e) {
            Log.d("Veb", "doInBackground: error 2");
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
