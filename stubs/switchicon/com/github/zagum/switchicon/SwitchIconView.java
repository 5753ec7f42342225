/*
 * Stand-in for the SwitchIcon library's view, which no package registry serves: only the members
 * the app calls. An image view that shows whether it is on (blue) or off (faded).
 */
package com.github.zagum.switchicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SwitchIconView extends ImageView {

    private boolean iconEnabled;

    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconEnabled(false);
    }

    public void setIconEnabled(boolean enabled) {
        iconEnabled = enabled;
        setAlpha(enabled ? 1f : 0.3f);
        setColorFilter(enabled ? Color.rgb(63, 81, 181) : Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
    }

    public void switchState() {
        setIconEnabled(!iconEnabled);
    }
}
