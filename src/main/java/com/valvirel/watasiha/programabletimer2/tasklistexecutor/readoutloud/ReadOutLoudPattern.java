/*
 * Holds a read-out-loud pattern: a list of condition groups, any one of which matching means the
 * remaining time should be spoken, plus a database id, label and memo. match asks the groups in
 * list order and returns at the first match. Later groups are then not evaluated on that tick and
 * their stateful percent rules do not advance, which is why putPercentConditionsBefore's
 * reordering matters. create, save and load each go through DBReadOutLoudPattern. The stored code
 * nests three separators: " or " between groups, " & " between conditions, and "," inside a
 * condition.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Condition;

import java.util.ArrayList;
import java.util.Iterator;

public class ReadOutLoudPattern {
    /**
     * Marks a pattern that is not read out; a new object keeps this id until create or load sets
     * another.
     */
    public static final int ID_WHICH_NOT_READ_OUT_LOUD = -1;

    private final String SEPARATOR = " or ";

    private ArrayList<ConditionConcatenatedAnd> conditions;
    private Context context;
    private int id = ID_WHICH_NOT_READ_OUT_LOUD;
    private String label;
    private String memo;


    public ReadOutLoudPattern(Context context) {
        this.context = context;
        conditions = new ArrayList<>();
    }

    /**
     * A pattern with no groups never matches.
     */
    public boolean match(long remainingTime, long timerDuration) {
        for (ConditionConcatenatedAnd condition : conditions) {
            if (condition.match(remainingTime, timerDuration)) {
                return true;
            }
        }
        return false;
    }

    public void add(ConditionConcatenatedAnd condition) {
        conditions.add(condition);
    }

    public void remove(ConditionConcatenatedAnd condition) {
        conditions.remove(condition);
    }

    public int size() {
        return conditions.size();
    }

    public void clear() {
        conditions.clear();
    }

    /**
     * Builds three groups, adds them in the order 1, 3, 2, and logs both encodings. The first
     * group matches when remaining time is under 60000 and a multiple of 11000, such as 55000. The
     * third matches at exactly 47000, and the second fires once at half the duration.
     */
    public void loadTest() {
        ConditionConcatenatedAnd concatenatedAnd1 = new ConditionConcatenatedAnd();
        concatenatedAnd1.add(new ConditionForSpeakRemainingTime(Condition.Operator.LESS_THAN, 60000, ConditionForSpeakRemainingTime.NOT_USE_VALUE));
        concatenatedAnd1.add(new ConditionForSpeakRemainingTime(Condition.Operator.MULTIPLE, 11000, ConditionForSpeakRemainingTime.NOT_USE_VALUE));

        ConditionConcatenatedAnd concatenatedAnd2 = new ConditionConcatenatedAnd();
        concatenatedAnd2.add(new ConditionForSpeakRemainingTime(Condition.Operator.EQUAL, ConditionForSpeakRemainingTime.NOT_USE_VALUE, 50));

        ConditionConcatenatedAnd concatenatedAnd3 = new ConditionConcatenatedAnd();
        concatenatedAnd3.add(new ConditionForSpeakRemainingTime(Condition.Operator.EQUAL, 47000, ConditionForSpeakRemainingTime.NOT_USE_VALUE));

        add(concatenatedAnd1);
        add(concatenatedAnd3);
        add(concatenatedAnd2);

        Log.e(getClass().getSimpleName(), "ecdb " + encodeForDB());
        Log.e(getClass().getSimpleName(), "ecv " + encodeForView());
    }

    public void create() {
        DBReadOutLoudPattern db = new DBReadOutLoudPattern(context);
        // db.create receives nothing from this object, so the conditions, label and memo reach the
        // database only through a later save.
        id = db.create();
    }

    public void save() {
        DBReadOutLoudPattern db = new DBReadOutLoudPattern(context);
        db.update(this);
    }

    public void load(int selectId){
        // The id is stored before the check, so loading -1 empties the groups but leaves label and
        // memo at their earlier values.
        id = selectId;

        if(id == ID_WHICH_NOT_READ_OUT_LOUD){
            conditions.clear();
            return;
        }

        DBReadOutLoudPattern db = new DBReadOutLoudPattern(context);
        String readOutLoudPatternCode = db.selectCode(selectId);
        label = db.selectLabel(selectId);
        memo = db.selectMemo(selectId);

        // decode clears the groups first, so loading replaces them rather than merging.
        decode(readOutLoudPatternCode);
    }

    public String encodeForView() {
        // Builds display text from each group's toString; it is not the format decode reads.
        return TextUtils.join(SEPARATOR, conditions);
    }

    //---------- 以下, DB用関数 -----------
    public String encodeForDB() {
        // Two groups give "g1 or g2", and no groups give "", which decode reads back as no groups.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < conditions.size(); i++) {
            sb.append(conditions.get(i).encodeForDB());
            if (i != conditions.size() - 1) {
                sb.append(SEPARATOR);
            }
        }
        return sb.toString();
    }

    private void decode(String fromDB) {
        conditions.clear();
        // A null code from the database is treated like an empty one.
        if(fromDB == null || fromDB.equals("")){
            return;
        }

        String[] conditionsStringsArray = fromDB.split(SEPARATOR);
        ConditionConcatenatedAnd tmp;
        for (String s : conditionsStringsArray) {
            tmp = new ConditionConcatenatedAnd();
            tmp.decode(s);
            add(tmp);
        }
    }
    //---------- 以上, DB用関数 -----------

    public void putPercentConditionsBefore(){
        // Groups with a MULTIPLE condition are inserted at index 0, so they move to the front in
        // reversed order while the rest keep theirs: [A, Bm, C, Dm] becomes [Dm, Bm, A, C]. The
        // field then points at a new list, so a list taken earlier from getConditions no longer
        // tracks this pattern.
        ArrayList<ConditionConcatenatedAnd> newConditions = new ArrayList<>();
        for(ConditionConcatenatedAnd c : conditions){
            if(c.hasPercentCondition()){
                newConditions.add(0, c);
            }else{
                newConditions.add(c);
            }
        }
        conditions = newConditions;
    }

    public int getId() {
        return this.id;
    }

    public String getMemo() {
        return memo;
    }

    public String getLabel(){
        return label;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setMemo(String memo){
        this.memo = memo;
    }

    public Iterator<ConditionConcatenatedAnd> getIterator(){
        return conditions.iterator();
    }

    public boolean contain(ConditionConcatenatedAnd conditionConcatenatedAnd){
        // Uses ConditionConcatenatedAnd.equals, so a group holding the same conditions in another
        // order counts as contained.
        return conditions.contains(conditionConcatenatedAnd);
    }

    public boolean hasSameConditionAs(ConditionConcatenatedAnd condition){
        for(ConditionConcatenatedAnd c : conditions){
            // Skips the very object passed in, so a group already in the list is not reported as a
            // duplicate of itself.
            if(c == condition){
                continue;
            }
            if(c.equals(condition)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ConditionConcatenatedAnd> getConditions(){
        return conditions;
    }
}
