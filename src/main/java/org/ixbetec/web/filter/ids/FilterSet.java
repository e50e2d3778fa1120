package org.ixbetec.web.filter.ids;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.ixbetec.web.filter.ms.SecRule;

/**
 * This class implements a filter set which may be used to filter HTTP data.
 * A filter set must have the <code>filters</code> XML root element in an XML
 * based representation. The code below shows an example filter set:
 * 
 * <pre>
 * &lt;filters transform=&quot;meta&quot;&gt;
 * 	&lt;rule&gt;
 * 		&lt;tags&gt;
 * 			&lt;tag&gt;all&lt;/tag&gt;
 * 		&lt;/tags&gt;
 * 		&lt;regex&gt;.*&lt;/regex&gt;
 * 		&lt;impact&gt;3&lt;/impact&gt;
 * 	&lt;/rule&gt;
 * &lt;/filters&gt;
 * </pre>
 * 
 * A filterset is loaded using the {@link #load(File)} method.
 */
@XStreamAlias("filters")
public class FilterSet {

	public final static String PROPERTY_DEFAULT_FILTER_URL = "org.ixbetec.web.filter.ids.url";
	
	/**
	 * Written as an attribute of the <filters> root element, not as a child element.
	 */
	@XStreamAsAttribute
	String transform = null;
	/**
	 * Rules appear directly under <filters> without a wrapping list element.
	 */
	@XStreamImplicit
	LinkedList<FilterRule> rules = new LinkedList<FilterRule>();

	/**
	 * Returns the optional transformation of this filter set.
	 * 
	 * @return the transformation, or <code>null</code> if none is set.
	 */
	public String getTransform() {
		return transform;
	}
	
	/**
	 * Sets an optional transformation that will be applied on the data when
	 * the filter is used to transform data.
	 * 
	 * @param transform the transformation
	 */
	public void setTransform(String transform) {
		this.transform = transform;
	}
	
	
	/**
	 * Returns the list of filter rules in this filterset.
	 * 
	 * @return the list of filterrules
	 */
	public List<FilterRule> getFilterRules() {
		return rules;
	}
	
	/**
	 * Loads the filter set from a file
	 * 
	 * @param file the input file
	 * @return the filter set contained in the file.
	 */
	public static FilterSet load(File file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			return (FilterSet) getXStream().fromXML(in);
		}
	}
	
	
	/**
	 * Loads the filter set from the stream.
	 * 
	 * @param in the input stream
	 * @return the filter set read from the stream.
	 */
	public static FilterSet load(InputStream in) throws Exception {
		return (FilterSet) getXStream().fromXML(in);
	}
	
	/**
	 * Writes a filter set to a file.
	 * 
	 * @param set the filterset
	 * @param file the output file
	 * @throws Exception
	 */
	public static void save(FilterSet set, File file) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			save(set, out);
		}
	}
	
	/**
	 * Writes the filterset to a output stream.
	 * 
	 * @param set the filterset to write
	 * @param out the stream the filterset should be written to.
	 */
	public static void save(FilterSet set, OutputStream out) throws Exception {
		getXStream().toXML(set, out);
	}
	
	/**
	 * Returns the xstream instance to be used for serialisation of a filter set.
	 * Note that you should always use this method instead of instantiating a new
	 * one!
	 * 
	 * @return the xstream instance to be used.
	 */
	public static XStream getXStream() {
		// A new instance is built on every call, so changes to a returned instance do not affect
		// later calls.
		XStream xstream = new XStream();
		// NONE comes first, so only the types allowed below are accepted when reading. Any other
		// type named in the XML is rejected.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class, LinkedList.class, ArrayList.class, TreeSet.class, HashMap.class });
		// The double wildcard covers org.ixbetec.web.filter and all of its subpackages.
		xstream.allowTypesByWildcard(new String[] { "org.ixbetec.web.filter.**" });
		xstream.autodetectAnnotations(true);
		// Aliases are registered up front so that reading can resolve "filters" and "rule" before
		// any instance has been seen. Autodetection only applies to types met while processing.
		xstream.processAnnotations(FilterSet.class);
		xstream.processAnnotations(FilterRule.class);
		xstream.processAnnotations(SecRule.class);
		return xstream;
	}
	
	/**
	 * Prints an example filter set as XML.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Builds a single rule matching everything, with impact 4 and tags "all" and "html", and
		// prints it as XML.
		FilterSet fs = new FilterSet();
		
		FilterRule r = new FilterRule();
		
		r.setRegex(".*");
		r.setDescription("Everything is evil!");
		r.setImpact(4);
		r.getTags().add("all");
		r.getTags().add("html");
		
		fs.getFilterRules().add(r);
		
		System.out.println(getXStream().toXML(fs));
	}
}
