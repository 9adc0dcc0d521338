package prj.iyinghun.platform.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * The one HTTP client of both SDK trees. When the system property "sdk.server" is set, a request to
 * https://HOST/PATH?Q (or http://) is sent to &lt;sdk.server&gt;/HOST/PATH?Q instead.
 */
public class AsyncHttpClientInstance {
    private static final String SERVER_PROPERTY = "sdk.server";
    private static final int MAX_RETRY = 3;
    private static final long RETRY_DELAY = 5000;

    /**
     * One client is shared by every request of the SDK, so routing and client settings apply to
     * all of them.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();
    /** postWithRetry 的重试次数, 按 key 保存 */
    private static final Map<String, Integer> retryCounts = new HashMap<>();

    public static RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
        // A null handler is swapped for one that ignores the response, so callers may fire and
        // forget.
        return client.get(route(url), params, handler != null ? handler : emptyHandler());
    }

    public static RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
        return client.post(route(url), params, handler != null ? handler : emptyHandler());
    }

    /**
     * Post请求(失败 5s 后重试, 同一个 key 最多重试 3 次). The handler gets one outcome: the success,
     * or the last failure; the key's retry count is cleared then.
     *
     * @param key 重试的 key, 见 Constants.Retry
     */
    public static void postWithRetry(final String url, final RequestParams params, final String key,
                              final TextHttpResponseHandler handler) {
        post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                clearRetry(key);
                handler.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The count is kept per key, not per call, so concurrent posts with the same key
                // share one budget. With MAX_RETRY 3, a lone request runs at most four times: the
                // first try and three retries.
                int count = getRetry(key);
                if (count < MAX_RETRY) {
                    setRetry(key, count + 1);
                    Log.d("请求失败 key : " + key + " , 5s 后第 " + (count + 1) + " 次重试 URL : " + url);
                    // The retry is posted to the main looper, so it runs on the main thread
                    // RETRY_DELAY ms later, whatever thread the failure came on.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postWithRetry(url, params, key, handler);
                        }
                    }, RETRY_DELAY);
                } else {
                    Log.d("当前 已经超过 重试次数 不再重试 key : " + key + " , URL : " + url);
                    clearRetry(key);
                    handler.onFailure(statusCode, headers, responseString, throwable);
                }
            }
        });
    }

    /**
     * The retry map is only touched through these synchronized accessors.
     */
    private static synchronized int getRetry(String key) {
        Integer count = retryCounts.get(key);
        return count == null ? 0 : count;
    }

    private static synchronized void setRetry(String key, int count) {
        retryCounts.put(key, count);
    }

    private static synchronized void clearRetry(String key) {
        retryCounts.remove(key);
    }

    /**
     * https://HOST/PATH?Q → &lt;sdk.server&gt;/HOST/PATH?Q when sdk.server is set; otherwise url.
     */
    private static String route(String url) {
        // The property is read on every request, so setting or clearing it affects later requests
        // only.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // The scheme test is case-sensitive, and any other URL is sent unchanged.
        if (url.startsWith("https://")) {
            return server + "/" + url.substring("https://".length());
        } else if (url.startsWith("http://")) {
            return server + "/" + url.substring("http://".length());
        }
        return url;
    }

    private static TextHttpResponseHandler emptyHandler() {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        };
    }
}
