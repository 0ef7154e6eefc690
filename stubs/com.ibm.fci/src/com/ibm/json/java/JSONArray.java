/*
 * Stand-in for IBM JSON4J's JSON array (com.ibm.json.java.JSONArray): a list of values; parse and serialize hand on to Jackson.
 */
package com.ibm.json.java;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class JSONArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Parses only from a String, unlike JSON4J, which also parses from a Reader or InputStream.
	 */
	public static JSONArray parse(String str) throws IOException {
		JsonNode node = MAPPER.readTree(str);
		if (node == null || !node.isArray()) {
			throw new IOException("Not a JSON array: " + str); //$NON-NLS-1$
		}
		return (JSONArray) convert(node);
	}

	public String serialize(boolean verbose) throws IOException {
		return verbose ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(this) : MAPPER.writeValueAsString(this);
	}

	private static Object convert(JsonNode node) {
		if (node.isArray()) {
			JSONArray array = new JSONArray();
			for (JsonNode element : node) {
				array.add(convert(element));
			}
			return array;
		}
		if (node.isObject()) {
			JSONObject object = new JSONObject();
			for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext();) {
				Map.Entry<String, JsonNode> field = fields.next();
				object.put(field.getKey(), convert(field.getValue()));
			}
			return object;
		}
		if (node.isBoolean()) {
			return node.booleanValue();
		}
		if (node.isIntegralNumber()) {
			return node.longValue();
		}
		if (node.isNumber()) {
			return node.doubleValue();
		}
		return node.isNull() ? null : node.asText();
	}
}
