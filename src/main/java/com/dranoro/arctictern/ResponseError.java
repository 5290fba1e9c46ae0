/*
 * Callback pair reporting either a request's error message or its success message.
 */
package com.dranoro.arctictern;

public interface ResponseError {
	public void error(final String err);
	public void ok(final String msg);
}
