package org.ixbetec.web.policy;

import java.io.Writer;

/**
 * Turns a WebPolicy into text, returned or written out.
 */
public interface Compiler {

	/**
	 * Returns the String representation of a policy.
	 * @param p the policy to be compiled.
	 * @return the compiled (uninterpreted) policy.
	 */
	public abstract String compile(WebPolicy p) throws Exception;

	public abstract void compile(WebPolicy policy, Writer out) throws Exception;
	
}
