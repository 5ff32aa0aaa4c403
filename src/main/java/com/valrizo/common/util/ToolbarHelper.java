/*
 * Adds a centred title view to a toolbar; the shorter overload uses white text.
 */
package com.valrizo.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class ToolbarHelper {
    public static void addMiddleTitle(Activity activity, CharSequence title, Toolbar toolbar) {
        addMiddleTitle(activity, title, Color.WHITE, toolbar);
    }

    /** Puts the title in the middle of the toolbar, in the given colour. */
    public static void addMiddleTitle(Activity activity, CharSequence title, int color, Toolbar toolbar) {
        TextView textView = new TextView(activity);
        textView.setText(title);
        textView.setTextColor(color);
        // setTextSize with one argument takes scaled sp units, so 18 follows the user's font size
        // setting.
        textView.setTextSize(18);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Each call adds another view, so calling twice on one toolbar stacks two titles.
        toolbar.addView(textView, params);
    }
}
