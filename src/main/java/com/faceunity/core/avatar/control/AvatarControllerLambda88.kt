package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The height value is passed to the native call unchanged.
 */
internal class AvatarControllerLambda88(private val value: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setCameraHeight(p1, value)
    }
}
