/*
 * Keeps one piece of result data and one callback in a lazily created shared instance. Each
 * setResult replaces both, and getData and getCallback return whatever was stored last.
 */
package cn.galleno.football.model;

/**
 * 保存一份结果数据及其回调
 */
public class ResultHolder {

	private static ResultHolder instance;

	private Object data;

	private ResultCallback callback;

	private ResultHolder() {

	}

	public static ResultHolder getInstance() {

		if (instance == null) {

			instance = new ResultHolder();
		}

		return instance;
	}

	public interface ResultCallback {

		public void onResult(boolean flag, Object data);
	}

	public void setResult(Object data, ResultCallback callback) {
		this.data = data;
		this.callback = callback;
	}

	public Object getData() {
		return data;
	}

	public ResultCallback getCallback() {
		return callback;
	}

}
