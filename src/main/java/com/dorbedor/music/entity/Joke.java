/*
 * A joke with a title, content and picture, parsed from the "joke" value of a server reply.
 * Parsing goes through getJSONObjectFromString, so the reply's sid may be saved first.
 */
package com.dorbedor.music.entity;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorbedor.music.DorbedorApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class Joke extends BaseCode {

    public String title;// 标题
    public String content;// 内容
    public String pic;// 图片

    public static Joke getJokeFromJson(String data) {
        JSONObject obj = getJSONObjectFromString(data);
        if (obj != null) {
            try {
                // A missing "joke" key throws JSONException, which is caught below, so the method
                // returns null.
                Joke theJoke = DorbedorApplication.GSON.fromJson(obj.getString("joke"), new TypeToken<Joke>() {
                }.getType());
                if (theJoke == null)
                    return null;
                return theJoke;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
