/*
 * Builds the encrypted data parameter for API requests. Callers add fields with put, then call
 * getHttpParams, which merges optional common fields with the added ones, wraps them with path and
 * type, and AES-encrypts the JSON text under ENCRYPT_KEY with a fresh random IV. ENCRYPT_KEY is
 * static and must be set before any request. OkHttp.decryptBody reads encrypted replies with the
 * same key through getEncryptKey.
 */
package com.sp.sdk.entity;

import android.content.Context;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.XDeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 生成请求的 data 参数: ["iv","密文"]，明文为 {"path":..,"type":..,"params":{..}}
 */
public class ParamsGenerate {

    /** AES 密钥，由字符串资源 pupu_client_id 设置 */
    public static String ENCRYPT_KEY;

    /**
     * 62 ASCII letters and digits, so each IV character is one byte and the IV sits in the output
     * array without escaping.
     */
    private static final String IV_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One shared generator serves all instances and all calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final boolean withCommonParams;
    /**
     * A LinkedHashMap, so fields are copied in put order. Putting the same key again replaces its
     * value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public ParamsGenerate(Context context) {
        this(context, true);
    }

    /**
     * @param withCommonParams 是否加入公共参数 (game_id, referer, device_imei, platform, sdk_version, time)
     */
    public ParamsGenerate(Context context, boolean withCommonParams) {
        this.context = context;
        this.withCommonParams = withCommonParams;
    }

    public static String getEncryptKey() {
        return ENCRYPT_KEY;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public String getHttpParams(String path, int type) {
        try {
            JSONObject data = new JSONObject();
            if (withCommonParams) {
                GameParams gameParams = MasterAPI.getInstance().getGameParams();
                if (gameParams != null) {
                    data.put("game_id", gameParams.getGameId());
                    data.put("referer", gameParams.getReferer());
                }
                data.put("device_imei", XDeviceManager.getInstance().getImei(context));
                data.put("platform", MasterAPI.SDK_VERSION);
                data.put("sdk_version", MasterAPI.SDK_VERSION);
                // Whole seconds since the epoch; for example, 1700000000999 ms becomes 1700000000.
                data.put("time", System.currentTimeMillis() / 1000);
            }
            // Caller fields are written after the common ones, so a put with a key such as time or
            // game_id overrides the common value.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            JSONObject json = new JSONObject();
            json.put("path", path);
            json.put("type", type);
            json.put("params", data);

            // A new 16-character IV on every call, so encrypting the same JSON twice gives
            // different ciphertexts.
            StringBuilder iv = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                iv.append(IV_CHARS.charAt(RANDOM.nextInt(IV_CHARS.length())));
            }
            String ciphertext = AESEncryptor.encrypt(ENCRYPT_KEY, iv.toString(), json.toString());
            // Produces the text of a two-element JSON array, IV first and ciphertext second, which
            // is the same order OkHttp.decryptBody reads.
            return "[\"" + iv + "\",\"" + ciphertext + "\"]";
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers need no try block. It arises, for
            // example, when a put value is NaN or infinite.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return host 去掉结尾的 "/" 再加 "/api"
     */
    public String getPrefixURL(String host) {
        // Only one trailing slash is removed, so "host/" gives "host/api" but "host//" gives
        // "host//api". A null host throws.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + "/api";
    }
}
