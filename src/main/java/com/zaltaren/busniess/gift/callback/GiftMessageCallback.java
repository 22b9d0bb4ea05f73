package com.zaltaren.busniess.gift.callback;

import com.zaltaren.busniess.gift.bean.GiftMessageBean;

/**
 * 功能描述：礼物消息回调
 */
public interface GiftMessageCallback {

    /**
     * 返回消息对象
     */
    void onMessageReceived(GiftMessageBean message);

    /**
     * 返回礼物数量
     */
    void onCountChanged(int count);
}
