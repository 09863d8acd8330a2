/*
 * Feeds a grid with theme preview images: ten when built with full set to true, otherwise only the
 * first four. Views are recycled, and each one caches its ImageView as a tag, so binding a reused
 * view skips the findViewById lookup.
 */
package com.raldadex.javoh.best_calc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldadex.javoh.best_calc.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends BaseAdapter {

    private final List<ThemeItem> items = new ArrayList<>();
    private final LayoutInflater inflater;


    public ThemeAdapter(Context context, boolean full) {

        inflater = LayoutInflater.from(context);

        items.clear();

        // List order fixes each theme's grid position. Both branches start with the same four
        // images, so positions 0 to 3 show the same theme either way.
        if (full) {
            items.add(new ThemeItem(R.mipmap.calc_theme_one));
            items.add(new ThemeItem(R.mipmap.calc_theme_two));
            items.add(new ThemeItem(R.mipmap.calc_theme_tree));
            items.add(new ThemeItem(R.mipmap.calc_theme_four));
            items.add(new ThemeItem(R.mipmap.calc_theme_nine));
            items.add(new ThemeItem(R.mipmap.calc_theme_seven));
            items.add(new ThemeItem(R.mipmap.calc_theme_six));
            items.add(new ThemeItem(R.mipmap.calc_theme_eight));
            items.add(new ThemeItem(R.mipmap.calc_theme_five));
            items.add(new ThemeItem(R.mipmap.calc_theme_ten));
        }else {
            items.add(new ThemeItem(R.mipmap.calc_theme_one));
            items.add(new ThemeItem(R.mipmap.calc_theme_two));
            items.add(new ThemeItem(R.mipmap.calc_theme_tree));
            items.add(new ThemeItem(R.mipmap.calc_theme_four));
        }

    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }


    @Override
    public long getItemId(int pos) {
        // The drawable resource id doubles as the item id, so ids stay distinct as long as no
        // image is listed twice.
        return items.get(pos).resId;
    }


    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        // A null convertView means no recycled view is available. The new view stores its
        // ImageView under the gridImageView key so it can be found again when the view is reused.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_grid_imageview, parent, false);
            v.setTag(R.id.gridImageView, v.findViewById(R.id.gridImageView));
        }

        // This works for recycled views too, because every view this adapter creates carries the
        // tag set above.
        ImageView picture = (ImageView) v.getTag(R.id.gridImageView);
        ThemeItem t = (ThemeItem) getItem(pos);
        picture.setImageResource(t.resId);

        return v;
    }


    /**
     * Immutable holder for one preview's drawable resource id.
     */
    private static class ThemeItem {
        final int resId;

        ThemeItem(int resId) {
            this.resId = resId;
        }
    }


}
