package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

    /**
     * Holds no state, so one shared instance resets the camera for any handle.
     */
    internal object AvatarControllerLambda95 : (Int) -> Unit {
        override fun invoke(p1: Int) {
            NativeAnimation.resetCamera(p1)
        }
    }
