package com.zaltaren.busniess.im.conversation.view;

import android.widget.LinearLayout;

public class GroupItemView extends LinearLayout {
    /**
     * Kept only as set; nothing here reads it back.
     */
    private String enterSource;
    public void setEnterSource(String enterSource) {
        this.enterSource = enterSource;
    }

    protected GroupItemView() {
        super(null);
    }
}
