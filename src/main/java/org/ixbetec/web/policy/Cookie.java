/*
 * Node describing a named cookie with an optional regular expression and a required flag, all
 * serialized as XML attributes. Its attribute map holds all three as strings, and copy feeds that
 * map back through setAttributes to build the duplicate. The int rule refuses every child type, so
 * only type -6 children can be added.
 */
package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.HashMap;
import java.util.Map;

@XStreamAlias("Cookie")
public class Cookie extends AbstractTreeNode {

	private static final long serialVersionUID = 6155467440899169370L;
	
	@XStreamAsAttribute
	String name = "";
	
	@XStreamAsAttribute
	String regexp = "";
	
	/**
	 * Boxed Boolean: getAttributes calls toString on it and isRequired unboxes it.
	 */
	@XStreamAsAttribute
	Boolean required = false;
	
	
	public Cookie(){ }
	
	
	public Cookie(String name){
		this.name = name;
	}
	
	
	/**
	 * Gets the name of this node.
	 */
	public String getName(){
		return name;
	}
	
	
	public void setName(String name){
		this.name = name;
	}
	
	
	public String getRegexp(){
		return regexp;
	}
	
	public void setRegexp(String regexp){
		this.regexp = regexp;
	}
	
	/**
	 * Null and empty both mean no pattern.
	 */
	public boolean hasRegexp(){
		if( regexp == null || regexp.equals("") )
			return false;
		else
			return true;
	}
	
	
	public boolean isRequired(){
		return required;
	}
	
	
	public void setRequired( boolean required ){
		this.required = required;
	}
	
	
	public int getType(){
		return 6;
	}
	
	
	/**
	 * The copy shares this node's parent reference but is not placed in that parent's child list;
	 * attributes round-trip as strings.
	 */
	public TreeNode copy(){
		Cookie p = new Cookie();
		p.parent = this.parent;
		p.setAttributes(getAttributes());
		
		if(children() == null || children().isEmpty())
			return p;

		// Child copies pass through add; a refusal throws out of addAll, so the remaining copies
		// are dropped and the error is printed.
		try {
			p.addAll(copyChildren());
		} catch(SyntaxException e){
			e.printStackTrace();
		}
		return p;
		
	}
	
	
	public boolean matches(TreeNode other){
		if(super.matches(other) == false)
			return false;
		// The cast assumes every type 6 node is a Cookie.
		Cookie op = (Cookie) other;
		return this.name.equals(op.name);
	}
	
	


	@Override
	public boolean allowsChild(int childType) {
		return false;
	}


	@Override
	public Map<String, String> getAttributes() {
		HashMap<String, String> attributeMap = new HashMap<String, String>();
		attributeMap.put("name", name);
		attributeMap.put("regexp", regexp);
		attributeMap.put("required", required.toString());
		return attributeMap;
	}
	
	
	
	/**
	 * Missing keys leave fields unchanged; required is parsed with Boolean.valueOf, so any text
	 * other than true, in any case, gives false.
	 */
	protected void setAttributes(Map<String, String> attributes) {
		if( attributes.get("name") != null )
			setName( attributes.get("name") );
		if(attributes.get("regexp") != null )
			setRegexp( attributes.get("regexp"));
		if( attributes.get("required") != null )
			setRequired( Boolean.valueOf(attributes.get("required")) );
		
	}

}
