/*
 * Subclasses NestedScrollView only to weaken flings; all three constructors pass straight through.
 */
package com.ellato.m3uplayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that reduces fling velocity to a quarter.
 */
public class ControlledNestedScrollView extends NestedScrollView {

    public ControlledNestedScrollView(Context ctx) { super(ctx); }
    public ControlledNestedScrollView(Context ctx, AttributeSet attrs) { super(ctx, attrs); }
    public ControlledNestedScrollView(Context ctx, AttributeSet attrs, int defStyle) { super(ctx, attrs, defStyle); }

    @Override
    public void fling(int velocityY) {
        // Integer division: 3000 px/s becomes 750, and speeds below 4 in magnitude become 0.
        super.fling(velocityY / 4);
    }
}
