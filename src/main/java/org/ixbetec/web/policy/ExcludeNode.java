/*
 * Type 1001 node whose children are type 1004 leaves. copy deep-copies those children straight
 * into the clone's list, skipping add, so order is kept and the copies' parents are not set here.
 */
package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.HashMap;
import java.util.Map;

@XStreamAlias("Exclude")
public class ExcludeNode extends AbstractTreeNode {

	private static final long serialVersionUID = 8399236093462592523L;

	

	@Override
	public TreeNode copy() {
		ExcludeNode clone = new ExcludeNode();
		for(TreeNode ch : children)
			clone.children().add(ch.copy());
		return clone;
	}


	@Override
	public Map<String, String> getAttributes() {
		return new HashMap<String, String>();
	}

	@Override
	public int getType() {
		return 1001;
	}
	
	public boolean allowsChildren(){
		return true;
	}
	
	
	public boolean allowsChild(int type){
		return type == 1004;
	}

}
