package org.ixbetec.web.policy.abstraction;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

import org.ixbetec.web.policy.AbstractTreeNode;
import org.ixbetec.web.policy.Parameter;
import org.ixbetec.web.policy.SyntaxException;
import org.ixbetec.web.policy.TreeNode;

/**
 * A named regular expression used as a superclass; copying it yields a Parameter, not a
 * ParameterType.
 */
@XStreamAlias(value = "ParameterType")
public class ParameterType extends AbstractTreeNode implements SuperClass {

	/**
	 * This is the serial version uid.
	 */
	private static final long serialVersionUID = 1134531219596280440L;

	/**
	 * The unique id of this parameter type.
	 */
	@XStreamAsAttribute
	Integer id = 0;

	/**
	 * The name of the parameter type.
	 */
	@XStreamAsAttribute
	String name = "";

	/**
	 * The regular expression of this parameter type.
	 */
	@XStreamAsAttribute
	String regexp = "";

	/**
	 * A comment for this parameter type.
	 */
	@XStreamImplicit(itemFieldName = "Comment")
	LinkedList<String> comment = new LinkedList<String>();

	/**
	 * Create a new instance of ParameterType.
	 * 
	 * @param name
	 * @param exp
	 */
	public ParameterType(String name, String exp) {
		this.name = name;
		this.regexp = exp;
	}

	/**
	 * Create a new instance of ParameterType.
	 * 
	 * @param attributes
	 */
	public ParameterType(Map<String, String> attributes) {
		// Keys that are absent keep their defaults; a present "id" must parse as an integer, or
		// Integer.valueOf throws NumberFormatException.
		setAttributes(attributes);
	}

	/**
	 * Get the id of this parameter type.
	 * 
	 * @return
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Set the id of this parameter type.
	 * 
	 * @param id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Get the name of this parameter type.
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of this parameter type.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the regular expression of this parameter type.
	 * 
	 * @return
	 */
	public String getRegexp() {
		return regexp;
	}

	/**
	 * Set the regular expression of this parameter type.
	 * 
	 * @param regexp
	 */
	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}

	/**
	 * Get the comment of this parameter type.
	 * 
	 * @return
	 */
	public String getComment() {
		// Only the first comment is ever exposed.
		if (comment != null && comment.size() > 0)
			return comment.getFirst();

		return null;
	}

	/**
	 * Set the comment of this parameter type.
	 * 
	 * @param comment
	 */
	public void setComment(String comment) {
		// Replaces the list, so at most one comment is kept after this call.
		this.comment = new LinkedList<String>();

		this.comment.add(comment);
	}

	/**
	 * This method is only implemented as a wrapper around the SuperClass
	 * interface.
	 * 
	 * @see org.ixbetec.web.policy.abstraction.SuperClass#isResourceClass()
	 */
	public boolean isResourceClass() {
		return false;
	}

	/**
	 * This method is only implemented as a wrapper around the SuperClass
	 * interface.
	 * 
	 * @see org.ixbetec.web.policy.abstraction.SuperClass#isParameterType()
	 */
	public boolean isParameterType() {
		return true;
	}

	/**
	 * This method creates a parameter carrying the attributes and copied
	 * children of this parameter type.
	 */
	public TreeNode copy() {
		// Carries over the attributes and the parent, so the new Parameter keeps this type's name
		// and regexp.
		Parameter p = new Parameter();
		p.setAttributes(getAttributes());
		p.setParent(parent);

		if (children() != null && !children().isEmpty()) {

			try {
				p.addAll(copyChildren());
			} catch (SyntaxException e) {
				// A SyntaxException is only printed, and the parameter is still returned.
				e.printStackTrace();
			}
		}

		return p;
	}

	/**
	 * This method returns the type of this object.
	 */
	public int getType() {
		// Type code 8 identifies parameter types.
		return 8;
	}

	/**
	 * This method returns a map of all attributes of this parameter type object.
	 */
	public Map<String, String> getAttributes() {
		HashMap<String, String> attributeMap = new HashMap<String, String>();

		attributeMap.put("name", getName());
		attributeMap.put("regexp", getRegexp());

		// The id is reported only when it is non-null, and the comment only when one exists.
		if (getId() != null)
			attributeMap.put("id", getId().toString());

		if (comment != null && comment.size() > 0)
			attributeMap.put("comment", comment.getFirst());

		return attributeMap;
	}

	/**
	 * This method sets all the attributes of this parameter type.
	 * 
	 * @param attributes
	 */
	protected void setAttributes(Map<String, String> attributes) {
		if (attributes.get("name") != null)
			setName(attributes.get("name"));

		if (attributes.get("regexp") != null)
			setRegexp(attributes.get("regexp"));

		if (attributes.get("id") != null)
			setId(Integer.valueOf(attributes.get("id")));

		if (attributes.get("comment") != null)
			setComment(attributes.get("comment"));

	}

	/**
	 * Test if this tree node may have a child of the given type.
	 * 
	 * @param type
	 * @return
	 */
	public boolean allowsChild(int type) {
		// Only a child of type 1000 is accepted.
		return type == 1000;
	}

	/**
	 * This method is used to check if two parameter types are equal or if one
	 * of them shall appear first in a sorted array.
	 */
	public int compareTo(SuperClass c) {
		// A parameter type always sorts before a resource class; any other SuperClass is cast to
		// ParameterType.
		if (c.isResourceClass())
			return -1;

		ParameterType type = (ParameterType) c;
		// Equal ids, including two null ids, compare as equal, and a null id sorts first; ids 3
		// and 7 give a negative result.
		if (this == type || Objects.equals(getId(), type.getId())) {
			return 0;
		}

		if (this.getId() == null)
			return -1;

		if (type.getId() == null)
			return 1;

		return this.getId().compareTo(type.getId());
	}

	@Override
	public String toString() {
		// A named type prints as "${name}", so name "num" gives "${num}".
		if (name == null || "".equals(name))
			return super.toString();

		return "${" + name + "}";
	}

}
