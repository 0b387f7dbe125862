/*
 * Animates a view's height by rewriting the height in its layout params on each frame and
 * requesting a new layout, moving linearly from a start height to an end height.
 */
package com.nordanex.dialneo.UImodels;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnim extends Animation {


    private float mToHeight;
    private float mFromHeight;

    private View mView;

    public HeightAnim(View v, float fromHeight, float toHeight) {
        mToHeight = toHeight;
        mFromHeight = fromHeight;
        mView = v;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For 0 to 200 this gives 0 up to 200; for 200 to 0 it gives 200 down to 0.
        float h = mFromHeight +
                (mToHeight - mFromHeight) * interpolatedTime;
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        // The cast truncates, so going from 0 to 201 at time 0.5 gives 100, not 100.5.
        p.height = (int) h;
        mView.requestLayout();
    }
}
