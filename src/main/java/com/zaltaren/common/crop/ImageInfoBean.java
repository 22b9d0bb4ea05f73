package com.zaltaren.common.crop;

import android.graphics.RectF;
import android.widget.ImageView;

import java.io.Serializable;

public class ImageInfoBean implements Serializable {
    public String mScaleType;
    // 初始化图片的矩阵信息
    public RectF mImgRect = new RectF();
    public RectF mWidgetRect = new RectF();

    public float mDegrees;
    public float mCropX;
    public float mCropY;
    public float transitX;
    public float transitY;
    public float mScale;
    /**
     * set() copies the coordinates, so later changes to the caller's RectF objects do not reach
     * this bean.
     */
    public ImageInfoBean(RectF matrixRect,
                         RectF widget,
                         float degrees,
                         String scaleType,
                         float cropX,
                         float cropY,
                         float transitX,
                         float transitY,
                         float scale) {
        mImgRect.set(matrixRect);
        mWidgetRect.set(widget);
        mScaleType = scaleType;
        mDegrees = degrees;
        mCropX = cropX;
        mCropY = cropY;
        this.transitX = transitX;
        this.transitY = transitY;
        mScale = scale;
    }

    /**
     * valueOf needs the exact enum constant name, such as "CENTER_CROP". Any other string throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public ImageView.ScaleType getScaleType() {
        return ImageView.ScaleType.valueOf(mScaleType);
    }
}
