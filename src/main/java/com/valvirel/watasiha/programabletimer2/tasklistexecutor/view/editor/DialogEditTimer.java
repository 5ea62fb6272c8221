/*
 * Timer editor built on the add dialog. Views are filled from the current target instead of
 * defaults, the next button is removed so only ok saves, and saving updates the existing task in
 * the viewer instead of appending it.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.app.Activity;
import android.widget.LinearLayout;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.RingtoneSelector;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;

public class DialogEditTimer extends DialogAddTimer{
    /*
    id -> R.layout.dialog_add_timer
     */


    public DialogEditTimer(Activity caller, TaskListElementViewer taskListElementViewer, RingtoneSelector ringtoneSelector){
        super(caller, taskListElementViewer, ringtoneSelector);
        removeNextButton();
    }

    private void removeNextButton() {
        LinearLayout decisionButtons = dialog.findViewById(R.id.decision_buttons);
        // Removed after the parent constructor has wired its listener, so ok is the only save
        // button left.
        decisionButtons.removeView(next);
    }

    @Override
    protected void setTargetValuesToViews() {
        setLabel(target.getLabel());
        setTime(target.getDuration());
        setBgmRelativePath(target.getBgmRelativePath());
        setEndSound(target.getRingtoneUriString());
        setBgcolor(target.getColorString());
        setReadOutLoudPattern(target.getReadOutLoudPatternId());
    }

    @Override
    protected void updateTaskListElementViewer(TaskListElementViewer taskListElementViewer, Task target) {
        taskListElementViewer.updateElement(this.target);
    }
}
