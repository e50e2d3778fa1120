/*
 * Runs the inheritance demo's main with System.out captured and checks that its printout shows the
 * inherited method next to the resource's own one.
 */
package org.ixbetec.web.policy.abstraction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DefaultInheritanceModelTest {

	@Test
	public void demoShowsTheInheritedMethodBesideTheResourcesOwn() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			DefaultInheritanceModel.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The printout is cut at runs of 49 dashes; the second part must not show GET|HEAD, while
		// the third shows it with its imageId parameter next to POST.
		String[] parts = buf.toString().split("-{49}");
		assertFalse(parts[1].contains("GET|HEAD"));
		assertTrue(parts[2].contains("<Method value=\"GET|HEAD\">"));
		assertTrue(parts[2].contains("<Parameter name=\"imageId\""));
		assertTrue(parts[2].contains("<Method value=\"POST\">"));
	}
}
