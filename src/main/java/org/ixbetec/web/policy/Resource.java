package org.ixbetec.web.policy;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.ixbetec.web.policy.abstraction.Extendable;

/**
 * Type 2 node for one path element; holds Resources and Methods and may extend resource classes.
 */
@XStreamAlias("Resource")
public class Resource extends AbstractTreeNode implements Extendable {

	private static final long serialVersionUID = 3815207326473409165L;

	@XStreamAsAttribute
	String name = "";

	/**
	 * The names of the extended resource classes, stored as one comma-separated attribute value.
	 */
	@XStreamAsAttribute
	@XStreamAlias("extends")
	String extend = "";

	public Resource(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return 2;
	}

	/**
	 * Copies the children too, each pointed at the new Resource; the copy shares the parent.
	 */
	public TreeNode copy() {
		Resource r = new Resource(name);
		r.extend = extend;
		r.parent = parent;
		r.children = copyChildren();
		for (TreeNode ch : r.children)
			ch.setParent(r);
		return r;
	}

	public void setExtensions(String extensions) {
		setExtensions(extensions.trim().split(","));
	}

	public String getExtensionAsString() {
		return extend;
	}

	/**
	 * Returns the trimmed names, or an empty array if none are set.
	 */
	public String[] getExtensions() {
		if (extend == null || extend.trim().equals(""))
			return new String[0];
		String[] res = extend.split(",");
		for (int i = 0; i < res.length; i++)
			res[i] = res[i].trim();
		return res;
	}

	public void setExtensions(String[] exts) {
		this.extend = Arrays.stream(exts).map(String::trim).collect(Collectors.joining(","));
	}

	public boolean hasExtensions() {
		return getExtensions().length > 0;
	}

	@Override
	public boolean allowsChild(int childType) {
		return childType == 2 || childType == 3;
	}

	@Override
	public Map<String, String> getAttributes() {
		HashMap<String, String> attributeMap = new HashMap<String, String>();
		attributeMap.put("name", name);
		attributeMap.put("extends", extend);
		return attributeMap;
	}
}
