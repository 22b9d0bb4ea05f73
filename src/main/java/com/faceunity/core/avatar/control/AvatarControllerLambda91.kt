package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * Sets the camera field of view to the captured fov.
 */
internal class AvatarControllerLambda91(private val fov: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setCameraFov(p1, fov)
    }
}
