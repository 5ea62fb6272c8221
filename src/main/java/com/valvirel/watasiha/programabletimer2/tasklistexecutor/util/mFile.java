/*
 * Singleton holder of file operations. copy streams the source into the destination, creating
 * missing parent directories first, and always returns the destination File. The overload with
 * lastModified calls copy and then stamps the time. deleteDirectory walks a tree depth-first
 * through recursiveDeleteFile and ignores any failure.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class mFile {

    private mFile() {
    }

    private static mFile instance;

    public static mFile getInstance() {
        if (instance == null) instance = new mFile();
        return instance;
    }

    public boolean exist(String file_path) {
        return new File(file_path).exists();
    }

    /**
     * When the source is missing nothing is written, yet the destination File is still returned,
     * so callers must check exists() to know whether a copy happened.
     */
    public File copy(String src, String savePath) {
        File srcFile = new File(src);
        File destFile = new File(savePath);

        if (srcFile.exists()) {
            Log.e("fc", "sourceFile.exists()");
            // 複製先が無い場合は親ディレクトリを作る
            if (!destFile.exists()) {
                Log.e("fc", "!destinationFile.exists()");
                destFile.getParentFile().mkdirs();
            }

            // A failure while opening or copying ends the copy quietly; the method still returns
            // the destination File.
            try {
                // 確認したもののみ、複製処理に入る
                InputStream input = new BufferedInputStream(new FileInputStream(srcFile));
                OutputStream output = new BufferedOutputStream(new FileOutputStream(destFile));
                byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until read returns -1, writing only the count read
                // each pass because the last chunk is usually short.
                while (true) {
                    int bytes = input.read(buffer);
                    if (bytes == -1) break;
                    output.write(buffer, 0, bytes);
                }
                output.flush();
                input.close();
                output.close();
            } catch (Exception e) {
            }

        }
        return destFile;
    }

    /**
     * The time is set only on Oreo and later, and only when the copy left a destination file
     * behind.
     */
    public void copy(String src, String savePath, long lastModified) {
        File destFile = copy(src, savePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (destFile.exists())
                destFile.setLastModified(lastModified);
        }
    }

    /**
     * A missing path returns quietly, and an exception during deletion stops the walk without
     * reaching the caller.
     */
    public static void deleteDirectory(final String directoryURL) {
        try {
            recursiveDeleteFile(new File(directoryURL));
        } catch (Exception e) {
        }
    }

    private static void recursiveDeleteFile(final File file) throws Exception {
        if (!file.exists())
            return;

        if (file.isDirectory()) {
            // Children go first because File.delete cannot remove a directory that still has
            // entries.
            for (File child : file.listFiles())
                recursiveDeleteFile(child);
        }

        file.delete();
    }
}
