/*
 * Plain holder for the body of a login reply, with a getter and setter for each of its eight
 * fields and no checks, so any field may be null. UserDB.saveUserLoginInfo copies every field into
 * preferences under its own key, and LoginInfoResponse carries an instance as its body beside a
 * Result holding the return code and message.
 */
package com.miroro.findingmetv.model;

public class LoginInfo {

	private String id;
	private String password;
	private String status;
	private String ryToken;
	private String roomId;
	private String roomLogo;
	private String qrCode;
	private String sessionId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRyToken() {
		return ryToken;
	}

	public void setRyToken(String ryToken) {
		this.ryToken = ryToken;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomLogo() {
		return roomLogo;
	}

	public void setRoomLogo(String roomLogo) {
		this.roomLogo = roomLogo;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
