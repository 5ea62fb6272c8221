/*
 * Shows every saved task list as a row and routes each row's buttons to the timer, the editor,
 * copy and delete, with settings, sorting and backup reached from the screen and its menu.
 * onResume rebuilds the rows from DBTaskList ordered by recent use, and the options menu can
 * rebuild them ordered by label; loadAll clears the container and getView builds one row per
 * (listId, label) pair, wiring its listeners to that listId. Navigation to MainActivity and
 * EditorActivity passes a command string under the class-name key plus, where needed, a "listId"
 * extra. Because onPause finishes the activity, every return to this screen is a fresh instance
 * that reloads the rows.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.Backup;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.Merger;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;

import java.util.ArrayList;

public class TaskListListActivity extends AdActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list_list);
        setTitle(R.string.task_list_list_activity_title);
        // Creates the backup folder as soon as the screen opens; the backup and merge menu actions
        // call makeDir again themselves.
        Backup.getInstance().makeDir(this);
        findViewById(R.id.create_new_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewList();
            }
        });
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TaskListListActivity.this, SettingsActivity.class);
                // The extra key is the sender's class string, e.g. "class
                // com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListListActivity"; the
                // receiver has to look up this exact key.
                intent.putExtra(TaskListListActivity.this.getClass().toString(), "a");
                // With CLEAR_TOP, if SettingsActivity already sits in this task, the activities
                // above it are removed and it is brought forward instead of being stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // Reloading here rather than in onCreate picks up changes made in other screens; the order
        // always resets to used time, so a label sort chosen from the menu lasts only until the
        // next resume.
        loadAllSortedByUsedTime();
    }

    private void loadAllSortedByUsedTime(){
        loadAll(new DBTaskList(this).getListIdAndLabelPairsOrderByUsedTime());
    }
    private void loadAllSortedByLabel(){
        loadAll(new DBTaskList(this).getListIdAndLabelPairsOrderByLabel());
    }

    /**
     * Removes all existing rows before adding, so a reload never duplicates them; an empty list
     * leaves the container blank, and the position i is passed on only for striping.
     */
    private void loadAll(ArrayList<Pair<Integer, String>> l){
        LinearLayout layout = findViewById(R.id.lists);
        layout.removeAllViews();
        Pair<Integer, String> pair;
        for(int i = 0; i < l.size(); i++){
            pair = l.get(i);
            layout.addView(getView(pair.first, pair.second,i));
        }
    }

    /**
     * Inflating with a non-null root attaches the row layout to the new LinearLayout and returns
     * that root, so view and layout are the same object; listId and label are final because the
     * anonymous listeners capture them.
     */
    private View getView(final int listId, final String label,int loopCounter){
        LinearLayout layout = new LinearLayout(this);
        View view = LayoutInflater.from(this).inflate(R.layout.tasklist_for_list,layout);
        TextView labelTextView = view.findViewById(R.id.list_label);
        labelTextView.setText(label);
        // Even positions get a gray background and odd ones keep the default, giving stripes: i =
        // 0 and i = 2 are gray, i = 1 is not.
        if(loopCounter % 2 == 0){
            layout.setBackgroundColor(Color.parseColor("#bbbbbb"));
        }

        // Tapping the label and tapping play both go to MainActivity for this listId; they differ
        // only in the command value, "open" or "play".
        labelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(listId);
            }
        });
        view.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(listId);
            }
        });
        view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit(listId);
            }
        });
        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, anchored to the menu button; its listener is
                // attached right after show, before the user can pick an item.
                PopupMenu popupMenu = new PopupMenu(TaskListListActivity.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_on_tasklistelementview_for_edit, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Copy acts at once, while delete first asks for confirmation and appends
                        // the list's label on its own line so the user sees which list goes.
                        if(menuItem.getItemId() == R.id.copy){
                            copy(listId);
                        }
                        else if(menuItem.getItemId() == R.id.delete){
                            new AlertDialog.Builder(TaskListListActivity.this)
                                    .setTitle(R.string.delete)
                                    .setMessage(getString(R.string.confirmation_message_delete)+"\n"+ label)
                                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // delete also re-renders the rows, so the removed list
                                            // vanishes while this screen stays open.
                                            delete(listId);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        // The cancel handler does nothing; the dialog closes
                                        // itself when the button is pressed.
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .show();
                        }
                        return false;
                    }
                });
            }
        });
        return layout;
    }

    /**
     * Carries no listId; only the "createNewList" value separates this request from edit.
     */
    private void createNewList(){
        Intent intent = new Intent(TaskListListActivity.this, EditorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(getClass().toString(),"createNewList");
        startActivity(intent);
    }
    private void open(int listId){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(getClass().toString(),"open");
        intent.putExtra("listId",listId);
        startActivity(intent);
    }
    private void play(int listId){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(getClass().toString(),"play");
        intent.putExtra("listId",listId);
        startActivity(intent);
    }
    /**
     * Same key and flag as open and play, but targets EditorActivity with the "edit" command.
     */
    private void edit(int listId){
        Intent intent = new Intent(this, EditorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(getClass().toString(),"edit");
        intent.putExtra("listId",listId);
        startActivity(intent);
    }
    /**
     * After copying in the database, the rows are reloaded by used time regardless of the sort the
     * user picked.
     */
    private void copy(int listId){
        new DBTaskList(this).copy(this, listId);
        loadAllSortedByUsedTime();
    }
    private void delete(int listId){
        new DBTaskList(this).delete(this, listId);
        loadAllSortedByUsedTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back handling does not run;
        // MainActivity is brought forward with the "finish" command instead, and all other keys go
        // to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(getClass().toString(),"finish");
                startActivity(intent);
                return true;
            default:
                return super.onKeyDown(keyCode, event);

        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Finishing on every pause means leaving this screen for any reason, another activity or
        // the home screen, ends this instance.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task_list_list, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sorting only re-renders the rows; the chosen order is not stored anywhere.
        if (id == R.id.sort_by_used_time) {
            loadAllSortedByUsedTime();
        }
        else if (id == R.id.sort_by_label) {
            loadAllSortedByLabel();
        }
        else if (id == R.id.create_backup) {
            // The folder is ensured right before create so the background copy has a destination.
            Backup.getInstance().makeDir(this);
            Backup.getInstance().create(this);
        }
        else if (id == R.id.merge_backup) {
            // Merging is offered only when the backup folder holds a file named
            // myDatabase.DB_NAME; Yes merges with settings overwritten, No merges without, and
            // dismissing the dialog otherwise runs neither.
            if(Backup.getInstance().backupFileExists(this)) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.overwrite_settings)
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mergeBackup(true);
                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mergeBackup(false);
                            }
                        })
                        .create()
                        .show();
            }
            else{
                // Without a backup, the dialog shows the folder path from getDir so the user knows
                // where the file must go.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.backup_not_found)
                        .setMessage(getString(R.string.message_backup_not_found, Backup.getInstance().getDir(this)))
                        .create()
                        .show();
            }
        }
        // Every item, handled here or not, ends with the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void mergeBackup(boolean overwriteSetting){
        // The folder is ensured before the merge reads from it.
        Backup.getInstance().makeDir(this);
        // The rows are reloaded once the background merge has succeeded, not before it has run.
        new Merger(this).execute(overwriteSetting, new Runnable() {
            @Override
            public void run() {
                loadAllSortedByUsedTime();
            }
        });
        Log.e("test","merge");
    }
}
