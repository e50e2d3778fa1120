package org.ixbetec.web.policy.compiler;

import com.thoughtworks.xstream.XStream;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.ixbetec.web.filter.ids.FilterSet;
import org.ixbetec.web.policy.Compiler;
import org.ixbetec.web.policy.WebPolicy;
import org.ixbetec.web.policy.abstraction.DefaultInheritanceModel;
import org.ixbetec.web.policy.abstraction.InheritanceModel;

/**
 * Compiles a policy into ModSecurity rules: the policy, with its resource classes resolved, is
 * written as XML and transformed by an XSLT template.
 */
public class PolicyCompilerImpl implements Compiler {

	/**
	 * The system property that holds the URL of the template; the default is "strict".
	 */
	public final static String PROPERTY_XSLT_FILE = "org.ixbetec.web.policy.compiler.xslt_file";

	public String compile(WebPolicy p) throws Exception {
		StringWriter out = new StringWriter();
		compile(p, out);
		return out.toString();
	}

	/**
	 * The template gets the URL of the filter set as the parameter "filters": the one named by
	 * FilterSet.PROPERTY_DEFAULT_FILTER_URL, else the one in the jar.
	 */
	public void compile(WebPolicy policy, Writer out) throws Exception {
		InheritanceModel model = new DefaultInheritanceModel(policy);
		WebPolicy extended = model.extend(policy);

		// Inherited nodes stand under several resources; each is written in full.
		XStream xstream = WebPolicy.getXStream();
		xstream.setMode(XStream.NO_REFERENCES);

		String template = System.getProperty(PROPERTY_XSLT_FILE,
				PolicyCompilerImpl.class.getResource("/templates/strict.xsl").toString());
		Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(template));
		t.setParameter("filters", System.getProperty(FilterSet.PROPERTY_DEFAULT_FILTER_URL,
				FilterSet.class.getResource("/filters.xml").toString()));
		t.transform(new StreamSource(new StringReader(xstream.toXML(extended))), new StreamResult(out));
		out.flush();
	}
}
