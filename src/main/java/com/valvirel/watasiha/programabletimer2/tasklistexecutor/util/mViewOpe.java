/*
 * Drag-to-reorder for the children of a LinearLayout. Touching a row's handle stores that row in
 * the static temp and starts a system drag showing a shadow of the row. When the drag enters
 * another row set up through setDragListener, the two rows swap places, and the matching elements
 * of an optional parallel list swap too. temp is cleared when the drag ends.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.util;

import android.content.ClipData;
import android.graphics.Point;
import android.os.Build;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class mViewOpe {

    /**
     * Shared by every row this class sets up, so any row's drag listener knows which view is being
     * dragged; only one drag is tracked at a time.
     */
    private static View temp;

    /**
     * target, when not null, must list one element per child of parent in the same order, because
     * swap uses child indexes as list indexes.
     */
    public static void setDragListener(final LinearLayout parent, final View drag_handle, final View dragged, final ArrayList target) {
        dragged.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                int action = event.getAction();
                if (action == DragEvent.ACTION_DRAG_ENTERED) {
                    // After a swap temp still points to the dragged row, now at its new position.
                    // The drag therefore keeps moving that same row, and entering the row itself
                    // does nothing.
                    if (temp != view) swap(parent, temp, view, target);
                } else if (action == DragEvent.ACTION_DRAG_ENDED) {
                    temp = null;
                } else if (action == DragEvent.ACTION_DROP) {
                    ClipData clipData = event.getClipData();
                }
                // Returning true for every event, including ACTION_DRAG_STARTED, keeps the view
                // receiving the later events of this drag.
                return true;
            }
        });
        drag_handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                temp = dragged;
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragged) {
                    @Override
                    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                        // The shadow takes the full size of the dragged row, not just the handle.
                        int shadowWidth = dragged.getWidth();
                        int shadowHeight = dragged.getHeight();
                        outShadowSize.set(shadowWidth, shadowHeight);
                        outShadowTouchPoint.set((int) event.getX(), (int) event.getY());
                    }
                };
                ClipData clipData = ClipData.newPlainText("id", "");
                // startDragAndDrop exists from Nougat on, and older releases use startDrag with
                // the same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    dragged.startDragAndDrop(clipData, shadowBuilder, null, 0);
                else
                    dragged.startDrag(clipData, shadowBuilder, null, 0);
                return false;
            }
        });
    }

    private static void swap(LinearLayout parent, View view_a, View view_b, ArrayList target) {
        int index_of_a = parent.indexOfChild(view_a);
        int index_of_b = parent.indexOfChild(view_b);
        parent.removeView(view_a);
        parent.removeView(view_b);
        // The list removes the higher index first so the lower one stays valid, then inserts the
        // lower index first. For example, [p,a,q,b] with a at 1 and b at 3 becomes [p,q] after
        // removal and then [p,b,q,a] after insertion. The views follow the same order.
        if (index_of_a < index_of_b) {
            parent.addView(view_b, index_of_a);
            parent.addView(view_a, index_of_b);
            if (target != null) {
                Object object_b = target.remove(index_of_b);
                Object object_a = target.remove(index_of_a);
                target.add(index_of_a, object_b);
                target.add(index_of_b, object_a);
            }
        } else {
            // Mirror case where the dragged row sits below the entered one: b takes a's old lower
            // index and a takes b's old higher one.
            parent.addView(view_a, index_of_b);
            parent.addView(view_b, index_of_a);
            if (target != null) {
                Object object_a = target.remove(index_of_a);
                Object object_b = target.remove(index_of_b);
                target.add(index_of_b, object_a);
                target.add(index_of_a, object_b);
            }
        }
    }
}
