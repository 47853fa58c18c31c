/* Stand-in for the maker's engine: MediaArticleListData, an article of the article list (the 3088 reply's items). */
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MediaArticleListData {
    private final String id;
    private final String title;
    private final String imageUrl;

    public MediaArticleListData(JSONObject json) {
        id = JsonUtils.getStr(json, "id");
        title = JsonUtils.getStr(json, "title");
        imageUrl = JsonUtils.getStr(json, "image");
    }

    /** The articles under "items". */
    public static List<MediaArticleListData> parseMediaArticleListData(JSONObject json) {
        List<MediaArticleListData> list = new ArrayList<MediaArticleListData>();
        JSONArray items = JsonUtils.getJsonArray(json, "items");
        for (int i = 0; items != null && i < items.length(); i++) {
            list.add(new MediaArticleListData(items.optJSONObject(i)));
        }
        return list;
    }

    public String getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
