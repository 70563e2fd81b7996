/*
 * Base for server reply models: it holds the status, session id and error code fields that Gson
 * fills. It also supplies the helper subclasses use to parse a reply into a JSONObject, which
 * saves the reply's sid when the app has none stored yet.
 */
package com.dorbedor.music.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCode {

    @SerializedName("status")
    @Expose
    public int mStatus;

    @SerializedName("sid")
    public String mSid;// 客户端用来存储

    @SerializedName("error_code")
    public int mErrorCode;// 客户端用来判断成功。

    /**
     * Success means error code 20000 exactly; any other value counts as failure, including the
     * default 0 when a reply lacked error_code.
     */
    public boolean isOKCode() {
        return mErrorCode == 20000;
    }

    public BaseCode() {

    }

    public static BaseCode getCommonCodeFromString(String data) {
        return DorbedorApplication.GSON.fromJson(data, BaseCode.class);
    }

    /**
     * Returns null for null or malformed data; otherwise the parsed object, after the sid check.
     */
    protected static JSONObject getJSONObjectFromString(String data) {
        try {
            if (data != null) {
                JSONObject obj = new JSONObject(data);
                checkSid(obj);
                return obj;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 看是否含有sid */
    protected static void checkSid(JSONObject obj) {
        String sid;
        try {
            sid = obj.getString("sid");
            // A reply without a "sid" key throws inside getString and is only logged, so parsing
            // goes on without saving anything.
            if (sid != null && TextUtils.isEmpty(DorbedorApplication.SID)) {
                // 如果sid不为空，且app里面没有保存session ID，则存下来
                CommonUtil.saveSessionId(sid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
