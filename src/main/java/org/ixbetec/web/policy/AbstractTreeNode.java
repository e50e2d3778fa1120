/*
 * Base behaviour for the policy tree's nodes: a parent link, a child list, and the add rules every
 * subclass reuses. Subclasses supply a numeric type, an attribute map, a copy and the child types
 * they accept; add checks those types, keeps children in type-then-name order and links a parent
 * when none is set. The parent field is transient, so after deserialization rebuild re-inserts
 * children and restores parent links, while unreference clears them. Equality compares type,
 * attributes and children structurally, and the path, inheritance and superclass lookups all walk
 * parent links upward.
 */
package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.ixbetec.web.policy.abstraction.SuperClass;

@XStreamAlias("AbstractTreeNode")
public abstract class AbstractTreeNode implements Comparable<TreeNode>, TreeNode, Serializable {

	private static final long serialVersionUID = 1100466806792496021L;
	/**
	 * The node's direct supernode in the tree structure.
	 */
	protected transient TreeNode parent = null;

    /** The list of child nodes, possibly empty */
	@XStreamImplicit
    protected LinkedList<TreeNode> children = new LinkedList<TreeNode>();
    
    
    public AbstractTreeNode() {
    		children = new LinkedList<TreeNode>();
    		parent = null;
    }
    
    public AbstractTreeNode( AbstractTreeNode parent ){
		this();
		this.parent = parent;
	}

    
    /**
     * Re-adds every child through add, so a stored child list is sorted again and each child must
     * pass allowsChild; a rejected child is printed and dropped. Then each child without a parent
     * is linked to this node and rebuilt in turn, down the whole subtree.
     */
    public void rebuild(){
    	if(children == null)
    		children = new LinkedList<TreeNode>();
    	else {
    		LinkedList<TreeNode> ll = children;
    		
    		children = new LinkedList<TreeNode>();
    		for(TreeNode ch : ll)
    			try {
    				add(ch);
    			} catch(Exception e){
    				e.printStackTrace();
    			}
    	}
    	for(TreeNode ch : children){
    		if(ch.getParent() == null)
    			ch.setParent(this);
    		ch.rebuild();
    	}
    		
    }
    
    
    /**
     * Clears the parent link of every descendant but not of this node itself.
     */
    public void unreference(){
    	if(this.children() == null)
    		return;
    	for(TreeNode ch : children()){
    		ch.setParent(null);
    		ch.unreference();
    	}
    	
    }
    
    
   
    /** Implementation of the TreeNode interface */
    public TreeNode getChildAt(int childIndex){
    		return children().get(childIndex);
    }

	public int getIndex(TreeNode childNode) {
		return children().indexOf(childNode);
	}

	
	public LinkedList<TreeNode> children(){
		return children;
	}

	public void setParent(TreeNode newParent) {
    		this.parent = newParent;
    }

    public TreeNode getParent(){
    		return parent;
    }
    
    public boolean allowsChildren(){
    		return true;
    }
    
    public String getName(){
    		// Default name built from toString(), e.g. "Foo" gives
    		// "org.ixbetec.web.policy.editor.tree.FooNode".
    		return "org.ixbetec.web.policy.editor.tree." + toString() + "Node";
    }
    
    /**
     * Rejects a child this node does not allow with a SyntaxException, then inserts before the
     * first child that compares greater or equal. Since compareTo returns 1 across types, with
     * children [Parameter a, Parameter c] a Parameter b lands at index 1, while a Header lands at
     * index 0.
     */
    public void add(TreeNode ch) throws SyntaxException {
    		if(!allowsChild(ch))
    			throw new SyntaxException("That type of child (" + ch.getClass() + ") is not allowed in type " + this.getClass() + ".");
    		if( children() == null){
    			children = new LinkedList<TreeNode>();
    		}
    		
    		if(ch == null)
    			return;
    		
    		// simple insertion sort
    		int i = 0;
    		for(TreeNode node : children())
    			if(node.compareTo(ch) >= 0)
    				break;
    			else i++;
    		
    		children().add(i, ch);
    		// A child that already has a parent keeps it; only an unlinked child is attached here.
    		if( ch.getParent() == null )
    			ch.setParent(this);
    }
    
    public void addAll(Collection<TreeNode> treeNodes) throws SyntaxException{
    		for(TreeNode node : treeNodes)
    			add(node);
    }
    
    /**
     * Type -6 is accepted by every node, even by itself; otherwise a node refuses itself and
     * defers to the subclass's int rule.
     */
    public boolean allowsChild(TreeNode ch){
    		if(ch.getType() == -6)
    			return true;
    		
    		if (this == ch)
    			return false;
    		else
    			return allowsChild(ch.getType());
    }
    
    abstract public boolean allowsChild(int childType);
    
    
    /**
     * Places the node at the index directly, without allowsChild, sorting or setting its parent.
     */
    public void insert(AbstractTreeNode node, int index){
    		children().add(index, node);
    }
    
    /**
     * Removes by position without clearing the removed child's parent.
     */
    public void remove(int index){
    	children().remove(index);
    }
    
    /**
     * contains and remove use equals, which compares structure, so the first child equal to node
     * is removed, and that need not be node itself.
     */
    public void remove(TreeNode node){
    		if(!children().contains(node))
    			return;
		node.setParent(null);
    		children().remove(node);
    		
    }
    
    public boolean hasChild(int type){
    		if( children() == null )
    			return false;
    		
    		for(TreeNode ch : children())
    			if(ch.getType() == type)
					return true;
    		return false;
    }
    
    
    /**
     * Searches only Resource children, by exact name, and returns null when none matches;
     * Context.addResource walks a path with it.
     */
    public TreeNode getChild(String pathElement){
    		for(TreeNode ch : children())
    			if(ch instanceof Resource)
    				if(pathElement.equals(ch.getName()))
    					return ch;
    		return null;
    }
    
    public TreeNode getChild(String name, int type){
		for(TreeNode ch : children())
			if( ch.getType() == type )
				if( ch.getName().equals(name) )
					return ch;
		return null;
	}
    
    abstract public int getType();

    
    public boolean isEditable(){
		return getType() == 2 || 
				getType() == 4 || 
				getType() == 3 || 
				getType() == 1 || 
				getType() == 6 ||
				getType() == -3 ||
				getType() == -2;
    }
    
    abstract public TreeNode copy();
    
    /**
     * Type alone decides here; Cookie, Header, Parameter and Method also compare their name or
     * value.
     */
    public boolean matches(TreeNode other){
    		return this.getType() == other.getType();		
    }
    
    
    /**
     * Returns deep copies in the original order; each copy's parent is whatever its own copy
     * method set.
     */
    public LinkedList<TreeNode> copyChildren(){
    	LinkedList<TreeNode> tn = new LinkedList<TreeNode>();
    	
    	if(children() != null)
	    	for(TreeNode ch : children()){
	    		tn.add(ch.copy());
	    	}
    	return tn;
    }
    
    /**
     * Copies go through dst.add, so dst's child rules and ordering apply; a refused copy is
     * printed and skipped.
     */
    public void copyChildren(TreeNode dst){
    	for(TreeNode ch : children()){
    		try {
    			dst.add(ch.copy());
    		} catch(Exception e ){
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Same type orders by name; any pair of differing types gives 1, which add treats as the stop
     * point for insertion.
     */
    public int compareTo(TreeNode other){
    		if(this.getType() == other.getType())
    			return this.getName().compareTo(other.getName());
    		else
    			return 1;
    }
    
    /**
     * Structural equality: same type, equal attribute maps and, when both child lists exist, equal
     * sizes with each child here equal to some child there. Children are matched without being
     * used up, so [x, x] and [x, y] count as equal; a null child list on either side skips the
     * child check.
     */
    public boolean equals(TreeNode otherNode){
		if (this.getType() != otherNode.getType()) {
			return false;
		}

		Map<String, String> thisAttributes = this.getAttributes();
		Map<String, String> otherAttributes = otherNode.getAttributes();
		if (!thisAttributes.equals(otherAttributes)) {
			return false;
		}

		// check if all children of this node are equal to some child of the
		// other node
		if (this.children() != null && otherNode.children() != null) {
			if (this.children().size() != otherNode.children().size()) {
				return false;
			}
			for (TreeNode child : this.children()) {
				boolean found = false;
				Iterator<TreeNode> it = otherNode.children().iterator();
				while (it.hasNext()) {
					TreeNode otherChild = it.next();
					if (child.equals(otherChild)) {
						found = true;
						break;
					}
				}
				if (!found) {
					return false;
				}
			}
		}

		return true;
    }

	public boolean equals(Object o) {
		if (o instanceof AbstractTreeNode) {
			// The cast selects the TreeNode overload above, so equals, contains and remove all
			// compare structurally.
			return this.equals((AbstractTreeNode) o);
		} else {
			return false;
		}
	}
	
	public abstract Map<String, String> getAttributes();
	
	/**
	 * True unless some ancestor, starting at the parent, is a Context; a node with no parent
	 * counts as inherited.
	 */
	public boolean isInherited(){
		TreeNode node = this.parent;	
		while(node != null){
			if(node instanceof Context)
				return false;
			node = node.getParent();
		}
		return true;
		
	}
	
	
	/**
	 * Only for inherited nodes: walks from this node upward and returns the first SuperClass
	 * found, which may be this node itself.
	 */
	public SuperClass getSuperClass(){
		if(!this.isInherited())
			return null;
		else {
			
			TreeNode cur = this;
			
			while(cur != null){
				if(cur instanceof SuperClass)
					return (SuperClass) cur;
				cur = cur.getParent();
			}
			return null;
		}
	}
	
	/**
	 * Recurses to the root and appends names on the way back, so the root comes first: root r with
	 * child c gives [r, c] for c.
	 */
	public LinkedList<String> getPath(){
		LinkedList<String> pathElements = null;
		if (this.getParent() == null) {
			pathElements = new LinkedList<String>();
			pathElements.add(this.getName());
		}
		else {
			pathElements = this.getParent().getPath();
			pathElements.add(this.getName());
		}
		return pathElements;
	}

}
