package com.zaltaren.busniess.gift.callback;

import com.zaltaren.busniess.gift.entity.GiftEntity;

import java.util.List;

/**
 * 礼物相关回调
 */
public interface GiftListListener {

    /**
     * 成功返回礼物列表数据
     *
     * @param data 礼物列表数据对象
     */
    void onLoaded(List<GiftEntity> data, String giftTabId);

    /**
     * 获取列表数据失败
     */
    void onFailed();
}
