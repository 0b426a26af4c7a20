package com.lanrato.riversdk.core.constant;

/**
 * Base of a flavour's SDK constants (config2.SdkConfig), which declares them all itself.
 */
public class SdkConstants {
}
