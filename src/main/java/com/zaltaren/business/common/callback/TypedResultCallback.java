package com.zaltaren.business.common.callback;

/**
 * 对{@link ResultCallback} 的补充，失败时也可以回传业务类型的值
 * @param <T> 结果类型
 */

public interface TypedResultCallback<T> {
    void onSuccess(T result);

    /**
     * Unlike ResultCallback, a failure can also carry a value of the result type.
     */
    void onError(int errorCode, String msg, T result);
}
