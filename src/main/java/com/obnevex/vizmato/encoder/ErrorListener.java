/*
 * Callback that receives error text from recording and returns a boolean.
 */
package com.obnevex.vizmato.encoder;

public interface ErrorListener {
	boolean onErrorMessage(String errorMessage);
}
