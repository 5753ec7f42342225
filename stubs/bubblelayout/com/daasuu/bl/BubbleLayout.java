/*
 * Stand-in for the BubbleLayout library, which no package registry serves: a layout that draws
 * its content inside a rounded bubble.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.rgb(220, 237, 200));
        bubble.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        setBackground(bubble);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }
}
