/*
 * Colours the rows of a SimpleAdapter-backed menu list from brand settings. The constructor parses
 * the optional colour strings in CompanyValues.values once. getView then styles the row whose
 * index equals the checked position as selected and every other row as normal, falling back to
 * built-in colours when a brand string is null.
 */
package com.nordanex.dialneo.UImodels;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nordanex.dialneo.R;
import com.nordanex.dialneo.op_code.CompanyValues;

import java.util.List;
import java.util.Map;

public class DrawDataAdapter extends SimpleAdapter {
    /**
     * Only stores the index; rows are restyled the next time getView runs for them.
     */
    public void setcheckedpossition(int pos) {
        this.pos = pos;

    }

    int menu_item_font = -1;
    int selected_menu_font = -1;
    int selected_menu_back = -1;

    /**
     * Defaults to 0, so the first row is drawn as selected until setcheckedpossition is called.
     */
    int pos;

    public DrawDataAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);


        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // malformed brand colour makes construction fail.
        if (CompanyValues.values.selected_brand_menuitem_colour != null)
            selected_menu_back = Color.parseColor(CompanyValues.values.selected_brand_menuitem_colour);


        if (CompanyValues.values.selected_brand_menuitem_font_colour != null)
            selected_menu_font = Color.parseColor(CompanyValues.values.selected_brand_menuitem_font_colour);

        if (CompanyValues.values.brand_menuitem_font != null)
            menu_item_font = Color.parseColor(CompanyValues.values.brand_menuitem_font);

    }

    @SuppressWarnings("NullableProblems")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView tv = (TextView) v.findViewById(R.id.list_title);

        ImageView iv = (ImageView) v.findViewById(R.id.imagedraw);

        // Background, text colour and icon filter are set in both branches because a recycled row
        // view keeps whatever the last row gave it.
        if (position == pos) {
            if (CompanyValues.values.selected_brand_menuitem_colour != null)
                v.setBackgroundColor(selected_menu_back);
            else {
                v.setBackgroundColor(Color.parseColor("#E6E6E6"));
            }


            if (CompanyValues.values.selected_brand_menuitem_font_colour != null) {
                iv.setColorFilter(selected_menu_font);
                tv.setTextColor(selected_menu_font);
            } else {
                iv.setColorFilter(null);
                tv.setTextColor(Color.BLACK);
            }
        } else {
            if (CompanyValues.values.brand_menuitem_font != null) {
                iv.setColorFilter(menu_item_font);
                tv.setTextColor(menu_item_font);
            } else {
                iv.setColorFilter(null);
                tv.setTextColor(Color.BLACK);
            }
            v.setBackgroundColor(Color.TRANSPARENT);
        }


        return v;
    }
}
