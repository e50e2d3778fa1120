/*
 * Compiles a shop policy with the shipped strict and loose templates and checks the generated
 * ModSecurity rules as text. The resource class img brings a GET|HEAD method, and resource a
 * extends it with a nested resource b that extends it too, so inheritance shows at two depths next
 * to included filters, excluded rules and an inline rule. Template and filter file are chosen
 * through system properties, which are cleared after each test.
 */
package org.ixbetec.web.policy.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.ixbetec.web.filter.ids.FilterRule;
import org.ixbetec.web.filter.ids.FilterSet;
import org.ixbetec.web.policy.WebPolicyTest;
import org.junit.After;
import org.junit.Test;

public class PolicyCompilerImplTest {

	static final String SHOP = "<WebPolicy>"
			+ "<ParameterType name=\"num\" regexp=\"\\d{1,10}\"/>"
			+ "<ResourceClass name=\"img\"><Method value=\"GET|HEAD\">"
			+ "<Parameter name=\"imageId\" value=\"${num}\" required=\"true\"/></Method></ResourceClass>"
			+ "<Context base=\"/shop/\"><Resource name=\"a\" extends=\"img\">"
			+ "<Method value=\"POST\"><Parameter name=\"id\" value=\"[a-z]+\" required=\"true\">"
			+ "<IncludeFilter tags=\"sqli\"/><ExcludeRules><Rule>990002</Rule></ExcludeRules></Parameter>"
			+ "<Header name=\"X-A\" regexp=\"a+\"/><Cookie name=\"c\" regexp=\"\\d\"/>"
			+ "<ExcludeRules><Rule>990001</Rule></ExcludeRules>"
			+ "<Inline>SecRule ARGS:debug \"@streq 1\" \"id:99101,phase:2,deny\"</Inline></Method>"
			+ "<Resource name=\"b\" extends=\"img\"><Method value=\"GET|HEAD\">"
			+ "<Parameter name=\"size\" value=\"\" required=\"true\"/><IncludeFilter tags=\"xss, lfi\"/>"
			+ "</Method></Resource></Resource></Context></WebPolicy>";

	@After
	public void clearProperties() {
		// Both properties are global to the JVM, and clearing them keeps one test's template or
		// filter file from reaching the next.
		System.clearProperty(PolicyCompilerImpl.PROPERTY_XSLT_FILE);
		System.clearProperty(FilterSet.PROPERTY_DEFAULT_FILTER_URL);
	}

	static String compile(String policy, String template) throws Exception {
		// The template is chosen through the system property that PolicyCompilerImpl reads on each
		// compile, with its URL taken from findTemplates by alias.
		System.setProperty(PolicyCompilerImpl.PROPERTY_XSLT_FILE, Templates.findTemplates().get(template).toString());
		return new PolicyCompilerImpl().compile(WebPolicyTest.load(policy));
	}

	/** The rules of the resource with that path, up to the next resource. */
	static String section(String rules, String path) {
		// Takes the text after the header line for the path up to the next header; because the
		// split string ends in a line break, splitting on "# Resource /shop/a" and a newline does
		// not match the header of /shop/a/b.
		return rules.split("# Resource " + path + "\n")[1].split("# Resource ")[0];
	}

	@Test
	public void strictDeniesWhatLooseLetsPass() throws Exception {
		String strict = compile(SHOP, "strict");
		String loose = compile(SHOP, "loose");
		String[] denials = { "\"!@streq /shop/a/b\"", "msg:'Method %{REQUEST_METHOD} is not allowed for /shop/a'",
				"SecRule ARGS_NAMES|!ARGS_NAMES:id \"@unconditionalMatch\"",
				"msg:'Path %{REQUEST_FILENAME} is not in the policy'" };
		for (String d : denials) {
			assertTrue(d, strict.contains(d));
			// Of the four denials, only the path check for /shop/a/b also appears in loose; the
			// others are strict only.
			assertEquals(d, d.startsWith("\"!@streq"), loose.contains(d));
		}
		// Presence and pattern checks of parameters, headers and cookies appear in both templates,
		// and the inline rule is copied unchanged up to its line end.
		String[] checks = { "SecRule &ARGS:id \"@eq 0\"", "SecRule ARGS:id \"!@rx ^(?:[a-z]+)$\"",
				"SecRule REQUEST_HEADERS:X-A \"!@rx ^(?:a+)$\"", "SecRule REQUEST_COOKIES:c \"!@rx ^(?:\\d)$\"",
				"SecRule ARGS:debug \"@streq 1\" \"id:99101,phase:2,deny\"\n" };
		for (String c : checks) {
			assertTrue(c, strict.contains(c));
			assertTrue(c, loose.contains(c));
		}
		// Headers and cookies get no presence check, unlike required parameters.
		assertFalse(strict.contains("&REQUEST_HEADERS:X-A"));
		assertFalse(strict.contains("&REQUEST_COOKIES:c"));
		// The empty value of size yields no pattern check, only the presence check.
		assertFalse(section(strict, "/shop/a/b").contains("ARGS:size \"!@rx"));
	}

	@Test
	public void resourcesInheritTheirClassesAtAnyDepth() throws Exception {
		String rules = compile(SHOP, "strict");
		String a = section(rules, "/shop/a");
		// Resource a carries the class's GET|HEAD check and its imageId pattern, with ${num}
		// replaced by the regexp of the parameter type.
		assertTrue(a.contains("REQUEST_METHOD \"!@rx ^(?:GET|HEAD)$\""));
		assertTrue(a.contains("SecRule ARGS:imageId \"!@rx ^(?:\\d{1,10})$\""));
		String b = section(rules, "/shop/a/b");
		assertTrue(b.contains("SecRule &ARGS:size \"@eq 0\""));
		// b declares its own GET|HEAD method, and the inherited imageId parameter does not appear
		// in b's section.
		assertFalse(b.contains("imageId"));
	}

	@Test
	public void filtersOfTheIncludedTagsOnly() throws Exception {
		String rules = compile(SHOP, "strict");
		String a = section(rules, "/shop/a");
		// The id parameter gets only filters tagged sqli from the default filter set.
		assertTrue(a.contains("SecRule ARGS:id \"@rx (?i)\\bunion\\b"));
		assertFalse(a.contains("Script tag"));
		String b = section(rules, "/shop/a/b");
		// The tags "xss, lfi" are split at the comma and trimmed, so b gets both kinds, checked
		// against all ARGS since the filter stands in the method.
		assertTrue(b.contains("SecRule ARGS \"@rx (?i)<\\s*/?\\s*script\""));
		assertTrue(b.contains("msg:'Directory traversal'"));
		assertFalse(b.contains("SQL"));

		FilterSet set = new FilterSet();
		FilterRule rule = new FilterRule();
		rule.setRegex("evil\"");
		rule.setDescription("Evil's");
		rule.getTags().add("xss");
		set.getFilterRules().add(rule);
		File file = File.createTempFile("filters", ".xml");
		file.deleteOnExit();
		FilterSet.save(set, file);
		// Points the compiler at a filter file holding one xss rule, so b gets only that rule and
		// the shipped script rule disappears.
		System.setProperty(FilterSet.PROPERTY_DEFAULT_FILTER_URL, file.toURI().toString());
		b = section(compile(SHOP, "strict"), "/shop/a/b");
		// The quote in the regex is escaped with a backslash and the apostrophe is dropped from
		// the message, so the quoting of the generated rule stays intact.
		assertTrue(b.contains("SecRule ARGS \"@rx evil\\\"\" \"id:"));
		assertTrue(b.contains("msg:'Evils'"));
		assertFalse(b.contains("Script tag"));
	}

	@Test
	public void excludedRulesForTheResourceAndMethod() throws Exception {
		String a = section(compile(SHOP, "strict"), "/shop/a");
		// The exclusion is a pass, nolog chain on the exact path whose second link matches the
		// method and removes rule 990001.
		assertTrue(a.contains("SecRule REQUEST_FILENAME \"@streq /shop/a\" \"id:"));
		assertTrue(a.contains(",phase:1,t:none,pass,nolog,chain\"\n"
				+ "\tSecRule REQUEST_METHOD \"@rx ^(?:POST)$\" \"t:none,ctl:ruleRemoveById=990001\"\n"));
		// The exclusion inside the parameter removes rule 990002 only for the target ARGS:id.
		assertTrue(a.contains("\"t:none,ctl:ruleRemoveTargetById=990002;ARGS:id\""));
	}
}
