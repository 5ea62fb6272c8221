/*
 * Keeps one shared browsing directory on external storage and lists its subdirectories and files
 * of a given extension. jumpTo and back move that directory and return the new listing, and
 * getRelativePath strips the storage root from a chosen path.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.SdCardExplore;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class Explore {

    private static Explore instance = null;

    public static Explore getInstance() {
        if (instance == null) {
            instance = new Explore();
        }
        return instance;
    }

    /**
     * Starting directory. The constructor falls back to the storage root when this path does not
     * exist.
     */
    private String current_path = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_MUSIC;

    private Explore() {
        if (!new File(current_path).exists()) {
            current_path = Environment.getExternalStorageDirectory().getPath();
        }
    }

    String getCurrentPath() {
        return current_path;
    }

    /**
     * Directories are always kept, but files only when the name ends in a dot plus the extension.
     * Sorting is by full path string, so directories and files interleave. listFiles returns null
     * for a missing or unreadable path, which gives an empty list.
     */
    ArrayList<String> getDirectoriesAndFiles(String path, String extension) {
        ArrayList<String> paths = new ArrayList<>();

        File[] items = new File(path).listFiles();

        if (items == null) {
            return paths;
        }

        for (File item : items) {

            if (item.isDirectory()) {
                paths.add(item.getPath());
                continue;
            }
            if (item.isFile() && item.getName().endsWith("." + extension)) {
                paths.add(item.getPath());
            }
        }
        Collections.sort(paths);
        return paths;
    }

    private String getPreviousPath() {
        if (current_path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return current_path;
        }

        // Drops the last segment: "/sd/Music/Rock" splits into "", "sd", "Music" and "Rock", and
        // joining the first three gives "/sd/Music". The leading empty element keeps the leading
        // slash.
        String[] dirs = current_path.split("/");
        String[] previous_dirs = new String[dirs.length - 1];

        for (int i = 0; i < previous_dirs.length; i++) {
            previous_dirs[i] = dirs[i];
        }

        return TextUtils.join("/", previous_dirs);
    }

    ArrayList<String> back(String extension) {
        current_path = getPreviousPath();
        return getDirectoriesAndFiles(current_path, extension);
    }

    ArrayList<String> jumpTo(String path, String extension) {
        current_path = path;
        return getDirectoriesAndFiles(current_path, extension);
    }

    /**
     * Removes every occurrence of the storage root, so "/sd/Music/a.mp3" becomes "/Music/a.mp3".
     */
    public String getRelativePath(String absolute_path) {
        String sd_card_path = Environment.getExternalStorageDirectory().getAbsolutePath();

        String relative_path = absolute_path.replace(sd_card_path, "");
        return relative_path;
    }
}
