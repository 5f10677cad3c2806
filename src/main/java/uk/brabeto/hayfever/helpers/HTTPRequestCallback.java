/*
 * Callback contract: implementers receive one String through callback.
 */
package uk.brabeto.hayfever.helpers;

public interface HTTPRequestCallback
{
	public void callback(String data);

}
