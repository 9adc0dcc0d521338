package com.jaltano.sdk.union.util.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果, 解析 "resultStatus={..};memo={..};result={..}"
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // On null or empty input, all three fields stay null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }

        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            // "resultStatus" must be tested before "result", because a "resultStatus=" piece also
            // starts with "result".
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    /**
     * 取 key={ 与最后一个 } 之间的内容
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        // The last '}' is used, so a value may contain braces: "result={a}b}" gives "a}b".
        int end = content.lastIndexOf("}");
        // If the closing brace is missing, the value runs to the end of the piece.
        if (end < start) {
            end = content.length();
        }
        return content.substring(start, end);
    }

    @Override
    public String toString() {
        // Fields that are null are printed as "null".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
