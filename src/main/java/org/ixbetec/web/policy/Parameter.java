/*
 * Named request parameter of type 4 with a value pattern, a required flag and a scope, all kept as
 * XML attributes. Its attribute map carries all four as strings; copy uses that map through
 * setAttributes, then adds child copies through add. Type 4 children are allowed, so parameters
 * can nest, alongside types 9, 10, 12, 1000 and 1001.
 */
package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.HashMap;
import java.util.Map;

@XStreamAlias("Parameter")
public class Parameter extends AbstractTreeNode {
	private static final long serialVersionUID = 7596050574516909419L;

	@XStreamAsAttribute
	String name = "";

	/**
	 * Written to XML under the attribute name value, while getAttributes uses the key regexp.
	 */
	@XStreamAlias("value")
	@XStreamAsAttribute
	String regexp = "";

	@XStreamAsAttribute
	boolean required = false;
	
	/**
	 * Defaults to header when no scope is given.
	 */
	@XStreamAsAttribute
	String scope = "header";

	public Parameter() {

	}

	public Parameter(String name) {
		this.name = name;
	}

	/**
	 * Gets the name of this node.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegexp() {
		return regexp;
	}

	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}

	public boolean hasRegexp() {
		if (regexp == null || regexp.equals(""))
			return false;
		else
			return true;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public String getScope(){
		return scope;
	}
	
	public void setScope(String scope){
		this.scope = scope;
	}

	public int getType() {
		return 4;
	}

	public TreeNode copy() {
		Parameter p = new Parameter();
		p.parent = this.parent;
		p.setAttributes(getAttributes());

		// With no children the copy is returned before addAll.
		if (children() == null || children().isEmpty())
			return p;

		// A nested Parameter's copy already points at this original as its parent, and add keeps a
		// non-null parent, so such copies are not linked to p.
		try {
			p.addAll(copyChildren());
		} catch (SyntaxException e) {
			e.printStackTrace();
		}
		return p;

	}

	public boolean matches(TreeNode other) {
		if (super.matches(other) == false)
			return false;
		Parameter op = (Parameter) other;
		return this.name.equals(op.name);
	}

	public Map<String, String> getAttributes() {
		HashMap<String, String> attributeMap = new HashMap<String, String>();
		attributeMap.put("name", name);
		attributeMap.put("regexp", regexp);
		attributeMap.put("required", Boolean.valueOf(required).toString());
		attributeMap.put("scope", scope);
		return attributeMap;
	}

	/**
	 * Missing or null keys leave the field as it is; public here, unlike the protected Cookie and
	 * Header versions.
	 */
	public void setAttributes(Map<String, String> attributes) {
		if (attributes.get("name") != null){
			this.setName(attributes.get("name"));
		}
		if (attributes.get("regexp") != null){
			this.setRegexp(attributes.get("regexp"));
		}
		if (attributes.get("required") != null){
			this.setRequired(Boolean.valueOf(attributes.get("required")));
		}
		if (attributes.get("scope") != null){
			this.setScope(attributes.get("scope"));
		}

	}

	public boolean allowsChild(int type) {
		return type == 4
				|| type == 1000
				|| type == 9
				|| type == 10
				|| type == 1001
				|| type == 12;
				
	}
}
