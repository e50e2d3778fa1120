package org.ixbetec.web.policy;

import java.util.LinkedList;
import java.util.Map;

/**
 * A node of the policy tree: typed, named, linked to its parent and holding ordered children.
 */
public interface TreeNode extends Comparable<TreeNode> {

	public abstract int getType();

	public abstract String getName();

	public abstract TreeNode getParent();

	public abstract void setParent(TreeNode parent);

	public abstract LinkedList<TreeNode> children();

	public abstract void add(TreeNode child) throws SyntaxException;

	public abstract boolean allowsChildren();

	public abstract TreeNode copy();

	public abstract void rebuild();

	public abstract void unreference();

	public abstract Map<String, String> getAttributes();

	public abstract LinkedList<String> getPath();

}
