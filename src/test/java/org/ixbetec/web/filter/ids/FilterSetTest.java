/*
 * Checks that a FilterSet survives a save and load round trip and that its demo main prints XML
 * that loads back. Saved output is compared as text, indentation included, so any change to the
 * XML layout breaks these tests.
 */
package org.ixbetec.web.filter.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FilterSetTest {

	@Test
	public void aSavedFilterSetLoadsBack() throws Exception {
		// The first rule lists sqli twice and has no description; the saved form is expected with
		// its tags sorted and the duplicate dropped.
		FilterSet set = FilterSet.load(new ByteArrayInputStream(("<filters transform=\"meta\">"
				+ "<rule><tags><tag>sqli</tag><tag>all</tag><tag>sqli</tag></tags><regex>.*</regex><impact>3</impact></rule>"
				+ "<rule><tags><tag>xss</tag></tags><regex>&lt;b</regex><description>Bold</description><impact>1</impact></rule>"
				+ "</filters>").getBytes()));
		assertEquals("meta", set.getTransform());
		assertEquals(2, set.getFilterRules().size());
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		FilterSet.save(set, saved);
		String xml = saved.toString();
		assertTrue(xml, xml.contains("<tags>\n      <tag>all</tag>\n      <tag>sqli</tag>\n    </tags>"));
		// Rules keep their input order, even though the tags inside each rule are sorted.
		assertTrue(xml.indexOf("<regex>.*</regex>") < xml.indexOf("<regex>&lt;b</regex>"));
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		// Loading the saved text and saving it again must give identical output, so saving is
		// stable.
		FilterSet.save(FilterSet.load(new ByteArrayInputStream(saved.toByteArray())), again);
		assertEquals(xml, again.toString());
	}

	@Test
	public void mainPrintsTheExample() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failure cannot leave
		// later tests writing into it.
		System.setOut(new PrintStream(buf, true));
		try {
			FilterSet.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		FilterSet set = FilterSet.load(new ByteArrayInputStream(buf.toByteArray()));
		assertEquals(1, set.getFilterRules().size());
		assertTrue(buf.toString().contains("<rule>\n    <tags>\n      <tag>all</tag>\n      <tag>html</tag>\n    </tags>\n"
				+ "    <regex>.*</regex>\n    <description>Everything is evil!</description>\n    <impact>4</impact>"));
	}
}
