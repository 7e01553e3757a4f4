/*
 * Formats API tags and chooses a user-facing error message. formatPair joins a tag and a parameter
 * with "@", so ("login", "42") gives "login@42". getNetworkErrorMessage picks the message from the
 * type of the error object.
 */
package com.galleno.lib.util;

import java.io.IOException;
import java.net.HttpURLConnection;

import lib.common.model.json.JSONException;
import lib.common.model.json.JSONObject;
import lib.common.util.ConsoleUtil;
import lib.common.util.StringUtil;

public class NetworkErrorMessages
{
    public static String formatPair(String apiTag, String param)
    {
        return String.format("%s@%s", apiTag, param);
    }

    public static String getNetworkErrorMessage(Object object)
    {
        String msg;
        // Null is treated as having no network at all.
        if (object == null)
            msg = "当前网络不可用，请检查你的网络设置";
        else if (object instanceof HttpURLConnection)
            msg = "网络出错";
        else if (object instanceof IOException)
            msg = "请求超时，网络出错";
        else if (object instanceof JSONObject)
            msg = "网络错误！";
        else if (object instanceof JSONException)
            msg = "服务器错误！";
        else
        {
            // Unknown error types are logged to the console with their class tag and get a generic
            // message.
            String logTag = StringUtil.getLogTag(object.getClass());
            ConsoleUtil.error(NetworkErrorMessages.class, "unhandled network error type: " + logTag);
            msg = "未知错误";
        }
        return msg;
    }
}
