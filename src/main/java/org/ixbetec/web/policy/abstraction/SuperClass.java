/*
 * A named node that others inherit from, either a resource class or a parameter type.
 */
package org.ixbetec.web.policy.abstraction;

public interface SuperClass {

	String getName();
	
	boolean isParameterType();
	
	boolean isResourceClass();
	
	void rebuild();
}
