package com.zaltaren.business.common.callback;

/**
 * 单结果回调。
 *
 * @param <T> 结果类型
 */
public interface SingleCallback<T> {
    /**
     * Passes one value; unlike StringCallback, its type is generic.
     */
    void onCallback(T data);
}
