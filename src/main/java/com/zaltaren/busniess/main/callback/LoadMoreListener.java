package com.zaltaren.busniess.main.callback;

/**
 * 加载更多接口
 */
public interface LoadMoreListener {
    /**
     * 加载更多
     */
    void onLoadMore();
}
