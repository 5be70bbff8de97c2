/*
 * Values for the type argument of doJuHeSubmitGameData, which passes them to the container
 * unchanged.
 */
package com.gartavia.utils;

/** The kinds of role data sent to the channel. */
public class JuHeConstants {
	public static final String JUHE_DATA_CREATE_ROLE = "createRole";
	public static final String JUHE_DATA_ROLE_LOGIN = "enterServer";
	public static final String JUHE_DATA_ROLE_LEVELUP = "levelUp";
}
