package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The zoom value is passed to the native call unchanged.
 */
internal class AvatarControllerLambda86(private val value: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setCameraZoom(p1, value)
    }
}
