package com.welmelio.read.qukan.api;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * One parsed reply: {"status":bool,"errorno":"..","message":"..", key: payload}. An empty key
 * means the reply object itself is the payload.
 */
public class JsonResult {

	private boolean status;
	private String errorno;
	private String message;
	private JsonNode data;

	public JsonResult(JsonNode root, String key) {
		status = root.path("status").asBoolean(false);
		errorno = root.path("errorno").asText(null);
		message = root.path("message").asText(null);
		data = key == null || key.equals("") ? root : root.get(key);
	}

	public boolean isStatus() {
		return status;
	}

	public String getErrorno() {
		return errorno;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The payload, or null when the reply has none.
	 */
	public JsonNode getData() {
		return data == null || data.isNull() ? null : data;
	}
}
