package com.zaltaren.busniess.polling.switches;

import com.zaltaren.business.app.account.CommonParams;
import com.zaltaren.business.common.storage.kv.KvStore;
import com.zaltaren.business.common.storage.prefs.Prefs;


/**
 * Readers for polling switches. Some read Prefs and some read KvStore; each reads only the store
 * and key shown.
 */
@SuppressWarnings("all")
public class PollingSwitches {
    /**
     * 桌面角标：默认false
     */
    public static boolean isBadgeSwitchOn() {
        return KvStore.getInstance().getBoolean("polling_badge_switch", false);
    }

    /**
     * 锁定消息：默认false
     */
    public static boolean isLockMessageSwitchOn() {
        return KvStore.getInstance().getBoolean(
                "polling_lock_message_switch", false);
    }

    /**
     * 验证码：默认false
     */
    public static boolean isVerifyCodeSwitchOn() {
        return KvStore.getInstance().getBoolean(
                "polling_verify_code_onff", false);
    }

    /**
     * anr日志：默认false
     */
    public static boolean isAnrLogSwitchOn() {
        // The key is scoped per user by appending the uid, so each account has its own value.
        return Prefs.getBoolean("anr_log" + CommonParams.getUid(), false);
    }

    /**
     * 始终返回true
     */
    public static boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * 绑定手机号弹窗：默认false
     */
    public static boolean isBindMobilePopupSwitchOn() {
        return KvStore.getInstance().getBoolean(
                "polling_bind_mobile_popup_switch", false);
    }

    /**
     * 纪念日功能：默认false
     */
    public static boolean isMemorialDaySwitchOn() {
        return KvStore.getInstance().getBoolean(
                "polling_memorial_day_switch", false);
    }

    /**
     * screen_white 开关：默认false
     */
    public static boolean isScreenWhiteSwitchOn() {
        return Prefs.getBoolean(
                "screen_white", false);
    }

    /**
     * 货币本地化开关：默认true
     */
    public static boolean isCurrencyLocalizationSwitchOn() {
        // The default true applies only until a value is stored. The parser writes false when
        // "currency_localization_switch" is absent.
        return KvStore.getInstance().getBoolean(
                "polling_currency_localization_switch", true);
    }

}
