package com.zaltaren.busniess.chatroom.video.callback;

/**
 * Base error callback. onError does nothing unless a subclass overrides it.
 */
public class ErrorCallback {
    /**
     * 参数错误信息
     *
     * @param errorCode   错误码
     * @param errorMsg  错误信息
     */
    public void onError(int errorCode, String errorMsg) {}
}
