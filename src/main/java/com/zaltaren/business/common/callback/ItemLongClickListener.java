package com.zaltaren.business.common.callback;

import android.view.View;

/**
 * 列表项长按回调，回传被长按的 View 及其位置。
 *
 * @see ItemClickListener
 */

public interface ItemLongClickListener {
    /**
     * Long-press counterpart of ItemClickListener, with the same view and position arguments.
     */
    void onItemLongClick(View view, int position);
}
