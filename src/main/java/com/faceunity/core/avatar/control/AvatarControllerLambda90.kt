package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The distance value is passed to the native call unchanged.
 */
internal class AvatarControllerLambda90(private val value: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setCameraDistance(p1, value)
    }
}
