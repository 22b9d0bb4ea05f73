package com.faceunity.core.avatar.control

import com.faceunity.core.data.Position
import com.faceunity.core.support.sdk.NativeAnimation

/**
 * Each coordinate is converted with toFloat before the native call.
 */
internal class AvatarControllerLambda89(private val position: Position) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        NativeAnimation.setCameraPosition(p1, position.getX().toFloat(), position.getY().toFloat(), position.getZ().toFloat())
    }
}
