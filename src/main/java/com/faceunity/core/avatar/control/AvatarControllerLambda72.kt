package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The captured time is passed to the native seek unchanged.
 */
internal class AvatarControllerLambda72(private val time: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.seekAnimation(p1, time)
    }
}
