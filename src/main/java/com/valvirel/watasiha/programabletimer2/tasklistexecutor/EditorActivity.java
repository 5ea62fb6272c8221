/*
 * Screen for editing one task list. onCreate builds a loop-list viewer and a task-list-element
 * viewer, links them to each other and places them in the layout, and the toolbar buttons open
 * dialogs that add timers, loops and control statements into them. The list being edited is
 * identified by listId: onResume reads a create or edit command from the launching intent, and
 * save, load, copy, delete and play all act on that id through DBTaskList. Saving writes the label
 * and a timestamp, then lets each viewer store its own part under the same id, and onPause saves
 * on the way out while the list still exists.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.RingtoneSelector;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.checkPermission.CheckPermission;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Break;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Continue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Jump;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.JumpThenBreak;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.JumpThenContinue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.SwitchContinue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mUtil;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.DialogAddControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.DialogAddLoop;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.DialogAddSwitchStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.DialogAddTimer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.LoopListViewer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.TaskListElementViewer;

public class EditorActivity  extends AppCompatActivity {
    /**
     * One instance is shared by the element viewer and the add-timer dialog.
     */
    public RingtoneSelector ringtoneSelector;
    /**
     * Set by load or createNewList; it is the key for every save, copy, delete and the play
     * request.
     */
    private int listId;
    private LoopListViewer loopListViewer;
    private TaskListElementViewer taskListElementViewer;
    /**
     * Created on the first add-timer click and reused afterwards.
     */
    private DialogAddTimer dialogAddTimer;


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor);

        mUtil.hideActionBar(this);


        ringtoneSelector = new RingtoneSelector(this);




        loopListViewer = new LoopListViewer(this);
        // The two viewers reference each other, so the element viewer is built with the loop
        // viewer and then handed back through setTaskListElementViewer.
        taskListElementViewer = new TaskListElementViewer(this, loopListViewer, ringtoneSelector);
        loopListViewer.setTaskListElementViewer(taskListElementViewer);


        ((LinearLayout)findViewById(R.id.looplist_viewer)).addView(loopListViewer);
        ((LinearLayout)findViewById(R.id.tasklist_elements)).addView(taskListElementViewer);
        loopListViewer.setLineNumberView(findViewById(R.id.line_number_view));

        setListener();
    }


    /**
     * Wires the toolbar buttons; the popup menu callbacks return false, so the click is not
     * reported as consumed.
     */
    private void setListener()
    {
        //設定ボタン
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view)
            {
                mUtil.startActivity(EditorActivity.this, SettingsActivity.class);
            }
        });

        //一覧
        findViewById(R.id.listlist).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view)
            {
                transitionToTaskListList();
            }
        });
        //再生
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view)
            {
                // There is no explicit save here: starting MainActivity pauses this activity, and
                // onPause saves the list.
                Intent intent = new Intent(EditorActivity.this, MainActivity.class);
                // The "play" command and the list id travel as extras keyed by this class's
                // toString, the form executeIntentCommand reads on the other side;
                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MainActivity.
                intent.putExtra(EditorActivity.class.toString(), "play");
                intent.putExtra("listId", listId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        //タイマー追加
        findViewById(R.id.addTimer).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view)
            {
                if(dialogAddTimer == null) dialogAddTimer = new DialogAddTimer(EditorActivity.this, taskListElementViewer, ringtoneSelector);
                // Each open points the reused dialog at a new zero-duration Task instead of the
                // last one added.
                dialogAddTimer.setTarget(new Task(0L));
                dialogAddTimer.show();
            }
        });
        //ループ追加
        findViewById(R.id.addLoop).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view)
            {
                new DialogAddLoop(EditorActivity.this, loopListViewer, taskListElementViewer).show();
            }
        });
        //制御文追加
        findViewById(R.id.addControlStatement).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v)
            {
                PopupMenu pop = new PopupMenu(EditorActivity.this, v);
                pop.getMenuInflater().inflate(R.menu.menu_control_statement, pop.getMenu());
                pop.show();
                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    @Override public boolean onMenuItemClick(MenuItem item)
                    {
                        // Each item wraps a new statement object of the matching type in a dialog;
                        // the switch statement has a dialog class of its own.
                        switch (item.getItemId()) {
                            case R.id.addBreak:
                                new DialogAddControlStatement(EditorActivity.this, new Break(), taskListElementViewer).show();
                                break;
                            case R.id.addContinue:
                                new DialogAddControlStatement(EditorActivity.this, new Continue(), taskListElementViewer).show();
                                break;
                            case R.id.addJump:
                                new DialogAddControlStatement(EditorActivity.this, new Jump(), taskListElementViewer).show();
                                break;
                            case R.id.addJumpThenBreak:
                                new DialogAddControlStatement(EditorActivity.this, new JumpThenBreak(), taskListElementViewer).show();
                                break;
                            case R.id.addJumpThenContinue:
                                new DialogAddControlStatement(EditorActivity.this, new JumpThenContinue(), taskListElementViewer).show();
                                break;
                            case R.id.addSwitch:
                                new DialogAddSwitchStatement(EditorActivity.this, new SwitchContinue(), taskListElementViewer).show();
                        }
                        return false;
                    }
                });
            }
        });

        //メニュー
        findViewById(R.id.list_menu).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v)
            {
                PopupMenu pop = new PopupMenu(EditorActivity.this, v);
                pop.getMenuInflater().inflate(R.menu.menu_on_taskliste_for_edit, pop.getMenu());
                pop.show();
                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    @Override public boolean onMenuItemClick(MenuItem item)
                    {
                        // Create-new and copy save first, so current edits are written before
                        // listId changes or the database copy is made.
                        if(item.getItemId() == R.id.create_new_list) {
                            save();
                            createNewList();
                        } else if(item.getItemId() == R.id.save) {
                            save();
                        } else if(item.getItemId() == R.id.start_activity_list){
                            transitionToTaskListList();
                        } else if(item.getItemId() == R.id.copy) {
                            save();
                            copyList();
                        } else if(item.getItemId() == R.id.delete) {
                            // Deletion asks for confirmation and shows the current label; the
                            // cancel button does nothing.
                            new AlertDialog.Builder(EditorActivity.this)
                                    .setTitle(R.string.delete)
                                    .setMessage(getString(R.string.confirmation_message_delete)+"\n"+getListLabel())
                                    .setPositiveButton(R.string.delete,
                                            new DialogInterface.OnClickListener(){
                                                @Override public void onClick(final DialogInterface dialog, int which)
                                                {
                                                    deleteList();
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener(){
                                                @Override public void onClick(DialogInterface dialog, int which)
                                                {

                                                }
                                            }).show();
                        }

                        return false;
                    }
                });
            }
        });
    }


    /**
     * Checks commands from both launchers, the list-of-lists screen and MainActivity, each stored
     * under that class's toString.
     */
    private void analyzeIntent()
    {
        executeIntentCommand(TaskListListActivity.class);
        executeIntentCommand(MainActivity.class);
    }

    /**
     * Runs a "createNewList" or "edit" command found under c.toString(); "edit" loads the int
     * extra listId, or 0 when it is absent. Other strings are ignored. The extra is then removed,
     * so a later resume does not repeat the command and, for example, reload the list over edits
     * made since.
     */
    private void executeIntentCommand(final Class c)
    {
        if(getIntent().getStringExtra(c.toString()) != null)
        {
            switch(getIntent().getStringExtra(c.toString()))
            {
                case "createNewList":
                    createNewList();
                    break;
                case "edit":
                    load(getIntent().getIntExtra("listId",0));
            }
            getIntent().removeExtra(c.toString());
        }
    }


    /**
     * Checks the intent on every resume; because executeIntentCommand removes the extra it reads,
     * a command acts only on the first resume that finds it.
     */
    @Override public void onResume()
    {
        super.onResume();

        analyzeIntent();
    }

    /**
     * Saving here also covers the play button, the back key and moving to the list-of-lists
     * screen, since each of these pauses this activity.
     */
    @Override public void onPause()
    {
        super.onPause();
        // Every pause writes the list and shows the "saved" toast; a list deleted from the menu is
        // not written back.
        if(new DBTaskList(this).exist(listId)) save();
    }

    /**
     * Focus arrives after layout has given the sample element a size, so its height is measured
     * here and the sample is then removed; once the stored height is nonzero the block is skipped.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if(loopListViewer.getTaskListElementHeight() == 0) {
            LinearLayout root = findViewById(R.id.root);
            LinearLayout sampleTaskListElement = findViewById(R.id.sample_element);
            loopListViewer.setTaskListElementHeight(sampleTaskListElement.getHeight());
            root.removeView(sampleTaskListElement);
        }
    }

    private String getListLabel()
    {
        return ((EditText)findViewById(R.id.list_label)).getText().toString();
    }
    private void setListLabel(String listLabel)
    {
        ((EditText)findViewById(R.id.list_label)).setText(listLabel);
    }

    /**
     * Writes the label and the current time through DBTaskList.update, then each viewer saves its
     * own contents under the same id; the toast appears on every call, including the one from
     * onPause.
     */
    public void save()
    {
        DBTaskList dbTaskList = new DBTaskList(this);

        dbTaskList.update(getListId(), getListLabel(), System.currentTimeMillis());
        loopListViewer.save(getListId());

        taskListElementViewer.save(getListId());

        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
    }
    /**
     * listId is set before anything is read, so later saves go to the loaded list; the label and
     * both viewers are then filled from the database for that id.
     */
    public void load(final int listId)
    {
        DBTaskList dbTaskList = new DBTaskList(this);

        setListId(listId);
        String listLabel = dbTaskList.getLabel(listId);
        setListLabel(listLabel);

        loopListViewer.load(listId);
        taskListElementViewer.load(listId);
    }
    /**
     * Falls back to the most recently used list when the id is not in the database, and to a new
     * list when selectRecentlyUsedId returns a negative id.
     */
    private void loadIfExist(final int listId)
    {
        DBTaskList dbTaskList = new DBTaskList(this);

        if(dbTaskList.exist(listId))
        {
            load(listId);
        } else {
            int recentlyUsedId = dbTaskList.selectRecentlyUsedId();
            if(recentlyUsedId < 0){
                createNewList();
            } else {
                load(recentlyUsedId);
            }
        }
    }
    /**
     * Finishing after the start takes the editor off the back stack; the list is still saved by
     * onPause.
     */
    private void transitionToTaskListList()
    {
        startActivity(new Intent(this, TaskListListActivity.class));
        finish();
    }




    /**
     * listId takes the value from getNextId before createNewList adds the row, then the label and
     * both viewers are emptied.
     */
    public void createNewList()
    {
        DBTaskList dbTaskList = new DBTaskList(this);

        setListId(dbTaskList.getNextId());
        dbTaskList.createNewList();
        setListLabel("");
        loopListViewer.clear();
        taskListElementViewer.clear();
    }
    /**
     * onPause then finds the id missing and skips the save.
     */
    private void deleteList()
    {
        new DBTaskList(this).delete(this, listId);
        transitionToTaskListList();
    }
    /**
     * Only the database gets the copy; listId is unchanged, so the editor stays on the original
     * list.
     */
    private void copyList()
    {
        DBTaskList dbTaskList = new DBTaskList(this);
        dbTaskList.copy(this, listId);

        Toast.makeText(this, R.string.copy_complete, Toast.LENGTH_SHORT).show();
    }



    public void setListId(int listId){
        this.listId = listId;
    }
    public int getListId(){
        return listId;
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        CheckPermission.getInstance().onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Back opens the list-of-lists screen with FLAG_ACTIVITY_CLEAR_TOP instead of the default back
     * handling, and returning true consumes the key; other keys go to the superclass.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, TaskListListActivity.class);

                //再生時発行されるintentだった場合,右の条件にてActivity破棄
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }

        return super.onKeyDown(keyCode,event);
    }

    /**
     * Forwards the deleted read-out-loud pattern id to the element viewer.
     */
    public void ReadOutLoudPatternWasDeleted(final int rolPatternId) {
        taskListElementViewer.ReadOutLoudPatternWasDeleted(rolPatternId);
    }

    /**
     * The bar is added only when the container is empty, so repeated calls do not stack copies.
     */
    public void showViewForMultiChoiceCommand(final LinearLayout multiChoiceCommand){
        LinearLayout viewForMultiChoiceCommand = findViewById(R.id.viewForMultiChoiceCommand);
        if(viewForMultiChoiceCommand.getChildCount() == 0){
            viewForMultiChoiceCommand.addView(multiChoiceCommand);
        }
    }
    /**
     * Removes everything the container holds, undoing showViewForMultiChoiceCommand.
     */
    public void hideViewForMultiChoiceCommand(){
        LinearLayout viewForMultiChoiceCommand = findViewById(R.id.viewForMultiChoiceCommand);
        viewForMultiChoiceCommand.removeAllViews();
    }
}
