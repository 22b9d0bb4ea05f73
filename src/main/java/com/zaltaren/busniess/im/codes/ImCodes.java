package com.zaltaren.busniess.im.codes;

/**
 * Im相关错误码
 *
 **/
public class ImCodes {
    //成功
    public static int CODE_THREE = 3;
    //新人提示语，没有匹配用户
    public static int CODE_FOUR = 4;
    //匹配次数到底
    public static int CODE_FIVE = 5;
    //系统消息，只显示toast
    public static int CODE_SIX = 6;
    //所有的系统消息失败，只Toast提示后，只提醒一次，后续不提醒了
    public static int CODE_SEVEN = 7;

}
