package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * Result callback of the platform calls: a result code and its data (data may be null).
 */
public interface ICallback {
    /**
     * data may be null, so implementations must check it before reading.
     */
    void onFinished(int code, JSONObject data);
}
