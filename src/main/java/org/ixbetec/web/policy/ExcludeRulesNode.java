/*
 * Holds rule id strings instead of child nodes, serialized as repeated Rule elements. It shares
 * type 1001 with ExcludeNode, refuses all children and converts between the list and a
 * comma-separated string.
 */
package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@XStreamAlias("ExcludeRules")
public class ExcludeRulesNode extends AbstractTreeNode {

	private static final long serialVersionUID = 8399236093462592523L;
	
	@XStreamImplicit(itemFieldName = "Rule")
	ArrayList<String> rules = new ArrayList<String>();
	
	@Override
	public TreeNode copy() {
		// Copies only the rule list; the clone has no parent.
		ExcludeRulesNode clone = new ExcludeRulesNode();
		clone.rules = new ArrayList<String>(this.rules);
		return clone;
	}


	@Override
	public Map<String, String> getAttributes() {
		return new HashMap<String, String>();
	}

	@Override
	public int getType() {
		return 1001;
	}
	
	public boolean allowsChildren(){
		return false;
	}
	
	
	/**
	 * Replaces the whole list; each id is trimmed.
	 */
	public void setRules(String[] ids){
		this.rules = new ArrayList<String>();
		for(int i = 0; i < ids.length; i++)
			rules.add(new String(ids[i].trim()));
	}
	
	public void setRules( String ids ){
		// Trims, splits on commas, then trims each piece: " a, b ,c" gives [a, b, c]. An empty
		// string gives one empty rule, so hasRules is then true.
		this.setRules(ids.trim().split(","));
	}
	
	/**
	 * Returns the list itself, so a caller's changes affect this node; a null list yields a fresh
	 * empty one.
	 */
	public List<String> getRules(){
		if(rules == null)
			return new ArrayList<String>();
		return this.rules;
	}
	
	
	/**
	 * Inverse of setRules(String), e.g. [a, b] gives "a,b".
	 */
	public String getRulesAsString(){
		if(rules == null)
			return "";
		
		StringBuffer s = new StringBuffer();
		Iterator<String> it = rules.iterator();
		while(it.hasNext()){
			s.append(it.next());
			if(it.hasNext())
				s.append(",");
		}
		return s.toString();
	}
	
	
	
	public boolean hasRules(){
		return rules != null && rules.size() > 0;
	}
	
	
	public boolean allowsChild(int type){
		return false;
	}

}
