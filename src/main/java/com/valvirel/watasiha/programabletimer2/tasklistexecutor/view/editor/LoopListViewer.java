/*
 * Draws the loop structure of a task list as a horizontal row of vertical columns, one column per
 * nesting depth, where each loop is a coloured bar whose height is its section length times the
 * height of one task element. Every change to the held LoopList (add, remove, load, root growth,
 * height change) ends in repaint, which rebuilds all columns and then the separate line-number
 * column. Clicking a bar opens DialogEditLoop with this viewer and the task element viewer. Saving
 * first trims the loops to the element viewer's child count.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.LoopList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.myLoop;

import java.util.ArrayList;

public class LoopListViewer extends LinearLayout {

    private LinearLayout lineNumberView;
    private TaskListElementViewer taskListElementViewer;
    /**
     * Stays 0 until setTaskListElementHeight is called, so every bar, filler and line number is
     * drawn zero pixels tall until then.
     */
    private int taskListElementHeight = 0;
    /**
     * Fixed pixel width given to every bar and filler by setSize.
     */
    private int width = 80;
    /**
     * exceedNestDepthLimit rejects only depths above this, so depth 2 is still allowed.
     */
    private final int NEST_DEPTH_LIMIT = 2;
    private final String TAG = this.getClass().getSimpleName();

    private LoopList loopList;
    /**
     * Counts bars drawn during one repaint so that getBarColor can alternate colours.
     */
    private int colorCounter=0;

    public LoopListViewer(Context context) {
        super(context, null);
        setOrientation(HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The list starts empty, so no root exists until getMaxSectionLength, clear or
        // cutExceededSections adds one.
        loopList = new LoopList();
    }

    public void setTaskListElementViewer(TaskListElementViewer taskListElementViewer){
        this.taskListElementViewer=taskListElementViewer;
    }

    void add(myLoop loop) {
        loopList.add(loop);
        repaint();
    }
    void remove(myLoop loop) {
        loopList.remove(loop);
        repaint();
    }

    // LoopListにあるLoopからViewGroup(LoopBarView)を生成して親LinearLayout(this)に追加する
    void repaint() {
        // Discards every column from the previous paint so the columns are rebuilt from the
        // current loop list.
        this.removeAllViews();
        // Depths run from 0 to the maximum inclusive, so a maximum depth of 2 yields three
        // columns.
        int size = loopList.getMaxNestDepth() + 1;
        for (int i = 0; i < size; i++) {
            ArrayList<myLoop> loops = loopList.getLoopsAtNestDepth(i);
            LinearLayout l = new LinearLayout(getContext());
            l.setOrientation(LinearLayout.VERTICAL);
            paintNestDepth(loops, l);
            this.addView(l);
        }
        // Resetting after all columns means the first bar of the next repaint again gets
        // loopCounterView1.
        colorCounter=0;
        paintLineNumbers();
    }





    void paintNestDepth(ArrayList<myLoop> sameDepths, LinearLayout linearLayout) {
        int length = sameDepths.size();
        // Starts at -1 so the increment below makes the first free index 0.
        int prevLoopEnd = -1;
        for (int i = 0; i < length; i++) {
            myLoop loop = sameDepths.get(i);
            // Turns the previous end into the first index not yet covered, e.g. a loop ending at 3
            // leaves index 4 as the next free one.
            prevLoopEnd++;

            // A gap before this loop is filled with a blank view, e.g. free index 4 and start 6
            // give a filler two elements tall; a loop starting at 0 first in the column gets no
            // filler.
            if (loop.getStartIndex() > prevLoopEnd) {
                linearLayout.addView(getEmptyView(loop.getStartIndex() - prevLoopEnd));
            }
            LinearLayout loopView = getLoopView(loop);
            linearLayout.addView(loopView);
            prevLoopEnd = loop.getEndIndex();
        }
    }


    private LinearLayout getLoopView(myLoop loop) {
        LinearLayout baseView=new LinearLayout(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.editor_loopbar,baseView);
        TextView tv=baseView.findViewById(R.id.tv);
        tv.setText(loop.getNum() + "");
        tv.setBackgroundColor(getBarColor());
        tv.setTextColor(Color.WHITE);
        setSize(tv, loop.getSectionLength());

        // Passes this viewer so that edits made in the dialog can be shown here, along with the
        // element viewer last stored by setTaskListElementViewer.
        baseView.setOnClickListener(v->{
            new DialogEditLoop(getContext(),loop,this,taskListElementViewer).show();});
        return baseView;
    }

    /**
     * Odd counts return loopCounterView1 and even counts return loopCounterView2, so neighbouring
     * bars alternate, starting with loopCounterView1.
     */
    private int getBarColor() {
        colorCounter++;
        if ( colorCounter% 2 == 0) {
            return ContextCompat.getColor(getContext(),R.color.loopCounterView2);
        } else {
            return ContextCompat.getColor(getContext(),R.color.loopCounterView1);
        }
    }

    // Loopの無い区間やループの外に描画する無色のViewを作る
    private TextView getEmptyView(int length) {
        TextView tv = new TextView(getContext());
        // White text on a white background keeps the filler invisible while it still takes up its
        // height.
        tv.setText("e");
        setSize(tv, length);
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.WHITE);
        return tv;
    }

    // TextViewに対して縦、横のサイズを設定する
    private void setSize(TextView tv, int length) {
        // Height grows with the number of elements covered, e.g. an element height of 40 and a
        // length of 3 give 120 pixels.
        tv.setHeight(taskListElementHeight*length);
        tv.setWidth(width);
    }

    public void setTaskListElementHeight(int height){
        this.taskListElementHeight = height;
        repaint();
    }

    public int getTaskListElementHeight(){
        return taskListElementHeight;
    }





    //------------------------------------------
    //  以下、TaskListElementViewerと連携用
    //------------------------------------------


    /**
     * 編集対象のTaskListのセクション長を返す
     * @return セクション長
     */
    int getMaxSectionLength() {
        // root Loopが存在しない場合、空のRootを追加
        if (loopList.getRoot() == null) {
            // add also repaints, so the new root with start and end 0 is drawn before its length
            // is read.
            add(new myLoop(0, 0, 1));
        }
        return loopList.getRoot().getSectionLength();
    }

    /**
     * root loopの終了ポイントをインクリメント
     */
    void incrementRootLength() {
        // Reads the root without a null check, so a root must already exist when this is called.
        loopList.getRoot().incrementEndIndex();
        repaint();
    }

    /**
     * 引数の区間にLoopを追加可能かどうかを返す
     * @param start 開始ポイント
     * @param end 終了ポイント
     * @return 追加可能ならtrue, そうでないならfalse
     */
    boolean isAddiableSection(int start, int end) {
        return loopList.isAddiableSection(start,end);
    }

    /**
     * 引数の区間にLoopを編集可能かどうかを返す
     * @param target 編集対象のLoop
     * @param start 開始ポイント
     * @param end 終了ポイント
     * @return 編集可能ならtrue, そうでないならfalse
     */
    boolean isEditableSection(myLoop target,int start, int end) {
        return loopList.isEditableSection(target,start,end);
    }



    /**
     * 引数の LoopがRootループの場合はtrue, Rootループでない場合はfalseを返す
     * @param loop 判定対象のLoop
     * @return Rootループの場合true
     */
    boolean isRoot(myLoop loop){
        return loopList.getRoot() == loop;
    }

    /**
     * 編集対象のtaskListの子要素数(taskListElementViewer.getChildCount())と編集対象のLoopListのRootのセクション長を合わせる
     * 長すぎるセクション部分はカット
     */
    private void cutExceededSections() {
        // Uses one less than the element viewer's child count as the length that the loops are cut
        // to.
        int taskViewCount=taskListElementViewer.getChildCount()-1;
        loopList.cutExceededSections(taskViewCount);

        //root loopが無くなった場合、新しくroolLoopを作成
        if (loopList.getRoot() == null) {
            add(new myLoop(0, 0, 1));
        }
    }





    //------------------------------------------
    //  以下、public メソッド
    //------------------------------------------

    public void save(int listId){
        // Trimming first keeps the stored loops within the current number of task elements.
        cutExceededSections();

        loopList.save(getContext(), listId);
    }


    /**
     * ループリストをロードする
     *
     * @param listId ロードするループリストのID
     */
    public void load(int listId) {
        loopList.load(getContext(), listId);
        repaint();
    }

    public void setLineNumberView(LinearLayout lineNumber){
        lineNumberView = lineNumber;
    }

    private void paintLineNumbers(){
        if(lineNumberView == null) return;
        lineNumberView.removeAllViews();

        // Without a root the line-number column is left empty.
        if(loopList.getRoot() == null) return;

        // Draws one label per index from 0 to the root length minus one, each one element tall, so
        // the labels line up with the bars.
        int size = loopList.getRoot().getSectionLength();
        for(int i = 0; i < size; i++) {
            TextView tv = new TextView(getContext());
            tv.setHeight(taskListElementHeight);
            tv.setText(i + "");
            lineNumberView.addView(tv);
        }
    }

    public void clear(){
        loopList.clear();
        this.removeAllViews();
        // add repaints, so the fresh root loop starting at 0 is drawn right away.
        this.add(new myLoop(0,0,1));
    }

    /**
     * loopを設置する際にネストの深さ制限を超えるようであれば
     * trueを返す
     * @param loop 設置対象のLoop
     * @return 制限を超える場合true
     */
    public boolean exceedNestDepthLimit(myLoop loop){
        // The depth the loop would have in the current list is compared with NEST_DEPTH_LIMIT.
        int depth = loopList.calcNestDepth(loop);

        if(depth > NEST_DEPTH_LIMIT)
            return true;

        return false;
    }

}
