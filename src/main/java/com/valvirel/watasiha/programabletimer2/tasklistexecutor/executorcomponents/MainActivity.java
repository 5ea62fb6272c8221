/*
 * Shows the task list held by a bound TimerService and lets the user start, pause, resume, reset
 * and skip through it. Each onResume looks up the recently used list id. With none it opens
 * EditorActivity to create a list; otherwise it starts the service and binds to it. Only when the
 * connection arrives does it register as an executor component, wire the buttons and attach the
 * executor's views. onPause undoes this by unbinding, notifying the service and detaching the
 * views, so listeners and views exist only while bound. Executor callbacks such as start, pause,
 * reset and finishList then update the play/pause icon and the background colour.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.AdActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.EditorActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.SettingsActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListListActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBSettings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mUtil;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist.CurrentTaskAndListLabelViewManager;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist.TaskListViewManager;

public class MainActivity extends AdActivity implements TaskListExecutorComponent {
    /**
     * These buttons are assigned only in findViews, which init calls only when a list exists, so
     * they stay null until then.
     */
    Button start_resume_pause;
    Button reset;
    Button skip_next;
    Button skip_previous;

    private TimerService timerService;
    private Intent serviceIntent;
    /**
     * True from onServiceConnected until onPause or onServiceDisconnected; it keeps unbindService
     * from running when nothing is bound.
     */
    private boolean mBound = false;
    /**
     * Set by the "open" and "finish" intent commands to keep the user here.
     * showTaskListListOrStayThisActivity reads it once and clears it, so it lasts for one
     * connection only.
     */
    private boolean stayThisActivity = false;
    /**
     * Written by init on every resume; it decides whether onResume binds and whether onPause
     * detaches views.
     */
    private boolean isTaskListExist;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TimerService.LocalBinder binder = (TimerService.LocalBinder) service;
            TimerService tService = binder.getService();
            TaskListExecutor executor = tService.getExecutor();
            // Registering here routes the executor's callbacks (start, pause, resume, reset,
            // finishList) to this activity.
            executor.addComponent(MainActivity.this);
            setListener(executor);
            setButtonImage(executor);
            mBound = true;
            // timerService must be set before addViews and the calls after it, because they read
            // the field; setListener and setButtonImage use the executor passed in directly.
            timerService = tService;
            addViews();
            setCurrentListLabel();
            setBgColor();
            // Posted 100 ms later instead of run now, so the views just added can be laid out
            // first; getTop of a view that has not been laid out is 0.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToCurrentView();
                }
            }, 100);
            // Runs after the views are attached because "open" and "play" call loadTaskList, which
            // swaps the list view. It must also run before the next call, which reads the
            // stayThisActivity flag it may set.
            analyzeIntent();
            showTaskListListOrStayThisActivity();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUtil.hideActionBar(this);
        // Settings are loaded once per creation, before any binding happens in onResume.
        new DBSettings(this).loadSettings();
    }

    /**
     * Runs on every resume. A negative id means no list is recorded, so the editor is opened with
     * this class's name as the extra key and "createNewList" as its command. Otherwise the service
     * is started and not only bound, so it keeps running after onPause unbinds.
     */
    private void init() {
        int id = new DBTaskList(this).selectRecentlyUsedId();
        if (id < 0) {
            Intent intent = new Intent(this, EditorActivity.class);
            intent.putExtra(getClass().toString(), "createNewList");
            startActivity(intent);
            isTaskListExist = false;
        } else {
            findViews();
            serviceIntent = new Intent(this, TimerService.class);
            // From API 26 a started service must be promoted with startForegroundService;
            // MyNotification.onCreateService calls startForeground to satisfy this.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(serviceIntent);
            } else {
                startForegroundService(serviceIntent);
            }
            isTaskListExist = true;
        }
    }

    /**
     * Commands can come from either EditorActivity or TaskListListActivity; each is checked under
     * its own key.
     */
    private void analyzeIntent() {
        executeIntentCommand(EditorActivity.class);
        executeIntentCommand(TaskListListActivity.class);
    }

    /**
     * The extra key is the Class.toString of the sender, for example "class " followed by its full
     * name. An unknown command does nothing. The extra is removed afterwards so the same command
     * is not run again on the next resume and rebind, since the activity keeps its intent.
     */
    private void executeIntentCommand(Class c) {
        if (getIntent().getStringExtra(c.toString()) != null) {
            String command = getIntent().getStringExtra(c.toString());
            switch (command) {
                case "open":
                    // A missing "listId" extra falls back to 0.
                    loadTaskList(getIntent().getIntExtra("listId", 0));
                    stayThisActivity = true;
                    break;
                case "play":
                    startList(getIntent().getIntExtra("listId", 0));
                    break;
                case "finish":
                    stayThisActivity = true;
                    finish();
                    break;
            }
            getIntent().removeExtra(c.toString());
        }
    }

    /**
     * Needs a bound timerService; the list is loaded and shown before the executor starts
     * counting.
     */
    public void startList(int listId) {
        loadTaskList(listId);
        timerService.getExecutor().startList();
    }

    /**
     * With no command keeping the user here, an idle or finished executor sends the user to the
     * list picker, while a counting or paused one stays on this screen.
     */
    private void showTaskListListOrStayThisActivity() {
        if (!stayThisActivity) {
            if (timerService.getExecutor().isIdlingOrFinishing()) {
                startActivity(new Intent(this, TaskListListActivity.class));
            }
        }
        stayThisActivity = false;
    }

    /**
     * The executor owns the view manager and its view. Adding that view while it still has a
     * parent would throw, which is why onPause and loadTaskList remove it before it is added
     * again.
     */
    private void addTaskListView() {
        TaskListViewManager v = timerService.getExecutor().getTaskListViewManager(this);
        LinearLayout vv = findViewById(R.id.task_list_views);
        v.repaintReadOutLoudLabel();
        vv.addView(v.getView());
        v.updateTextSizeOfTaskListElementViews();
    }

    /**
     * timerService is null if onPause comes before the first connection.
     */
    private void removeTaskListView() {
        if (timerService != null) {
            TaskListViewManager v = timerService.getExecutor().getTaskListViewManager(this);
            LinearLayout vv = findViewById(R.id.task_list_views);
            vv.removeView(v.getView());
        }
    }

    private void addCurrentTaskView() {
        CurrentTaskAndListLabelViewManager v = timerService.getExecutor().getCurrentTaskViewManager(this);
        LinearLayout vv = findViewById(R.id.currentTaskView);
        vv.addView(v.getView());
    }

    private void removeCurrentTaskView() {
        if (timerService != null) {
            CurrentTaskAndListLabelViewManager v = timerService.getExecutor().getCurrentTaskViewManager(this);
            LinearLayout vv = findViewById(R.id.currentTaskView);
            vv.removeView(v.getView());
        }
    }

    /**
     * Any exception while building the views is treated as corrupt list data: a toast is shown and
     * the user is sent to the list screen.
     */
    private void addViews() {
        try {
            addCurrentTaskView();
            addTaskListView();
        } catch (Exception e) {
            onDataBroken();
        }
    }

    /**
     * Views are added only when a list existed, so there is nothing to remove otherwise.
     */
    private void removeViews() {
        if (isTaskListExist) {
            removeCurrentTaskView();
            removeTaskListView();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshes the loop counter whenever the window regains focus, for example after a dialog
        // closes.
        if (timerService != null) timerService.getExecutor().getTaskListViewManager(this).updateLoopCounterView();
    }

    private void setButtonImage(TaskListExecutor executor) {
        if(executor.isCounting()) setButtonPauseImage();
        else setButtonPlayImage();
    }

    /**
     * Falls back to white when the service has no executor.
     */
    private void setBgColor() {
        int color;
        if (timerService.getExecutor() == null) color = Color.WHITE;
        else color = timerService.getExecutor().getCurrentTaskColor();
        findViewById(R.id.root).setBackgroundColor(color);
    }

    private void findViews() {
        start_resume_pause = findViewById(R.id.start_pause_resume);
        reset = findViewById(R.id.reset);
        skip_next = findViewById(R.id.skip_next);
        skip_previous = findViewById(R.id.skip_previous);
    }

    /**
     * Every listener captures the executor e from the connection. The centre button resumes when
     * paused, starts when idle or finished, and pauses when counting; in any other state a tap
     * does nothing.
     */
    private void setListener(final TaskListExecutor e) {
        start_resume_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(e.isPausing()) e.resume();
                else if(e.isIdlingOrFinishing()) e.startList();
                else if(e.isCounting()) e.pause();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting asks for confirmation only while a list is running or paused; Cancel
                // leaves everything unchanged.
                if(e.isIdlingOrFinishing()){
                    e.reset();
                }else{
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(R.string.confirmation_message_reset)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    e.reset();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                }
            }
        });
        skip_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                e.skipPrevious();
            }
        });
        skip_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                e.skipNext();
            }
        });
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEditButtonTapped();
            }
        });
        findViewById(R.id.listlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onListButtonTapped();
            }
        });
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUtil.startActivity(MainActivity.this, SettingsActivity.class);
            }
        });
        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.manual_title)
                        .setMessage(R.string.manual)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Leaving to edit while a list is in progress first needs confirmation, and confirming resets
     * the executor before the editor opens.
     */
    private void onEditButtonTapped() {
        if (timerService.getExecutor().isIdlingOrFinishing()) {
            edit();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirmation_start_editing)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            timerService.getExecutor().reset();
                            edit();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();
        }
    }

    /**
     * Same rule as editing: an idle or finished list opens the list screen at once, otherwise OK
     * resets the executor first.
     */
    private void onListButtonTapped() {
        if (timerService.getExecutor().isIdlingOrFinishing()) {
            mUtil.startActivity(this, TaskListListActivity.class);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirmation_start_showing_list)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            timerService.getExecutor().reset();
                            mUtil.startActivity(MainActivity.this, TaskListListActivity.class);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();
        }
    }

    @Override
    public void stateChanged(ExecutorState executorState) {

    }

    /**
     * The editor gets the "edit" command under this class's name together with the executor's
     * current list id.
     */
    private void edit() {
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra(getClass().toString(), "edit");
        intent.putExtra("listId", timerService.getExecutor().getCurrentListId());
        startActivity(intent);
    }

    /**
     * The old list view is removed before loading and the executor's view is added back after it,
     * so the container holds only one list view; the label is then refreshed for the new list.
     */
    public void loadTaskList(int id) {
        removeTaskListView();
        timerService.getExecutor().loadTaskList(this, id);
        addTaskListView();
        setCurrentListLabel();
    }

    private void setCurrentListLabel() {
        timerService.getExecutor().getCurrentTaskViewManager(this).setListLabel();
    }


    @Override
    public void onCreateService(TimerService timerService) {

    }

    @Override
    public void onDestroyService(TimerService timerService) {

    }

    /**
     * Unbinding, telling the service, then detaching views leaves the executor's views free to be
     * re-added after the next onResume rebinds.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mBound){
            unbindService(mConnection);
            mBound = false;
            timerService.onActivityPaused(this);
        }
        removeViews();

        // Allow the screen to turn off.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Binding happens only when init found a list; otherwise the editor has already been started.
     */
    @Override
    public void onResume() {
        super.onResume();
        init();
        if(isTaskListExist) bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        // Keep the screen on while this activity is on foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setButtonPlayImage() { start_resume_pause.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_play_arrow_black_24dp,0,0); }

    private void setButtonPauseImage() { start_resume_pause.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_pause_black_24dp,0,0); }

    /**
     * Each task start switches to the pause icon, paints the root in the task's colour and scrolls
     * to the current task.
     */
    @Override
    public void start(Task task) {
        setButtonPauseImage();
        findViewById(R.id.root).setBackgroundColor(task.getColor());
        scrollToCurrentView();
    }
    /**
     * At the end of the list the screen resets to play and white, then shows a dialog whose only
     * content is a button. Tapping it resets the executor and closes the dialog; the listener is
     * set after show() so the lambda can capture the dialog.
     */
    @Override
    public void finishList() {
        setButtonPlayImage();
        findViewById(R.id.root).setBackgroundColor(Color.WHITE);
        Button v = new Button(this);
        v.setText("stop notifying");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(v)
                .show();

        v.setOnClickListener(view -> {
            timerService.getExecutor().reset();
            dialog.dismiss();
        });
    }

    @Override
    public void startList() {
    }

    @Override
    public void finish(Task task) {

    }

    @Override
    public void resume(Task task) {
        setButtonPauseImage();
    }
    @Override
    public void pause(Task task) {
        setButtonPlayImage();
    }

    @Override
    public void reset() {
        setButtonPlayImage();
    }


    /**
     * Back is consumed and simply finishes this activity; the timer keeps running in the started
     * service.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scrolls only while counting, bringing the current task view's top to the top of the list's
     * ScrollView.
     */
    public void scrollToCurrentView() {
        if (timerService != null) {
            if (timerService.getExecutor().isCounting()) {
                View v = timerService.getExecutor().getCurrentTaskView();
                int top = v.getTop();
                ((ScrollView)findViewById(R.id.taskListScrollView)).smoothScrollTo(0, top);
            }
        }
    }

    /**
     * Goes through onListButtonTapped, so a running list still asks for confirmation before the
     * reset.
     */
    public void onDataBroken() {
        Toast.makeText(this, getString(R.string.data_is_broken), Toast.LENGTH_LONG).show();
        onListButtonTapped();
    }
}
