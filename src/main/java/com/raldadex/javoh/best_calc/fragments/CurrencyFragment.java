/*
 * Converts an amount typed on a keypad from one currency to another, using a rate list kept as one
 * "/"-separated string in the default shared preferences, and lets either side's currency be
 * picked from a searchable list. onCreateView binds the views and reads the stored rates. The
 * first time the page becomes visible, setUserVisibleHint checks whether today's rates are stored,
 * loads the codes, names and flags, and draws the chosen pair. Each keypad tap in onClick edits
 * inputBuffer, redraws the amount and reruns updateConversion, which starts fetchRates when no
 * rate list is stored. The chosen pair lives in the preferences as list indices and display
 * strings, and refreshCurrencyLabels exchanges them when swapped is set.
 */
package com.raldadex.javoh.best_calc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.adapter.CurrencyListAdapter;
import com.raldadex.javoh.best_calc.utils.CurrencyBackHandler;
import com.raldadex.javoh.best_calc.utils.RateFetchTask;
import com.raldadex.javoh.best_calc.utils.TypefaceCache;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Currency converter page: two selectable currencies, a keypad for the amount
// and exchange rates cached in the shared preferences.
public class CurrencyFragment extends Fragment implements View.OnClickListener, CurrencyBackHandler {

    /**
     * Both references are set in onCreateView and cleared in onDestroy, so every method that calls
     * get() on them expects onCreateView to have run first and onDestroy not yet.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<View> viewRef;

    /**
     * homeLayout is the converter screen and currencyListLayout is the picker, and onClick and
     * canHandleBack toggle them as a pair. The three frames are overlays for a running download,
     * for no connection, and for a rate list of unexpected size.
     */
    private FrameLayout homeLayout, updateLayout, noConnectLayout, fatalErrorLayout;
    private RelativeLayout currencyListLayout, currencyInfoLayout;
    /**
     * Search field of the picker; its text filters the list adapter on every edit and is cleared
     * when the picker closes through canHandleBack.
     */
    private EditText searchInput;

    /**
     * fromSumText shows the formatted typed amount and toSumText shows the converted result; both
     * change font size with their text length.
     */
    private TextView fromCurrencyText, toCurrencyText, fromNameText, toNameText, dateText, fromSumText, toSumText;

    private ImageView fromFlagImage, toFlagImage, updateImage;

    /**
     * Picker list; it gets listAdapter each time a side is tapped, rather than once at creation.
     */
    private ListView stateListView;
    private ImageButton changeButton;
    private Button digit1Button, digit2Button, digit3Button, digit4Button, digit5Button, digit6Button,
            digit7Button, digit8Button, digit9Button, digit0Button, doubleZeroButton;

    /**
     * Typed amount as plain text without grouping, such as "1234.5". updateConversion parses this
     * text, while fromSumText only shows a formatted copy of it.
     */
    private StringBuilder inputBuffer;
    private AdView adView;
    /**
     * outputFormat rounds results to at most two decimals, while inputFormat allows up to thirteen
     * so typed decimals are not cut off. Both insert grouping separators.
     */
    private DecimalFormat outputFormat, inputFormat;
    /**
     * One rate string per currency after index 0, filled by loadSavedCurrencies and replaced whole
     * on each load.
     */
    private List<String> savedCurrencies = null;
    private SharedPreferences prefs;

    /**
     * True when a dot may be appended. A digit key sets it while the buffer holds no dot, and
     * deleting a dot also sets it; the dot key and resetCalculator clear it.
     */
    private boolean decimalPending = false;
    /**
     * While true, the next refreshCurrencyLabels exchanges the two sides, stores the result and
     * clears it.
     */
    public boolean swapped = false;
    /**
     * Limits the first-visible setup in setUserVisibleHint() to one run.
     */
    private boolean firstResume = true;

    /**
     * list_one and list_two hold list positions used both for flagDrawables and for the rate
     * order. The cur_ and name_ keys hold the code and name texts shown for each side.
     */
    public final String listOneKey = "list_one";
    public final String listTwoKey = "list_two";
    public final String curOneKey = "cur_one";
    public final String curTwoKey = "cur_two";
    public final String nameOneKey = "name_one";
    public final String nameTwoKey = "name_two";
    /**
     * Holds the text shown after the date label; its first ten characters are compared with
     * today's date in dd.MM.yyyy form.
     */
    private final String dataKey = "data_currency";

    /**
     * Set to 1 when rel_one is tapped and to 2 for rel_two, just before the picker opens. It is
     * public, like the lists below, and the list adapter is constructed with this fragment.
     */
    public int selectedSide = 1;
    /**
     * Filled by loadResources in string-array order. The position of each entry must match its
     * flag in flagDrawables and the index stored under list_one or list_two.
     */
    public List<String> currencyCodes = null;
    public List<String> currencyNames = null;

    /**
     * Created in onCreateView over still empty lists, and created again at the end of
     * loadResources once the lists are filled.
     */
    private CurrencyListAdapter listAdapter;
    public List<Drawable> flagDrawables = null;

    /**
     * The lists stay null until onCreateView creates them empty, and loadResources fills them
     * later.
     */
    public CurrencyFragment() {
        currencyCodes = null;
        currencyNames = null;
        flagDrawables = null;
    }

    // Populates the adapter lists: code + name strings come from string arrays,
    // flags come from drawables appended in the same order.
    private void loadResources() {
        // Needs onCreateView to have created the lists and activityRef. Each call appends, so the
        // single call guarded by firstResume in setUserVisibleHint keeps exactly one entry per
        // currency.
        currencyCodes.addAll(Arrays.asList(activityRef.get().getResources().getStringArray(R.array.state_currenry)));
        currencyNames.addAll(Arrays.asList(activityRef.get().getResources().getStringArray(R.array.state_name)));

        // Position matters here: refreshCurrencyLabels shows flagDrawables.get(i) for the stored
        // index i, so a currency added to the arrays needs its drawable inserted at the same
        // position. Index 0 is the currency that updateConversion treats as rate 1.
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.usd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.aed));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.afn));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.all));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.amd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ang));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.aoa));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ars));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.aud));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.awg));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.azn));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bam));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bbd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bdt));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bgn));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bhd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bif));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bmd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bnd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bob));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.brl));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bsd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.btc));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.btn));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bts));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bwp));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.byn));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.bzd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.cad));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.cdf));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.chf));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.clp));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.cny));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.cop));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.crc));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.cup));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.cve));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.czk));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.dash));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.djf));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.dkk));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.doge));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.dop));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.dzd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.eac));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.egp));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.emc));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ern));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.etb));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.eth));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.eur));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.fct));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.fjd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.fkp));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ftc));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.gbp));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.gel));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ggp));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ghs));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.gip));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.gmd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.gnf));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.gtq));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.gyd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.hkd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.hnl));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.hrk));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.htg));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.huf));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.idr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ils));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.inr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.iqd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.irr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.isk));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.jep));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.jmd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.jod));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.jpy));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.kes));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.kgs));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.khr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.kmf));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.kpw));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.krw));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.kwd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.kyd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.kzt));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.lak));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.lbp));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.lkr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.lrd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.lsl));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ltc));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.lyd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mad));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mdl));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mga));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mkd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mmk));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mnt));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mop));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mro));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mur));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mvr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mwk));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mxn));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.myr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.mzn));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.nad));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ngn));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.nio));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.nmc));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.nok));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.npr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.nvc));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.nxt));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.nzd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.omr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.pab));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.pen));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.pgk));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.php));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.pkr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.pln));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ppc));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.pyg));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.qar));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ron));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.rsd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.rub));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.rwf));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.sar));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.sbd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.scr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.sdg));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.sek));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.sgd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.shp));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.sll));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.sos));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.srd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.std));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.str));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.svc));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.syp));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.szl));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.thb));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.tjs));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.tmt));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.tnd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.top));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.try_state));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ttd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.twd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.tzs));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.uah));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.ugx));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.uyu));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.uzs));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.vef));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.vnd));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.vtc));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.vuv));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.wst));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.xaf));
        // The same drawable is added at three positions in this part of the list; each still takes
        // one slot, so the later flags stay aligned with their codes.
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.unk));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.xmr));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.unk));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.unk));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.xpm));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.xrp));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.yer));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.zar));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.zmw));
        flagDrawables.add(activityRef.get().getResources().getDrawable(R.drawable.zwl));

        // Rebuilt now that the lists are filled, replacing the adapter that onCreateView made
        // while they were empty.
        listAdapter = new CurrencyListAdapter(activityRef.get(), this);
    }

    /**
     * An empty buffer shows nothing; otherwise the text is parsed as a double and printed with
     * grouping and up to thirteen decimals. A trailing dot is therefore not shown until a digit
     * follows: "12." parses to 12.0 and displays as "12".
     */
    private void updateInputDisplay() {
        String displayText = inputBuffer.toString().equals("") ? "" :
                inputFormat.format(Double.valueOf(inputBuffer.toString()));
        // Font size follows the formatted length: up to 9 characters gives 28, up to 13 gives 24,
        // longer gives 20. For example, "1234567" becomes "1,234,567" (9 characters, size 28) and
        // "12345678" becomes "12,345,678" (10 characters, size 24).
        if (displayText.length() <= 9) fromSumText.setTextSize(28);
        else if (displayText.length() <= 13) fromSumText.setTextSize(24);
        else fromSumText.setTextSize(20);
        fromSumText.setText(displayText);
        // A scrolling movement method lets a value longer than the view be scrolled instead of
        // clipped.
        fromSumText.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Clears amount and result. decimalPending goes false, so a digit must come before any dot,
     * and swapped is cleared so no pending exchange is applied by the next label refresh.
     */
    private void resetCalculator() {
        inputBuffer = new StringBuilder();
        toSumText.setText("");
        decimalPending = false;
        swapped = false;
        fromSumText.setTextSize(28);
        toSumText.setTextSize(28);
        updateInputDisplay();
    }

    // rates already updated today - no new request, only the stored date is shown
    private void refreshRatesIfNeeded() {
        // The stored text's first ten characters are compared with this pattern, so both sides of
        // the comparison have the dd.MM.yyyy shape.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        // With no stored value, the cur_connect_error string is used instead and cut to ten
        // characters the same way, so a download starts unless those characters equal today's
        // date.
        String lastUpdate = prefs.getString(dataKey, getResources().
                getString(R.string.cur_connect_error)).substring(0, 10);
        if (lastUpdate.equals(dateFormat.format(new Date()))) {
            Toast.makeText(activityRef.get(), getResources().getString(R.string.cur_already), Toast.LENGTH_SHORT).show();
            // The label shows the whole stored text, not only the ten characters used for the
            // comparison.
            dateText.setText(getResources().getString(R.string.cur_date_text) +
                    prefs.getString(dataKey, getResources().getString(R.string.cur_data_error)));
        } else fetchRates();
    }

    /**
     * Starts a rate download and, when it finishes, shows the stored date and reloads
     * savedCurrencies. Called from the update icon, from refreshRatesIfNeeded when today's date is
     * not stored, and from updateConversion when no rate list exists.
     */
    private void fetchRates() {
        // Without a connection, only the noConnectLayout overlay appears and nothing is requested;
        // with one, updateLayout covers the screen until onPostExecute hides it.
        if (isNetworkAvailable(activityRef.get())) {
            updateLayout.setVisibility(View.VISIBLE);
            new RateFetchTask(activityRef.get()) {
                @Override
                protected void onPostExecute(String result) {
                    // The date and rates are read back from the preferences after the task, not
                    // taken from result.
                    super.onPostExecute(result);
                    // A page destroyed during the download (e.g. on rotation) has nothing left to
                    // update; the page that replaced it reads the stored rates itself.
                    if (!CurrencyFragment.this.isAdded()) return;
                    updateLayout.setVisibility(View.GONE);
                    // The date is read from the activity's default preferences, the same store
                    // that prefs refers to.
                    dateText.setText(CurrencyFragment.this.getResources().getString(R.string.cur_date_text) +
                            PreferenceManager.getDefaultSharedPreferences(activityRef.get()).
                                    getString(dataKey, CurrencyFragment.this.getResources().getString(R.string.cur_data_error)));
                    // Reloads savedCurrencies so the next updateConversion uses the new list; the
                    // amount already on screen is not converted again here.
                    loadSavedCurrencies();
                }
            }.execute();
        } else noConnectLayout.setVisibility(View.VISIBLE);
    }

    // Rates are stored in the preferences as one "/"-separated string.
    private void loadSavedCurrencies() {
        // Cleared first, so each load replaces the list rather than appending to it. A missing key
        // yields the single element "Empty", and updateConversion treats a size of 0 or 1 as no
        // rates and calls fetchRates.
        savedCurrencies.clear();
        // prefs is fetched again from the activity on each load.
        prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
        Collections.addAll(savedCurrencies,
                prefs.getString("Arrey", "Empty").split("/"));
    }

    // First step of the tutorial targets over the converter screen.
    private void showCurrencyTip() {
        // Starts a chain of three tutorial targets: this one's click or cancel opens
        // showUpdateDialog, and that one's click or cancel opens showChangeDialog.
        // setUserVisibleHint starts the chain while HomeApplication.tapSoundEnabled is true.
        com.getkeepsafe.taptargetview.TapTargetView.showFor(activityRef.get(),
                com.getkeepsafe.taptargetview.TapTarget.forView(currencyInfoLayout,
                        getResources().getString(R.string.target_info_currency),
                        getResources().getString(R.string.target_info_dis_currency))
                        .cancelable(false)
                        .titleTextSize(24)
                        .outerCircleColor(R.color.colorThemeTwoParm)
                        .descriptionTextSize(20)
                        .targetRadius(70)
                        .textTypeface(new TypefaceCache().getTypeface(activityRef.get(), HomeApplication.themeIndex))
                        .textColor(R.color.colorBlack),
                new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView materialTapTargetPrompt) {
                        super.onTargetClick(materialTapTargetPrompt);
                        // Both callbacks advance the chain, so it continues however this target is
                        // dismissed.
                        showUpdateDialog();
                    }

                    @Override
                    public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView materialTapTargetPrompt) {
                        super.onTargetCancel(materialTapTargetPrompt);
                        showUpdateDialog();
                    }
                });
    }

    private void showUpdateDialog() {
        // Second tutorial step, pointing at the update icon that calls fetchRates in onClick.
        com.getkeepsafe.taptargetview.TapTargetView.showFor(activityRef.get(),
                com.getkeepsafe.taptargetview.TapTarget.forView(updateImage,
                        getResources().getString(R.string.text_dialog_update),
                        getResources().getString(R.string.target_info_dis_update))
                        .cancelable(false)
                        .titleTextSize(24)
                        .outerCircleColor(R.color.colorThemeTwoParm)
                        .titleTextColor(R.color.colorThemeFiveNums)
                        .descriptionTextSize(20)
                        .targetRadius(70)
                        .textTypeface(new TypefaceCache().getTypeface(activityRef.get(), HomeApplication.themeIndex))
                        .textColor(R.color.colorBlack),
                new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView materialTapTargetPrompt) {
                        super.onTargetClick(materialTapTargetPrompt);
                        showChangeDialog();
                    }

                    @Override
                    public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView materialTapTargetPrompt) {
                        super.onTargetCancel(materialTapTargetPrompt);
                        showChangeDialog();
                    }
                });
    }

    // Last tutorial step; afterwards the tutorial is marked as shown.
    private void showChangeDialog() {
        // The editor is taken before the target is shown and is captured by both callbacks, which
        // write the same value.
        SharedPreferences.Editor editor = prefs.edit();
        com.getkeepsafe.taptargetview.TapTargetView.showFor(activityRef.get(),
                com.getkeepsafe.taptargetview.TapTarget.forView(changeButton,
                        getResources().getString(R.string.target_info_change),
                        getResources().getString(R.string.target_info_dis_change))
                        .cancelable(false)
                        .titleTextSize(24)
                        .outerCircleColor(R.color.colorThemeTwoParm)
                        .descriptionTextSize(20)
                        .targetRadius(70)
                        .textTypeface(new TypefaceCache().getTypeface(activityRef.get(), HomeApplication.themeIndex))
                        .textColor(R.color.colorBlack),
                new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView materialTapTargetPrompt) {
                        super.onTargetClick(materialTapTargetPrompt);
                        // Stores "TAP" as false and clears HomeApplication.tapSoundEnabled, so setUserVisibleHint()
                        // does not start the tutorial again.
                        editor.putBoolean("TAP", false);
                        editor.apply();
                        HomeApplication.tapSoundEnabled = false;
                    }

                    @Override
                    public void onTargetCancel(com.getkeepsafe.taptargetview.TapTargetView materialTapTargetPrompt) {
                        super.onTargetCancel(materialTapTargetPrompt);
                        editor.putBoolean("TAP", false);
                        editor.apply();
                        HomeApplication.tapSoundEnabled = false;
                    }
                });
    }

    /**
     * Reports a connection if the Wi-Fi, mobile or active network info says isConnected, checked
     * in that order; the first match returns true. The application context is used for the system
     * service.
     */
    private boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager =
                ((ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifiInfo = connectivityManager != null
                ? connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        if (wifiInfo != null && wifiInfo.isConnected()) return true;
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnected()) return true;
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a weak reference to the inflated view is kept; the local rootView holds it strongly
        // until it is returned.
        View rootView = inflater.inflate(R.layout.currency_fragment, container, false);
        viewRef = new WeakReference<>(rootView);

        RelativeLayout rightLayout = viewRef.get().findViewById(R.id.rel_one);
        RelativeLayout leftLayout = viewRef.get().findViewById(R.id.rel_two);

        homeLayout = viewRef.get().findViewById(R.id.rel_home);
        currencyListLayout = viewRef.get().findViewById(R.id.rel_currecy_list_view);
        currencyInfoLayout = viewRef.get().findViewById(R.id.rel_cur_info);
        // The page starts on the converter screen, with the picker and all three overlays hidden.
        currencyListLayout.setVisibility(View.GONE);

        updateLayout = viewRef.get().findViewById(R.id.frame_update);
        noConnectLayout = viewRef.get().findViewById(R.id.frame_no_connect);
        fatalErrorLayout = viewRef.get().findViewById(R.id.frame_fatall_error);
        updateLayout.setVisibility(View.GONE);
        noConnectLayout.setVisibility(View.GONE);
        fatalErrorLayout.setVisibility(View.GONE);

        // Keypad state, preferences and formats are created here, before any click or conversion
        // can use them.
        savedCurrencies = new ArrayList<>();
        inputBuffer = new StringBuilder();
        activityRef = new WeakReference<>(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
        outputFormat = new DecimalFormat("#,###.##");
        inputFormat = new DecimalFormat("#,###.#############");

        adView = rootView.findViewById(R.id.ad_view);
        // An ad is requested as soon as the view exists.
        loadAd();

        // Empty lists, filled by loadResources on first visibility; refreshCurrencyLabels indexes
        // flagDrawables and so must not run before that.
        currencyCodes = new ArrayList<>();
        currencyNames = new ArrayList<>();
        flagDrawables = new ArrayList<>();

        stateListView = viewRef.get().findViewById(R.id.state_list_view);
        listAdapter = new CurrencyListAdapter(activityRef.get(), this);

        fromFlagImage = viewRef.get().findViewById(R.id.state_flags_home);
        toFlagImage = viewRef.get().findViewById(R.id.state_flags_home_two);
        updateImage = viewRef.get().findViewById(R.id.img_update_cur);
        fromCurrencyText = viewRef.get().findViewById(R.id.tv_state_currency_home);
        toCurrencyText = viewRef.get().findViewById(R.id.tv_state_currency_home_two);
        fromNameText = viewRef.get().findViewById(R.id.tv_state_name_home);
        toNameText = viewRef.get().findViewById(R.id.tv_state_name_home_two);
        dateText = viewRef.get().findViewById(R.id.tv_date);
        fromSumText = viewRef.get().findViewById(R.id.sum_one);
        toSumText = viewRef.get().findViewById(R.id.sum_two);

        searchInput = viewRef.get().findViewById(R.id.inputSearch);
        ImageButton deleteButton = viewRef.get().findViewById(R.id.btn_del);
        changeButton = viewRef.get().findViewById(R.id.btn_change);
        Button clearButton = viewRef.get().findViewById(R.id.btn_C);
        Button zeroButton = viewRef.get().findViewById(R.id.btn_0);
        Button dotButton = viewRef.get().findViewById(R.id.btn_dot_currency);
        Button connectOkButton = viewRef.get().findViewById(R.id.btn_connect_ok);
        Button connectErrorOkButton = viewRef.get().findViewById(R.id.btn_connect_ok_error);
        digit1Button = viewRef.get().findViewById(R.id.btn_1);
        digit2Button = viewRef.get().findViewById(R.id.btn_2);
        digit3Button = viewRef.get().findViewById(R.id.btn_3);
        digit4Button = viewRef.get().findViewById(R.id.btn_4);
        digit5Button = viewRef.get().findViewById(R.id.btn_5);
        digit6Button = viewRef.get().findViewById(R.id.btn_6);
        digit7Button = viewRef.get().findViewById(R.id.btn_7);
        digit8Button = viewRef.get().findViewById(R.id.btn_8);
        digit9Button = viewRef.get().findViewById(R.id.btn_9);
        digit0Button = zeroButton;
        doubleZeroButton = viewRef.get().findViewById(R.id.btn_00);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the picker with the search text lowercased in the default
                // locale. Clearing the text in canHandleBack runs this with an empty string.
                listAdapter.filter(searchInput.getText().toString().toLowerCase(Locale.getDefault()));
            }
        });

        // Every control routes to onClick, which switches on the view id.
        rightLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        digit0Button.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
        doubleZeroButton.setOnClickListener(this);
        dotButton.setOnClickListener(this);
        connectOkButton.setOnClickListener(this);
        connectErrorOkButton.setOnClickListener(this);
        updateImage.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        noConnectLayout.setOnClickListener(this);

        // Reads the stored rates now, so a conversion can run before any download.
        loadSavedCurrencies();

        return rootView;
    }

    public void vibrateIfEnabled() {
        // Vibrates for 50 ms at the end of each click, but only when the app-wide setting is on.
        if (HomeApplication.vibrateEnabled) {
            ((Vibrator) activityRef.get().getSystemService(
                    Context.VIBRATOR_SERVICE)).vibrate(50);
        }
    }

    @Override
    public boolean canHandleBack() {
        // A GONE home means the picker is open. Closing it restores the converter, redraws both
        // sides from the preferences the picker may have changed, clears the search and returns
        // false. Otherwise the result is true only while home is VISIBLE.
        if (homeLayout.getVisibility() == View.GONE) {
            currencyListLayout.setVisibility(View.GONE);
            homeLayout.setVisibility(View.VISIBLE);
            refreshCurrencyLabels();
            searchInput.setText("");
            return false;
        }
        return homeLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Recomputes toSumText from the typed amount and the pair stored in the preferences; onClick
     * calls it after each digit, each deletion and each swap.
     */
    public void updateConversion() {
        // Indices default to 22 and 0 when no pair is stored, the same defaults
        // refreshCurrencyLabels uses.
        int fromIndex = prefs.getInt(listOneKey, 22);
        int toIndex = prefs.getInt(listTwoKey, 0);
        double exchangeRate;
        // There is nothing to convert while the amount is empty; fromSumText is empty exactly when
        // inputBuffer is.
        if (!fromSumText.getText().toString().equals("")) {
            // Zero or one element means no rate list is stored (see loadSavedCurrencies), so a
            // download is started instead of a conversion.
            if (savedCurrencies.size() != 0 && savedCurrencies.size() != 1) {
                // Only a list of 170 to 180 rates is used. Any other size shows fatalErrorLayout
                // and leaves the previous result on screen.
                if (savedCurrencies.size() >= 170 && savedCurrencies.size() <= 180) {
                    // Index 0 is the currency with rate 1 and no list entry, so index i reads
                    // element i - 1, and the factor is rate(to) / rate(from). For example, with
                    // rates 2.0 at index 3 and 8.0 at index 5, converting from 3 to 5 gives 8 / 2
                    // = 4, and from 3 to 0 gives 1 / 2 = 0.5.
                    exchangeRate = fromIndex != 0 ? (toIndex != 0 ? (Double.valueOf(savedCurrencies.get(toIndex - 1)) / Double.valueOf(savedCurrencies.get(fromIndex - 1))) :
                            (1.0 / Double.valueOf(savedCurrencies.get(fromIndex - 1)))) :
                            (Double.valueOf(savedCurrencies.get(toIndex - 1)) / 1.0);
                    // The amount is multiplied by the factor: 2.5 * 4 = 10 shows as "10".
                    // outputFormat keeps at most two decimals, so 1234.567 shows as "1,234.57".
                    double result = Double.valueOf(inputBuffer.toString()) * exchangeRate;
                    String displayResult = outputFormat.format(result);
                    // Result font size: up to 8 characters gives 28, up to 10 gives 24, longer
                    // gives 20. "1,234.57" has 8 characters and stays at 28.
                    if (displayResult.length() <= 8) toSumText.setTextSize(28);
                    else if (displayResult.length() <= 10) toSumText.setTextSize(24);
                    else toSumText.setTextSize(20);
                    toSumText.setText(displayResult);
                    toSumText.setMovementMethod(new ScrollingMovementMethod());
                } else fatalErrorLayout.setVisibility(View.VISIBLE);
            } else fetchRates();
        }
    }

    public void loadAd() {
        // A default request with no extra options is sent to the ad view created in onCreateView.
        AdRequest adGoogleRequest = new AdRequest.Builder().build();
        adView.loadAd(adGoogleRequest);
    }

    /**
     * Redraws the flags, codes and names of both sides from the preferences and applies a pending
     * swap. It is called by the first-visible setup, after the picker closes, and from the swap
     * key.
     */
    public void refreshCurrencyLabels() {
        // Missing keys fall back to resource strings and to the indices 22 and 0, so a pair is
        // shown before the user ever picks one.
        String currencyOne = prefs.getString(curOneKey, getResources().getString(R.string.tx_bts));
        String currencyTwo = prefs.getString(curTwoKey, getResources().getString(R.string.tx_usd));
        String currencyNameOne = prefs.getString(nameOneKey, getResources().getString(R.string.tx_bts_parm));
        String currencyNameTwo = prefs.getString(nameTwoKey, getResources().getString(R.string.tx_usd_parm));
        int fromIndex = prefs.getInt(listOneKey, 22);
        int toIndex = prefs.getInt(listTwoKey, 0);
        // With swapped set, the stored pair is exchanged and drawn exchanged in one pass. apply()
        // updates the in-memory preferences at once, so the updateConversion that follows in
        // onClick already reads the exchanged indices.
        if (swapped) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(curOneKey, currencyTwo);
            editor.putString(curTwoKey, currencyOne);
            editor.putString(nameOneKey, currencyNameTwo);
            editor.putString(nameTwoKey, currencyNameOne);
            editor.putInt(listOneKey, toIndex);
            editor.putInt(listTwoKey, fromIndex);
            editor.apply();
            // The pair is swapped once; later refreshes show it as stored.
            swapped = false;
            // The locals still hold the values read before the exchange, so side one now shows the
            // old second currency and its flag.
            fromFlagImage.setImageDrawable(flagDrawables.get(toIndex));
            fromCurrencyText.setText(currencyTwo);
            // Names longer than 18 characters are cut to 17 and followed by "...", so a
            // 25-character name becomes 20 characters; names of 18 or fewer are shown whole.
            fromNameText.setText(currencyNameTwo.length() <= 18 ? currencyNameTwo : currencyNameTwo.substring(0, 17) + "...");
            toFlagImage.setImageDrawable(flagDrawables.get(fromIndex));
            toCurrencyText.setText(currencyOne);
            toNameText.setText(currencyNameOne.length() <= 18 ? currencyNameOne : currencyNameOne.substring(0, 17) + "...");
        } else {
            fromFlagImage.setImageDrawable(flagDrawables.get(fromIndex));
            fromCurrencyText.setText(currencyOne);
            fromNameText.setText(currencyNameOne.length() <= 18 ? currencyNameOne : currencyNameOne.substring(0, 17) + "...");
            toFlagImage.setImageDrawable(flagDrawables.get(toIndex));
            toCurrencyText.setText(currencyTwo);
            toNameText.setText(currencyNameTwo.length() <= 18 ? currencyNameTwo : currencyNameTwo.substring(0, 17) + "...");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The tutorial is offered every time the page becomes visible while the flag stays true;
        // the end of the chain in showChangeDialog clears it.
        if (isVisibleToUser && HomeApplication.tapSoundEnabled) showCurrencyTip();
        // One-time setup. loadResources must run before refreshCurrencyLabels, which indexes
        // flagDrawables, and refreshRatesIfNeeded may start a download that reloads the rates when
        // it finishes. All three rely on the views and lists from onCreateView.
        if (isVisibleToUser && firstResume) {
            refreshRatesIfNeeded();
            loadResources();
            refreshCurrencyLabels();
            firstResume = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the lists and references drops this fragment's hold on the drawables, the
        // activity and the root view.
        currencyCodes.clear();
        currencyNames.clear();
        flagDrawables.clear();
        activityRef.clear();
        viewRef.clear();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each overlay has its own OK button, and that button only hides its overlay.
            case R.id.btn_connect_ok:
                noConnectLayout.setVisibility(View.GONE);
                break;
            case R.id.img_update_cur:
                fetchRates();
                break;
            // A registered listener makes these overlays clickable, so taps on them end here and
            // only trigger the vibration below.
            case R.id.frame_update:
            case R.id.frame_no_connect:
                break;
            case R.id.rel_one:
                // Opens the picker for side 1. The same adapter is reattached and refreshed for
                // either side, and selectedSide records which side the picker was opened for.
                homeLayout.setVisibility(View.GONE);
                currencyListLayout.setVisibility(View.VISIBLE);
                selectedSide = 1;
                stateListView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                break;
            case R.id.rel_two:
                homeLayout.setVisibility(View.GONE);
                currencyListLayout.setVisibility(View.VISIBLE);
                selectedSide = 2;
                stateListView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_change:
                // Marks a pending exchange, redraws the exchanged pair, then recomputes the result
                // in the new direction.
                swapped = true;
                refreshCurrencyLabels();
                updateConversion();
                break;
            case R.id.btn_del:
                // With two or more characters, the last one is removed and both fields redraw;
                // with one or none, everything resets. Removing a dot sets decimalPending so a dot
                // can be typed again ("3." becomes "3"), while "3.5" becomes "3." with
                // decimalPending still false, so a second dot stays blocked.
                if (inputBuffer.length() > 1) {
                    if (inputBuffer.length() > 0) {
                        String last = inputBuffer.toString().substring(inputBuffer.length() - 1);
                        if (last.equals(".")) decimalPending = true;
                        inputBuffer = new StringBuilder(inputBuffer.substring(0, inputBuffer.length() - 1));
                        updateInputDisplay();
                        updateConversion();
                    }
                } else resetCalculator();
                break;
            case R.id.btn_C:
                resetCalculator();
                break;
            case R.id.btn_0:
            case R.id.btn_00:
            case R.id.btn_1:
            case R.id.btn_2:
            case R.id.btn_3:
            case R.id.btn_4:
            case R.id.btn_5:
            case R.id.btn_6:
            case R.id.btn_7:
            case R.id.btn_8:
            case R.id.btn_9:
                // The button's own label is appended, so btn_00 adds "00". Leading zeros are kept
                // in the buffer: "0" then "5" gives "05", which parses to 5 and displays as "5".
                inputBuffer.append(((Button) v).getText().toString());
                // A digit allows a dot to follow while the amount holds none.
                if (inputBuffer.indexOf(".") < 0) decimalPending = true;
                updateInputDisplay();
                updateConversion();
                break;
            case R.id.btn_dot_currency:
                // A dot is accepted only after a digit or a removed dot, never into an empty
                // buffer, and once an amount at most. No conversion is rerun because "12." and
                // "12" parse to the same value.
                if (decimalPending) {
                    inputBuffer.append(".");
                    updateInputDisplay();
                    decimalPending = false;
                }
                break;
            case R.id.btn_connect_ok_error:
                fatalErrorLayout.setVisibility(View.GONE);
                break;
        }
        // Runs after every case, including the overlay taps and a dot that was refused.
        vibrateIfEnabled();
    }
}
