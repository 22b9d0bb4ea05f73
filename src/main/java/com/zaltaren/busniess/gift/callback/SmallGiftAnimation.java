package com.zaltaren.busniess.gift.callback;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.zaltaren.busniess.gift.view.NumberTickerView;
import com.zaltaren.busniess.gift.view.SmallGiftView;

// 动画回调接口
public interface SmallGiftAnimation {

    /**
     * 创建个Animation
     *
     * @param giftView 礼物View
     */
    ObjectAnimator createAnimator(SmallGiftView giftView);

    /**
     * 创建一组属性动效。
     *
     * @param giftView 礼物View
     * @param endView  目标View
     * @return 一组属性动效
     */
    AnimatorSet createSetAnimator(SmallGiftView giftView, View endView);

    /**
     * 礼物计数相关动效
     *
     * @param giftView         礼物View
     * @param numberTickerView 计数器View
     * @param isAdd            是否需要播放Plus动效
     */
    void playNumberTicker(SmallGiftView giftView, NumberTickerView numberTickerView, boolean isAdd);
}
