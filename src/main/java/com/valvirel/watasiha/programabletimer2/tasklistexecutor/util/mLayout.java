/*
 * Shared LinearLayout parameter presets: wrap/match, match/wrap, and zero width with weight 1.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.util;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.widget.LinearLayout;

public class mLayout {
    /**
     * LayoutParams fields are public and mutable, so changing one of these shared instances
     * affects every view using it.
     */
    public static final LinearLayout.LayoutParams lp_wm =
            new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
    public static final LinearLayout.LayoutParams lp_mw =
            new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    /**
     * Zero width plus weight 1 makes siblings split the leftover row width equally.
     */
    public static final LinearLayout.LayoutParams lp_0w1 =
            new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f);
}
