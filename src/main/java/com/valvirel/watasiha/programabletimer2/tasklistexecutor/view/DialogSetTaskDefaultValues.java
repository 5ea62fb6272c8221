package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view;

/**
 * タイマーのデフォルト設定を行うダイアログ
 */
public class DialogSetTaskDefaultValues {
}
