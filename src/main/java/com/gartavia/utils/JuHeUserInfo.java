/*
 * Holds the ids and token from the platform's login answer in one process-wide instance that
 * JuHeSdk fills and reads.
 */
package com.gartavia.utils;

/** The player logged in to the JuHe platform: one instance. */
public class JuHeUserInfo {
	private static final JuHeUserInfo instance = new JuHeUserInfo();
	/**
	 * Starts as "" so reads before login give empty strings and never null; platformLogin writes
	 * these fields from the POST's worker thread.
	 */
	private String juhe_userid = "";
	private String juhe_token = "";
	private String channel_userid = "";

	public static JuHeUserInfo getInstance() {
		return instance;
	}

	public String getJuhe_userid() {
		return juhe_userid;
	}

	public void setJuhe_userid(String juhe_userid) {
		this.juhe_userid = juhe_userid;
	}

	public String getJuhe_token() {
		return juhe_token;
	}

	public void setJuhe_token(String juhe_token) {
		this.juhe_token = juhe_token;
	}

	public String getChannel_userid() {
		return channel_userid;
	}

	public void setChannel_userid(String channel_userid) {
		this.channel_userid = channel_userid;
	}
}
