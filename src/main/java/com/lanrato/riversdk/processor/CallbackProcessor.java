/*
 * Contract for a named processor given two string maps.
 */
package com.lanrato.riversdk.processor;

import java.util.Map;

public interface CallbackProcessor {

		void process(Map<String, String> productParams, Map<String, String> params);

		String getName();

	}
