/*
 * Extends a single resource or a whole policy, lists inherited children that are not overridden
 * locally, and tests whether two nodes may merge.
 */
package org.ixbetec.web.policy.abstraction;

import java.util.List;

import org.ixbetec.web.policy.Resource;
import org.ixbetec.web.policy.TreeNode;
import org.ixbetec.web.policy.WebPolicy;

public interface InheritanceModel {

	public abstract List<TreeNode> getInheritedChildren(Extendable ext);

	public abstract Resource extend(Resource resource, WebPolicy profile);

	public abstract WebPolicy extend(WebPolicy p);

	public abstract boolean isMergable(TreeNode dst, TreeNode src);

}
