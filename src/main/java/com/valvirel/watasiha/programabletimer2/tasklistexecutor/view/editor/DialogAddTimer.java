/*
 * Dialog for entering a timer task. Five number pickers hold hours, tens and ones of minutes, and
 * tens and ones of seconds; other rows pick a label, a background-music path, an end sound, a
 * color and a read-out-loud pattern. show() first fills the views, here from Settings defaults,
 * and then the ok and next buttons read the views back, write them into target and hand target to
 * the TaskListElementViewer. setTarget must be called before show(), because filling the views and
 * saving both write into target. On dismissal the ringtone preview is stopped and the viewer's
 * info views are refreshed.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.RingtoneSelector;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.SdCardExplore.ExploreView;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.checkPermission.CheckPermission;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.Time;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.DialogReadOutLoudPatternListForSelect;

import java.io.File;

/**
 GraphicalUserInterface class DialogAddTimer (A timer editor dialog)
 */
public class DialogAddTimer extends mDialog {
    /*
    id -> R.layout.dialog_add_timer
     */
    protected String bgcolor = "#FFFFFF";
    protected String endSoundUriString = null;
    protected Button next;
    protected Button ok;
    protected EditText label;
    protected NumberPicker hour, minute10, minute1, second10, second1;
    /**
     * Minimum accepted total, compared with the converted picker total in rewriteOrAddTimer;
     * totals below it fall through to showInvalidMessage.
     */
    protected int durationLowerLimit = 1;
    /**
     * Task being added or edited. setTarget assigns it; setReadOutLoudPattern, the no-read-out
     * button and setInputValuesToTarget write into it.
     */
    protected Task target;

    protected Activity activity;
    protected RingtoneSelector ringtoneSelector;


    /**
     * findViews must run before setListener and setPickerRange, because both use the picker and
     * button fields it assigns. target is not assigned here, so callers must call setTarget before
     * show().
     */
    public DialogAddTimer(Activity activity, final TaskListElementViewer taskListElementViewer, final RingtoneSelector ringtoneSelector){
        super(activity, R.layout.dialog_add_timer);
        this.activity = activity;
        this.ringtoneSelector = ringtoneSelector;
        findViews();
        setListener(taskListElementViewer);
        setPickerRange();
        // Runs however the dialog closes, so a sound started from the end-sound selector stops
        // with it. A null viewer is skipped only for this refresh.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ringtoneSelector.stopPlaying();
                if(taskListElementViewer != null) {
                    taskListElementViewer.updateInfoViews();
                }
            }
        });
    }

    @Override
    public void show() {
        // Views are refilled on every show, so values left over from an earlier opening are
        // replaced before the user sees them.
        setTargetValuesToViews();
        dialog.show();
    }

    /**
     * Defaults for a new timer. setReadOutLoudPattern also writes the default pattern id into
     * target.
     */
    protected void setTargetValuesToViews() {
        setLabel("");
        setTime(Settings.defaultDuration);
        setBgmRelativePath(Settings.defaultBgmRelativePath);
        setEndSound(Settings.defaultRingtoneUriString);
        setBgcolor(Settings.defaultColor);
        setReadOutLoudPattern(Settings.defaultReadOutLoudPatternId);
    }

    private void findViews() {
        label = dialog.findViewById(R.id.name);

        hour = dialog.findViewById(R.id.hour);
        minute10 = dialog.findViewById(R.id.minute10);
        minute1 = dialog.findViewById(R.id.minute1);
        second10 = dialog.findViewById(R.id.second10);
        second1 = dialog.findViewById(R.id.second1);

        ok = dialog.findViewById(R.id.ok);
        next = dialog.findViewById(R.id.next);
    }
    
    
    
    private void setListener(final TaskListElementViewer taskListElementViewer) {
        // Asks for confirmation before the pickers are overwritten with the length of the chosen
        // background-music file.
        dialog.findViewById(R.id.set_bgm_duration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.message_set_bgm_duration)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setBGMDurationToTimeView();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            }
        });
        // Ok saves and closes; next saves and reopens for another entry.
        ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                rewriteOrAddTimer(true, taskListElementViewer);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the input into the current target; once it is added, a fresh default task
                // becomes the target for the next entry before the dialog is shown again.
                rewriteOrAddTimer(false, taskListElementViewer);
            }
        });
        dialog.findViewById(R.id.bgm_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The explorer is given the bgm_selected view, whose text getBgmRelativePath later
                // saves; it is handed to CheckPermission.check rather than shown directly.
                ExploreView exploreView = new ExploreView(dialog.getContext(), null, (TextView)dialog.findViewById(R.id.bgm_selected));
                CheckPermission.getInstance().check(activity, exploreView);
            }
        });
        dialog.findViewById(R.id.end_sound_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ringtoneSelector.show();
            }
        });
        dialog.findViewById(R.id.color_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color picker gets the color_selected view, whose text getBgcolor reads back
                // when saving.
                new ColorPickerDialog(activity, dialog.findViewById(R.id.color_selected)).show();
            }
        });
        dialog.findViewById(R.id.no_bgm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the path, so an empty string is saved as the background-music path.
                setBgmRelativePath("");
            }
        });
        dialog.findViewById(R.id.read_out_loud_pattern_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = dialog.findViewById(R.id.read_out_loud_pattern_tv);
                // The selection dialog receives target itself, so a pattern chosen there can reach
                // the task without passing through setInputValuesToTarget.
                DialogReadOutLoudPatternListForSelect dialogViewer = new DialogReadOutLoudPatternListForSelect(activity, target, tv);
                dialogViewer.show();
            }
        });
        dialog.findViewById(R.id.no_read_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearReadOutLoudPatternTv();
                // The id is written straight to target because setInputValuesToTarget never copies
                // a pattern id; -1 is what this button stores for no pattern.
                target.setReadOutLoudPatternId(-1);

            }
        });
    }


    private void rewriteOrAddTimer(boolean close_dialog, TaskListElementViewer taskListElementViewer){
        long durationUserInput = Time.convertToMillis(getHour(), getMinute(), getSecond());
        // The six-second check runs first. When Time reports that short timers can't run, a total
        // below 1000*6 gets its own message and never reaches the lower-limit test.
        if (!Time.canExecuteTimerWhoseDurationIsLessThan6Seconds() && durationUserInput < 1000*6) {
            Time.showMessageCantPauseOrCreateLessThan6SecondsTimer(activity);
        } else if (durationUserInput >= durationLowerLimit) {
            setInputValuesToTarget(durationUserInput);
            updateTaskListElementViewer(taskListElementViewer, target);
            dialog.dismiss();
            // The task just saved now belongs to the viewer. Reusing the same object as the next
            // target would let the next save overwrite it.
            if (!close_dialog) {
                setTarget(Settings.getDefaultTask());
                show();
            }
        } else showInvalidMessage();
    }

    /**
     * The length comes from a MediaPlayer built on the file named by bgm_selected. No player gives
     * duration -1, which shows a toast and leaves the pickers unchanged. A created player is
     * released right after getDuration.
     */
    private void setBGMDurationToTimeView(){
        MediaPlayer mediaPlayer = createBGM(((TextView) dialog.findViewById(R.id.bgm_selected)).getText().toString());
        int duration;
        if(mediaPlayer != null){
            duration = mediaPlayer.getDuration();
            mediaPlayer.release();
        }else{
            duration = -1;
        }
        if(duration != -1) {
            setTime(duration);
        }else{
            Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
        }
    }

    private MediaPlayer createBGM(String relative_path){
        // The shown path is resolved against the external storage directory. MediaPlayer.create
        // returns null if it can't open the file, which the caller treats like a missing file.
        File audioFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), relative_path);
        if(audioFile.exists()) {
            return MediaPlayer.create(activity, Uri.fromFile(audioFile));
        }else{
            return null;
        }
    }



    private void setHour(long hours){
        hour.setValue((int)hours);
    }
    /**
     * Splits minutes over the two digit pickers: 25 gives minute1 = 25 % 10 = 5 and minute10 = 25
     * / 10 = 2. The cast binds before % and /, so the arithmetic is done on int.
     */
    private void setMinute(long minutes){
        minute1.setValue((int)minutes%10);
        minute10.setValue((int)minutes/10);
    }
    private void setSecond(long seconds){
        second1.setValue((int)seconds%10);
        second10.setValue((int)seconds/10);
    }
    /**
     * Breaks a duration into hours, minutes and seconds with the Time helpers and spreads them
     * over the five pickers. setBGMDurationToTimeView passes a MediaPlayer duration here.
     */
    protected void setTime(long time){
        setHour(Time.getHour(time));
        setMinute(Time.getMinute(time));
        setSecond(Time.getSecond(time));
    }

    /**
     * Everything is read back from the views except two values. The ringtone comes from
     * ringtoneSelector, and the read-out pattern is already on target.
     */
    protected void setInputValuesToTarget(long durationUserInput) {
        target.setDuration(durationUserInput);
        target.setLabel(getLabel());
        target.setBgmRelativePath(getBgmRelativePath());
        target.setRingtoneUriString(ringtoneSelector.getSelectedUriString());
        target.setColor(getBgcolor());
    }

    /**
     * Besides storing the task, this points ringtoneSelector at the task's ringtone and at the
     * end_sound_selected view it works with.
     */
    public void setTarget(Task target){
        this.target = target;
        ringtoneSelector.setSelectedUri(target.getRingtoneUriString());
        ringtoneSelector.setTitleDisplayAndListener(dialog.findViewById(R.id.end_sound_selected));
    }

    /**
     * Add mode appends the task; DialogEditTimer overrides this to update the task in place.
     */
    protected void updateTaskListElementViewer(TaskListElementViewer taskListElementViewer, Task target) {
        taskListElementViewer.addElement(target);
    }


















    /*---------------------------------------------------------
    ----------------       method for input        ------------
    ---------------------------------------------------------*/

    private void clearEntered(){
        // Resets each input to empty or a fixed value. The end sound goes back to
        // ringtoneSelector's default ringtone rather than being left blank.
        setLabel("");
        hour.setValue(0);
        minute10.setValue(0);
        minute1.setValue(0);
        second10.setValue(0);
        second1.setValue(0);
        setBgmRelativePath("");
        clearEndSound();
        setBgcolor("#ffffff");
        clearReadOutLoudPatternTv();
    }
    private void clearReadOutLoudPatternTv() {
        ((TextView) dialog.findViewById(R.id.read_out_loud_pattern_tv)).setText("");
    }

    /**
     * Gives the picker num_of_unit consecutive values starting at min; for example, min 0 with 6
     * units allows 0..5.
     */
    private void setRange(NumberPicker picker, int min, int num_of_unit){
        picker.setMaxValue(min + num_of_unit - 1);
        picker.setMinValue(min);
    }
    /**
     * Hours run 0..9, tens of minutes and seconds 0..5, and ones 0..9, so the largest entry is
     * 9:59:59.
     */
    private void setPickerRange(){
        setRange(hour, 0, 10);
        setRange(minute10, 0, 6);
        setRange(minute1, 0, 10);
        setRange(second10, 0, 6);
        setRange(second1, 0, 10);
    }

    /*---------------------------------------------------------
    ----------------       method for input        ------------
    ---------------------------------------------------------*/
    public String getLabel(){return label.getText().toString();}
    private int getHour(){return hour.getValue();}
    /**
     * Joins the two digit pickers: minute10 = 2 and minute1 = 5 give 2*10+5 = 25.
     */
    private int getMinute(){return minute10.getValue()*10+minute1.getValue();}
    private int getSecond(){return second10.getValue()*10+second1.getValue();}
    /*---------------------------------------------------------
    ----------------       method for input        ------------
    ---------------------------------------------------------*/

    public void setLabel(String name){label.setText(name);}
    /**
     * The background-music path exists only as the text of bgm_selected, so whatever that view
     * shows is what gets saved.
     */
    private String getBgmRelativePath () {
        return ((TextView) dialog.findViewById(R.id.bgm_selected)).getText().toString();
    }

    private void clearEndSound(){
        TextView endSoundInfoView = dialog.findViewById(R.id.end_sound_selected);
        // The default Uri is stored as the view's tag, and its ringtone title becomes the text.
        Uri defaultRingtoneUri = ringtoneSelector.getDefaultUri(dialog.getContext());
        endSoundInfoView.setTag(defaultRingtoneUri);
        Ringtone defaultRingtone = RingtoneManager.getRingtone(dialog.getContext(), defaultRingtoneUri);
        endSoundInfoView.setText(defaultRingtone.getTitle(dialog.getContext()));
    }

    /**
     * Looks up the pattern's label in DBReadOutLoudPattern for display and writes the id into
     * target at the same time, so target must already be set.
     */
    protected void setReadOutLoudPattern(int read_out_loud_pattern_id) {
        TextView tv = dialog.findViewById(R.id.read_out_loud_pattern_tv);
        DBReadOutLoudPattern dbReadOutLoudPattern = new DBReadOutLoudPattern(activity);
        String pattern_name = dbReadOutLoudPattern.selectLabel(read_out_loud_pattern_id);
        target.setReadOutLoudPatternId(read_out_loud_pattern_id);
        tv.setText(pattern_name);
    }

    /**
     * A null URI string falls back to ringtoneSelector's default ringtone. The Uri is kept as the
     * view's tag, and the ringtone's title is shown as text.
     */
    protected void setEndSound (String ringtone_uri_string) {
        TextView endSoundInfoView = dialog.findViewById(R.id.end_sound_selected);
        Uri uri;
        if(ringtone_uri_string != null) {
            uri = Uri.parse(ringtone_uri_string);
        }else{
            uri = ringtoneSelector.getDefaultUri(dialog.getContext());
        }
        endSoundInfoView.setTag(uri);
        Ringtone ringtone = RingtoneManager.getRingtone(dialog.getContext(), uri);
        endSoundInfoView.setText(ringtone.getTitle(dialog.getContext()));
    }
    protected void setBgmRelativePath(String relative_path) {
        ((TextView) dialog.findViewById(R.id.bgm_selected)).setText(relative_path);
    }

    /**
     * The color lives as the text of color_selected, as setBgcolor writes it, and is saved in that
     * string form.
     */
    private String getBgcolor() {
        return ((TextView) dialog.findViewById(R.id.color_selected)).getText().toString();
    }

    protected void setBgcolor(String bgcolor) {
        TextView tv = dialog.findViewById(R.id.color_selected);
        // Color.parseColor throws IllegalArgumentException on a string it can't parse. The text
        // color comes from ColorPickerDialog.getTextColor for the same string.
        tv.setBackgroundColor(Color.parseColor(bgcolor));
        tv.setTextColor(ColorPickerDialog.getTextColor(bgcolor));
        tv.setText(bgcolor);
    }

    private void repaintReadOutLoud() {

    }
}
