/*
 * Shows saved calculation history as list rows, and lets the user delete an entry or send it back
 * to the calculator fragment. Each row binds one HistoryEntry from the list the caller passed in.
 * That list is held by reference, so removals made here change the caller's list too. A delete
 * goes through the fragment's historyDatabase by entry id, then drops the item locally and
 * redraws. Tapping a row calls the fragment's loadExpression with the row's displayed texts.
 */
package com.raldadex.javoh.best_calc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.fragments.CalculatorFragment;
import com.raldadex.javoh.best_calc.utils.HistoryEntry;

import java.util.List;

public class HistoryAdapter extends BaseAdapter{
    private List<HistoryEntry> items = null;
    private LayoutInflater inflater = null;
    private CalculatorFragment listener = null;

    /**
     * The inflater comes from the activity's system service, and the list and fragment are stored
     * exactly as given, with no copy made.
     */
    public HistoryAdapter(Activity activity, List<HistoryEntry> historyEntries, CalculatorFragment fragment){
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = historyEntries;
        this.listener = fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each entry's own id, so they follow the stored records rather than row
        // positions.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row's views
        // and listeners are created fresh.
        convertView = inflater.inflate(R.layout.item_text_view_history, null);
        final TextView textViewResult = convertView.findViewById(R.id.text_result);
        final TextView textViewEqual = convertView.findViewById(R.id.text_equal);
        final TextView textViewDate = convertView.findViewById(R.id.text_date);
        final TextView textViewMath = convertView.findViewById(R.id.text_math);
        final ImageView imageView = convertView.findViewById(R.id.btn_trash_list);

        textViewResult.setText(items.get(position).getExpression());
        textViewEqual.setText(items.get(position).getResult());
        textViewDate.setText(items.get(position).getDate());
        textViewMath.setText(items.get(position).getRawExpression());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is passed to the database as a string and the database is then closed.
                // Only after that is the entry at this position removed from the list, and
                // notifyDataSetChanged makes the ListView redraw without it.
                listener.historyDatabase.deleteResult(String.valueOf(items.get(position).getId()));
                listener.historyDatabase.close();
                items.remove(position);
                notifyDataSetChanged();
            }
        });

        // The row and the two text views below all call loadExpression with the same pair: the
        // text shown in textViewResult, which comes from getExpression, and the raw expression
        // text.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loadExpression(textViewResult.getText().toString(), textViewMath.getText().toString());
            }
        });
        textViewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loadExpression(textViewResult.getText().toString(), textViewMath.getText().toString());
            }
        });
        textViewEqual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loadExpression(textViewResult.getText().toString(), textViewMath.getText().toString());
            }
        });

        return convertView;
    }
}
