/*
 * Builds request signatures: the parameter values, ordered by key, are joined and combined with an
 * MD5 digest of the timestamp, then Base64-encoded as UTF-8 text.
 */
package com.zalnolix.open.sdk.utils;

import com.zalnolix.open.sdk.utils.codec.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ZalnolixOpenSignUtil {

    private final static String DEFAULT_CHARSET = "UTF-8";

    /**
     * 生成通用的sign签名
     *
     * @param time 时间戳(毫秒)
     * @param map  签名params参数
     */
    public static String generateCommonSign(Long time, Map<String, String> map) {
        String sign = getMd5SignFromMap(map);
        String result = null;
        // Any exception from hashing or encoding is swallowed, and the method then returns null.
        try {
            String timemd5 = MD5Util.md5("" + time, 16);
            byte[] signbyte = Base64.encodeBase64((sign + ":" + timemd5).getBytes(DEFAULT_CHARSET));
            result = new String(signbyte, DEFAULT_CHARSET);
        } catch (Exception e) {
        }
        return result;
    }

    public static String getMd5SignFromMap(Map<String, String> map) {
        String sign = "";
        List<String> keyList = new ArrayList<String>(map.keySet());
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            // Skips the empty key and the time and sign keys, so {b=2, a=1, time=9} gives "12"; a
            // null value is appended as the text "null".
            if (!"".equals(key) && !"sign".equals(key) && !"time".equals(key)) {
                sign += map.get(key);
            }
        }
        return sign;
    }

}
