/*
 * Stand-in for the TastyToast library, which no package registry serves: only the members the
 * app calls. It shows the message as a plain toast, tinted by its type.
 */
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

public class TastyToast {

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    public static final int SUCCESS = 1;
    public static final int ERROR = 3;

    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (toast.getView() != null) {
            toast.getView().setBackgroundColor(type == SUCCESS ? Color.rgb(46, 125, 50) : type == ERROR ? Color.rgb(198, 40, 40) : Color.DKGRAY);
        }
        toast.show();
        return toast;
    }
}
