/*
 * Runs the command-line program end to end in a separate JVM with the test's class path, feeding
 * it standard input and keeping its merged output and its exit code. Each test gets a fresh
 * temporary folder that is both the working directory and WPC_HOME, holding the small policy
 * shop.xml, whose rules are expected in shop.rules. The tests cover usage and help text, listing
 * templates, compiling with the strict and loose templates, error cases and the overwrite prompt.
 */
package org.ixbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program in its own JVM, in a temporary working directory that is also WPC_HOME.
 */
public class WebPolicyCompilerTest {

	/**
	 * TemporaryFolder creates the folder before each test and deletes it afterwards, so files
	 * written by one test never reach another.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	File policy, rules;
	int exit;

	@Before
	public void writePolicy() throws Exception {
		// The policy is a context /shop with a resource cart that allows GET, so the compiled
		// rules are expected to name the path /shop/cart.
		policy = new File(dir.getRoot(), "shop.xml");
		rules = new File(dir.getRoot(), "shop.rules");
		Files.writeString(policy.toPath(), "<WebPolicy><Context base=\"/shop\"><Resource name=\"cart\">"
				+ "<Method value=\"GET\"/></Resource></Context></WebPolicy>");
	}

	/**
	 * Sets exit as a side effect, so callers read it after each call; the command has five fixed
	 * slots ahead of the program's own arguments.
	 */
	String run(String input, String... args) throws Exception {
		String[] cmd = new String[args.length + 5];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "-D" + WebPolicyCompiler.PROPERTY_WPC_HOME + "=" + dir.getRoot();
		cmd[4] = WebPolicyCompiler.class.getName();
		System.arraycopy(args, 0, cmd, 5, args.length);
		// Standard error is merged into the returned text, so error messages are checked with the
		// same contains calls as normal output.
		Process p = new ProcessBuilder(cmd).directory(dir.getRoot()).redirectErrorStream(true).start();
		// Closing the input after the given answers lets the program see end of input instead of
		// waiting for more.
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		exit = p.waitFor();
		return out;
	}

	@Test
	public void usageVersionAndHelp() throws Exception {
		assertTrue(run("").contains("Usage:"));
		assertNotEquals(0, exit);
		assertEquals("WebPolicyCompiler 0.1", run("", "--version").trim());
		String help = run("", "-h");
		assertTrue(help.contains("This is the WebPolicyCompiler"));
		assertTrue(help.contains("--force-overwrite"));
		assertTrue(help.contains("ParameterType"));
	}

	@Test
	public void listsShippedTemplatesAndThoseOfWpcHome() throws Exception {
		// A template in WPC_HOME/templates is listed under its wpc:name, and the expected
		// description has its inner b tags dropped.
		new File(dir.getRoot(), "templates").mkdir();
		Files.writeString(new File(dir.getRoot(), "templates/own.xsl").toPath(),
				"<x xmlns:wpc=\"urn:ixbetec:wpc\"><wpc:name>Own</wpc:name>"
				+ "<wpc:description>My <b>own</b> rules</wpc:description></x>");
		String out = run("", "-l");
		assertEquals(0, exit);
		assertTrue(out.contains("Name   : strict"));
		assertTrue(out.contains("Name   : loose"));
		assertTrue(out.contains("Name   : Own"));
		assertTrue(out.contains("My own rules"));
		assertTrue(out.contains("Location: file:" + dir.getRoot()));
	}

	@Test
	public void compilesToRulesInTheWorkingDirectory() throws Exception {
		run("", "shop.xml");
		assertEquals(0, exit);
		String strict = Files.readString(rules.toPath());
		assertTrue(strict.contains("\"!@streq /shop/cart\""));
		assertTrue(strict.contains("is not allowed"));
		// With -f the existing shop.rules is replaced, and the loose template leaves out the
		// method denial.
		run("", "-t", "loose", "-f", "shop.xml");
		assertFalse(Files.readString(rules.toPath()).contains("is not allowed"));
		run("", "missing.xml");
		assertNotEquals(0, exit);
		assertTrue(run("", "-t", "nosuch", "shop.xml").contains("Unknown template \"nosuch\""));
		assertNotEquals(0, exit);
		// For a name that does not end in .xml, .rules is appended to the whole name and the input
		// file stays in place.
		Files.copy(policy.toPath(), new File(dir.getRoot(), "shop.txt").toPath());
		run("", "-f", "shop.txt");
		assertTrue(new File(dir.getRoot(), "shop.txt").exists());
		assertTrue(Files.readString(new File(dir.getRoot(), "shop.txt.rules").toPath()).contains("/shop/cart"));
	}

	@Test
	public void asksBeforeOverwriting() throws Exception {
		Files.writeString(rules.toPath(), "old");
		// The answer x makes the program ask again, and n then ends the run with the old file
		// untouched.
		String out = run("x\nn\n", "shop.xml");
		assertTrue(out.contains("Please anser"));
		assertTrue(out.contains("Exiting."));
		assertEquals("old", Files.readString(rules.toPath()));
		run("yes\n", "shop.xml");
		assertTrue(Files.readString(rules.toPath()).contains("/shop/cart"));
		Files.writeString(rules.toPath(), "old");
		assertTrue(run("", "-f", "shop.xml").contains("Forced overwrite"));
		assertTrue(Files.readString(rules.toPath()).contains("/shop/cart"));
	}
}
