/*
 * Keeps the timer service's ongoing foreground notification in step with the task list executor,
 * and turns taps on its buttons back into executor calls. onCreateService must run first: it
 * stores the service, builds a back stack ending at MainActivity for the content tap, and starts
 * the service in the foreground with a start-list action. Executor callbacks rebuild the shared
 * builder when the centre action changes, fill in title and text, and repost under one fixed id,
 * while timer ticks refresh only the remaining time. Each button sends an intent to TimerService
 * whose operation string executeOperation maps to an executor method.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerObserver;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.CountState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.FinishState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.IdleState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.PauseState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.Time;

public class MyNotification implements TaskListExecutorComponent, TimerObserver {

    private String TAG = "MyNotification";
    private TimerService service;
    private NotificationCompat.Builder mBuilder;
    /**
     * One id is used for both startForeground and every notify, so each update replaces the same
     * notification.
     */
    private static final int ONGOING_NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private TaskStackBuilder stackBuilder;


    /**
     * These strings serve three purposes: the OPERATION extra of each button intent, the action
     * titles, and the values executeOperation compares against.
     */
    private final String START_LIST = "start";
    private final String PAUSE = "pause";
    private final String RESUME = "resume";
    private final String SKIP_NEXT = "next";
    private final String SKIP_PREVIOUS = "previous";
    public static final String OPERATION = "operation";

    /**
     * From API 26 a channel is required. Sound and vibration are cleared on it so the frequent
     * reposts, one per tick, make no noise.
     */
    private NotificationCompat.Builder getBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channelId";
            String channelName = "channelName";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName,importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setVibrationPattern(null);
            mChannel.setSound(null, null);
            mChannel.setShowBadge(true);
            NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
            return new NotificationCompat.Builder(service, channelId);
        }else{
            return new NotificationCompat.Builder(service);
        }
    }

    /**
     * Depends on stackBuilder, so it must not be called before onCreateService has built it.
     */
    private NotificationCompat.Builder makeBuilder(){
        NotificationCompat.Builder builder = getBuilder();
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder;
    }

    private void setActionsStartList() {
        setActions(START_LIST, R.drawable.ic_play_arrow_black_24dp);
    }

    private void setActionsPause() {
        setActions(PAUSE, R.drawable.ic_pause_black_24dp);
    }

    private void setActionsResume() {
        setActions(RESUME, R.drawable.ic_play_arrow_black_24dp);
    }

    /**
     * Replaces mBuilder entirely, which drops any title, text and colour set before, so callers
     * set the label and time afterwards. The three buttons use request codes 0, 1 and 2 so their
     * PendingIntents stay distinct; intents that differ only in extras would otherwise match, and
     * FLAG_UPDATE_CURRENT would overwrite one button's operation with another's.
     */
    private void setActions(String centerAction, int centerIconResourceId) {
        mBuilder = makeBuilder();
        Bundle bundle = new Bundle();
        bundle.putString("CenterAction", centerAction);
        mBuilder.setExtras(bundle);
        addOperationButton(SKIP_PREVIOUS, R.drawable.ic_skip_previous_black_24dp, 0);
        addOperationButton(centerAction, centerIconResourceId, 1);
        addOperationButton(SKIP_NEXT, R.drawable.ic_skip_next_black_24dp, 2);
    }

    private void addOperationButton(String operation, int icon, int request_code) {
        Intent intent = new Intent(service, TimerService.class);
        intent.putExtra(OPERATION, operation);
        PendingIntent pendingIntent = PendingIntent.getService(service, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(icon, operation, pendingIntent);
    }


    private void setLabel(){
        setTitleAndText(service.getExecutor().getCurrentLabel(), null);
    }

    private void setRemainingTime(){
        setTitleAndText(null,service.getExecutor().getFormattedRemainingTime());
    }

    /**
     * A null argument leaves that field of the builder as it was.
     */
    private void setTitleAndText(String title, String text){
        if(title != null) mBuilder.setContentTitle(title);
        if(text != null) mBuilder.setContentText(text);
    }

    /**
     * A null task keeps whatever colour the builder already has; after setActions rebuilds the
     * builder, no colour is set.
     */
    private void update(Task task){
        if (task != null){
            mBuilder.setColorized(true);
            mBuilder.setColor(task.getColor());
        }
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    private void startForeGround() {
        service.startForeground(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    private void stopForeGround() {
        service.stopForeground(true);
    }

    /**
     * stopForeground(true) also removes the notification before the service stops itself.
     */
    public void stopService() {
        stopForeGround();
        service.stopSelf();
    }

    @Override
    public void stateChanged(ExecutorState state) {
        if (state instanceof IdleState) {

        } else if (state instanceof CountState) {

        } else if (state instanceof PauseState) {

        } else if (state instanceof FinishState) {

        }
    }

    /**
     * Order matters: the service and manager must be set and stackBuilder built before makeBuilder
     * runs, and the builder must have its actions before startForeground posts it.
     */
    @Override
    public void onCreateService(TimerService service) {
        this.service = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        //ここからはアクティビティ間のスタックを制御している
        stackBuilder = TaskStackBuilder.create(service);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(new Intent(service, MainActivity.class));


        mBuilder = makeBuilder();
        setActionsStartList();
        startForeGround();
    }

    @Override
    public void onDestroyService(TimerService service) {
    }


    /**
     * Only swaps the centre button to pause and posts nothing; the change appears at the next call
     * that notifies.
     */
    @Override
    public void startList() {
        setActionsPause();
    }

    /**
     * Keeps the current actions and text, replacing only the title and colour.
     */
    @Override
    public void start(Task task) {
        setLabel();
        update(task);
    }

    @Override
    public void finish(Task task) {

    }

    @Override
    public void resume(Task task) {
        setActionsPause();
        setLabel();
        setRemainingTime();
        update(task);
    }

    @Override
    public void pause(Task task) {
        setActionsResume();
        setLabel();
        setRemainingTime();
        update(task);
    }

    /**
     * Shows the start button and the reset message; null leaves the colour untouched.
     */
    @Override
    public void reset() {
        setActionsStartList();
        setTitleAndText(null,service.getString(R.string.notification_reset));
        update(null);
    }

    @Override
    public void finishList() {
        setActionsStartList();
        // The message ends with the executor's finishing time formatted by Time.
        setTitleAndText(null,service.getString(R.string.notification_list_finished)+ " at " + Time.getFormattedTime(service.getExecutor().getFinishingTime()));
        update(null);
    }

    /**
     * Reposts on every tick with the executor's current remaining time.
     */
    @Override
    public void onTick(mTimer t) {
        setRemainingTime();
        update(null);
    }

    /**
     * Compares the operation against the button constants; a string that matches none of them does
     * nothing.
     */
    public void executeOperation(TaskListExecutor executor, String operation) {
        if(operation.equals(SKIP_NEXT)){
            executor.skipNext();
        }else if(operation.equals(SKIP_PREVIOUS)){
            executor.skipPrevious();
        }else if(operation.equals(RESUME)){
            executor.resume();
        }else if(operation.equals(PAUSE)){
            executor.pause();
        }else if(operation.equals(START_LIST)){
            executor.startList();
        }
    }
}
