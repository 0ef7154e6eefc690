/*
 * Stand-in for IBM JSON4J's JSON object (com.ibm.json.java.JSONObject): a map from keys to values
 * (String, Long, Double, Boolean, null, JSONObject, JSONArray), filled by JSONArray.parse.
 */
package com.ibm.json.java;

import java.util.LinkedHashMap;

/**
 * Keeps key order, unlike JSON4J's unordered JSONObject.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
