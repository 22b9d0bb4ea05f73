package com.faceunity.core.avatar.control

import com.faceunity.core.data.AvatarBundle
import com.faceunity.core.support.sdk.NativeAnimation

    // swaps the old bundle's item for the new one in the given scene
    internal class AvatarControllerLambda67(private val controller: AvatarController, private val newBundle: AvatarBundle, private val oldBundle: AvatarBundle) : (Int) -> Unit {
        /**
         * p1 is the scene handle; the new bundle's reference is not registered here.
         */
        override fun invoke(p1: Int) {
            controller.loadBundle(newBundle.getPath())
            val oldAnim = controller.getBundleManager().getBundleHandle(oldBundle.getPath())
            // Zero or negative means the old bundle is not loaded, so its reference and binding
            // are left alone.
            if (oldAnim > 0) {
                controller.removeBundleRef(controller.getOwnerKey(), oldBundle.getPath())
                NativeAnimation.unbindItems(p1, intArrayOf(oldAnim))
            }
            val newAnim = controller.getBundleManager().getBundleHandle(newBundle.getPath())
            if (newAnim > 0) {
                NativeAnimation.bindItems(p1, intArrayOf(newAnim))
            }
            // Called after binding the new item, even when neither handle was valid.
            controller.destroyBundle(oldBundle.getPath())
        }
    }
