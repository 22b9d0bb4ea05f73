package com.zaltaren.busniess.chatroom.callback;

/**
 * One callback covers both outcomes; check isSuccess before relying on info.
 */
public interface ResultCallback {
    /**
     * Method call on complete.
     *
     * @param isSuccess true if success.
     * @param info      info about result.
     */
    void onResult(boolean isSuccess, String info);
}
