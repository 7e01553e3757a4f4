package cn.galleno.football.ad;

import java.io.Serializable;
import java.util.ArrayList;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * A match or one of its members, as the attendance and result screens use them. Built from a
 * match/show object it holds the match header (both teams' names, logos and clothes colours) and,
 * after parseSignUpInfo, the members who signed up. Built from a face and a nickname it is a
 * member row: its goals (statusCode), assists (sortIndex) and card (remark "1" yellow, "2" red,
 * null none). It is Serializable so that it can go to RecordDataActivity as an Intent extra.
 */
public class MatchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int matchId;
    private String matchTypeId;
    private String logoSmall;
    private String fullName;
    private int clothesColorId;
    private String battleLogoSmall;
    private String battleFullName;
    private int battleClothesColorId;
    private ArrayList<MatchInfo> signUpList = new ArrayList<MatchInfo>();

    private int userId;
    private String faceUrl;
    private String nickname;
    private boolean checked;
    private int statusCode;
    private int sortIndex;
    private String remark;

    /**
     * The match header from a match/show object.
     */
    public MatchInfo(JSONObject match) {
        matchId = match.optInt("match_id");
        matchTypeId = match.optString("match_type_id");
        logoSmall = match.optString("logo_s");
        fullName = match.optString("full_name");
        clothesColorId = match.optInt("clothes_color_id");
        battleLogoSmall = match.optString("battle_logo_s");
        battleFullName = match.optString("battle_full_name");
        battleClothesColorId = match.optInt("battle_clothes_color_id");
    }

    /**
     * A member row; checked is the row's flag (a notice read, an attendance confirmed).
     */
    public MatchInfo(String faceUrl, String nickname, boolean checked) {
        this.faceUrl = faceUrl;
        this.nickname = nickname;
        this.checked = checked;
    }

    /**
     * Takes the members who signed up (sign_info of match/get_sign_up_info) as the sign-up list,
     * each one checked.
     */
    public void parseSignUpInfo(JSONObject signUpInfo) {
        signUpList = new ArrayList<MatchInfo>();
        JSONArray signed = signUpInfo.getJSONArray("sign_info");
        for (int i = 0, c = signed.length(); i < c; i++) {
            JSONObject item = signed.getJSONObject(i);
            MatchInfo member = new MatchInfo(item.getString("face_s"), item.getString("nick"), true);
            member.setUserId(item.getInt("u_id"));
            signUpList.add(member);
        }
    }

    public ArrayList<MatchInfo> getSignUpList() {
        return signUpList;
    }

    public int getMatchId() {
        return matchId;
    }

    /**
     * "1" match, "2" friendly, "3" training, "4" multi-team.
     */
    public String getMatchTypeId() {
        return matchTypeId;
    }

    public String getLogoSmall() {
        return logoSmall;
    }

    public String getFullName() {
        return fullName;
    }

    public int getClothesColorId() {
        return clothesColorId;
    }

    public String getBattleLogoSmall() {
        return battleLogoSmall;
    }

    public String getBattleFullName() {
        return battleFullName;
    }

    public int getBattleClothesColorId() {
        return battleClothesColorId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The member's goals.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The member's assists.
     */
    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * The member's card: "1" yellow, "2" red, null none.
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
