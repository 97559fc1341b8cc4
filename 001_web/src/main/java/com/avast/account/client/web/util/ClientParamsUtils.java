/*
 * Reads and edits a string parameter map kept in an attribute map under the "_params_filter_" key,
 * treating a missing map as empty for lookup and removal.
 */
package com.avast.account.client.web.util;

import java.util.Map;

public class ClientParamsUtils {

	public static String getParamValue(Map<String, Object> attributes, String paramKey) {
		// The cast is unchecked, so non-string values only fail later, when read as strings.
		Map<String, String> params = (Map<String, String>) attributes.get("_params_filter_");
		if (params != null) {
			return params.get(paramKey);
		}
		return null;
	}

	public static Map<String, String> getAllParams(Map<String, Object> attributes) {
		// Returns null when no map is stored.
		return (Map<String, String>) attributes.get("_params_filter_");
	}

	public static void removeParam(Map<String, Object> attributes, String paramKey) {
		Map<String, String> params = (Map<String, String>) attributes.get("_params_filter_");
		if (params != null) {
			// Edits the stored map itself, so later readers of these attributes no longer see the
			// key.
			params.remove(paramKey);
		}
	}

}
