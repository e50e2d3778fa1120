/*
 * A tree node naming the classes it inherits from, set either as one string or as an array.
 */
package org.ixbetec.web.policy.abstraction;

import org.ixbetec.web.policy.TreeNode;

public interface Extendable extends TreeNode {

	public abstract void setExtensions(String extensions);

	public abstract String getExtensionAsString();

	public abstract String[] getExtensions();

	public abstract void setExtensions(String[] exts);

	public abstract boolean hasExtensions();

}
