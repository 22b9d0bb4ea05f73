package com.zaltaren.business.common.callback;

/**
 * 带标记（Tag）的单结果回调。
 *
 * @param <T> 结果类型
 */
public interface TaggedCallback<T> {
    /**
     * Passes the result together with a caller-defined string tag.
     */
    void onResult(T result, String tag);
}
