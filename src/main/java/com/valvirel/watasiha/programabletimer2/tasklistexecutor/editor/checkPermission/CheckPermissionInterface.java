/*
 * Names one permission and receives the callback once it is granted.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.checkPermission;

public interface CheckPermissionInterface {
    void onPermissionAllowed();
    String getPermission();
}
