package com.zaltaren.busniess.gift.callback;

import com.zaltaren.busniess.gift.entity.GiftEntity;

/**
 * 礼物消费接口。
 */
public interface GiftConsumer {

    /**
     * 礼物消费回调。
     *
     * @param entity 准备消费的礼物实体。
     */
    void consume(GiftEntity entity);
}
