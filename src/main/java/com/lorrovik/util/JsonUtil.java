/*
 * Converts between objects and JSON text with fastjson, and pretty-prints JSON strings. formatJson
 * splits the text into tokens with getToken and finds the longest key. It then rebuilds the text,
 * using doFill to start a new line after every opening bracket and comma and before every closing
 * one. Each line is indented by one placeholder per nesting level, and keys are padded so the
 * colons line up.
 */
package com.lorrovik.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.JSONSerializer;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON
 * 
 */

public class JsonUtil {

	// Object --> json
	public static <T> String toJson(T object) {

		// A null object gives null rather than the text null.
		if (null == object) {
			return null;
		}
		StringWriter sw = new StringWriter();
		JSONSerializer.write(sw, object);
		return sw.toString();
	}

	// json --> Object
	public static <T> T fromJson(String jsonStr, Class<T> t) {
		try {
			JSONObject jsonObj = JSON.parseObject(jsonStr);
			return JSONObject.toJavaObject(jsonObj, t);
		} catch (ClassCastException e) {
			return null;
		}
	}

	// json --> List<Object>
	public static <T> List<?> fromJsonToList(String jsonString, Class<T> clazz) {
		// Null or empty text gives null, not an empty list.
		if (null != jsonString && jsonString.length() != 0) {
			return JSON.parseArray(jsonString, clazz);
		} else {
			return null;
		}
	}

	public static String formatJson(String json, String defaultPlaceholder) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		int maxLength = 0;
		String str = json;
		ArrayList<String> tokens = new ArrayList<String>();
		// The input is consumed by the exact untrimmed length of each token, so no character is
		// skipped; the stored copy is trimmed.
		while (str.length() > 0) {
			String token = getToken(str);
			str = str.substring(token.length());
			tokens.add(token.trim());
		}
		for (int i = 0; i < tokens.size(); i++) {
			// Length is counted in bytes of the platform default charset, so non-ASCII keys count
			// as wider. Only tokens followed by a colon, that is keys, set the width.
			int length = tokens.get(i).getBytes().length;
			if (length > maxLength && i < tokens.size() - 1 && tokens.get(i + 1).equals(":")) {
				maxLength = length;
			}
		}

		StringBuilder buf = new StringBuilder();
		int pathLevel = 0;
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			switch (token) {
			case ",":
				buf.append(token);
				doFill(buf, pathLevel, defaultPlaceholder);
				break;

			case ":":
				buf.append(" ").append(token).append(" ");
				break;

			case "{":
				// An empty object or array is written inline as { } or [ ] without raising the
				// level.
				if (tokens.get(i + 1).equals("}")) {
					i++;
					buf.append("{ }");
				} else {
					pathLevel++;
					buf.append(token);
					doFill(buf, pathLevel, defaultPlaceholder);
				}
				break;

			case "}":
				pathLevel--;
				doFill(buf, pathLevel, defaultPlaceholder);
				buf.append(token);
				break;

			case "[":
				if (tokens.get(i + 1).equals("]")) {
					i++;
					buf.append("[ ]");
				} else {
					pathLevel++;
					buf.append(token);
					doFill(buf, pathLevel, defaultPlaceholder);
				}
				break;

			case "]":
				pathLevel--;
				doFill(buf, pathLevel, defaultPlaceholder);
				buf.append(token);
				break;

			default:
				buf.append(token);
				// Keys are padded to the longest key's width. Example: with keys "a" (3 bytes with
				// quotes) and "name" (6 bytes), "a" gets three spaces before its colon.
				if (i < tokens.size() - 1 && tokens.get(i + 1).equals(":")) {
					int n = maxLength - token.getBytes().length;
					if (n > 0) {
						for (int j = 0; j < n; j++) {
							buf.append(" ");
						}
					}
				}
				break;
			}
		}

		return buf.toString();
	}

	private static String getToken(String json) {

		StringBuilder buf = new StringBuilder();
		boolean isInQuotation = false;

		while (json.length() > 0) {
			String token = json.substring(0, 1);
			json = json.substring(1);
			// Outside quotes, a structural character ends the token. It becomes the token itself
			// only when nothing but whitespace came before it. Otherwise it stays in the input for
			// the next call, since the caller advances only by the returned length.
			if (!isInQuotation && (token.equals(":") || token.equals("{") || token.equals("}") || token.equals("[") || token.equals("]") || token.equals(","))) {
				if (buf.toString().trim().length() == 0) {
					buf.append(token);
				}
				break;
			} else if (token.equals("\\")) {
				buf.append(token);
				buf.append(json.substring(0, 1));
				json = json.substring(1);
			} else if (token.equals("\"")) {
				buf.append(token);
				// The closing quote ends the token, keeping the whole quoted string, colons and
				// commas included, as one token.
				if (isInQuotation) {
					break;
				}
				isInQuotation = true;
			} else {
				buf.append(token);
			}
		}
		return buf.toString();
	}

	private static void doFill(StringBuilder buf, int pathLevel, String defaultPlaceholder) {
		// Writes a newline first, then one placeholder per level; level 0 gives a bare newline.
		buf.append("\n");
		for (int i = 0; i < pathLevel; i++) {
			buf.append(defaultPlaceholder);
		}
	}
}
