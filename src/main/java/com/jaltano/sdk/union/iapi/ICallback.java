package com.jaltano.sdk.union.iapi;

import org.json.JSONObject;

/**
 * 结果回调
 */
public interface ICallback {

    /**
     * 操作完成
     * @param code 结果码
     * @param data 附带数据，可为 null
     */
    void onFinished(int code, JSONObject data);
}
