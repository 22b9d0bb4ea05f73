package com.zaltaren.busniess.gift.callback;

/**
 * 功能描述：动画播放时状态监听器
 */
public interface AnimationStateListener {
    /**
     * 当礼物本身的动画开始播放时回调此方法
     */
    public void onStart();

    /**
     * 当礼物本身的动画播放结束时回调此方法
     */
    public void onEnd();
}
