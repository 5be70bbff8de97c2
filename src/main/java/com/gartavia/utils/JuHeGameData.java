/*
 * A plain holder of a role's and a server's details. The game fills it, and doJuHeSubmitGameData
 * hands it to the container together with a type from JuHeConstants. Every field, level and
 * creation time included, is a string that starts null, and no value is checked or converted here.
 */
package com.gartavia.utils;

public class JuHeGameData {
	private String roleCreateTime;
	private String roleId;
	private String roleLevel;
	private String roleName;
	private String serverId;
	private String serverName;

	public String getRoleCreateTime() {
		return roleCreateTime;
	}

	public void setRoleCreateTime(String roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
