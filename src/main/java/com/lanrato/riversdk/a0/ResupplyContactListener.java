/*
 * Resupply listener that also exposes a hook for contacting the service.
 */
package com.lanrato.riversdk.a0;

public interface ResupplyContactListener<T> extends ResupplyListener<T> {

	public void onContactService();

}
