package com.zaltaren.business.common.callback;

/**
 * 双结果回调。
 *
 * @param <T1> 第一个结果类型
 * @param <T2> 第二个结果类型
 */
public interface BiCallback<T1, T2> {
    /**
     * Both values arrive together in one call, in type parameter order.
     */
    void onCallback(T1 param1, T2 param2);
}
