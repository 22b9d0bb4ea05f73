package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The level is forwarded to the native call as an int, unchanged.
 */
internal class AvatarControllerLambda87(private val level: Int) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setRenderLevel(p1, level)
    }
}
