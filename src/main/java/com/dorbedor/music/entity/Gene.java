/*
 * A genre tag with its numeric id, built directly or parsed by Gson from the "genre" array of a
 * server reply.
 */
package com.dorbedor.music.entity;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorbedor.music.DorbedorApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Gene extends BaseCode {

    public String tag = "";
    public Integer id = -1;

    public Gene(int id, String tag) {
        super();
        this.id = id;
        this.tag = tag;
    }

    /**
     * Unlike the Banner and Feed parsers, this one also returns null for an empty array, so
     * callers get either null or a non-empty list.
     */
    public static ArrayList<Gene> getGeneListFromJson(String data) {
        JSONObject obj = getJSONObjectFromString(data);
        if (obj != null) {
            try {
                ArrayList<Gene> theList = DorbedorApplication.GSON.fromJson(obj.getJSONArray("genre")
                        .toString(), new TypeToken<List<Gene>>() {
                }.getType());
                // Null also comes back for null or malformed data, a missing genre array, or a
                // mapping failure.
                if (theList == null || theList.size() == 0)
                    return null;
                return theList;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
