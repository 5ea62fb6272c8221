/*
 * Shows a full-screen dialog for picking an mp3 file from external storage. The picked path,
 * relative to the storage root, goes either to a TextView or to a TaskListElementViewer. The
 * dialog opens only through onPermissionAllowed, after a read-storage permission check. show lists
 * the directory held by the shared Explore instance. Clicking a directory row calls jumpTo and
 * redraws, back moves up, and clicking a file row stores its relative path and closes the dialog.
 * Because Explore has a single instance, a later dialog reopens in the last browsed directory.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.SdCardExplore;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.checkPermission.CheckPermissionInterface;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.TaskListElementViewer;

import java.io.File;
import java.util.ArrayList;

public class ExploreView implements CheckPermissionInterface {

    private Dialog dialog;
    /**
     * Only files whose names end in ".mp3" are listed.
     */
    private String extension = "mp3";

    private TextView view_in_which_selected_path_is_shown;

    //if TaskListElementViewer!=null then set bgm path to TaskListElementViewer ,otherwise the path is shown in TextView(=view_in_which_selected_path_is_shown).
    private TaskListElementViewer taskListElementViewer;


    public ExploreView(Context context, String title, TextView view_in_which_selected_path_is_shown) {
        this.view_in_which_selected_path_is_shown = view_in_which_selected_path_is_shown;
        taskListElementViewer = null;

        init(context, title);
    }


    public ExploreView(Context context, String title, TaskListElementViewer taskListElementViewer) {
        view_in_which_selected_path_is_shown = null;
        this.taskListElementViewer = taskListElementViewer;

        init(context, title);
    }


    private void init(Context context, String title) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.explore);
        dialog.setTitle(title);

        // Listeners are attached after setContentView, because findViewById on the dialog needs
        // the inflated layout.
        setListener();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    private void show() {
        dialog.show();

        Explore explore = Explore.getInstance();
        ArrayList<String> paths = explore.getDirectoriesAndFiles(explore.getCurrentPath(), extension);

        refresh_view(paths);
    }


    private void setListener() {
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Explore explore = Explore.getInstance();
                ArrayList<String> paths = explore.back(extension);
                refresh_view(paths);
            }
        });

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The no-BGM button stores an empty relative path in place of a file path.
        dialog.findViewById(R.id.no_bgm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBgmRelativePath("");
                dialog.dismiss();

            }
        });
    }


    /**
     * Rewrites the path header and replaces every row. Callers pass the listing Explore produced
     * after moving, so the header and the rows match.
     */
    private void refresh_view(ArrayList<String> paths) {
        refreshCurrentPath();

        LinearLayout ll = dialog.findViewById(R.id.paths);
        ll.removeAllViews();
        for (String path : paths) {
            ll.addView(getPathView(path));
        }
    }


    private View getPathView(final String path) {


        TextView tv = new TextView(dialog.getContext());
        tv.setPadding(0, 20, 0, 20);
        // The row label drops the current directory prefix: with current path "/sd/Music",
        // "/sd/Music/a.mp3" shows as "/a.mp3".
        tv.setText(path.replace(Explore.getInstance().getCurrentPath(), ""));

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                File file = new File(path);

                // Only a file ends the selection. Anything else, including a path that no longer
                // exists, is opened as a directory.
                if (file.isFile()) {
                    String relative_path = Explore.getInstance().getRelativePath(path);
                    setBgmRelativePath(relative_path);

                    dialog.dismiss();
                    return;
                }


                Explore explore = Explore.getInstance();
                ArrayList<String> paths = explore.jumpTo(path, extension);
                refresh_view(paths);
            }
        });
        return tv;
    }


    /**
     * The TextView takes precedence. Each constructor sets one target and nulls the other, and
     * when both are null nothing is stored.
     */
    private void setBgmRelativePath(String relative_path) {
        if (view_in_which_selected_path_is_shown != null) {
            view_in_which_selected_path_is_shown.setText(relative_path);
            return;
        }
        if (taskListElementViewer != null) {
            taskListElementViewer.setBGM(relative_path);
        }
    }


    private void refreshCurrentPath() {
        TextView tv = dialog.findViewById(R.id.current_path);
        tv.setText(Explore.getInstance().getCurrentPath());
    }

    @Override
    public void onPermissionAllowed() {
        show();
    }

    @Override
    public String getPermission() {
        // This is the permission CheckPermission checks before it calls onPermissionAllowed.
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
