package com.zaltaren.busniess.chatroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zaltaren.busniess.banner.view.BannerView;
import com.zaltaren.busniess.chatroom.api.RoomStateCache;
import com.zaltaren.busniess.chatroom.bean.LiveInfo;
import com.zaltaren.busniess.chatroom.bean.MagicInfo;
import com.zaltaren.busniess.main.view.widget.FirstChargeView;
import com.zaltaren.busniess.main.view.widget.MainWomanGuideView;
import com.zaltaren.unitok.R;

/**
 * 直播间浮层基类，包含 MagicBallLayer, FirstChargeView, BannerView 及引导视图
 */
public class ChatRoomFloatBaseLayout extends RelativeLayout {

    private MagicBallLayer magicBallLayer;
    private MainWomanGuideView womanGuideView;
    private BannerView bannerView;
    private FirstChargeView firstChargeView;
    private LiveInfo liveInfo;

    public ChatRoomFloatBaseLayout(Context context) {
        super(context);
        initView();
    }

    public ChatRoomFloatBaseLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChatRoomFloatBaseLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), getLayoutId(), this);

        bannerView = findViewById(R.id.banner_view);
        firstChargeView = findViewById(R.id.v_first_charge);
        womanGuideView = findViewById(R.id.woman_task_guide);
        magicBallLayer = findViewById(R.id.magic_view);
    }

    public void refreshFirstCharge() {
        if (firstChargeView != null) {
            updateFirstChargeView();
        }
    }

    private void updateFirstChargeView() {
        // 按当前房间类型选择首充入口和来源
        String entryId = RoomStateCache.getInstance().isCurrentRoomMultiSeat() || RoomStateCache.getInstance().isCurrentRoomAudioLive()
                ? "14019" : "14002";
        String fromRoom = RoomStateCache.getInstance().isCurrentRoomAudioLive() ? "9" :
                RoomStateCache.getInstance().isCurrentRoomMultiSeat() ? "8" :
                        "5";
        firstChargeView.show(entryId, fromRoom);
    }

    public void setMagicInfo(MagicInfo info) {
        magicBallLayer.setData(info);
    }


    public void refreshBanner() {
        if (liveInfo != null) {
            if (RoomStateCache.getInstance().isMultiSeatLive(liveInfo)) {
                bannerView.loadBanners("4");
            } else if (RoomStateCache.getInstance().isAudioLive(liveInfo)) {
                bannerView.loadBanners("10");
            } else {
                bannerView.loadBanners("1");
            }
            updateFirstChargeView();
        }
        womanGuideView.refresh();
    }

    public void onDestroy() {
        bannerView.pause();
        firstChargeView.hide();
        magicBallLayer.hideBall();
        womanGuideView.release();
    }

    public void setLiveInfo(LiveInfo liveInfo) {
        this.liveInfo = liveInfo;
    }

    public void updateLiveInfo(LiveInfo liveInfo) {
        this.liveInfo = liveInfo;
        if (liveInfo != null) {
            magicBallLayer.loadMagicInfo(liveInfo);
        }
    }

    public void onResume() {
        womanGuideView.refresh();
        bannerView.resume();
        updateFirstChargeView();
    }

    public void onPause() {
        bannerView.pause();
        firstChargeView.hide();
        womanGuideView.stopGuide();
    }

    public void stopMagicBall() {
        magicBallLayer.hideBall();
    }

    public View getWomanGuideView() {
        return womanGuideView.getRlGuideBody();
    }

    protected int getLayoutId() {
        return R.layout.chat_room_float_layout;
    }
}
