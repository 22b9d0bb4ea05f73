package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The rotation value is passed to the native call unchanged.
 */
internal class AvatarControllerLambda85(private val value: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setCameraRotation(p1, value)
    }
}
