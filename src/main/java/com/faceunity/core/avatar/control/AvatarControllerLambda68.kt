package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * Holds no state, so one shared instance pauses any scene handle passed in.
 */
internal object AvatarControllerLambda68 : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.pauseAnimation(p1)
    }
}
