package com.zaltaren.business.common.callback;

/**
 * 三结果回调。
 *
 * @param <T1> 第一个结果类型
 * @param <T2> 第二个结果类型
 * @param <T3> 第三个结果类型
 */
public interface TriCallback<T1, T2, T3> {
    /**
     * All three results arrive together in one call, in type parameter order.
     */
    void onResult(T1 result1, T2 result2, T3 result3);
}
