/*
 * Shows and edits a task list as a vertical column of rows. Each child is a LinearLayout wrapper
 * tagged with its TaskListElement, and that tag is the only link between a row and its model.
 * getElement builds a row and wires its edit dialog, popup menu, long press and drag handle. save
 * stores each row's position as the element index, and load rebuilds the rows by sorting on that
 * index. A long press starts multi-choice mode, which puts a CheckBox at child position 0 of every
 * row; the checked-item helpers detect the mode from that first child, and the bulk setters change
 * only checked Task rows and then redraw them.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.EditorActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTask;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.RingtoneSelector;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.SdCardExplore.ExploreView;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.checkPermission.CheckPermission;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.SwitchContinue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.TaskListElement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mViewOpe;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.DialogReadOutLoudPatternListForMultipleSelect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TaskListElementViewer extends LinearLayout {

    /**
     * Receives a root-length increment whenever the row count passes its max section length.
     */
    private LoopListViewer loopListViewer;
    private DBReadOutLoudPattern dbReadOutLoudPattern;
    /**
     * A single timer dialog, reused for every Task row by retargeting it before each show.
     */
    private DialogEditTimer dialogEditTimer;
    /**
     * The multi-choice command bar, built once in the constructor and handed to the activity each
     * time multi-choice mode starts.
     */
    private LinearLayout multiChoiceCommand;
    private EditorActivity editorActivity;

    /**
     * editorActivity is assigned after createViewForMultiCommand, but the bar's listeners only
     * read it when clicked, so they see the assigned value.
     */
    public TaskListElementViewer(EditorActivity editorActivity, LoopListViewer loopListViewer,
                                 RingtoneSelector ringtoneSelector) {
        super(editorActivity, null);
        this.loopListViewer = loopListViewer;
        dbReadOutLoudPattern = new DBReadOutLoudPattern(editorActivity);
        setOrientation(LinearLayout.VERTICAL);
        dialogEditTimer = new DialogEditTimer(editorActivity, this, ringtoneSelector);
        createViewForMultiCommand();
        this.editorActivity = editorActivity;
    }

    /**
     * Appends the row at the bottom. For example, with a max section length of 5, adding the 6th
     * and 7th rows increments the root length once each.
     */
    public void addElement(TaskListElement taskListElement) {
        LinearLayout element = getElement(taskListElement);
        addView(element);
        if (getChildCount() > loopListViewer.getMaxSectionLength()) {
            loopListViewer.incrementRootLength();
        }
    }

    /**
     * Outside multi-choice mode no row has a CheckBox, so getCheckedCount returns 0 and
     * endMultiChoice also runs after an ordinary single delete.
     */
    private void removeElement(LinearLayout element) {
        removeView(element);
        // Removing the last row adds a default task, so deleting rows leaves at least one.
        if (getChildCount() == 0) {
            TaskListElement task = Settings.getDefaultTask();
            addElement(task);
        }
        if (getCheckedCount() == 0) {
            endMultiChoice();
        }
    }

    /**
     * Finds the row by reference identity with its tag, so the argument must be the same object
     * that was added, not an equal copy. Non-Task rows only get their label redrawn.
     */
    public void updateElement(TaskListElement taskListElement) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout element = (LinearLayout) getChildAt(i);
            if (element.getTag() != taskListElement) {
                continue;
            }
            element.setTag(taskListElement);
            TextView labelView = element.findViewById(R.id.label);
            labelView.setText(taskListElement.getLabelForView());
            if (!(taskListElement instanceof Task)) {
                break;
            }
            Task task = (Task) taskListElement;
            setTaskColor(task, element);
            setTaskInfo(task, element);
            break;
        }
    }

    /**
     * The color goes on the drag handle and menu backgrounds and, through
     * ColorPickerDialog.setColor, on the three text views.
     */
    private void setTaskColor(Task task, LinearLayout rootView) {
        int color = task.getColor();
        rootView.findViewById(R.id.drag_handle).setBackgroundColor(color);
        rootView.findViewById(R.id.menu).setBackgroundColor(color);
        ColorPickerDialog.setColor(rootView.findViewById(R.id.label), task.getColor());
        ColorPickerDialog.setColor(rootView.findViewById(R.id.info), task.getColor());
        ColorPickerDialog.setColor(rootView.findViewById(R.id.read_out), task.getColor());
    }

    /**
     * The info line shows the BGM relative path. The read-out label is looked up in the database
     * by pattern id and shown after a " : " prefix.
     */
    private void setTaskInfo(Task task, LinearLayout rootView) {
        TextView infoView = rootView.findViewById(R.id.info);
        infoView.setText(task.getBgmRelativePath());
        String readOutLoudLabel = dbReadOutLoudPattern.selectLabel(task.getReadOutLoudPatternId());
        ((TextView) rootView.findViewById(R.id.read_out)).setText(" : " + readOutLoudLabel);
    }

    /**
     * inflate with a root attaches the layout into result, so view and result are the same
     * wrapper, and result's first child is the inflated content until a CheckBox is inserted
     * before it.
     */
    LinearLayout getElement(final TaskListElement taskListElement) {
        final LinearLayout result = new LinearLayout(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.task_list_element_for_editor, result);
        final TextView labelView = view.findViewById(R.id.label);
        TextView infoView = view.findViewById(R.id.info);
        TextView readOutLoudView = view.findViewById(R.id.read_out);
        labelView.setText(taskListElement.getLabelForView());
        // Info and read-out text start blank, and only Task rows fill them.
        infoView.setText("");
        readOutLoudView.setText("");
        result.setTag(taskListElement);
        if (taskListElement instanceof Task) {
            Task task = (Task) taskListElement;
            setTaskColor(task, result);
            setTaskInfo(task, result);
        }
        // Only the label and info views open the edit dialog and start multi-choice mode; the
        // read-out view does neither.
        setEditDialog(labelView, taskListElement);
        setEditDialog(infoView, taskListElement);
        setMultipleChoiceStarter(labelView, result);
        setMultipleChoiceStarter(infoView, result);
        View menu = view.findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.menu_on_tasklistelementview_for_edit, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Copy appends the copy at the end of the list, not below the source row.
                        if (item.getItemId() == R.id.copy) {
                            addElement(taskListElement.getCopy());
                        } else if(item.getItemId() == R.id.delete) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.delete)
                                    .setMessage(getContext().getString(R.string.confirmation_message_delete) + "\n\n" + taskListElement.getLabelForView())
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The captured wrapper is removed, so the delete still
                                            // hits the right row after drags have changed its
                                            // position.
                                            removeElement(result);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                        // Returning false leaves the click unconsumed.
                        return false;
                    }
                });
            }
        });

        // Only the drag handle starts a drag of the whole wrapper within this viewer.
        mViewOpe.setDragListener(this, view.findViewById(R.id.drag_handle), result, null);
        return result;
    }

    /**
     * The SwitchContinue test is nested under ControlStatement, so it only applies to elements
     * that are also ControlStatements. Elements of neither type open no dialog.
     */
    private void setEditDialog(TextView widgetToShowDialog, final TaskListElement linkedElement) {
        widgetToShowDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(linkedElement instanceof ControlStatement) {
                    if(linkedElement instanceof SwitchContinue) {
                        new DialogEditSwitchStatement(getContext(), (SwitchContinue) linkedElement, TaskListElementViewer.this).show();
                    } else {
                        new DialogEditControlStatement(getContext(), (ControlStatement) linkedElement, TaskListElementViewer.this).show();
                    }
                } else if (linkedElement instanceof Task) {
                    dialogEditTimer.setTarget((Task) linkedElement);
                    dialogEditTimer.show();
                }
            }
        });
    }

    /**
     * Each bulk dialog is given this viewer, whose public setters act on the rows checked when the
     * dialog returns.
     */
    private void createViewForMultiCommand() {
        multiChoiceCommand = new LinearLayout(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.multi_choice_commands, multiChoiceCommand);
        Button selectAll = view.findViewById(R.id.selectAll);
        Button deselectAll = view.findViewById(R.id.deselectAll);
        Button delete = view.findViewById(R.id.deleteSelected);
        Button colorSelected = view.findViewById(R.id.colorSelected);
        Button rolSelected = view.findViewById(R.id.rolSelected);
        Button ringtone = view.findViewById(R.id.ringtoneSelected);
        Button bgm = view.findViewById(R.id.bgmSelected);
        selectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        deselectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect ends the mode entirely: every CheckBox is removed, not just unchecked.
                endMultiChoice();
            }
        });
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation text is built when the dialog opens, so it lists the rows
                // checked at that moment.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete)
                        .setMessage(getContext().getString(R.string.confirmation_message_delete) + "\n\n" + getInfoOfCheckedElements())
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCheckedElements();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .show();
            }
        });
        colorSelected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorPickerDialog(editorActivity, TaskListElementViewer.this).show();
            }
        });
        rolSelected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogReadOutLoudPatternListForMultipleSelect(editorActivity, TaskListElementViewer.this).show();
            }
        });
        ringtone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new RingtoneSelector(editorActivity, TaskListElementViewer.this).show();
            }
        });
        bgm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ExploreView explorer = new ExploreView(editorActivity, null, TaskListElementViewer.this);
                // The explorer is passed to the permission check rather than shown directly.
                CheckPermission.getInstance().check(editorActivity, explorer);
            }
        });
    }

    /**
     * The order does not matter here, because the first CheckBox is checked before any change
     * listener is attached.
     */
    private void startMultiChoice(int checkedIndex) {
        addCheckBoxes(checkedIndex);
        editorActivity.showViewForMultiChoiceCommand(multiChoiceCommand);
    }

    private void endMultiChoice() {
        removeCheckBoxes();
        editorActivity.hideViewForMultiChoiceCommand();
    }

    /**
     * The listener returns true in both branches, which consumes the long press so it does not
     * also count as a click.
     */
    private void setMultipleChoiceStarter(TextView widgetToLongClickListener, final LinearLayout view) {
        widgetToLongClickListener.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // While any box is checked, multi-choice mode is already on, and a second start
                // would add a second CheckBox to each row.
                if (getCheckedCount() != 0) {
                    return true;
                }
                int index = indexOfChild(view);
                startMultiChoice(index);
                return true;
            }
        });
    }

    /**
     * Each CheckBox is inserted at position 0 of its wrapper, which is how the other helpers
     * recognise the mode. The long-pressed row's box is checked before its listener is set, so
     * that first check cannot end the mode right away.
     */
    private void addCheckBoxes(int checkedIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout item = ((LinearLayout) getChildAt(i));
            CheckBox checkBox = new CheckBox(item.getContext());
            item.addView(checkBox, 0);
            if (i == checkedIndex) {
                checkBox.setChecked(true);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the last checked box, by tapping it or by deleting rows, ends
                    // multi-choice mode.
                    if (getCheckedCount() == 0) {
                        endMultiChoice();
                    }
                }
            });
        }
    }

    /**
     * Only a CheckBox in position 0 is removed, so the inflated row content is never touched.
     */
    private void removeCheckBoxes() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout item = (LinearLayout) getChildAt(i);
            View checkBox = item.getChildAt(0);
            if(checkBox instanceof CheckBox) {
                item.removeView(checkBox);
            }
        }
    }

    /**
     * Returns 0 when no row has a CheckBox, which the callers treat as "not in multi-choice mode".
     */
    private int getCheckedCount() {
        int checkedItemCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout wrappingView = (LinearLayout) getChildAt(i);
            View view = wrappingView.getChildAt(0);
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    checkedItemCount++;
                }
            }
        }
        return checkedItemCount;
    }

    /**
     * Rows without a CheckBox are skipped, such as a default task added during the mode.
     */
    private void selectAll() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout wrappingView = (LinearLayout) getChildAt(i);
            View view = wrappingView.getChildAt(0);
            if (!(view instanceof CheckBox)) {
                continue;
            }
            ((CheckBox) view).setChecked(true);
        }
    }

    /**
     * Collects the wrappers first because removing children while indexing them would shift later
     * rows and skip some. After the last checked row is removed, removeElement ends the mode.
     */
    private void deleteCheckedElements() {
        ArrayList<LinearLayout> checkedItems = getCheckedItems();
        for (LinearLayout item : checkedItems) {
            removeElement(item);
        }
    }

    /**
     * For example, two checked rows labelled A and B give "2items", a blank line, then "A" and "B"
     * on their own lines.
     */
    private String getInfoOfCheckedElements() {
        ArrayList<LinearLayout> checkedItems = getCheckedItems();
        StringBuilder info = new StringBuilder();
        info.append(checkedItems.size()).append("items\n\n");
        for (LinearLayout item : checkedItems) {
            info.append(((TaskListElement)item.getTag()).getLabelForView()).append("\n");
        }
        return info.toString();
    }

    /**
     * Returns the checked wrappers in display order, and an empty list outside multi-choice mode.
     */
    private ArrayList<LinearLayout> getCheckedItems() {
        ArrayList<LinearLayout> checkedItems = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout wrappingView = (LinearLayout) getChildAt(i);
            View view = wrappingView.getChildAt(0);
            if (!(view instanceof CheckBox)) {
                continue;
            }
            CheckBox checkBox = (CheckBox) view;
            if (!checkBox.isChecked()) {
                continue;
            }
            checkedItems.add(wrappingView);
        }
        return checkedItems;
    }

    /**
     * Only checked Task rows are recolored. Control statements are skipped here and in the redraw.
     */
    public void setColor(String color) {
        ArrayList<LinearLayout> checkedItems = getCheckedItems();
        for (LinearLayout item : checkedItems) {
            if (!(item.getTag() instanceof Task)) {
                continue;
            }
            Task task = (Task) item.getTag();
            task.setColor(color);
        }
        updateElements(checkedItems);
    }

    /**
     * Checked Task rows get the new read-out pattern id, and the redraw then shows the label
     * looked up for that id.
     */
    public void setReadOutLoudPattern(int id) {
        ArrayList<LinearLayout> checkedItems = getCheckedItems();
        for (LinearLayout item : checkedItems) {
            if (!(item.getTag() instanceof Task)) {
                continue;
            }
            Task task = (Task) item.getTag();
            task.setReadOutLoudPatternId(id);
        }
        updateElements(checkedItems);
    }

    /**
     * The ringtone is stored on each checked Task, but no row view displays it, so the redraw
     * changes nothing visible.
     */
    public void setRingtone(String path) {
        ArrayList<LinearLayout> checkedItems = getCheckedItems();
        for (LinearLayout item : checkedItems) {
            if (!(item.getTag() instanceof Task)) {
                continue;
            }
            Task task = (Task) item.getTag();
            task.setRingtoneUriString(path);
        }
        updateElements(checkedItems);
    }

    /**
     * The new BGM path shows up in each row's info line after the redraw.
     */
    public void setBGM(String path) {
        ArrayList<LinearLayout> checkedItems = getCheckedItems();
        for (LinearLayout item : checkedItems) {
            if (!(item.getTag() instanceof Task)) {
                continue;
            }
            Task task = (Task) item.getTag();
            task.setBgmRelativePath(path);
        }
        updateElements(checkedItems);
    }

    /**
     * Redraws color and info but not the label, which the bulk setters do not change.
     */
    private void updateElements(ArrayList<LinearLayout> checkedItems) {
        for (LinearLayout item : checkedItems) {
            if (!(item.getTag() instanceof Task)) {
                continue;
            }
            Task task = (Task) item.getTag();
            setTaskColor(task, item);
            setTaskInfo(task, item);
        }
    }

    /**
     * An index outside 0 to count-1 gives an empty label instead of throwing.
     */
    String getLabel(int index) {
        if (index < 0 || index >= getChildCount()) {
            return "";
        }
        LinearLayout element = (LinearLayout) getChildAt(index);
        return ((TaskListElement)element.getTag()).getLabelForView();
    }

    /**
     * Each element's index is rewritten to its current row position before writing, so drag
     * reordering is saved. For example, dragging the row at 2 to the top stores it with index 0
     * and shifts the others down one. Tasks and control statements then go to separate tables for
     * the same list id.
     */
    public void save(int taskListId) {
        DBTask dbTask = new DBTask(getContext());
        DBControlStatement dbControlStatement = new DBControlStatement(getContext());
        ArrayList<Task> tasks = new ArrayList<>();
        ArrayList<ControlStatement> controlStatements = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout element = (LinearLayout) getChildAt(i);
            TaskListElement taskListElement = (TaskListElement) element.getTag();
            taskListElement.setIndex(i);
            if (taskListElement instanceof Task) {
                tasks.add((Task) taskListElement);
            } else if (taskListElement instanceof ControlStatement) {
                controlStatements.add((ControlStatement) taskListElement);
            }
        }
        dbTask.update(taskListId, tasks);
        dbControlStatement.update(taskListId, controlStatements);
    }

    public void load(int taskListId) {
        // Rows are cleared without adding a default task, so a list with no stored elements loads
        // as an empty view.
        removeAllViews();
        DBTask dbTask = new DBTask(getContext());
        DBControlStatement dbControlStatement = new DBControlStatement(getContext());
        ArrayList<Task> tasks = dbTask.select(taskListId);
        ArrayList<ControlStatement> controlStatements = dbControlStatement.select(taskListId);
        ArrayList<TaskListElement> taskListElements = new ArrayList<>();
        taskListElements.addAll(tasks);
        taskListElements.addAll(controlStatements);
        // The two tables are merged back into one order by the indexes that save wrote. Equal
        // indexes keep their merge order, tasks before control statements, since the sort is
        // stable.
        Collections.sort(taskListElements, new Comparator<TaskListElement>() {
            @Override
            public int compare(TaskListElement left, TaskListElement right) {
                return left.getIndex() - right.getIndex();
            }
        });
        // Going through addElement means the root-length increments happen again for the loaded
        // rows.
        for (TaskListElement element : taskListElements) {
            addElement(element);
        }
    }

    /**
     * Leaves exactly one row, a default task from Settings.
     */
    public void clear() {
        removeAllViews();
        TaskListElement defaultTask = Settings.getDefaultTask();
        addElement(defaultTask);
    }

    /**
     * Tasks that used the deleted pattern switch to the id for not reading out loud. This also
     * renumbers every element's index by row position. Only the models change; updateInfoViews
     * redraws the info lines.
     */
    public void ReadOutLoudPatternWasDeleted(int rolPatternId) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout element = (LinearLayout) getChildAt(i);
            TaskListElement taskListElement = (TaskListElement) element.getTag();
            taskListElement.setIndex(i);
            if(!(taskListElement instanceof Task)) {
                continue;
            }
            Task task = (Task) taskListElement;
            if(task.getReadOutLoudPatternId() == rolPatternId) {
                task.setReadOutLoudPatternId(ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD);
            }
        }
    }

    /**
     * Redraws the BGM and read-out text of every Task row from its model and, like the method
     * above, renumbers indexes by row position.
     */
    public void updateInfoViews() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout element = (LinearLayout) getChildAt(i);
            TaskListElement taskListElement = (TaskListElement) element.getTag();
            taskListElement.setIndex(i);
            if(!(taskListElement instanceof Task)) {
                continue;
            }
            setTaskInfo((Task) taskListElement, element);
        }
    }
}
