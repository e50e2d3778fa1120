package org.ixbetec.web.filter.ids;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.HashMap;
import java.util.Map;

import org.ixbetec.web.policy.AbstractTreeNode;
import org.ixbetec.web.policy.TreeNode;

/**
 * A tree node that includes filters selected by a list of tags.
 * 
 */
@XStreamAlias("IncludeFilter")
public class IncludeFilterNode extends AbstractTreeNode {

	/** The serial id. */
	private static final long serialVersionUID = 8399236093462592523L;

	/**
	 * Stored as one comma-separated attribute value, such as "a,b".
	 */
	@XStreamAsAttribute
	public String tags;

	
	/**
	 * This function creates a copy of this tree node.
	 * 
	 * @return the copy of this node.
	 */
	public TreeNode copy(){
		IncludeFilterNode clone = new IncludeFilterNode();
		// The copy has no parent, so the node it is added to becomes its parent.
		clone.tags = this.tags == null ? null : new String(this.tags);
		return clone;
	}

	public Map<String, String> getAttributes() {
		HashMap<String, String> attributeMap = new HashMap<String, String>();
		attributeMap.put("tags", tags);
		return attributeMap;
	}
	
	/**
	 * Returns the type of include filter nodes.
	 * 
	 * @see org.ixbetec.web.policy.TreeNode#getType()
	 */
	public int getType() {
		return 1000;
	}
	
	/**
	 * Returns always false.
	 * 
	 * @see org.ixbetec.web.policy.TreeNode#allowsChildren()
	 */
	public boolean allowsChildren() {
		// A leaf node: it accepts no children of any type.
		return false;
	}

	/**
	 * Sets the tags, joining the trimmed entries with commas.
	 */
	public void setTags( String[] tags ){
		// Entries are trimmed and joined with commas. For example, {" a ", "b"} gives "a,b", and
		// an empty array gives "".
		StringBuffer s = new StringBuffer();
		for( int i = 0; i < tags.length; i++ ){
			s.append( tags[i].trim() );
			if( i+1 < tags.length )
				s.append( "," );
		}
		this.tags = s.toString();
	}

	/**
	 * Sets the tags from a comma separated string.
	 */
	public void setTags( String tags ){
		// A null argument throws a NullPointerException. " a , b " is stored as "a,b".
		this.setTags( tags.trim().split( "," ) );
	}

	/**
	 * Returns the trimmed tags, or an empty array if none are set.
	 */
	public String[] getTags(){
		if( this.tags == null )
			return new String[0];
		// A blank value still splits into one empty entry. For example, "" gives {""}, while "a,
		// b" gives {"a", "b"}.
		String[] res = this.tags.split( "," );
		for( int i = 0; i < res.length; i++ )
			res[i] = res[i].trim();
		return res;
	}
	
	/**
	 * Returns the tag list as comma separated string.
	 * 
	 * @return the list of tags.
	 */
	public String getTagsAsString(){
		return this.tags;
	}
	
	/**
	 * Returns whether any non-blank tags are set.
	 */
	public boolean hasTags(){
		// Whitespace-only tags count as none, which covers the empty entry that getTags returns.
		return this.tags != null && !this.tags.trim().equals( "" );
	}

	@Override
	public boolean allowsChild(int type) {
		return false;
	}

}
