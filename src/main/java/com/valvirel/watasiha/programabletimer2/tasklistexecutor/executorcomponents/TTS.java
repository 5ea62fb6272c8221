package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents;

import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Countdown;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerObserver;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.CountState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.FinishState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.IdleState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.PauseState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ConditionForSpeakRemainingTime;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers.MannerModeChangedListener;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers.PhoneStateChangedListener;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.Time;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * Speaks task names, remaining time and list completion through one shared TextToSpeech engine. It
 * also makes a silent utterance periodically while the timer ticks.
 */
public class TTS implements TaskListExecutorComponent, TimerObserver, MannerModeChangedListener, PhoneStateChangedListener {

    /**
     * 90 * 1000 ms = 90 s between silent utterances.
     */
    private final long INTERVAL_MS_UTTER_DUMMY = 90*1000L;
    /**
     * Static, so every TTS instance shares one engine. startList and resume shut it down and
     * create a new one.
     */
    private static TextToSpeech textToSpeech;
    private TimerService timerService;
    private volatile boolean isTTSPrepared;
    private TaskListExecutor taskListExecutor;
    private Handler handler;
    private Runnable handlerCallBack;
    private ReadOutLoudPattern readOutLoudPattern;
    private BGMPlayer bgmPlayer;
    /**
     * Static and set only by setLocale on successful init. After setLocale exactly one of the two
     * flags is true, and every speak path branches on them.
     */
    private static boolean speak_English = true;
    private static boolean speak_Japanese = false;
    private long dummyVoiceUtteredTimeMs;

    public TTS(TimerService timerService, BGMPlayer bgmPlayer) {
        readOutLoudPattern = new ReadOutLoudPattern(timerService);
        this.bgmPlayer = bgmPlayer;
    }

    /**
     * Nuance as the default engine always gives Japanese. Google or IVONA gives Japanese only when
     * the device language is "ja" and the engine accepts Japanese. Anything else gives English.
     * This must run after onInit, since it queries textToSpeech.
     */
    private Locale setLocale() {
        final String TTS_ENGINE_GOOGLE = "com.google.android.tts";
        final String TTS_ENGINE_NUANCE = "jp.kddilabs.n2tts";
        final String TTS_ENGINE_IVONA = "com.ivona.tts.oem";

        if (TTS_ENGINE_NUANCE.equals(textToSpeech.getDefaultEngine())) {//JapaneseTTS(NuanceTTS)が設定されている場合
            speak_Japanese = true;
            speak_English = false;
            return Locale.JAPANESE;
        } else if ((TTS_ENGINE_GOOGLE.equals(textToSpeech.getDefaultEngine()) || TTS_ENGINE_IVONA.equals(textToSpeech.getDefaultEngine())) && isSettingLanguageJapanese() && textToSpeech.isLanguageAvailable(Locale.JAPANESE) >= TextToSpeech.LANG_AVAILABLE) {
            //googleTTS(またはIVONA)が設定されていて、言語設定が日本語になっていて、androidsTTSが日本語に対応している場合
            textToSpeech.setLanguage(Locale.JAPANESE);
            speak_Japanese = true;
            speak_English = false;
            return Locale.JAPANESE;
        } else {
            speak_Japanese = false;
            speak_English = true;
        }

        return Locale.ENGLISH;
    }

    private boolean isSettingLanguageJapanese() {
        return Locale.getDefault().getLanguage().equals("ja");
    }

    public void speechTextIfNecessary(String _text) {
        //IsManner, IsSilentがfalseの場合だけ鳴らす
        if (Settings.isTTS && TimerService.needNotifying(Settings.TtsInMannerMode) && _text.length() > 0) {
            stopIfSpeaking();
            bgmPlayer.fadeIn();
            speak(_text);
        }
    }

    private void speak(String _text) {

        // The Bundle form of speak exists from API 21; older levels take the HashMap form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech.speak(_text, TextToSpeech.QUEUE_FLUSH, null ,null);
        } else {
            textToSpeech.speak(_text, TextToSpeech.QUEUE_FLUSH, null);
        }

    }

    /**
     * A volume of 0f makes the utterance silent. The API split is the same as above.
     */
    private void speak(String _text, float vol) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle params = new Bundle();
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, vol);
            textToSpeech.speak(_text, TextToSpeech.QUEUE_FLUSH, params,null);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(vol));
            textToSpeech.speak(_text, TextToSpeech.QUEUE_FLUSH, params);
        }

    }

    private void stopIfSpeaking() {
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
    }

    /**
     * Clears isTTSPrepared, so the waiting threads in start and resume block until the next engine
     * reports success.
     */
    private void shutDown() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            isTTSPrepared = false;
        }
    }

    /**
     * On resume the name is read once, with the executor's remaining time. speak(Task) reads it
     * twice, with the full duration.
     */
    private void speakAtResume(Task _task) {
        long remainingTime = taskListExecutor.getRemainingTime();
        if (speak_Japanese)
            speakCurrentTaskNameJ(_task, remainingTime, 1);
        else if (speak_English)
            speakCurrentTaskNameE(_task, remainingTime, 1);
    }

    private void speak(Task _task) {

        long remainingTime = _task.getDuration();
        if (speak_Japanese)
            speakCurrentTaskNameJ(_task, remainingTime, 2);
        else if (speak_English)
            speakCurrentTaskNameE(_task, remainingTime, 2);
    }

    private void speakCurrentTaskNameE(Task task, long remainingTime, int howOften) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < howOften; ++i) {

            sb.append(task.getLabel());
            sb.append(" ");
            sb.append(mUtil.toOrdinal(taskListExecutor.getCurrentTaskCount()));
            sb.append(" . ");

            // Countdown tasks are announced without a remaining time.
            if (!(task instanceof Countdown)) {
                appendRemainingTime(sb, remainingTime);
                sb.append(" . ");
            }
        }

        speechTextIfNecessary(sb.toString());
    }

    private void speakCurrentTaskNameJ(Task task, long remainingTime, int howOften) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < howOften; ++i) {

            sb.append(task.getLabel());
            sb.append("。");
            sb.append(taskListExecutor.getCurrentTaskCount() + "回目");
            sb.append("。 ");

            if (!(task instanceof Countdown)) {
                appendRemainingTime(sb, remainingTime);
                sb.append(" 。 ");
            }

        }

        speechTextIfNecessary(sb.toString());
    }

    /**
     * A zero unit is omitted entirely, and an "s" is added only above 1. For example, 1 gives " 1
     * minute" and 2 gives " 2 minutes ".
     */
    private void appendNumberAndUnitE(StringBuilder sb, int number, String unit) {
        if (number > 0) {
            sb.append(" ");
            sb.append(number);
            sb.append(" ");
            sb.append(unit);

            if (number > 1)
                sb.append("s ");
        }
    }

    private void appendRemainingTime(StringBuilder sb, long msec) {

        if (speak_Japanese) {

            appendNumberAndUnitJ(sb, (int) Time.getHour(msec), "時間");
            appendNumberAndUnitJ(sb, (int) Time.getMinute(msec), "分");
            appendNumberAndUnitJ(sb, (int) Time.getSecond(msec), "秒");

        } else {

            appendNumberAndUnitE(sb, (int) Time.getHour(msec), "hour");
            appendNumberAndUnitE(sb, (int) Time.getMinute(msec), "minute");
            appendNumberAndUnitE(sb, (int) Time.getSecond(msec), "second");

        }
    }

    /**
     * Japanese units take no plural form.
     */
    private void appendNumberAndUnitJ(StringBuilder sb, int number, String unit) {
        if (number > 0) {
            sb.append(" ");
            sb.append(number);
            sb.append(" ");
            sb.append(unit);
        }
    }

    @Override
    public void MannerModeOff() {
        //無視
    }

    @Override
    public void MannerModeOn() {
        stopIfSpeaking();
    }

    @Override
    public void stateChanged(ExecutorState state) {

        if (state instanceof IdleState || state instanceof CountState || state instanceof PauseState) {
        } else if (state instanceof FinishState) {
        }
    }

    @Override
    public void onTick(mTimer timer) {
        // Nothing is read out during the first 2000 ms of a task. The silent utterance check runs
        // on every tick, even when Settings.isTTS is off.
        if(Settings.isTTS && timer.getElapsedTime() > 2000L &&
                            readOutLoudPattern.match(timer.getRemainingTime(), timer.getDurationMs())){
            speakRemainingTime(timer.getRemainingTime(), timer.getDurationMs());
        }
        utterDummyIfNecessary();
    }

    private void utterDummyIfNecessary(){
        // Requires textToSpeech to exist, so ticks must arrive only after startList or resume has
        // created it.
        if(System.currentTimeMillis() - dummyVoiceUtteredTimeMs > INTERVAL_MS_UTTER_DUMMY &&
                !textToSpeech.isSpeaking()){
            speak("orange", 0f);
            dummyVoiceUtteredTimeMs = System.currentTimeMillis();
        }
    }

    /**
     * The flag is reset here, so one match yields one spoken percentage. For example, 30000 of
     * 120000 ms gives "25% ". durationMs must be non-zero.
     */
    private void addPercentIfMatchPercentCondition(StringBuilder sb, long remainingTime, long durationMs){
        if(ConditionForSpeakRemainingTime.matchPercentEqualOrMultiple){
            ConditionForSpeakRemainingTime.matchPercentEqualOrMultiple = false;
            sb.append((int)((remainingTime * 100L) / durationMs) + "% ");
        }
    }

    private void speakRemainingTime(long remainingTime, long durationMs){
        StringBuilder sb = new StringBuilder();

        // From one minute up the time is spoken in units. Below a minute only the whole seconds
        // are spoken, so 5000 gives "5". In Japanese only 2000 and 5000 get 秒.
        if (remainingTime >= 60000L) {
            if (speak_Japanese) {
                sb.append(" あと");
                addPercentIfMatchPercentCondition(sb, remainingTime, durationMs);
                appendRemainingTime(sb, remainingTime);
            }
            else {
                addPercentIfMatchPercentCondition(sb, remainingTime, durationMs);
                appendRemainingTime(sb, remainingTime);
                sb.append(" left");
            }
        } else {
            addPercentIfMatchPercentCondition(sb, remainingTime, durationMs);
            sb.append(remainingTime / 1000);
            if(speak_Japanese && (remainingTime == 2000 || remainingTime == 5000))
                sb.append("秒");
        }

        speechTextIfNecessary(sb.toString());
    }

    @Override
    public void onCreateService(TimerService timerService) {
        this.timerService = timerService;

        taskListExecutor = timerService.getExecutor();
        timerService.getMannerModeReceiver().addListener(this);
        timerService.getPhone().addListener(this);
    }

    private void createTextToSpeechInstance() {
        isTTSPrepared = false;

        // onInit arrives asynchronously. isTTSPrepared becomes true only on SUCCESS, so after a
        // failure the waiting threads give up by timeout.
        textToSpeech = new TextToSpeech(timerService, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    Locale locale = setLocale();
                    if (textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                        textToSpeech.setLanguage(locale);
                    } else {
                        Log.e("", "Error SetLocale");
                    }
                    isTTSPrepared = true;
                } else {
                    Log.e("", "Error Init");
                }
            }
        });

        // Runs right after construction, before onInit has reported.
        setAudioStreamType();
    }

    private void setAudioStreamType(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();

            textToSpeech.setAudioAttributes(audioAttributes);
        }
    }

    @Override
    public void onDestroyService(TimerService timerService) {
        removeFinishingNotification();
        shutDown();
    }

    @Override
    public void startList() {
        // The old engine is shut down before a new one replaces the static field. The dummy clock
        // is reset, so the first silent utterance comes 90 s after the list starts.
        shutDown();
        createTextToSpeechInstance();
        stopIfSpeaking();
        removeFinishingNotification();
        dummyVoiceUtteredTimeMs = System.currentTimeMillis();
    }

    @Override
    public void start(Task _task) {
        final Task task = _task;

        //speechテスク：スレッド
        //TTSの準備前後で処理が分かれるので、スレッドを使う
        new Thread(new Runnable() {
            @Override
            public void run() {

                final long startTimeMs = System.currentTimeMillis();
                while (!isTTSPrepared && (System.currentTimeMillis() - startTimeMs) <= 3000L) ;
                TTS.this.speak(task);

            }
        }).start();

        // The pattern loads on its own thread, concurrently with the speaking thread.
        new Thread(new Runnable(){

            @Override
            public void run() {
                readOutLoudPattern.load(task.getReadOutLoudPatternId());
                readOutLoudPattern.putPercentConditionsBefore();
            }
        }).start();

    }

    @Override
    public void resume(final Task _task) {

        shutDown();
        createTextToSpeechInstance();
        //speechテスク：スレッド
        new Thread(new Runnable() {
            @Override
            public void run() {

                final long startTimeMs = System.currentTimeMillis();
                while (!isTTSPrepared && (System.currentTimeMillis() - startTimeMs) < 2000L) ;
                TTS.this.speakAtResume(_task);

            }
        }).start();

    }

    @Override
    public void pause(Task _task) {
        stopIfSpeaking();
    }

    @Override
    public void reset() {
        stopIfSpeaking();
        removeFinishingNotification();
    }

    @Override
    public void finish(Task _task) {
    }

    @Override
    public void finishList() {
        notifyCompletion();
    }

    private void notifyCompletion(){

        // Announces the finished list six times, 5000 ms apart, at 0, 5, 10, 15, 20 and 25 s. Each
        // call replaces handler and handlerCallBack.
        handler = new Handler();
        handlerCallBack = new Runnable(){
            int count = 0;
            @Override
            public void run() {
                if (count < 6) {
                    speechTextIfNecessary(timerService.getExecutor().getListLabel()+" "+ timerService.getString(R.string.notification_list_finished));
                    handler.postDelayed(this, 5000);
                    ++count;
                }
            }
        };

        handler.post(handlerCallBack);
    }

    /**
     * Cancels only the callback from the latest notifyCompletion, since each call overwrites the
     * fields.
     */
    private void removeFinishingNotification(){
        if(handler != null)
            handler.removeCallbacks(handlerCallBack);
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onNotIdle() {
        stopIfSpeaking();
    }

}
