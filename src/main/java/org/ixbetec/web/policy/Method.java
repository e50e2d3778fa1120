/*
 * Node of type 3 named by its value string, accepting parameters, headers, cookies, inline bodies,
 * exclusions and several other child types.
 */
package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.HashMap;
import java.util.Map;

@XStreamAlias("Method")
public class Method extends AbstractTreeNode {

	private static final long serialVersionUID = 5182778918148234370L;

	@XStreamAsAttribute
	private String value = "";
	
	
	public Method( String val ){
		this.value = val;
	}
	
	
	public String getValue(){
		return value;
	}
	
	
	public void setValue( String val ){
		this.value = val;
	}
	
	
	/**
	 * A Method is named by its value, e.g. "GET|HEAD".
	 */
	public String getName(){
		return value;
	}
	
	
	public int getType(){
		return 3;
	}
	
	
	public boolean matches(TreeNode other){
		if(super.matches(other) == false)
			return false;
		// The cast assumes type 3 always means Method.
		Method mo = (Method) other;
		return value.equals(mo.value);
	}
	
	
	/**
	 * Children are copied straight into the list, keeping order and skipping allowsChild, and each
	 * copy is re-parented to the new Method; the copy itself shares this node's parent.
	 */
	public TreeNode copy(){
		Method m = new Method(getValue());
		m.parent = parent;
		m.children = copyChildren();
		for(TreeNode ch : m.children)
			ch.setParent(m);
		return m;
	}
	
	
	/**
	 * Methods order by value and any other type gives -1; taking AbstractTreeNode makes this a
	 * separate overload from the base compareTo(TreeNode).
	 */
	public int compareTo(AbstractTreeNode other){
		if(other.getType() == 3){
			Method m = (Method) other;
			return value.compareTo(m.value);
		} else {
			return -1;
		}
	}

	
	public Map<String, String> getAttributes() {
		HashMap<String, String> attributeMap = new HashMap<String, String>();
		attributeMap.put("value", this.value);
		return attributeMap;
	}


	@Override
	public boolean allowsChild(int childType) {
		return childType == 4 || 
				childType == 5 || 
				childType == 6 || 
				childType == 10 ||
				childType == 9 ||
				childType == 1001 ||
				childType == 1000 || 
				childType == 1002 || 
				childType == 12;
	}

}
