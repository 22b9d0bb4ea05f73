package com.faceunity.core.avatar.control

import com.faceunity.core.support.sdk.NativeAnimation

/**
 * The name and intensity are passed to the native call unchanged.
 */
internal class AvatarControllerLambda79(private val name: String, private val intensity: Float) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setColorIntensity(p1, name, intensity)
    }
}
