package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Map;

/**
 * A virtual leaf node that is not a real node but instead points to a node
 * that is contained somewhere in the same tree. 
 *
 */
@XStreamAlias("href")
public class HyperRefNode extends AbstractTreeNode {
	
	
	private static final long serialVersionUID = -4643291513651153937L;

	
	public HyperRefNode(){
		
	}
	
	
	@Override
	public boolean allowsChild(int childType) {
		return false;
	}

	/**
	 * Returns null rather than a node. A copied subtree holds null where this node was.
	 */
	@Override
	public TreeNode copy() {
		return null;
	}

	/**
	 * Returns null, not an empty map like other leaves.
	 */
	@Override
	public Map<String, String> getAttributes() {
		return null;
	}

	/**
	 * Type 0 is not among the editable types.
	 */
	@Override
	public int getType() {
		return 0;
	}

	

}
