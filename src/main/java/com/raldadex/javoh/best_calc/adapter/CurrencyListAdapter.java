/*
 * Supplies the rows of a searchable currency picker: it copies the code, name and flag lists from
 * a CurrencyFragment, narrows them with a search string, and draws each row with the theme's
 * colors and a radio button that is checked when the row's code matches either stored currency.
 * Tapping a row or its radio button stores the currency for the side the fragment has open, under
 * the "cur_one"/"name_one"/"list_one" or "cur_two"/"name_two"/"list_two" keys. It then closes the
 * picker and asks the fragment to refresh its labels and conversion. The stored "list_*" value is
 * the index in the fragment's full list, not the filtered position.
 */
package com.raldadex.javoh.best_calc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.fragments.CurrencyFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CurrencyListAdapter extends BaseAdapter {

    /**
     * Held weakly, but each use calls get() directly, so the adapter only works while its activity
     * is alive.
     */
    private WeakReference<Activity> activity;
    private CurrencyFragment source = null;
    /**
     * Filtered copies of the fragment's lists: entry i of codes, names and flags all describe the
     * same currency, and filter keeps the three aligned.
     */
    private List<String> currencyCodes = null;
    private List<String> currencyNames = null;
    private List<Drawable> currencyFlags = null;
    private SharedPreferences preferences;

    /**
     * Copies the fragment's lists so that filter can clear them without emptying the fragment's
     * own lists. The fragment's lists must already be filled and be equally long.
     */
    public CurrencyListAdapter(Activity activity, CurrencyFragment field) {
        this.activity = new WeakReference<>(activity);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.activity.get());
        this.source = field;
        this.currencyCodes = new ArrayList<>(this.source.currencyCodes);
        this.currencyNames = new ArrayList<>(this.source.currencyNames);
        this.currencyFlags = new ArrayList<>(this.source.flagDrawables);
    }

    /**
     * Closes the soft keyboard from whichever view holds focus; when no view has focus it does
     * nothing.
     */
    private void hideKeyboard() {
        View view = activity.get().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Matches case-insensitively as a substring of either the code or the name, so "us" keeps
     * "USD" and any name containing "us". notifyDataSetChanged makes the list ask again for
     * getCount and getView.
     */
    public void filter(String text) {
        currencyCodes.clear();
        currencyNames.clear();
        currencyFlags.clear();
        // Empty text replaces the cleared lists with fresh full copies rather than refilling them.
        if (text.length() == 0) {
            currencyCodes = new ArrayList<>(source.currencyCodes);
            currencyNames = new ArrayList<>(source.currencyNames);
            currencyFlags = new ArrayList<>(source.flagDrawables);
        } else {
            // Walks the fragment's lists by index, so the names and flags lists need at least as
            // many entries as the codes list.
            for (int i = 0; i < source.currencyCodes.size(); i++) {
                if (source.currencyCodes.get(i).toLowerCase().contains(text.toLowerCase())
                        || source.currencyNames.get(i).toLowerCase().contains(text.toLowerCase())) {
                    currencyCodes.add(source.currencyCodes.get(i));
                    currencyNames.add(source.currencyNames.get(i));
                    currencyFlags.add(source.flagDrawables.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currencyCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return currencyCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so no listener or
        // checked state carries over from another position.
        view = View.inflate(activity.get(), R.layout.currency_item_list_view, null);
        ImageView flag = view.findViewById(R.id.state_flags);
        TextView currency = view.findViewById(R.id.tv_state_currency);
        TextView country = view.findViewById(R.id.tv_state_name);
        LinearLayout lineLayout = view.findViewById(R.id.line_layout);
        final RadioButton radioButton = view.findViewById(R.id.radio_btn);
        Drawable listOne, listTwo;
        int color;
        // themeIndex chooses the two alternating row backgrounds and the radio tint; any value
        // other than 2, 3 or 4 uses the default set.
        switch (HomeApplication.themeIndex) {
            case 2:
                listOne = activity.get().getResources().getDrawable(R.color.colorThemeTwoListOne);
                listTwo = activity.get().getResources().getDrawable(R.color.colorThemeTwoListTwo);
                color = activity.get().getResources().getColor(R.color.colorThemeTwoNums);

                break;
            case 3:
                listOne = activity.get().getResources().getDrawable(R.color.colorThemeTreeListOne);
                listTwo = activity.get().getResources().getDrawable(R.color.colorThemeTreeListTwo);
                color = activity.get().getResources().getColor(R.color.colorThemeTreeNums);

                break;
            case 4:
                listOne = activity.get().getResources().getDrawable(R.color.colorThemeFourListOne);
                listTwo = activity.get().getResources().getDrawable(R.color.colorThemeFourListTwo);
                color = activity.get().getResources().getColor(R.color.colorThemeFourNums);

                break;
            default:
                listOne = activity.get().getResources().getDrawable(R.color.colorThemeTwoFontNumm);
                listTwo = activity.get().getResources().getDrawable(R.color.colorThemeTwoFontNum);
                color = activity.get().getResources().getColor(R.color.colorWithe);
        }

        flag.setImageDrawable(currencyFlags.get(position));
        currency.setText(currencyCodes.get(position));
        // Names longer than 35 characters are cut to their first 35 followed by "...", so a
        // 40-character name shows as 38 characters.
        if (currencyNames.get(position).length() <= 35) {
            country.setText(currencyNames.get(position));
        } else {
            country.setText(currencyNames.get(position).substring(0, 35) + "...");
        }
        // The radio is checked when this code equals either stored currency, so two rows can show
        // as checked. When nothing is stored, the fallbacks come from the tx_bts and tx_usd
        // strings.
        if (!currencyCodes.get(position).equals(preferences.getString("cur_one", activity.get().getResources().getString(R.string.tx_bts)))) {
            if (!currencyCodes.get(position).equals(preferences.getString("cur_two", activity.get().getResources().getString(R.string.tx_usd)))) {
                radioButton.setChecked(false);
            } else {
                radioButton.setChecked(true);
            }
        } else {
            radioButton.setChecked(true);
        }
        // Even positions take listOne and odd ones listTwo. Positions count within the filtered
        // list, so the stripes follow what is on screen.
        if (position % 2 == 0) {
            lineLayout.setBackground(listOne);
        } else {
            lineLayout.setBackground(listTwo);
        }
        // setButtonTintList needs API 21; on older versions the radio keeps its default tint. The
        // same color is given to the enabled and disabled states.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}},
                    new int[]{
                            color,
                            color
                    });
            radioButton.setButtonTintList(colorStateList);
            radioButton.invalidate();
        }
        // The radio button and the whole row run the same steps, so tapping either has the same
        // effect.
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                int sel = 0;
                String data = currencyCodes.get(position);
                // Maps the filtered position back to an index in the fragment's full list. If a
                // code occurs twice the last match wins, and sel stays 0 if nothing matches.
                for (int i = 0; i < source.currencyCodes.size(); i++) {
                    if (data.equals(source.currencyCodes.get(i))) {
                        sel = i;
                    }
                }
                // side 1 means the first currency is being chosen
                if (source.selectedSide == 1) {
                    // Choosing the currency already held on the other side is refused: a toast
                    // shows, no preference changes and the picker stays open, but the fragment
                    // still vibrates and refreshes.
                    if (sel == preferences.getInt("list_two", 0)) {
                        Toast.makeText(activity.get(), R.string.info_already, Toast.LENGTH_SHORT).show();
                        source.vibrateIfEnabled();
                        source.refreshCurrencyLabels();
                        source.updateConversion();
                        return;
                    } else {
                        editor.putString("cur_one", currencyCodes.get(position));
                        editor.putString("name_one", currencyNames.get(position));
                        editor.putInt("list_one", sel);
                    }
                } else {
                    // Mirror of the check above for the second side, compared against the first
                    // side's stored index.
                    if (sel == preferences.getInt("list_one", 22)) {
                        Toast.makeText(activity.get(), R.string.info_already, Toast.LENGTH_SHORT).show();
                        source.vibrateIfEnabled();
                        source.refreshCurrencyLabels();
                        source.updateConversion();
                        return;
                    } else {
                        editor.putString("cur_two", currencyCodes.get(position));
                        editor.putString("name_two", currencyNames.get(position));
                        editor.putInt("list_two", sel);
                    }
                }
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // refresh calls below already read the new choice.
                editor.apply();
                source.swapped = false;
                radioButton.setChecked(true);
                hideKeyboard();
                // The picker closes first; the fragment then vibrates and recomputes its labels
                // and conversion.
                activity.get().onBackPressed();
                source.vibrateIfEnabled();
                source.refreshCurrencyLabels();
                source.updateConversion();
            }
        });
        // Repeats the radio handler step for step, so a change to one handler has to be made in
        // the other as well.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                int sel = 0;
                String data = currencyCodes.get(position);
                for (int i = 0; i < source.currencyCodes.size(); i++) {
                    if (data.equals(source.currencyCodes.get(i))) {
                        sel = i;
                    }
                }
                if (source.selectedSide == 1) {
                    if (sel == preferences.getInt("list_two", 0)) {
                        Toast.makeText(activity.get(), R.string.info_already, Toast.LENGTH_SHORT).show();
                        source.vibrateIfEnabled();
                        source.refreshCurrencyLabels();
                        source.updateConversion();
                        return;
                    } else {
                        editor.putString("cur_one", currencyCodes.get(position));
                        editor.putString("name_one", currencyNames.get(position));
                        editor.putInt("list_one", sel);
                    }
                } else {
                    if (sel == preferences.getInt("list_one", 22)) {
                        Toast.makeText(activity.get(), R.string.info_already, Toast.LENGTH_SHORT).show();
                        source.vibrateIfEnabled();
                        source.refreshCurrencyLabels();
                        source.updateConversion();
                        return;
                    } else {
                        editor.putString("cur_two", currencyCodes.get(position));
                        editor.putString("name_two", currencyNames.get(position));
                        editor.putInt("list_two", sel);
                    }
                }
                editor.apply();
                source.swapped = false;
                radioButton.setChecked(true);
                hideKeyboard();
                activity.get().onBackPressed();
                source.vibrateIfEnabled();
                source.refreshCurrencyLabels();
                source.updateConversion();
            }
        });
        return view;
    }
}
