/*
 * Tests reading, writing, copying and building of the policy tree. A sample policy with every
 * element type is loaded from a temporary file through WebPolicy.load, which also restores parent
 * links, then written back and compared. Other tests build nodes in code to check child ordering,
 * rejected child types, copies, filter equality and nested resource paths.
 */
package org.ixbetec.web.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.ixbetec.web.filter.ids.IncludeFilterNode;
import org.junit.Test;

public class WebPolicyTest {

	static final String POLICY = "<WebPolicy>\n"
			+ "  <ParameterType name=\"num\" regexp=\"\\d+\"/>\n"
			+ "  <ResourceClass name=\"img\" extends=\"\"><Method value=\"GET\"/></ResourceClass>\n"
			+ "  <Context base=\"/shop\">\n"
			+ "    <Resource name=\"cart\" extends=\"img\">\n"
			+ "      <Method value=\"POST\">\n"
			+ "        <Parameter name=\"id\" value=\"${num}\" required=\"true\"><IncludeFilter tags=\"sqli\"/></Parameter>\n"
			+ "        <Header name=\"X-A\" regexp=\"a\"/>\n"
			+ "        <Cookie name=\"c\"/>\n"
			+ "        <ExcludeRules><Rule>990001</Rule></ExcludeRules>\n"
			+ "        <Inline>SecRule ARGS \"@rx x\" \"id:1,deny\"</Inline>\n"
			+ "      </Method>\n"
			+ "    </Resource>\n"
			+ "  </Context>\n"
			+ "</WebPolicy>";

	/**
	 * The XML goes through a temporary file, deleted when the JVM exits, because WebPolicy.load
	 * reads from a File; PolicyCompilerImplTest reuses this helper.
	 */
	public static WebPolicy load(String xml) throws Exception {
		File f = File.createTempFile("policy", ".xml");
		f.deleteOnExit();
		Files.writeString(f.toPath(), xml);
		return WebPolicy.load(f);
	}

	@Test
	public void everyElementIsReadAndWrittenBack() throws Exception {
		WebPolicy p = load(POLICY);
		String xml = p.toXML();
		// Quotes in the Inline body come back as &quot; entities, and the value ${num} is written
		// as given, not replaced by the type's regexp.
		for (String part : new String[] { "<ParameterType name=\"num\" regexp=\"\\d+\"", "<ResourceClass name=\"img\"",
				"<Context base=\"/shop\">", "<Resource name=\"cart\" extends=\"img\">", "<Method value=\"POST\">",
				"<Parameter name=\"id\" value=\"${num}\" required=\"true\"", "<IncludeFilter tags=\"sqli\"/>",
				"<Header name=\"X-A\" regexp=\"a\"", "<Cookie name=\"c\"", "<Rule>990001</Rule>",
				"<Inline>SecRule ARGS &quot;@rx x&quot; &quot;id:1,deny&quot;</Inline>" })
			assertTrue(part, xml.contains(part));
		// Reading the written XML again gives a tree equal to the first one, so the round trip
		// loses nothing that equals compares.
		WebPolicy again = load(xml);
		assertTrue(again.equals(p));
	}

	@Test
	public void parentLinksAndPathsAreRestored() throws Exception {
		WebPolicy p = load(POLICY);
		Context ctx = (Context) p.getChild("/shop", 1);
		Resource cart = (Resource) ctx.getChild("cart");
		TreeNode post = cart.getChild("POST", 3);
		assertSame(cart, post.getParent());
		// getPath begins with an element for the root, so the named path starts at index 1.
		assertEquals(Arrays.asList("/shop", "cart", "POST"), post.getPath().subList(1, 4));
		assertNotNull(p.getResourceClass("img"));
		// The copy goes through XML, so its resource class is a new object, not the one of the
		// original.
		assertTrue(p.copy().getResourceClass("img") != p.getResourceClass("img"));
	}

	@Test
	public void addKeepsChildrenOrderedAndRejectsDisallowedTypes() throws Exception {
		Method m = new Method("GET");
		// Parameters added as b and then a come out with a first, so add keeps the children
		// sorted, and it sets each child's parent.
		m.add(new Parameter("b"));
		m.add(new Parameter("a"));
		assertEquals("a", m.children().get(0).getName());
		assertSame(m, m.children().get(0).getParent());
		// A Context and a Cookie both reject a Parameter child with SyntaxException.
		try {
			new Context("/x").add(new Parameter("a"));
			fail();
		} catch (SyntaxException e) {
		}
		try {
			new Cookie("c").add(new Parameter("a"));
			fail();
		} catch (SyntaxException e) {
		}
	}

	@Test
	public void nodesWithoutOptionalAttributesCopyAndCompare() throws Exception {
		// The parameter, header and cookie carry only their names, so copy and equals are checked
		// without the optional attributes.
		WebPolicy p = load("<WebPolicy><Resource name=\"r\"><Method value=\"GET\">"
				+ "<Parameter name=\"p\"/><Header name=\"h\"/><Cookie name=\"c\"/></Method></Resource></WebPolicy>");
		Resource r = (Resource) p.getChild("r");
		TreeNode copy = r.copy();
		assertTrue(copy.equals(r));
		for (TreeNode ch : r.children().getFirst().children())
			assertTrue(ch.getName(), ch.copy().equals(ch));
		// Without an extends attribute the resource reports no extensions.
		assertEquals(0, r.getExtensions().length);
	}

	@Test
	public void copiedFiltersBelongToTheCopyAndCompareByTags() throws Exception {
		Parameter param = new Parameter("id");
		IncludeFilterNode sqli = new IncludeFilterNode();
		sqli.setTags("sqli");
		param.add(sqli);
		TreeNode copy = param.copy();
		// The copied filter's parent is the copy, not the original parameter.
		assertSame(copy, copy.children().getFirst().getParent());
		IncludeFilterNode xss = new IncludeFilterNode();
		xss.setTags("xss");
		// Filters that differ only in their tags are not equal.
		assertFalse(xss.equals(sqli));
	}

	@Test
	public void addResourceNestsItsPath() {
		Context ctx = new Context("/shop");
		Resource res = new Resource("c");
		// addResource creates the missing resources a and b, so the context gains a single child
		// and c ends up three levels below it.
		ctx.addResource(new String[] { "a", "b" }, res);
		assertEquals(1, ctx.children().size());
		Resource a = (Resource) ctx.getChild("a");
		Resource b = (Resource) a.getChild("b");
		assertSame(res, b.getChild("c"));
		assertEquals(Arrays.asList("/shop", "a", "b", "c"), res.getPath());
	}
}
