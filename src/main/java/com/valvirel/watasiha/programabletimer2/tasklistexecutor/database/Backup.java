/*
 * Copies the app's database file to and from a backup folder under the external storage root,
 * through one lazily created shared instance. getDir yields the folder path with a trailing slash,
 * makeDir creates it, backupFileExists looks there for a file named myDatabase.DB_NAME, and load
 * copies that file over the live database path. create performs the opposite copy on an AsyncTask
 * behind a non-cancelable progress dialog and reports the folder when done.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mFile;

import java.io.File;
import java.util.ArrayList;

public class Backup {
    private static Backup instance;
    private ArrayList<String> sourceFileNames;
    private Backup(){}
    /**
     * Built on the first call and returned on all later ones, so sourceFileNames is state shared
     * by every caller.
     */
    public static Backup getInstance(){
        if(instance == null){
            instance = new Backup();
        }
        return instance;
    }

    public String getDir(Context context){
        // For package p the result is "<external root>/Android/data/p/files/backup/"; the trailing
        // slash lets loadFile and CreateBackup append a file name directly.
        String dir = "/Android/data/"+context.getPackageName()+"/files/backup/";

        return Environment.getExternalStorageDirectory().getAbsolutePath() + dir;
    }

    public void makeDir(Context context){
        String dir = getDir(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //ストレージのパスを複数取得して配列で取得
            context.getExternalFilesDirs(null);
        }

        // The trailing slash is cut off before building the File; mkdirs also creates missing
        // parent folders, and an existing folder is left untouched.
        File file = new File(dir.substring(0,dir.length()-1));
        if(!file.exists()){
            file.mkdirs();
        }
    }

    /**
     * The list is rebuilt on each call, so repeated backups never accumulate duplicate names; it
     * holds only the database name.
     */
    public void loadSourceFileName(){
        sourceFileNames = new ArrayList<String>();
        sourceFileNames.add(myDatabase.DB_NAME);
    }

    public void load(Context context) {
        if(!backupFileExists(context)){
            Toast.makeText(context, "Backup does not exist.You should put pt2.db on \n"+ getDir(context)+ "\n first", Toast.LENGTH_LONG).show();
        }
        else{
            File targetDirectory = new File(getDir(context));
            // Only the entry named DB_NAME is copied; any other files in the folder are ignored.
            for(File f : targetDirectory.listFiles()){
                if(f.getName().equals(myDatabase.DB_NAME)){
                    loadFile(context, f.getName());
                }
            }

            Toast.makeText(context, "succeed loading backup", Toast.LENGTH_LONG).show();
        }


    }

    public boolean backupFileExists(Context context){
        File[] files = new File(getDir(context)).listFiles();
        // listFiles returns null when the folder is missing or is not a directory, so both null
        // and an empty listing mean no backup.
        if(files == null || files.length == 0){
            return false;
        }

        for(File f : files){
            if(f.getName().equals(myDatabase.DB_NAME)){
                return true;
            }
        }
        return false;
    }

    private void loadFile(Context context, String name){
        String srcPath = getDir(context) + name;
        String dstPath = getDatabaseFilesPath(context);
        // Direction is backup folder to live database path, replacing the current database file
        // with the backup.
        mFile.getInstance().copy(srcPath, dstPath);
    }



    public void create(Context context){
        // Returns at once; the copy finishes later on a background thread.
        new CreateBackup(context).execute();
    }

    private class CreateBackup extends AsyncTask<String, Void, Void> {
        private Context context;
        CreateBackup(Context context){this.context = context;}
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up for
            // the whole copy, and being non-cancelable it stays until onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("creating...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(String... params) {
            loadSourceFileName();
            for(String str : sourceFileNames){
                // Each name is copied from the live database path to the backup folder, the
                // reverse of loadFile.
                mFile.getInstance().copy(getDatabaseFilesPath(context), getDir(context)+str);
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            Toast.makeText(context, " a backup created", Toast.LENGTH_LONG).show();
            new AlertDialog.Builder(context)
                    .setTitle(R.string.backup_created)
                    .setMessage(context.getString(R.string.message_backup_created, Backup.getInstance().getDir(context)))
                    .create()
                    .show();
        }
    }


    public String getDatabaseFilesPath(Context context){
        // Serves as the source path for backups and the destination path for restores.
        return myDatabase.getInstance(context).getPath();
    }


}
