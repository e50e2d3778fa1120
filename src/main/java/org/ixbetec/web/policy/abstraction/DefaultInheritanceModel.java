/*
 * Resolves inheritance in web policy trees by merging resource classes into the resources that
 * extend them. A resource whose extensions name resource classes gets a copy, and each class's
 * children are merged into it unless the copy already has a child of the same type and name.
 * extend(WebPolicy) copies a whole policy and swaps each resource for its extended copy. Extended
 * copies are remembered per original, so getExtended can return them later.
 */
package org.ixbetec.web.policy.abstraction;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.ixbetec.web.policy.Method;
import org.ixbetec.web.policy.Parameter;
import org.ixbetec.web.policy.Resource;
import org.ixbetec.web.policy.SyntaxException;
import org.ixbetec.web.policy.TreeNode;
import org.ixbetec.web.policy.WebPolicy;

public class DefaultInheritanceModel implements InheritanceModel {

	/**
	 * Maps each resource class that has been merged to the extended copies that received its
	 * children.
	 */
	private HashMap<SuperClass, LinkedList<TreeNode>> backref = new HashMap<SuperClass, LinkedList<TreeNode>>();

	HashMap<Resource, Resource> extended = new HashMap<Resource, Resource>();
	
	WebPolicy profile;
	
	public DefaultInheritanceModel(WebPolicy profile){
		this.profile = profile;
	}
	
	/**
	 * Works on a copy, so the given resource is not changed, and looks classes up in the profile
	 * argument rather than the field. With no extensions, the copy is returned without being
	 * recorded.
	 */
	@SuppressWarnings("unchecked")
	public Resource extend(Resource resource, WebPolicy profile) {
		Resource res = (Resource) resource.copy();
		try {
			String[] extensions = res.getExtensions();

			if (extensions.length == 0)
				return res;

			for (String ext : extensions) {

				// Empty names and names without a matching class are skipped. If a merge throws,
				// the error is printed and the partial copy is still recorded and returned.
				if (!"".equals(ext)) {
					ResourceClass rc =	profile.getResourceClass(ext);

					if (rc != null) {
						merge(res, rc);
						LinkedList<TreeNode> refs = backref.get(rc);

						if (refs == null) {
							refs = new LinkedList<TreeNode>();
							backref.put(rc, refs);
						}

						refs.add(res);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		extended.put(resource, res);
		return res;
	}

	public Resource getExtended(Resource resource) {
		Resource extd = extended.get(resource);

		if (extd == null)
			return resource;

		return extd;
	}

	@SuppressWarnings("unchecked")
	public void update(Resource resource, WebPolicy profile) {
		extend(resource, profile);
	}

	/**
	 * Looks classes up in the profile given to the constructor.
	 */
	public List<TreeNode> getInheritedChildren(Extendable ext) {
		LinkedList<TreeNode> inherited = new LinkedList<TreeNode>();

		for (String e : ext.getExtensions()) {
			ResourceClass rc = profile.getResourceClass(e);

			if (rc != null) {

				for (TreeNode ch : rc.children()) {

					if (!overridden(ext.children(), ch)) {
						inherited.add(ch);
					}
				}
			}
		}

		return inherited;
	}

	/**
	 * Source children are appended after dst's own. For example, a dst holding a POST method and a
	 * src holding a GET|HEAD method ends with both. Candidates are collected first, so the check
	 * sees only dst's original children.
	 */
	@SuppressWarnings("unchecked")
	public void merge(TreeNode dst, TreeNode src) throws SyntaxException {

		if (dst.children().size() == 0) {
			for (TreeNode sn : src.children())
				dst.add(sn);

		} else {
			LinkedList<TreeNode> inherited = new LinkedList<TreeNode>();

			for (TreeNode sn : src.children()) {
				if (!overridden(dst.children(), sn)) {
					inherited.add(sn);
				}
			}

			for (TreeNode node : inherited) {
				dst.add(node);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public WebPolicy extend(WebPolicy p) {
		// Class lookups during the walk go to this copy.
		WebPolicy profile = p.copy();
		recursiveExtend(profile, profile);
		return profile;
	}

	/**
	 * Replaces every Resource under node, in Contexts and Resources at any depth, by its extended
	 * copy; other children are left as copied.
	 */
	private void recursiveExtend(TreeNode node, WebPolicy p) {
		LinkedList<TreeNode> children = node.children();

		for (int i = 0; i < children.size(); i++) {
			TreeNode ch = children.get(i);
			if (ch.getType() == 2) {
				ch = extend((Resource) ch, p);
				// Setting by index keeps child order. The recursion then enters the extended copy,
				// so nested resources inside inherited children are extended too.
				children.set(i, ch);
			}
			if (ch.getType() == 1 || ch.getType() == 2) {
				recursiveExtend(ch, p);
			}
		}
	}

	/**
	 * True when a type 2 node lists the class's name among its extensions, or when both nodes
	 * share a type from 3 to 6 and have equal names.
	 */
	public boolean isMergable(TreeNode dst, TreeNode src) {
		

		if (dst.getType() == 2 && src.getType() == 7) {
			Resource resource = (Resource) dst;
			ResourceClass rc = (ResourceClass) src;

			for (String ext : resource.getExtensions()) {
				if (ext.equals(rc.getName()))
					return true;
			}
		}

		int t = dst.getType();

		if (t == src.getType() && (t == 3 || t == 4 || t == 5 || t == 6)) {
			return src.getName().equals(dst.getName());
		}
		
		return false;
	}

	/**
	 * Builds class img with a GET|HEAD method and a resource test.gif extending it with a POST
	 * method, then prints the resource before and after extension.
	 */
	public static void main(String[] args) {

		try {
			WebPolicy p = new WebPolicy();

			ResourceClass rc = new ResourceClass("img");
			Method im = new Method("GET|HEAD");
			Parameter param = new Parameter("imageId");
			param.setRegexp("\\d{1,10}");
			im.add(param);
			rc.add(im);

			Resource res = new Resource("test.gif");
			res.setExtensions("img");

			Parameter p2 = new Parameter("id");
			p2.setRegexp("\\d*");
			Method m2 = new Method("POST");
			m2.add(p2);
			res.add(m2);

			p.add(rc);
			p.add(res);

			System.out.println("Profile: " + p.toXML());

			System.out.println("-------------------------------------------------");
			System.out.println(WebPolicy.getXStream().toXML(res));

			InheritanceModel inherit = new DefaultInheritanceModel(p);
			Resource extended = inherit.extend(res, p);

			System.out.println("-------------------------------------------------");
			System.out.println(WebPolicy.getXStream().toXML(extended));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean overrides(TreeNode local, TreeNode inherited) {
		return local.getType() == inherited.getType() && local.getName().equals(inherited.getName());
	}

	public boolean overridden(Collection<TreeNode> nodes, TreeNode inherited) {
		for (TreeNode node : nodes) {
			if (overrides(node, inherited))
				return true;
		}

		return false;
	}

}
