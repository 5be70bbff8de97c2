/* Stand-in for the ad SDK's rewarded video parameters: named values. */
package com.gartavia.ad.adutils;

import java.util.LinkedHashMap;
import java.util.Map;

public class JuHeAdParams {
	private final Map<String, String> values = new LinkedHashMap<>();

	public void setExt_info1(String value) {
		values.put("ext_info1", value);
	}

	public void setIv_zone_id(String value) {
		values.put("iv_zone_id", value);
	}

	public void setOrder_id(String value) {
		values.put("order_id", value);
	}

	public void setReward_count(String value) {
		values.put("reward_count", value);
	}

	public void setReward_id(String value) {
		values.put("reward_id", value);
	}

	public void setReward_name(String value) {
		values.put("reward_name", value);
	}

	public void setRole_id(String value) {
		values.put("role_id", value);
	}

	public void setRole_name(String value) {
		values.put("role_name", value);
	}

	public void setServer_id(String value) {
		values.put("server_id", value);
	}

	public void setServer_name(String value) {
		values.put("server_name", value);
	}

	public void setJuhe_userid(String value) {
		values.put("juhe_userid", value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
