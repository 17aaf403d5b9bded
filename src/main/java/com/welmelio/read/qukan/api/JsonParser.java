package com.welmelio.read.qukan.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON to beans and back; a value that won't convert gives null.
 */
public class JsonParser {

	static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static <T> T parse(String json, Class<T> cls) {
		try {
			return MAPPER.readValue(json, cls);
		} catch (IOException e) {
			return null;
		}
	}

	public static String parseString(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (IOException e) {
			return null;
		}
	}

	static <T> T convert(JsonNode node, Class<T> cls) {
		return MAPPER.convertValue(node, cls);
	}
}
