/*
 * Shows a dialog with a grid of color buttons and sends the picked color to one of two targets.
 * The constructor builds the whole dialog through init, and show must be called afterwards to
 * display it. init makes one button per entry of bgcolors, laid out five per row. A click either
 * paints the given TextView or passes the color string to the TaskListElementViewer, and then
 * closes the dialog. The static getTextColor overloads choose black text for four light
 * backgrounds and white for every other one, so labels stay readable.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.EditorActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mLayout;

public class ColorPickerDialog {

    private Dialog dialog;
    /**
     * Each entry is both the button label and the color parsed for its background, so each must be
     * a string Color.parseColor accepts. The order sets the grid position: 37 entries fill seven
     * full rows of five and an eighth row of two.
     */
    private String[] bgcolors = new String[]{
            "#1abc9c", "#2ecc71", "#3498db", "#9b59b6", "#34495e",
            "#16a085", "#27ae60", "#2980b9", "#8e44ad", "#2c3e50",
            "#f1c40f", "#e67e22", "#e74c3c", "#ECF0F1", "#95a5a6",
            "#f39c12", "#d35400", "#c0392b", "#bdc3c7", "#7f8c8d",
            "#f44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
            "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50",
            "#8BC34A", "#FFEB3B", "#FFC107", "#FF9800", "#FF5722",
            "#FFFFFF", "#000000"

    };

    /**
     * The two constructors choose the click target by passing null for the other one to init: this
     * one paints result, the other one calls taskListElementViewer.setColor.
     */
    ColorPickerDialog(Activity activity, final TextView result) {
        init(activity, result, null);
    }

    ColorPickerDialog(final EditorActivity activity, final TaskListElementViewer taskListElementViewer) {
        init(activity, null, taskListElementViewer);
    }

    private void init(Activity activity, final TextView result, final TaskListElementViewer taskListElementViewer) {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_empty);
        // The window size is set after setContentView: it fills the screen width, and its height
        // follows the grid.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int length = bgcolors.length;
        Button[] buttons = new Button[length];
        for(int i=0;i<length;i++) {
            buttons[i] = new Button(activity);
            buttons[i].setBackgroundColor(Color.parseColor(bgcolors[i]));
            buttons[i].setTextColor(getTextColor(bgcolors[i]));
            buttons[i].setText(bgcolors[i]);
            // A final copy is needed because the anonymous listener cannot capture the changing
            // loop index i.
            final String color = bgcolors[i];
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // result is checked first. If both targets are null, a click only dismisses
                    // the dialog.
                    if(result != null) {
                        result.setBackgroundColor(Color.parseColor(color));
                        result.setText(color);
                        result.setTextColor(getTextColor(color));
                    } else if(taskListElementViewer != null) {
                        taskListElementViewer.setColor(color);
                    }
                    dialog.dismiss();
                }
            });
        }

        // The dialog_empty layout must contain views with the ids colors and cancel, because
        // findViewById returns null for an absent id.
        LinearLayout colorsLayout = dialog.findViewById(R.id.colors);
        LinearLayout lineLayout = null;
        for(int i=0;i<length;i++){
            if(i%5==0) {
                lineLayout = new LinearLayout(activity);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                colorsLayout.addView(lineLayout, mLayout.lp_mw);
            }
            lineLayout.addView(buttons[i], mLayout.lp_0w1);
        }

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * The match is an exact, case-sensitive string comparison, so "#ffffff" gets white text. The
     * entries in bgcolors are spelled so that they match.
     */
    public static int getTextColor(String bgcolor){
        if(bgcolor.equals("#FFFFFF") || bgcolor.equals("#FFEB3B") || bgcolor.equals("#FFC107") || bgcolor.equals("#ECF0F1")){
            return Color.BLACK;
        }
        return Color.WHITE;
    }

    /**
     * Compares parsed color values instead of strings, so how the hex was written does not matter.
     * Any other int, including one with a different alpha, gets white.
     */
    public static int getTextColor(int bgcolor){
        if(bgcolor == Color.parseColor("#FFFFFF") || bgcolor == Color.parseColor("#FFEB3B") || bgcolor == Color.parseColor("#FFC107") || bgcolor == Color.parseColor("#ECF0F1")){
            return Color.BLACK;
        }
        return Color.WHITE;
    }

    public static void setColor(TextView textView, int color) {
        textView.setBackgroundColor(color);
        textView.setTextColor(getTextColor(color));
    }
}
