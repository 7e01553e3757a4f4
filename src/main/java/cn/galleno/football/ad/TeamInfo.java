package cn.galleno.football.ad;

import java.util.ArrayList;
import java.util.List;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * One of the user's teams in the team order screen: its id and its place in the order, sent back
 * with user/set_sort, and the name, logo and member count its row shows.
 */
public class TeamInfo {

    private String teamId;
    private String sort;
    private String name;
    private String logo;
    private String memberCount;

    public TeamInfo(JSONObject json) {
        teamId = json.optString("t_id");
        sort = json.optString("sort");
        name = json.optString("full_name");
        logo = json.optString("logo_s");
        memberCount = json.optString("member_count");
    }

    /**
     * One TeamInfo per element of a team/lists array, in array order.
     */
    public static List<TeamInfo> parseList(JSONArray array) {
        List<TeamInfo> list = new ArrayList<TeamInfo>();
        for (int i = 0, c = array.length(); i < c; i++) {
            list.add(new TeamInfo(array.getJSONObject(i)));
        }
        return list;
    }

    public String getTeamId() {
        return teamId;
    }

    /**
     * The team's order value; a higher value is listed first.
     */
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    /**
     * The small logo's URL.
     */
    public String getLogo() {
        return logo;
    }

    public String getMemberCount() {
        return memberCount;
    }
}
