/*
 * Maps processor names to CallbackProcessor instances in a static HashMap that is filled once at
 * class load with a single purchase entry.
 */
package com.lanrato.riversdk.processor;

import com.lanrato.riversdk.callbackprocess.CallbackOrderIdProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of callback processors by name
 */
public final class CallbackProcessorRegistry {

	public interface ProcessorHook {
		String PURCHASE_CALLBACK_PROCESSOR = "PURCHASE_CALLBACK_PROCESSER";
	}

	/**
	 * Public and mutable, so other code can add or replace entries.
	 */
	public static Map<String, CallbackProcessor> processors;

	static {
		processors = new HashMap<>();
		processors.put(ProcessorHook.PURCHASE_CALLBACK_PROCESSOR, new CallbackOrderIdProcessor());
	}

	public static CallbackProcessor getProcessor(String processorName) {
		// Returns null for any name that has not been registered.
		return processors.get(processorName);
	}

}
