/*
 * An empty class marked deprecated; it declares no fields or methods.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

@Deprecated
public class DeprecatedStub {
}
