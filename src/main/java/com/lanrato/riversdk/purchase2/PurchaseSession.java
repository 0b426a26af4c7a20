/*
 * An empty public class with no fields or methods yet.
 */
package com.lanrato.riversdk.purchase2;

public class PurchaseSession {

}
