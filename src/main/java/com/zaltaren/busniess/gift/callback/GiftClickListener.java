package com.zaltaren.busniess.gift.callback;

import android.view.View;

import com.zaltaren.busniess.gift.entity.GiftEntity;

/**
 * 礼物点击回调
 */
public interface GiftClickListener {

    /**
     * 点击事件
     *
     * @param view      被点击的view
     * @param giftEntity  被点击的礼物数据实体
     * @param position  被点击位置
     */
    void onItemClick(View view, GiftEntity giftEntity, int position);
}
