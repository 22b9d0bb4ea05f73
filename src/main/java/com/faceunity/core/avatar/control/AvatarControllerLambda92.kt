package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * Sets the orthographic field of view to the captured fov.
 */
internal class AvatarControllerLambda92(private val fov: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setOrthographicFov(p1, fov)
    }
}
