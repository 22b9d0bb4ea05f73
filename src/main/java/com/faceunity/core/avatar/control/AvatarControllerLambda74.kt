package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The captured transition time is passed to the native call unchanged.
 */
internal class AvatarControllerLambda74(private val time: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setAnimationTransitionTime(p1, time)
    }
}
