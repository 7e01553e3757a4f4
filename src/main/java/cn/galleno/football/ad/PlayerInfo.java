package cn.galleno.football.ad;

import java.util.ArrayList;
import java.util.List;

import com.teldetec.api.lib.model.IdName;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * A starter shown on the team card: name, small avatar, user id, team role and field position,
 * read from a team/members item.
 */
public class PlayerInfo {

    private int userId;
    private String nickname;
    private String faceUrl;
    private IdName role;
    private IdName fieldPosition;

    public PlayerInfo(JSONObject json) {
        userId = json.optInt("u_id");
        nickname = json.optString("nick");
        faceUrl = json.optString("face_s");
        role = new IdName(json.optInt("role_id"), json.optString("role"));
        fieldPosition = new IdName(json.optInt("field_position_id"), json.optString("field_position"));
    }

    /**
     * One PlayerInfo per element of the team/members array asked for with is_star 1, in array
     * order.
     */
    public static List<PlayerInfo> parseStarters(JSONArray array) {
        List<PlayerInfo> list = new ArrayList<PlayerInfo>();
        for (int i = 0, c = array.length(); i < c; i++) {
            list.add(new PlayerInfo(array.getJSONObject(i)));
        }
        return list;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /**
     * The team role: role_id and its name.
     */
    public IdName getRole() {
        return role;
    }

    /**
     * The field position: field_position_id and its name.
     */
    public IdName getFieldPosition() {
        return fieldPosition;
    }
}
