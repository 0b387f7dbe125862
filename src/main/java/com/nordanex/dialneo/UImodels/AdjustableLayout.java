/*
 * Reports height changes of a LinearLayout to an optional listener while measuring: a
 * parent-offered height below the last measured height calls onShown, and anything else, including
 * no change, calls onHidden.
 */
package com.nordanex.dialneo.UImodels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdjustableLayout extends LinearLayout {
    public AdjustableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableLayout(Context context) {
        super(context);
    }

    private OnSoftKeyboardListener onSoftKeyboardListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (onSoftKeyboardListener != null) {
            int newSpec = MeasureSpec.getSize(heightMeasureSpec);
            // This is read before super.onMeasure, so it still holds the previous pass's height;
            // on the first pass it is 0, which gives onHidden.
            int oldSpec = getMeasuredHeight();
            if (oldSpec > newSpec)
                onSoftKeyboardListener.onShown();
            else
                onSoftKeyboardListener.onHidden();

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        onSoftKeyboardListener = listener;
    }

    public interface OnSoftKeyboardListener {
        void onShown();

        void onHidden();
    }
}
