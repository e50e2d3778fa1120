package org.ixbetec.web.policy;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.reflection.SunUnsafeReflectionProvider;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.ixbetec.web.filter.ids.IncludeFilterNode;
import org.ixbetec.web.policy.abstraction.ParameterType;
import org.ixbetec.web.policy.abstraction.ResourceClass;

/**
 * The root of a policy: holds Contexts, Resources, ResourceClasses and ParameterTypes.
 */
@XStreamAlias("WebPolicy")
public class WebPolicy extends AbstractTreeNode {

	private static final long serialVersionUID = -1486340012839913387L;

	/**
	 * Loads a policy from a file and restores the parent links.
	 */
	public static WebPolicy load(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			WebPolicy p = (WebPolicy) getXStream().fromXML(in);
			p.rebuild();
			return p;
		} finally {
			in.close();
		}
	}

	/**
	 * Returns a new xstream instance for the policy's types. Nodes are built through their
	 * no-argument constructors where they have one, so an attribute missing in the XML keeps
	 * its default.
	 */
	public static XStream getXStream() {
		XStream xstream = new XStream(new SunUnsafeReflectionProvider() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public Object newInstance(Class type) {
				try {
					return type.getConstructor().newInstance();
				} catch (Exception e) {
					return super.newInstance(type);
				}
			}
		});
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class, LinkedList.class, ArrayList.class });
		xstream.allowTypesByWildcard(new String[] { "org.ixbetec.web.policy.**", "org.ixbetec.web.filter.**" });
		xstream.autodetectAnnotations(true);
		xstream.processAnnotations(new Class[] { WebPolicy.class, Context.class, Resource.class, Method.class,
				Parameter.class, Header.class, Cookie.class, InlineNode.class, ExcludeNode.class,
				ExcludeRulesNode.class, HyperRefNode.class, IncludeFilterNode.class, ResourceClass.class,
				ParameterType.class });
		return xstream;
	}

	public String toXML() {
		return getXStream().toXML(this);
	}

	/**
	 * A deep copy, written and read back, so resource classes and parameter types keep their types.
	 */
	public WebPolicy copy() {
		XStream xstream = getXStream();
		WebPolicy p = (WebPolicy) xstream.fromXML(xstream.toXML(this));
		p.rebuild();
		return p;
	}

	/**
	 * Returns the top-level resource class of that name, or null.
	 */
	public ResourceClass getResourceClass(String name) {
		for (TreeNode ch : children())
			if (ch instanceof ResourceClass && name.equals(ch.getName()))
				return (ResourceClass) ch;
		return null;
	}

	public int getType() {
		return -1;
	}

	@Override
	public boolean allowsChild(int childType) {
		return childType == 1 || childType == 2 || childType == 7 || childType == 8;
	}

	@Override
	public Map<String, String> getAttributes() {
		return new HashMap<String, String>();
	}
}
