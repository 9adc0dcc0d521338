/*
 * Static helpers for the SDK: showing toasts on the main thread, building small JSON callback
 * payloads, MD5 signing over sorted parameters, percent encoding, reading a sandbox flag from an
 * asset file, checking foreground state and installed packages, reading one JSON value and
 * comparing dotted version strings. The methods keep no state of their own; the single-map getSign
 * appends a suffix read from ChannelManager.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;

public class MyCommon {
	/**
	 * Posting to the main looper lets callers use this from any thread; the null-context and
	 * empty-text check runs only when the task executes, and then logs instead of toasting.
	 */
	public static void showText(final Context context, final String text) {
		Handler handler = new Handler(Looper.getMainLooper());
		final Runnable r = new Runnable() {
			public void run() {
				if (context == null || TextUtils.isEmpty(text)) {
					Log.e("Toast Error");
				} else {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			}
		};
		handler.post(r);
	}
	
	public static JSONObject jsonMsg(String msg) {
		JSONObject jsonMsg = new JSONObject();
		try {
			jsonMsg.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonMsg;
	}
	
	/**
	 * Builds the callback payload; the order id is stored as "yh_order_id".
	 */
	public static JSONObject jsonData(String msg, String orderId, int code, String className) {
		// With org.json a null value removes the key, so a null orderId leaves yh_order_id out; a
		// put failure is printed and the partly built object is still returned.
		JSONObject jsonMsg = new JSONObject();
		try {
			jsonMsg.put("msg", msg);
			jsonMsg.put("yh_order_id", orderId);
			jsonMsg.put("code", code);
			jsonMsg.put("class", className);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonMsg;
	}
	
	/*************************
	 * 获取sign
	 *
	 * @param params
	 * @return
	 */
	public static String getSign(Map<String, Object> params) {
		// Pairs are joined as key=value in ascending key order with no separator, then the pay
		// sign is appended and the whole string is hashed: {b=2, a=1} hashes "a=1b=2" plus the pay
		// sign; a null value appears as the text null.
		String data = "";

		TreeSet<String> set = new TreeSet<String>();
		set.addAll(params.keySet());
		for (String key : set) {
			data += (key + "=");
			data += params.get(key);
		}
		String paySign = ChannelManager.getInstance().getPaySign();
		data += paySign;
		return Cryptography.md5(data);
	}

	/**
	 * 获取sign, 用给定的key签名
	 */
	public static String getSign(Map<String, String> params, String key) {
		StringBuilder data = new StringBuilder();
		for (String name : new TreeSet<String>(params.keySet())) {
			data.append(name).append("=").append(params.get(name));
		}
		// Same layout as the other overload, but the caller supplies the trailing key.
		return Cryptography.md5(data.append(key).toString());
	}
		

	/**
	 * 对参数进行 URLEncode
	 *
	 * @param value
	 * @return
	 */
	public static String percentEncode(String value) {
		String result = "";
		if (TextUtils.isEmpty(value)) {
			return result;
		}

		try {
			result = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// URLEncoder does form encoding, and these replacements turn its output into percent
		// encoding: "a b*~" encodes to "a+b*%7E" and ends as "a%20b%2A~".
		result = result.replace("+", "%20");
		result = result.replace("*", "%2A");
		result = result.replace("%7E", "~");

		return result;
	}
	
    
    /** 将 value 转换为字符串 */
    public static Map<String, String> getMapString(Map<String, Object> map) {
    	Map<String, String> result = new HashMap<String, String>();
    	TreeSet<String> set = new TreeSet<String>();
    	set.addAll(map.keySet());
    	for (String key : set) {
    		// String.valueOf turns a null value into "null"; the sorted order is lost because the
    		// result is a HashMap.
    		result.put(key, String.valueOf(map.get(key)));
    	}
    	return result;
    }
    
    
    /**
	 * 沙箱版本 (1: 测试环境, 2: 正式环境)
	 */
	public static int getYsdkSandBox(Activity act) {
		// The default of 2 also stands when the asset is missing or unreadable, since the
		// exception is caught.
		int ysdk_sandbox = 2;
		String ysdkUrl = "";
		try {
			// 获取资源管理器
			AssetManager assetManager = act.getAssets();
			// 通过管理器打开文件并读取
			InputStream inputStream = assetManager.open("ysdkconf.ini");
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String sLineString;
			// The last line that contains YSDK_URL and does not start with ";" wins.
			while ((sLineString = bufferedReader.readLine()) != null) {
				if (sLineString.contains("YSDK_URL")
						&& !sLineString.startsWith(";")) {
					ysdkUrl = sLineString;
				}
			}
			bufferedReader.close();

			// "test" anywhere in that line selects 1; with no matching line ysdkUrl stays empty,
			// giving 2.
			if(ysdkUrl.contains("test")){
				ysdk_sandbox = 1;
			}else{
				ysdk_sandbox = 2;
			}
		} catch (Exception e) { // 捕捉异常
			e.printStackTrace();
		}
		return ysdk_sandbox;
	}
	
	  /**
     * 判断应用是否在前台
     *
     * @param activity 一个activity
     * @return boolean 返回应用是否在前台
     */
    public static boolean isAppOnForeground(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity
                .getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = activity.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
    	if(activityManager != null){
    		appProcesses = activityManager.getRunningAppProcesses();
    	}
       
        // A missing service or a null process list counts as not in the foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 微信是否安装
     * */
    public static boolean isWeixinAvilible(Context context) {  
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {  
            for (int i = 0; i < pinfo.size(); i++) {  
                String pn = pinfo.get(i).packageName;  
                if (pn.equals("com.tencent.mm")) {
                    return true;  
                }  
            }  
        }   
        return false;  
    }
    
    
    /**
     * 解析JsonData 
     */
    public static String getJsonDataValue(String sourceJsonData,String key){
    	// Returns "" for invalid JSON or a missing key; optString gives non-string values as text,
    	// so 5 comes back as "5".
    	String value = "";
		try {
			JSONObject json = new JSONObject(sourceJsonData);
			if (json != null && json.has(key)) {
				value = json.optString(key, "");
			}
		} catch (Exception e) {
			
		}
		return value;
    }

    /**
	 * version1 为 newer 返回 1
	 * version1 为 older 返回 -1
	 * version1 相等  返回 0
	 */
	public static int compareVersion(String version1, String version2) {
		// Any part that is not an int throws NumberFormatException to the caller.
		if (version1.equals(version2)) {
			return 0;
		}
		String[] version1Array = version1.split("\\."); //注意此处为正则匹配，不能用"."；
		String[] version2Array = version2.split("\\.");
		int index = 0;
		int minLen = Math.min(version1Array.length, version2Array.length);//取最小长度值
		int diff = 0;
		// The first unequal part decides: "1.10" against "1.9" gives 10-9 > 0, so the result is 1.
		while (index < minLen && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) == 0) {
			index++;
		}    
		if (diff == 0) {        
			for (int i = index; i < version1Array.length; i++) {            
				if (Integer.parseInt(version1Array[i]) > 0) {                
					return 1;            
				}        
			}        
			for (int i = index; i < version2Array.length; i++) {            
				if (Integer.parseInt(version2Array[i]) > 0) {                
					return -1;            
				}        
			}       
			return 0;    
		} else {        
			return diff > 0 ? 1 : -1;   
		} 
	}
}
