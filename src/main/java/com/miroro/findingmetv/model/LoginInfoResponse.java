/*
 * Pairs a Result with a LoginInfo body, the two parts of a login reply; either may be null.
 */
package com.miroro.findingmetv.model;

public class LoginInfoResponse {

	private Result result;
	private LoginInfo body;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public LoginInfo getBody() {
		return body;
	}

	public void setBody(LoginInfo body) {
		this.body = body;
	}
}
