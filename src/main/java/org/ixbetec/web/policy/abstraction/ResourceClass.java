package org.ixbetec.web.policy.abstraction;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.HashMap;
import java.util.Map;

import org.ixbetec.web.policy.AbstractTreeNode;
import org.ixbetec.web.policy.Resource;
import org.ixbetec.web.policy.TreeNode;

/**
 * A named group of children that resources inherit through their extensions; copying it yields a
 * Resource.
 */
@XStreamAlias(value = "ResourceClass")
public class ResourceClass extends AbstractTreeNode implements SuperClass {

	/**
	 * This is the serial version uid.
	 */
	private static final long serialVersionUID = -4390177285087835283L;

	/**
	 * The name of this resource class.
	 */
	@XStreamAsAttribute
	String name = "";
	
	/**
	 * Serialized as the "extends" attribute and reported under that key by getAttributes.
	 */
	@XStreamAsAttribute
	@XStreamAlias("extends")
	String extend = "";

	/**
	 * Create a new instance of ResourceClass.
	 * 
	 * @param pe
	 */
	public ResourceClass(String pe) {
		name = pe;
	}

	/**
	 * Set the name of this resource class.
	 * 
	 * @param s
	 */
	public void setName(String s) {
		name = s;
	}

	/**
	 * Get the name of this resource class.
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * This method returns the type of this object.
	 */
	public int getType() {
		return 7;
	}

	/**
	 * If this resource class contains another resource class, return the
	 * respective object.
	 * 
	 * @param name
	 * @return
	 */
	public ResourceClass getResource(String name) {
		// Only direct children are searched, and the first one with a matching name is returned.
		for (TreeNode ch : children) {
			if (ch instanceof ResourceClass) {
				ResourceClass r = (ResourceClass) ch;

				if (r.getName().equals(name))
					return r;
			}
		}

		return null;
	}

	/**
	 * This method tests if this tree node can take the given node as a child.
	 */
	public boolean allowsChild(TreeNode n) {
		// A node may not be its own child; this check accepts only types 2 and 3, while
		// allowsChild(int) also accepts 4, 5 and 6.
		if (n == this)
			return false;

		if (n.getType() == 2 || n.getType() == 3)
			return true;

		return false;
	}

	/**
	 * This method creates a resource with copies of the children of the
	 * current resource class.
	 * 
	 * @return The new resource.
	 */
	public Resource createResource() {
		Resource r = new Resource(name);
		r.setName(new String(this.name));
		copyChildren(r);
		return r;
	}

	/**
	 * This method creates a resource with copies of the children of this
	 * resource class.
	 */
	public TreeNode copy() {
		// Gives the new Resource this class's name, not a ResourceClass.
		Resource r = new Resource(name);
		r.setName(new String(this.name));
		copyChildren(r);
		return r;
	}

	public boolean isResourceClass() {
		return true;
	}

	public boolean isParameterType() {
		return false;
	}

	/**
	 * After the base rebuild, every direct child is pointed back at this class as its parent.
	 */
	public void rebuild() {
		super.rebuild();
		for (TreeNode ch : children) {
			ch.setParent(this);
		}

	}

	public Map<String, String> getAttributes() {
		HashMap<String, String> attributeMap = new HashMap<String, String>();

		attributeMap.put("name", name);
		attributeMap.put("extends", extend);
		
		return attributeMap;
	}

	/**
	 * Test if this tree node may have a child of the given type.
	 * 
	 * @param type
	 * @return
	 */
	public boolean allowsChild(int type) {
		return type == 2 || type == 3 || type == 4 || type == 6 || type == 5;
	}

}
