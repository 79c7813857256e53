/*
 * Turns the raw string callback of NativeCallback into a typed one. onResult hands the text to
 * handleResult, which uses Gson to parse it into the class given as the subclass's type argument,
 * then calls onParsedResult with both the raw text and the parsed object.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sp.sdk.core.callback.NativeCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求回调：将拿到的JSON数据按子类声明的泛型T解析，
 * 然后回调抽象方法{@link #onParsedResult(String, Object)}。
 */
public abstract class JsonCallback<T> implements NativeCallback {

	private Context context;
	
	/**
	 * 抽象方法 
	 * @param result 包含请求结果的原始JSON数据
	 * @param t 解析后的请求结果，可能为null
	 */
	public abstract void onParsedResult(final String result, final T t);

	/**
	 * 获取当前继承类的泛型参数类
	 * @param clazz Class
	 * @return Class 当前泛型的参数类
	 */
	@SuppressWarnings({ "unchecked","rawtypes" })
	public static Class<?> getGenericSuperclassArg(Class<?> clazz) {
		// Works only when the class directly extends a parameterized type whose first argument is
		// a plain class. A raw subclass, or an argument such as List<Account>, makes the casts
		// throw.
		Type genericSuperclass = clazz.getGenericSuperclass();
		ParameterizedType parameterized = ((ParameterizedType) genericSuperclass);
		
		return (Class)parameterized.getActualTypeArguments()[0];
	}
	
	private void handleResult(final String result) {
		Activity activity = null;
		// When context is an Activity, parsing and the callback are posted to that Activity's UI
		// thread.
		if (context != null && context instanceof Activity) {
			activity = (Activity) context;
		}
		Class<?> clazz = null;
		try{
			// If the lookup throws, clazz stays null, and every path below then delivers the raw
			// text with a null object.
			clazz = getGenericSuperclassArg(this.getClass());
		} catch (Exception e){
			e.printStackTrace();
		}

		if(!TextUtils.isEmpty(result)) {
			if (activity != null) {
				final Class<?> finalClazz = clazz;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finalClazz != null) {
							try {
								@SuppressWarnings("unchecked")
								T t = (T) new Gson().fromJson(result,
										finalClazz);
								onParsedResult(result, t);
							} catch (JsonSyntaxException e) {
								onParsedResult(result, null);
							}
						} else {
							onParsedResult(result, null);
						}
					}
				});
			} else {
				if (clazz != null) {
					try {
						@SuppressWarnings("unchecked")
						T t = (T) new Gson().fromJson(result, clazz);
						onParsedResult(result, t);
					} catch (JsonSyntaxException e) {
						// On a parse failure the UI-thread branch passes null, but this branch
						// parses a fixed status -5 JSON into T and pairs it with the original
						// text.
						@SuppressWarnings("unchecked")
						T t = (T) new Gson().fromJson(
								"{\"status\":-5,\"msg\":\"服务器没有返回数据解析异常\"}", clazz);
						onParsedResult(result, t);
					}
				} else {
					onParsedResult(result, null);
				}
			}
		} else {
			// Null or empty input is replaced by a fixed status -5 JSON. That JSON is passed as
			// the raw text, and when the class is known it is also parsed into T.
			@SuppressWarnings("unchecked")
			T t = null;
			if (clazz != null) {
				t = (T) new Gson().fromJson(
						"{\"status\":-5,\"msg\":\"服务器没有返回数据\"}", clazz);
			}
			onParsedResult("{\"status\":-5,\"msg\":\"服务器没有返回数据\"}", t);
		}
	}
	
	@Override
	public void onResult(String result) {
		handleResult(result);
	}

}
