package com.zaltaren.common.view.xrecycleview;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Maps the app bar offset to three states and calls onStateChanged only when the state changes,
 * not on every offset update.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starting at IDLE means a first offset in the middle range reports nothing.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    /**
     * Notifies that the state changed.
     *
     * @param appBarLayout The {@link AppBarLayout} which offset has changed.
     * @param state        Current state of the {@link AppBarLayout} related to its total-scroll-range.
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

}
