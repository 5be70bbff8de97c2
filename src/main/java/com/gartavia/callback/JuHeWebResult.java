/*
 * Receives a platform POST's body as text, on the request's own worker thread.
 */
package com.gartavia.callback;

public interface JuHeWebResult {
	void result(String resultdata);
}
