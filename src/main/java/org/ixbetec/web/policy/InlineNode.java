/*
 * Childless type 1002 node carrying a text body, read and written through its own XStream
 * converter. copy duplicates only the body, so the copy has no parent.
 */
package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.HashMap;
import java.util.Map;

import org.ixbetec.web.policy.compiler.InlineNodeConverter;

@XStreamAlias("Inline")
@XStreamConverter(InlineNodeConverter.class)
public class InlineNode extends AbstractTreeNode {

	private static final long serialVersionUID = 2437991134860369727L;
	/**
	 * Carries no attribute annotation; its XML form is up to the converter.
	 */
	private String body = "";
	
	@Override
	public boolean allowsChild(int childType) {
		return false;
	}

	public String getBody(){
		return body;
	}
	
	public void setBody(String body){
		this.body = body;
	}
	
	public TreeNode copy() {
		InlineNode node = new InlineNode();
		node.body = new String(body);
		return node;
	}

	public Map<String, String> getAttributes() {
		return new HashMap<String, String>();
	}

	@Override
	public int getType() {
		return 1002;
	}

	
}
