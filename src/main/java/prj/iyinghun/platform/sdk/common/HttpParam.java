/*
 * Builds JSON object text from a map or JSONObject with keys sorted and every value turned into a
 * quoted string, so equal contents give equal text in any insertion order. Two map variants differ
 * only in URL-encoding values, and ksort sorts ignoring case. jsonToMap goes the other way without
 * sorting.
 */
package prj.iyinghun.platform.sdk.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * 运营服务器交互的参数格式
 */
public class HttpParam {

    /**
     * 排序拼接成json串
     */
    public static String map2JsonString(Map<String, Object> params) {
        Set<String> keySet = params.keySet();
        // Natural String order is case-sensitive, so "B" sorts before "a". A null key makes the
        // TreeSet throw NullPointerException.
        TreeSet<String> keySetTs = new TreeSet<>(keySet);
        Iterator<String> it = keySetTs.iterator();
        String result = "{";
        while (it.hasNext()) {
            String key = it.next();
            // Every value becomes text: 5 yields "5" and null yields "null", so {"n":5} comes out
            // as {"n":"5"}. An empty map gives "{}", since no comma is added.
            String val = String.valueOf(params.get(key));
            result += JSONObject.quote(key) + ":" + JSONObject.quote(val) + ",";
        }
        // 去掉末尾多余的逗号
        return (result.endsWith(",") ? result.substring(0, result.length() - 1) : result) + "}";
    }

    /**
     * 排序拼接成json串(urlencode)
     */
    public static String map2JsonURLEncodeString(Map<String, Object> params) {
        Set<String> keySet = params.keySet();
        TreeSet<String> keySetTs = new TreeSet<>(keySet);
        Iterator<String> it = keySetTs.iterator();
        String result = "{";
        while (it.hasNext()) {
            String key = it.next();
            String val = String.valueOf(params.get(key));
            try {
                // The value is URL-encoded as UTF-8 before quoting, so "a b&c" becomes "a+b%26c";
                // the key is not encoded. If encoding throws, that pair is left out.
                result += JSONObject.quote(key) + ":"
                        + JSONObject.quote(URLEncoder.encode(val, "UTF-8")) + ",";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        result = (result.endsWith(",") ? result.substring(0, result.length() - 1) : result) + "}";
        Log.d("HttpParam json result: " + result);
        return result;
    }

    /**
     * 按key忽略大小写排序拼接成json串
     */
    public static String ksort(JSONObject json) {
        // Sized by length() so the key iterator fills every slot.
        String[] arr = new String[json.length()];
        Iterator<String> keys = json.keys();
        int indx = 0;
        while(keys.hasNext()) {
            arr[indx++] = keys.next();
        }
        // Case-insensitive: keys "b", "A", "C" come out as A, b, C.
        Arrays.sort(arr, String.CASE_INSENSITIVE_ORDER);
        String result = "{";
        for (String key : arr) {
            String val = String.valueOf(json.opt(key));
            result += JSONObject.quote(key) + ":" + JSONObject.quote(val) + ",";
        }
        return (result.endsWith(",") ? result.substring(0, result.length() - 1) : result) + "}";
    }

    /**
     * json转map
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> result = new HashMap<>();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // Values are copied as they are, so nested JSONObject or JSONArray values stay JSON
            // types, not maps.
            Object val = json.opt(key);
            result.put(key, val);
        }
        Log.i("HttpParam json : " + json);
        Log.i("HttpParam map : " + result);
        return result;
    }
}
