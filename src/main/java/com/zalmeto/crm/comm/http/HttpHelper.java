/*
 * Builds signed request URLs and sends synchronous GET or POST calls. Both get and post go through
 * generalRequest, which first adds a "sign" entry computed by generateSign over the parameters
 * sorted by key. For GET it then appends the whole map as a query string via buildParamString; for
 * POST it hands the map to GalHttpRequest as post data. The caller's map is changed in place, so
 * it holds the "sign" entry after every call. getFinalURL does the same signing and query building
 * without sending anything.
 */
package com.zalmeto.crm.comm.http;

import android.annotation.SuppressLint;

import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * http请求实用类
 */
public class HttpHelper {
    
    /** 调试日志标签 */
    private static final String TAG = HttpHelper.class.getSimpleName();

    private static final String HTTP_METHOD_GET = "get";
    private static final String HTTP_METHOD_POST = "post";

    /**
     * get方式访问请求
     * 
     * @param baseUrl 请求路径 不能为空
     * @param params 请求参数
     * @return 请求结果网页的内容
     * @throws Exception
     */
    public static String get(String baseUrl, HashMap<String, String> params) throws Exception {
        return generalRequest(baseUrl, params, HTTP_METHOD_GET);
    }
    
    /**
     * post方式请求
     * 
     * @param baseUrl 请求路径 不能为空
     * @param params 请求参数
     * @return 请求结果网页的内容
     * @throws Exception
     */
    public static String post(String baseUrl, HashMap<String, String> params) throws Exception {
        return generalRequest(baseUrl, params, HTTP_METHOD_POST);
    }
    
    /**
     * 获取http发送时的完整url
     * 
     * @param baseUrl
     * @param params
     * @return 带有"?"的字符串
     */
    public static String getFinalURL(String baseUrl, HashMap<String, String> params) {
        
        // 生成数字签名
        String sign = generateSign(params);
        // The signature is computed before "sign" is added, so it covers only the caller's own
        // entries; with an empty map the sign is "" and the result is baseUrl + "?sign=".
        params.put("sign", sign);
        
        // 组织请求参数
        String paramsString = buildParamString(params);
        
        // 组织请求的url
        String finalURL = baseUrl.concat(paramsString);
        Logger.i(TAG, "url = " + finalURL);
        return finalURL;
    }

    /**
     * 通用请求
     * 
     * @param baseUrl
     * @param params
     * @param httpMethod
     * @return
     * @throws Exception
     */
    private static String generalRequest(String baseUrl, HashMap<String, String> params, String httpMethod) throws Exception {
        
        // 生成数字签名
        String sign = generateSign(params);
        params.put("sign", sign);
        
        // 组织请求参数
        String paramsString;
        // For POST the URL stays bare, and every parameter, sign included, travels only in the
        // post data set below.
        if (HTTP_METHOD_POST.equals(httpMethod)) {
            paramsString = "";
        } else {
            paramsString = buildParamString(params);
        }
        
        // 组织请求的url
        String finalURL = baseUrl.concat(paramsString);
        Logger.i(TAG, "url = " + finalURL);
        
        // 发送请求
        GalHttpRequest request = GalHttpRequest.requestWithURL(CommUtils.getAppContext(), finalURL);
        if (HTTP_METHOD_POST.equals(httpMethod)) {
            request.getGalurl().setPostData(params);
        }
        String result = request.startSyncRequestString();
        
        Logger.i(TAG, "result = " + result);
        return result;
    }

    /**
     * 组织参数
     * 
     * @param params 参数列表
     * @return
     */
    private static String buildParamString(HashMap<String, String> params) {
        String paramStr = "";
        if (!CollectionUtils.isEmpty(params)) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            StringBuilder paramsBuilder = new StringBuilder();
            int i = 0;
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // The first entry gets "?" and the rest "&", so the result is either empty or
                // starts with "?"; concatenating it assumes baseUrl has no query of its own.
                if (i == 0) {
                    paramsBuilder.append("?");
                } else {
                    paramsBuilder.append("&");
                }
                // Entries follow HashMap iteration order, not the sorted order used for signing;
                // keys are appended as they are, only values are URL-encoded, and a null value
                // becomes "key=".
                if (entry.getValue() == null) {
                    paramsBuilder.append(entry.getKey()).append("=").append("");
                } else {
                    paramsBuilder.append(entry.getKey()).append("=").append(urlEncode(entry.getValue()));
                }
                ++i;
            }
            paramStr = paramsBuilder.toString();
        }
        return paramStr;
    }

    
    /**
     * 生成数字签名
     * 
     * @param params 参数列表
     * @return 字符串形式的hex值
     */
    @SuppressLint("DefaultLocale")
    private static String generateSign(HashMap<String, String> params) {
        // Example: {b=2, a=1} sorts to keys a, b and joins to "a1b2"; its UTF-8 bytes are SHA-1
        // digested and hex-encoded to 40 lowercase characters. A null value contributes only its
        // key, and an empty map returns "" without hashing.
        String sign = "";
        if (!CollectionUtils.isEmpty(params)) {
            String[] keyArray = params.keySet().toArray(new String[] {});
            Arrays.sort(keyArray);
            StringBuilder sb = new StringBuilder();
            for (String key : keyArray) {
                sb.append(key);
                String value = params.get(key);
                if (value != null) {
                    sb.append(value);
                }
            }
            String codes = sb.toString();
            byte[] bytes = null;
            try {
                bytes = codes.getBytes("utf-8");
                
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sign = new String(Hex.encodeHex(DigestUtils.sha(bytes))).toLowerCase();
        }
        return sign;
    }
    
    /**
     * Encodes with UTF-8 through URLEncoder, so a space becomes "+"; if the encoding is rejected
     * the result is "".
     */
    public static String urlEncode(String origin) {
        String result = "";
        try {
            result =  URLEncoder.encode(origin, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        
        return result;
    }

}
