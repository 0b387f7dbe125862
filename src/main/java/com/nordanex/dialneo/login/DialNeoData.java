/*
 * Holds one service reply as strings; defaults mean unsuccessful, empty values.
 */
package com.nordanex.dialneo.login;

public class DialNeoData {
	public String mSuccess   = "false";
	public String mErrorCode = "ok";
	public String mPinCode   = "";
	public String mPassword  = "";

	DialNeoData() {}
}
