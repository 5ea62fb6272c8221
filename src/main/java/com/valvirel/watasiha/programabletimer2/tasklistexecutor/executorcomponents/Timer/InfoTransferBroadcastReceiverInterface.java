/*
 * Callback run when the timer's alarm broadcast arrives.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer;

import java.util.EventListener;

public interface InfoTransferBroadcastReceiverInterface extends EventListener {
    abstract void wakeupAlarm();
}
