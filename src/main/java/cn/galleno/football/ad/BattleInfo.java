package cn.galleno.football.ad;

import lib.common.model.json.JSONObject;

/**
 * The editable fields of a match or training form: time in seconds, court (by id, or by name
 * when the id is 0), own and rival clothes colours, rival team (by id, or by name when the id is
 * 0), event name and remarks. Numbers default to 0 and texts to "".
 */
public class BattleInfo {

    private long matchTime;
    private int courtId;
    private String courtName = "";
    private int clothesColorId;
    private int battleTeamId;
    private String battleTeamName = "";
    private int battleClothesColorId;
    private String eventName = "";
    private String remarks = "";

    /**
     * Whether every field equals the other's.
     */
    public boolean isSameBattle(BattleInfo other) {
        return matchTime == other.matchTime && courtId == other.courtId
                && courtName.equals(other.courtName) && clothesColorId == other.clothesColorId
                && battleTeamId == other.battleTeamId && battleTeamName.equals(other.battleTeamName)
                && battleClothesColorId == other.battleClothesColorId && eventName.equals(other.eventName)
                && remarks.equals(other.remarks);
    }

    /**
     * The fields under the keys of match/create and match/set. A match time of 0 leaves the
     * match's time as it is; the court goes as court_id when known, otherwise as court_name.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject().put("match_time", matchTime)
                .put("clothes_color_id", clothesColorId)
                .put("battle_t_id", battleTeamId)
                .put("battle_t_name", battleTeamName)
                .put("battle_clothes_color_id", battleClothesColorId)
                .put("event_name", eventName)
                .put("remarks", remarks);
        if (courtId > 0) {
            json.put("court_id", courtId);
        } else {
            json.put("court_name", courtName);
        }
        return json;
    }

    public long getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(long matchTime) {
        this.matchTime = matchTime;
    }

    public int getCourtId() {
        return courtId;
    }

    public void setCourtId(int courtId) {
        this.courtId = courtId;
    }

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public int getClothesColorId() {
        return clothesColorId;
    }

    public void setClothesColorId(int clothesColorId) {
        this.clothesColorId = clothesColorId;
    }

    public int getBattleTeamId() {
        return battleTeamId;
    }

    public void setBattleTeamId(int battleTeamId) {
        this.battleTeamId = battleTeamId;
    }

    public String getBattleTeamName() {
        return battleTeamName;
    }

    public void setBattleTeamName(String battleTeamName) {
        this.battleTeamName = battleTeamName;
    }

    public int getBattleClothesColorId() {
        return battleClothesColorId;
    }

    public void setBattleClothesColorId(int battleClothesColorId) {
        this.battleClothesColorId = battleClothesColorId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
