package cn.galleno.football.ad;

import java.util.ArrayList;
import java.util.List;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * One banner ad of common/ads. Type "2" opens its url in a web view; any other type opens the
 * target that getTargetType and getTargetId name.
 */
public class AdItem {

    private String type;
    private String url;
    private String targetType;
    private String targetId;

    public AdItem(JSONObject json) {
        type = json.optString("type");
        url = json.optString("url");
        targetType = json.optString("target_type");
        targetId = json.optString("target_id");
    }

    /**
     * One AdItem per element of the common/ads array, in array order.
     */
    public static List<AdItem> parseList(JSONArray array) {
        List<AdItem> list = new ArrayList<AdItem>();
        for (int i = 0, c = array.length(); i < c; i++) {
            list.add(new AdItem(array.getJSONObject(i)));
        }
        return list;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The kind of target (target_type): "1" news, "2" match, "3" team, "4" moment.
     */
    public String getTargetType() {
        return targetType;
    }

    /**
     * The id of the target (target_id).
     */
    public String getTargetId() {
        return targetId;
    }
}
