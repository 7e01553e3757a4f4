/*
 * Holds one team member's profile as plain strings taken from a server JSON object, with a getter
 * and setter per field. parseList turns a JSON array into a list of Player objects, one per
 * element in array order. deepCopy builds an independent copy by serializing and reading back the
 * object. Each field is read with optString under the key used in the constructor, so a key change
 * on the server side must be mirrored there.
 */
package cn.galleno.football.ad;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class Player implements Serializable {

	private String userId;
	private String nickname;
	private String faceLarge;
	private String faceMedium;
	private String faceSmall;
	private String roleId;
	private String role;

	private String fieldPositionId;// 场上角色
	private String fieldPosition;
	private String number;// 号码
	private String admin;// 管理员

	private String star;

	public Player(JSONObject json) {
		// A null JSON object leaves every field null instead of throwing, and parseList relies on
		// this for any element it passes in.
		if (json != null) {
			this.userId = json.optString("u_id");
			this.nickname = json.optString("nick");
			this.faceLarge = json.optString("face_b");
			this.faceMedium = json.optString("face_m");
			this.faceSmall = json.optString("face_s");
			this.roleId = json.optString("fole_id");
			this.role = json.optString("role");
			this.fieldPositionId = json.optString("field_position_id");
			this.fieldPosition = json.optString("field_position");
			this.number = json.optString("number");
			this.admin = json.optString("is_admin");
			this.star = json.optString("star");
		}
	}

	/**
	 * Never returns null: a null array gives an empty list, and otherwise the list has exactly
	 * array.length() entries in the array's order.
	 */
	public static List<Player> parseList(JSONArray array) {
		List<Player> list = new ArrayList<Player>();
		if (array != null) {
			for (int i = 0, c = array.length(); i < c; i++) {
				list.add(new Player(array.getJSONObject(i)));
			}
		}
		return list;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFaceLarge() {
		return faceLarge;
	}

	public void setFaceLarge(String faceLarge) {
		this.faceLarge = faceLarge;
	}

	public String getFaceMedium() {
		return faceMedium;
	}

	public void setFaceMedium(String faceMedium) {
		this.faceMedium = faceMedium;
	}

	public String getFaceSmall() {
		return faceSmall;
	}

	public void setFaceSmall(String faceSmall) {
		this.faceSmall = faceSmall;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getFieldPositionId() {
		return fieldPositionId;
	}

	public void setFieldPositionId(String fieldPositionId) {
		this.fieldPositionId = fieldPositionId;
	}

	public String getFieldPosition() {
		return fieldPosition;
	}

	public void setFieldPosition(String fieldPosition) {
		this.fieldPosition = fieldPosition;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	/**
	 * Writes this object into an in-memory byte buffer and reads it back as a new object, so the
	 * copy shares no mutable state with the original. This works because the class is Serializable
	 * and every field is a String. The result is typed Object, so callers must cast to Player, and
	 * any serialization failure is thrown to the caller.
	 */
	public Object deepCopy() throws Exception {
		// 将该对象序列化成流,因为写在流里的是对象的一个拷贝,而原对象仍然存在于JVM里面.所以利用这个特性可以实现对象的深拷贝
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		// 将流序列化成对象
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		return ois.readObject();
	}

}
