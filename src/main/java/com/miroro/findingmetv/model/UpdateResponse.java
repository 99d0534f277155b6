/*
 * Pairs a Result with an UpdateInfo body, the same shape as LoginInfoResponse but for an update
 * reply.
 */
package com.miroro.findingmetv.model;

public class UpdateResponse {

	private Result result;
	private UpdateInfo body;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public UpdateInfo getBody() {
		return body;
	}

	public void setBody(UpdateInfo body) {
		this.body = body;
	}
}
