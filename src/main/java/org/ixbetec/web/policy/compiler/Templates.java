package org.ixbetec.web.policy.compiler;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixbetec.WebPolicyCompiler;

/**
 * Finds the XSLT templates and reads the fields that each one declares about itself, as
 * top-level elements such as <code>&lt;wpc:name&gt;strict&lt;/wpc:name&gt;</code>.
 */
public class Templates {

	/**
	 * The aliases of the templates that ship in the jar, under /templates.
	 */
	private final static String[] SHIPPED = { "strict", "loose" };

	/**
	 * Maps each alias to its template: the shipped ones, then each *.xsl in the folder templates
	 * of WPC_HOME, named by its file name without ".xsl".
	 */
	public static Map<String, URL> findTemplates() {
		Map<String, URL> templates = new LinkedHashMap<String, URL>();
		for (String alias : SHIPPED)
			templates.put(alias, Templates.class.getResource("/templates/" + alias + ".xsl"));

		String home = System.getProperty(WebPolicyCompiler.PROPERTY_WPC_HOME);
		File[] files = home == null ? null : new File(home, "templates").listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".xsl")) {
					try {
						templates.put(f.getName().replaceAll("\\.xsl$", ""), f.toURI().toURL());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return templates;
	}

	public static String extractName(InputStream in) throws Exception {
		return extract(in, "name");
	}

	public static String extractVersion(InputStream in) throws Exception {
		return extract(in, "version");
	}

	public static String extractAuthor(InputStream in) throws Exception {
		return extract(in, "author");
	}

	public static String extractDescription(InputStream in) throws Exception {
		return extract(in, "description");
	}

	/**
	 * Reads the stream to its end, closes it and returns the trimmed text of the element
	 * wpc:field, or null if the template has none.
	 */
	static String extract(InputStream in, String field) throws Exception {
		String text;
		try {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
		Matcher m = Pattern.compile("<wpc:" + field + ">(.*?)</wpc:" + field + ">", Pattern.DOTALL).matcher(text);
		return m.find() ? m.group(1).trim() : null;
	}
}
