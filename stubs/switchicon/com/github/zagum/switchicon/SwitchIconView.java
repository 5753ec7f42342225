/*
 * Stand-in for the SwitchIcon library's view, which no package registry serves: only the members
 * the app calls. An image view that shows whether it is on (full colour) or off (faded).
 */
package com.github.zagum.switchicon;

import android.content.Context;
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
    }

    public void switchState() {
        setIconEnabled(!iconEnabled);
    }
}
