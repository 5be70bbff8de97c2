/*
 * Describes one purchase. The game fills it, doJuHePay copies the product, role, server and extra
 * fields into the order request, and then the same object, now holding the platform's order id,
 * goes to the container's pay. Every field is a string that starts null, and a null reaches the
 * order POST as an empty value.
 */
package com.gartavia.utils;

public class JuHePayInfo {
	private String productName;
	private String productId;
	/**
	 * The game's own order id; it is also the orderId reported to onPayFailed when the platform
	 * order fails.
	 */
	private String cpOrderId;
	private String productDesc;
	/**
	 * Sent to the platform unchanged, as amount.
	 */
	private String productPrice;
	private String productNumber;
	private String extra;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String serverId;
	private String serverName;
	/** the order id that the JuHe platform gives this payment */
	private String juHeOrderId;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getJuHeOrderId() {
		return juHeOrderId;
	}

	/**
	 * Written by doJuHePay on a worker thread just before the container's pay is called, replacing
	 * any earlier value, so an object reused for a second payment keeps only the latest id.
	 */
	public void setJuHeOrderId(String juHeOrderId) {
		this.juHeOrderId = juHeOrderId;
	}
}
