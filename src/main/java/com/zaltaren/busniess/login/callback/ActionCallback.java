package com.zaltaren.busniess.login.callback;

/**
 * Two hooks marking the start and the finish of an action.
 */
public interface ActionCallback {
    void onStart();
    void onFinish();
}
