package com.zaltaren.busniess.mine.view.camera;

/**
 * Called with the new CameraDirection whenever the active camera changes.
 */
public interface DirectionListener {

    void onDirectionChanged(CameraDirection direction);
}
