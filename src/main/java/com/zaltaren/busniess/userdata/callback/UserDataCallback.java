package com.zaltaren.busniess.userdata.callback;

/**
 * 用户个人数据回调接口
 */
public interface UserDataCallback {
    /**
     * 操作成功回调
     * @param response 返回数据
     */
    void onSuccess(String response);
    
    /**
     * 操作失败回调
     * @param errorMsg 错误信息
     */
    void onFailure(String errorMsg);
}
