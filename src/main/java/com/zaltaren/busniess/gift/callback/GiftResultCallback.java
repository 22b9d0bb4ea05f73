package com.zaltaren.busniess.gift.callback;

import com.zaltaren.busniess.gift.entity.GiftSendState;

/**
 * 功能描述：礼物发送结果回调
 */
public interface GiftResultCallback {

    /**
     * 发送结果回调
     */
    void onSendResult(GiftSendState sendState);
}
