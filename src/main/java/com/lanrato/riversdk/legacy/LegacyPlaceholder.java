/*
 * Declares an empty deprecated class with no fields or methods.
 */
package com.lanrato.riversdk.legacy;

@Deprecated
public class LegacyPlaceholder {

}
