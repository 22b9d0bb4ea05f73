package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The far clip distance is passed to the native call unchanged.
 */
internal class AvatarControllerLambda93(private val far: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setFarClip(p1, far)
    }
}
