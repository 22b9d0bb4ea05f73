package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * Keeps the caller's array itself, so edits made before invoke are applied.
 */
internal class AvatarControllerLambda77(private val visibleList: IntArray) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setItemVisibleList(p1, visibleList)
    }
}
