package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The native call takes an int flag: 1 for true, 0 for false.
 */
internal class AvatarControllerLambda70(private val isImmediate: Boolean) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setImmediate(p1, if (isImmediate) 1 else 0)
    }
}
