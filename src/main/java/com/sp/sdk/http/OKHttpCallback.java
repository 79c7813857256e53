/*
 * Callback for OkHttp.post that also owns an optional loading dialog and the parsing of the
 * result. OkHttp calls showLoading on the main thread before the request, and parseData on a
 * worker thread after the body is read. Then, back on the main thread, it calls dismissLoading
 * followed by onSuccess or onFailure.
 */
package com.sp.sdk.http;

import android.content.Context;

import com.google.gson.Gson;
import com.sp.sdk.view.MainLoadingDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * post 请求的回调，onSuccess/onFailure 在主线程执行。
 * 子类如果声明了 public 的 (String, T) 方法 (onSuccess 以外)，结果会用 Gson 解析成 T 作为 onSuccess 的 data，否则 data 为 null。
 */
public abstract class OKHttpCallback {

    private String loadingMessage;
    private MainLoadingDialog loadingDialog;

    public OKHttpCallback() {
    }

    /**
     * @param loadingMessage 请求期间显示的加载提示
     */
    public OKHttpCallback(String loadingMessage) {
        this.loadingMessage = loadingMessage;
    }

    public abstract void onSuccess(String result, Object data);

    public abstract void onFailure(Exception e);

    /** 主线程调用 */
    void showLoading(Context context) {
        if (loadingMessage != null) {
            // The dialog is created only when a message was given, so an instance built with the
            // no-argument constructor never shows one.
            loadingDialog = new MainLoadingDialog(context, loadingMessage);
            loadingDialog.show();
        }
    }

    /** 主线程调用 */
    void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes a second dismiss call do nothing.
            loadingDialog = null;
        }
    }

    /**
     * 按子类声明的 (String, T) 方法把 json 解析成 T，没有这样的方法时返回 null。
     */
    Object parseData(String json) {
        // getDeclaredMethods sees only the concrete subclass, not its superclasses, and returns
        // methods in no fixed order. With several matching methods, any one of them may decide the
        // type.
        for (Method method : getClass().getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Synthetic bridge methods are skipped. onSuccess is excluded because its (String,
            // Object) form would otherwise always match.
            if (Modifier.isPublic(method.getModifiers()) && !method.isSynthetic()
                    && !"onSuccess".equals(method.getName())
                    && types.length == 2 && types[0] == String.class) {
                // The generic parameter type is used, so a method taking (String, List<Foo>)
                // yields a List of Foo. A parse error propagates, and OkHttp then reports it
                // through onFailure.
                return new Gson().fromJson(json, method.getGenericParameterTypes()[1]);
            }
        }
        return null;
    }
}
