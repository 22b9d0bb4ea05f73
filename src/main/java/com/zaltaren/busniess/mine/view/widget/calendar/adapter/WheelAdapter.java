package com.zaltaren.busniess.mine.view.widget.calendar.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 时间滚轮适配器
 */
public interface WheelAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 获取条目项视图
     *
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空条目视图 "no items"
     *
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the "no items" view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册观察者监听数据Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer Observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 移除观察者
     *
     * @param observer Observer to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
