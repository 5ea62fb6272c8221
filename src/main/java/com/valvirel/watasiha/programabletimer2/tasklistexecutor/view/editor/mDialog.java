package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer2.R;

public class mDialog {

    /**
     * Returned by getValue for blank or non-integer input, so it cannot be told apart from a typed
     * -1.
     */
    protected final int EMPTY_VALUE = -1;

    protected Dialog dialog;

    protected mDialog(Context context, int dialogView) {
        dialog = new Dialog(context);
        // The content view must be set before setListener, which looks up R.id.cancel inside it.
        dialog.setContentView(dialogView);
        setListener();
    }

    /**
     * Whitespace-only text counts as empty, and so does text that is not an int, such as a lone
     * sign or a number out of the int range.
     */
    protected int getValue(EditText editText) {
        if(editText.getText().toString().trim().equals("")) {
            return EMPTY_VALUE;
        }
        try {
            return Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException e) {
            return EMPTY_VALUE;
        }
    }

    public void show() {
        dialog.show();
    }

    protected void showInvalidMessage() {
        Toast.makeText(dialog.getContext(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requires the dialog layout to contain both R.id.buttons and R.id.delete.
     */
    protected void removeDeleteButton() {
        LinearLayout buttons = dialog.findViewById(R.id.buttons);
        buttons.removeView(dialog.findViewById(R.id.delete));
    }

    private void setListener() {
        View cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
