/*
 * Holds branding state as mutable static fields: colors, logos, the brand name, an operator code,
 * the last update time and a BrendingAll value. Any code can read or overwrite them.
 */
package com.nordanex.dialneo.op_code;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.nordanex.dialneo.op_code_models.BrendingAll;

public class CompanyValues {
    /**
     * Unlike menu_color, this literal has no alpha byte, so read as an ARGB color its alpha is 0.
     */
    public static int background_color = 0xf6f6f6;
    public static int forground_color;
    public static int menu_color = Color.parseColor("#f6f6f6");
    public static Drawable logo = null;
    public static Drawable header_logo = null;

    public static long lastupdatedate = -1;
    public static String opcode = "";
    public static String BrandName;

    public static StateListDrawable selectedstatedrawable;

    public static BrendingAll values;

    /**
     * Builds a new drawable on each call that shows forground_color only in the activated state.
     * If forground_color was never assigned, it is 0.
     */
    public static StateListDrawable getselector() {
        StateListDrawable temp = new StateListDrawable();
        temp.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(forground_color));
        return temp;
    }
}
