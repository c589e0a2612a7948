/*
 * Holds one login session's account data and converts part of it to and from a compact JSON object
 * keyed by single letters a to l. buildJson and parseJson use the same key-to-field mapping, so a
 * session written by one and read by the other restores those twelve fields. The other fields,
 * such as age, ext and loginType, are never written or read here and keep whatever values callers
 * set.
 */
package com.welvotia.platform.entry;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Serializable, JsonParseInterface {
	private static final long serialVersionUID = 2L;
	public int chargeLimit;
	public int realNameStatus;
	public int loginRealNameCfg;
	public int chargeLimitViewCfg;
	public long sessionId;
	public String userName;
	public String gmUrl;
	public String password;
	public String email;
	public double money;
	public int autoLogin;
	public String timestamp;
	public String key;
	public String sign;
	public long lastLoginTime;
	public String newPassword;
	public String phone;
	public String real_pi;
	public String stoken;
	public String loginJson;
	public int age;

	public String ext;

	public int loginType;

	public String unionid;

	@Override
	public String toString() {
		return "Session [sessionId=" + sessionId + ", userName=" + userName + ", password=" + password
				+ ", email=" + email + ", money=" + money + ", autoLogin=" + autoLogin + ", timestamp="
				+ timestamp + ", key=" + key + ", sign=" + sign + ", lastLoginTime=" + lastLoginTime
				+ ", newPassword=" + newPassword + ", mobile=" + phone + ", real_pi=" + real_pi + "]";
	}

	@Override
	public JSONObject buildJson() {
		// org.json drops a key when put receives null, so null string fields are absent from the
		// result. On a JSONException the trace is printed and null is returned, so callers must
		// handle a null object.
		try {
			JSONObject object = new JSONObject();
			object.put("a", sessionId);// long
			object.put("b", userName);// String 登录账号
			object.put("c", password);// String 登录密码
			object.put("d", email);// String email
			object.put("e", money);// double
			object.put("f", autoLogin);//int
			object.put("g", timestamp);//String 时间戳
			object.put("h", key);
			object.put("i", sign);
			object.put("j", newPassword);
			object.put("k", phone);
			object.put("l", real_pi);
			return object;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}

			try {
				// isNull is true for a missing key as well as an explicit JSON null, so an absent
				// key resets a number to 0 or a string to null instead of keeping the old value. A
				// JSONException, such as a non-numeric "a", stops parsing midway and leaves the
				// earlier fields updated.
				sessionId = json.isNull("a") ? 0 : json.getLong("a");
				userName = json.isNull("b") ? null : json.getString("b");
				password = json.isNull("c") ? null : json.getString("c");
				email = json.isNull("d") ? null : json.getString("d");
				money = json.isNull("e") ? 0 : json.getDouble("e");
				autoLogin = json.isNull("f") ? 0 : json.getInt("f");
				timestamp = json.isNull("g") ? null : json.getString("g");
				key = json.isNull("h") ? null : json.getString("h");
				sign = json.isNull("i") ? null : json.getString("i");
				newPassword = json.isNull("j") ? null : json.getString("j");
				phone = json.isNull("k") ? null : json.getString("k");
				real_pi = json.isNull("l") ? null : json.getString("l");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}


	@Override
	public String getShortName() {
		return "b";
	}
}
