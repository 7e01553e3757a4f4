/*
 * Callback type that BusinessResponseParser uses for failed replies.
 */
package cn.talrolor.net.publish.client;

/**
 * 服务器返回非 200 结果代码时回调
 */
public interface ErrorListener {
    void onError(int errorCode, String errorMessage);
}
