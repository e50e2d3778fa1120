/*
 * Policy node that groups resources and methods under a base path string. It builds nested
 * resource chains from a path array and answers whether a URL's path starts with its base. As a
 * Context it stops the upward search in isInherited, so its descendants count as not inherited,
 * and it reports itself as not inherited either.
 */
package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@XStreamAlias("Context")
public class Context extends AbstractTreeNode {

	private static final long serialVersionUID = -2605287762567705686L;
	
	
	/**
	 * Not serialized; nothing in this class assigns it.
	 */
	protected transient WebPolicy profile = null;
	
	@XStreamAsAttribute
    String base = "";
	
	public Context( String base ){
		this.base = base;
	}


	public String getBase(){
		// A null base is replaced by the empty string, so getName never returns null.
		if(base == null)
			base = "";
		return base;
	}
	
	
	public String getName(){
		return getBase();
	}
	
	public void setName(String s){
		setBase(s);
	}
	
	public void setBase( String bp ){
		base = bp;
	}
	
	
	/**
	 * With an empty path res is added straight to this context. For [a, b], resource a is found or
	 * created on this context, b under a, and res is added under b; exceptions from the adds are
	 * ignored.
	 */
	public void addResource(String[] path, Resource res) {
		Resource node = null;
		if (path.length == 0){
			try {
				this.add(res);
			} catch (Exception ex) {
			}
		}

		// Each element is looked up and created under the one before it, the first on this
		// context. res goes under the resource for the last element.
		for (int i = 0; i < path.length; i++) {
			AbstractTreeNode parent = (node == null) ? this : node;
			node = (Resource) parent.getChild(path[i]);
			if (node == null) {
				Resource rnode = new Resource(path[i]);
				try {
					parent.add(rnode);
					node = rnode;
				} catch (Exception e) {
					e.printStackTrace();
					// If a missing element cannot be created, the rest of the path and res are
					// abandoned.
					return;
				}
			}
		}
		try {
			node.add(res);
		} catch(Exception e){
		}
	}
	
	
	
	public int getType(){
		return 1;
	}
	
	
	/**
	 * Copies base and deep-copies the children into the list directly; the copy has no parent.
	 */
	public TreeNode copy(){
		Context c = new Context("");
		c.base = new String(base);
		
		c.children = copyChildren();
		return c;
	}

	/**
	 * add consults this overload, so only types 2 and 3 get in through add; the base's type -6 and
	 * self checks do not apply, and type 12 from the int rule is not accepted by add.
	 */
	public boolean allowsChild( TreeNode ch ){
		return ch.getType() == 2 ||
				ch.getType() == 3;
	}
	
	public boolean includes(URL url){
		// Plain prefix test on the URL path, so base /app also matches /application.
		return url.getPath().startsWith(getBase());
	}


	public WebPolicy getProfile() {
		return profile;
	}


	@Override
	public boolean allowsChild(int childType) {
		return childType == 2 ||
				childType == 3 || 
				childType == 12;
	}




	@Override
	public Map<String, String> getAttributes() {
		HashMap<String, String> attributeMap = new HashMap<String, String>();
		attributeMap.put("base", base);
		return attributeMap;

		
	}
	
	
	public boolean isInherited(){
		return false;
	}
	
}
