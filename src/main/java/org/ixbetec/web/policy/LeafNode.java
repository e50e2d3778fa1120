/*
 * Abstract childless node of type 1004 holding one string, exposed as its body.
 */
package org.ixbetec.web.policy;

import java.util.HashMap;
import java.util.Map;

public abstract class LeafNode extends AbstractTreeNode {


	private static final long serialVersionUID = -4426362290473155929L;

	public LeafNode(String data) {
		id = data;
	}

	/**
	 * Field initializers run before the constructor body, so this null never overwrites the value
	 * passed in.
	 */
	String id = null;

	@Override
	public boolean allowsChild(int childType) {
		return false;
	}

	public String getBody() {
		return id;
	}

	public void setBody(String val) {
		id = val;
	}

	@Override
	public Map<String, String> getAttributes() {
		return new HashMap<String, String>();
	}

	@Override
	public int getType() {
		return 1004;
	}
}
