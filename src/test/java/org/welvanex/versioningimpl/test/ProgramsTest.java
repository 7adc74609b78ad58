/*
 * Runs the main methods of three demo programs with standard output sent into an in-memory buffer
 * and standard input empty, then asserts on the printed text. capture calls clearObjectCache on a
 * fresh WSMOFactoryImpl and swaps the streams before each test, and restore puts the saved streams
 * back after it. Most checks go through section, so each assertion sees only the text printed
 * under one heading.
 */
package org.welvanex.versioningimpl.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvanex.versioningimpl.common.WSMOFactoryImpl;

/**
 * The three programs run through and print what they set out to print.
 */
public class ProgramsTest {

	/**
	 * JUnit builds a new instance for each test, so these are read before capture swaps the
	 * streams, which lets restore put the real ones back.
	 */
	PrintStream out = System.out;
	InputStream in = System.in;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void capture() {
		new WSMOFactoryImpl(new HashMap()).clearObjectCache();
		System.setOut(new PrintStream(printed));
		// An empty stream gives end of input at once, so a program that reads input does not wait
		// on the console.
		System.setIn(new ByteArrayInputStream(new byte[0]));
	}

	@After
	public void restore() {
		System.setOut(out);
		System.setIn(in);
	}

	private String section(String text, String heading) {
		int start = text.indexOf(heading);
		assertTrue("no section " + heading + " in\n" + text, start >= 0);
		// The search starts 12 characters past the heading's end, so a dashed run inside those
		// characters does not close the section. With no later separator, indexOf gives -1 and the
		// section runs to the end of the text.
		int end = text.indexOf("-----------", start + heading.length() + 12);
		return text.substring(start, end < 0 ? text.length() : end);
	}

	@Test
	public void versioningAPIDemo() throws Exception {
		VersioningAPIDemo.main(new String[0]);
		String text = printed.toString();
		assertTrue(text, section(text, "initial workplace ontology").contains("_\"http://example.com/Workplace\""));
		String added = section(text, "introduced a new attribute - birthday");
		assertTrue(added, added.contains("Workplace-v1") && added.contains("birthday"));
		String dropped = section(text, "changes dropped");
		assertTrue(dropped, !dropped.contains("birthday") && !dropped.contains("-v1"));
		String committed = section(text, "birthday reintroduced and committed");
		assertTrue(committed, committed.contains("birthday impliesType _date") && committed.contains("Workplace-v1"));
		String salary = section(text, "adding new attribute - salary");
		assertTrue(salary, salary.contains("Workplace-v2") && salary.contains("salary"));
	}

	@Test
	public void wsmo4jTest() throws Exception {
		Wsmo4jTest.main(new String[0]);
		String text = printed.toString();
		assertTrue(text, text.contains("instance s"));
		assertTrue(text, text.contains("x interface interface org.welvanex.ontology.Instance"));
		assertTrue(text, text.contains("x id: >>http://www.w3.org/2001/XMLSchema#date<<"));
	}

	@Test
	public void wsmoApiTest() throws Exception {
		File sample = new File("/home/tester/cvs/new/test/test/d16-example.wsml");
		if (!sample.exists()) {
			// Files.copy needs the parent folder to exist and throws if the target already exists,
			// which is why mkdirs and the exists check come first.
			sample.getParentFile().mkdirs();
			Files.copy(Paths.get("src/main/resources/d16-example.wsml"), sample.toPath());
		}
		WsmoApiTest.main(new String[0]);
		String text = printed.toString();
		String initial = section(text, "initial, just after parsing");
		String next = section(text, "- commit");
		assertTrue(initial, initial.contains("Mary") && !initial.contains(";version="));
		assertTrue(next, next.contains("family;version=1") && next.contains("previous_version"));
	}
}
