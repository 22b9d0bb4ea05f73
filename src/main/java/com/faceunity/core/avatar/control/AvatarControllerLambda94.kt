package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The near clip distance is passed to the native call unchanged.
 */
internal class AvatarControllerLambda94(private val near: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setNearClip(p1, near)
    }
}
