/*
 * A timed step of the task list holding a duration, label, color string, sound, vibration and
 * read-aloud settings, and a run count. Having no condition, it leaves next-index decisions to
 * LoopList's default step and loop handling. increaseCount is public, while SkipPrevious lowers
 * the count through decreaseCount when stepping back. The getters for color, BGM path and ringtone
 * replace missing values with defaults and store them.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

import android.graphics.Color;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.Time;

public class Task extends TaskListElement {




    private String bgmRelativePath;
    private String label = "";
    private String color = "#ffffff";
    private long duration;

    public long getDuration() {
        return duration;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Parses the raw field without getColorString's defaulting, so an empty or malformed string
     * makes Color.parseColor throw IllegalArgumentException.
     */
    public int getColor() {
        return Color.parseColor(color);
    }

    /**
     * Null or empty becomes white "#ffffff" and is written back to the field.
     */
    public String getColorString() {


        if(color == null || color.equals("")){
            color = "#ffffff";
        }

        return color;
    }
    public String getBgmRelativePath() {

        if(bgmRelativePath == null){
            bgmRelativePath = "";
        }

        return bgmRelativePath;
    }
    /**
     * Null becomes "" and is stored; an empty value stays empty.
     */
    public String getRingtoneUriString() {

        if(ringtoneUriString == null || ringtoneUriString.equals("")){
            ringtoneUriString = "";
        }

        return ringtoneUriString;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBgmRelativePath(String bgmRelativePath) {
        this.bgmRelativePath = bgmRelativePath;
    }

    public void setRingtoneUriString(String ringtoneUriString) {
        this.ringtoneUriString = ringtoneUriString;
    }

    private int count;

    /**
     * Starts from the app-wide default in Settings when a Task is created.
     */
    private String ringtoneUriString = Settings.defaultRingtoneUriString;
    private int vibPatternId = 0;
    private int readOutLoudPatternId = -1;

    public int getVibPatternId() {
        return vibPatternId;
    }
    public void setVibPatternId(int vibPatternId) {
        this.vibPatternId = vibPatternId;
    }



    public Task(long duration){
        this.duration = duration;
        this.count = 0;
    }
    public void increaseCount(){
        this.count++;
    }
    /**
     * Package-private, so only code in this package can lower the count; no lower bound is
     * applied.
     */
    void decreaseCount(){
        this.count--;
    }
    void resetCount(){
        count = 0;
    }
    int getCount(){
        return this.count;
    }
    public int getReadOutLoudPatternId() {
        return readOutLoudPatternId;
    }
    public void setReadOutLoudPatternId(int readOutLoudPatternId) {
        this.readOutLoudPatternId = readOutLoudPatternId;
    }

    @Override
    public String getLabelForView() {
        return Time.toString(duration) +" " + label;
    }

    @Override
    int getNextIndex(LoopList loopList) {
        return loopList.getNextIndexCaseNoCondition(this);
    }

    /**
     * Copies settings through the getters, so a null color, BGM path or ringtone becomes its
     * default in both objects; the run count is not copied and starts at 0.
     */
    @Override
    public TaskListElement getCopy() {
        Task copy = new Task(this.getDuration());
        copy.setColor(this.getColorString());
        copy.setLabel(this.getLabel());
        copy.setVibPatternId(this.getVibPatternId());
        copy.setBgmRelativePath(this.getBgmRelativePath());
        copy.setRingtoneUriString(this.getRingtoneUriString());
        copy.setReadOutLoudPatternId(this.getReadOutLoudPatternId());
        return copy;
    }

}
