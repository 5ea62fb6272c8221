/*
 * Voice command listener tied to the timer executor: it runs Android's SpeechRecognizer and
 * resumes the executor when a recognized phrase is one of the accepted words. Listening starts
 * through restartListeningService, which acts only while Settings.isVoiceCommand is set. Errors
 * and unmatched results restart it, while a match, a resume, a reset or the destruction of the
 * timer service stops it by destroying the recognizer. As a permission client it names
 * RECORD_AUDIO as the permission it needs.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.checkPermission.CheckPermissionInterface;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.TaskListExecutorComponent;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.CountState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.FinishState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.IdleState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.PauseState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mUtil;

import java.util.ArrayList;

public class MySpeechRecognizer implements CheckPermissionInterface, TaskListExecutorComponent {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * Created lazily by startListening and set back to null by stopListening, so each restart
     * builds a new recognizer.
     */
    private SpeechRecognizer sr;

    public MySpeechRecognizer(Context c){
        context = c;
    }

    @Override public void stateChanged(final ExecutorState executorState)
    {
        if(executorState instanceof IdleState
                || executorState instanceof CountState){

        } else if(executorState instanceof PauseState) {

        } else if(executorState instanceof FinishState) {

        }
    }

    @Override public void startList()
    {
    }

    @Override public void start(final Task task)
    {
    }

    /**
     * Any task resume ends listening.
     */
    @Override public void resume(final Task task)
    {
        stopListening();
    }

    @Override public void pause(final Task target)
    {
    }

    @Override public void finish(final Task task)
    {
    }

    @Override public void reset()
    {
        stopListening();
    }

    @Override public void finishList()
    {
    }

    @Override public void onCreateService(final TimerService timerService){}

    @Override public void onDestroyService(final TimerService timerService)
    {
        stopListening();
    }


    @Override public String getPermission()
    {
        return Manifest.permission.RECORD_AUDIO;
    }

    @Override public void onPermissionAllowed()
    {

    }


    /**
     * Recognizer callbacks; only onReadyForSpeech, onError and onResults act.
     */
    class listener implements RecognitionListener {
        @Override public void onReadyForSpeech(Bundle params)
        {
            Toast.makeText(context.getApplicationContext(), context.getText(R.string.on_ready_for_speech), Toast.LENGTH_SHORT).show();
        }
        @Override public void onBeginningOfSpeech(){
        }
        @Override public void onRmsChanged(float rmsdB){
        }
        @Override public void onBufferReceived(byte[] buffer){
        }
        @Override public void onEndOfSpeech(){
        }
        /**
         * Known error codes become their constant names for the toast, and an unlisted code gives
         * an empty message; listening then restarts if voice commands are on.
         */
        @Override public void onError(int error)
        {
            String message = "";
            switch(error){
                case SpeechRecognizer.ERROR_AUDIO:
                    message = "ERROR_AUDIO";
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    message = "ERROR_CLIENT";
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    message = "ERROR_INSUFFICIENT_PERMISSIONS";
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    message = "ERROR_NETWORK";
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    message = "ERROR_NETWORK_TIMEOUT";
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    message = "ERROR_NO_MATCH";
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    message = "ERROR_RECOGNIZER_BUSY";
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    message = "ERROR_SERVER";
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    message = "ERROR_SPEECH_TIMEOUT";
                    break;
            }
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            restartListeningService();
        }
        /**
         * Candidates are joined with trailing commas for the toast and the log, e.g. ["next",
         * "nest"] gives "next,nest,"; matching uses the list itself, and a missing list skips
         * matching, so listening is not restarted.
         */
        @Override public void onResults(Bundle results)
        {
            String str = "";
            ArrayList results_array = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            if(results_array != null) {
                for (Object result : results_array) {
                    str += result + ",";
                }
                analyzeCommand(results_array);
            }


            Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_LONG).show();
            Log.e(TAG, str);
        }
        @Override public void onPartialResults(Bundle partialResults) {

        }
        @Override public void onEvent(int eventType, Bundle params) {

        }
    }

    /**
     * Availability is only reported by a toast; the listener is still set and listening is still
     * attempted. Any exception from creating or starting is reported by a toast instead of
     * propagating.
     */
    private void startListening()
    {
        try {
            if (sr == null) {
                sr = SpeechRecognizer.createSpeechRecognizer(context);
                if (!SpeechRecognizer.isRecognitionAvailable(context.getApplicationContext())) {
                    Toast.makeText(context.getApplicationContext(),
                            context.getText(R.string.speech_recognition_can_not_be_used), Toast.LENGTH_LONG).show();
                }
                sr.setRecognitionListener(new listener());
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Requests recognition with the web-search language model.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
            sr.startListening(intent);
        }catch (Exception e){
            Toast.makeText(context.getApplicationContext(), "startListening()でエラーが起こりました", Toast.LENGTH_LONG).show();
        }
        Log.e(TAG, "startListening()");
    }

    /**
     * destroy releases the recognizer, and clearing the field makes the next startListening create
     * a new one.
     */
    public void stopListening()
    {
        if(sr != null)sr.destroy();
        sr = null;
    }

    /**
     * Destroying before starting gives a fresh recognizer each round; with voice commands off
     * nothing happens.
     */
    void restartListeningService()
    {
        if(Settings.isVoiceCommand) {
            stopListening();
            startListening();
        }
    }
    private void analyzeCommand(ArrayList results_array)
    {
        // A match resumes the executor and stops listening; the cast throws if context is not a
        // TimerService. Without a match, listening starts again as after an error.
        if(containAcceptableWord(results_array)) {
            ((TimerService) context).getExecutor().resume();
            stopListening();
        } else restartListeningService();
    }

    /**
     * Each candidate string must equal a word exactly through ArrayList.contains, so "next"
     * matches but "Next" or "next one" does not; the Japanese or English word set is chosen by
     * mUtil's language check.
     */
    private boolean containAcceptableWord(ArrayList results_array)
    {
        boolean isJapaneseSetting = mUtil.isSettingLanguageJapanese();

        if(isJapaneseSetting) {
            return (results_array.contains("次")
                    || results_array.contains("ネクスト")
                    || results_array.contains("開始")
                    || results_array.contains("スタート")
                    || results_array.contains("再開")
                    || results_array.contains("レジューム")
                    || results_array.contains("再生"));
        }else {
            return (results_array.contains("next")
                    || results_array.contains("start")
                    || results_array.contains("resume")
                    || results_array.contains("play"));
        }
    }

    /**
     * True when the given activity already holds RECORD_AUDIO.
     */
    boolean permissionAlreadyGranted(Activity activity)
    {
        return ActivityCompat.checkSelfPermission(activity, getPermission()) == PackageManager.PERMISSION_GRANTED;
    }
}
