/*
 * Request header rule of type 5: a name, an optional value pattern and a required flag, each
 * stored as an XML attribute. getAttributes turns the three into strings and setAttributes reads
 * them back, which is how copy fills the duplicate. No child type passes the int rule, leaving
 * only type -6 children addable.
 */
package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.HashMap;
import java.util.Map;

@XStreamAlias("Header")
public class Header extends AbstractTreeNode {

	private static final long serialVersionUID = -6414618315721120165L;

	@XStreamAsAttribute
	String name = "";
	
	@XStreamAsAttribute
	String regexp = "";
	
	/**
	 * Boxed so it can be written with toString in getAttributes; isRequired unboxes it.
	 */
	@XStreamAsAttribute
	Boolean required = false;
	
	
	public Header(){
		
	}
	
	public Header( String name ){
		this.name = name;
	}
	
	
	/**
	 * Gets the name of this node.
	 */
	public String getName(){
		return name;
	}
	
	
	public void setName( String name ){
		this.name = name;
	}
	
	
	public String getRegexp(){
		return regexp;
	}
	
	public void setRegexp(String regexp){
		this.regexp = regexp;
	}
	
	/**
	 * A null or empty pattern counts as absent.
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
		return 5;
	}
	
	
	/**
	 * The duplicate points at the same parent without being inserted into that parent's children.
	 */
	public TreeNode copy(){
		Header p = new Header();
		p.parent = this.parent;
		p.setAttributes(getAttributes());
		
		if(children() == null || children().isEmpty())
			return p;

		// addAll stops at the first copy add refuses, printing the SyntaxException and leaving
		// later copies out.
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
		// The cast relies on type 5 meaning Header.
		Header op = (Header) other;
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
	 * A null value keeps the current field; for required, only the text true, ignoring case,
	 * yields true.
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
