package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The name and value are passed to the native call unchanged.
 */
internal class AvatarControllerLambda83(private val name: String, private val value: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setParamByName(p1, name, value)
    }
}
