package org.ixbetec.web.policy;

/**
 * Thrown when a node is given a child of a type that it does not allow.
 */
public class SyntaxException extends Exception {

	private static final long serialVersionUID = -3046414936164125377L;

	public SyntaxException(String message) {
		super(message);
	}
}
