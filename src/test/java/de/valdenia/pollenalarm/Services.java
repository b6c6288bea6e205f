/*
 * Makes sure the pollen services answer on port 80 of the local host, launching
 * stubs/PollenServices.java as a child process if nothing does. Each test class calls start once;
 * later calls return at once because the port already answers.
 */
package de.valdenia.pollenalarm;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts the stand-in services of stubs/ as a child process when nothing answers on port 80. */
public final class Services {

	private Services() {}

	/**
	 * Synchronized so two callers cannot both find the port free and launch the process twice.
	 */
	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		// Uses the java executable of the running JVM, which runs the single source file directly.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process stub = new ProcessBuilder(java, "stubs/PollenServices.java")
				.redirectErrorStream(true).redirectOutput(new File("target/stubs.log")).start();
		// The hook ends the child process when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		// Waits up to 300 × 100 ms, about thirty seconds, for the port to open.
		for (int i = 0; i < 300 && !answers(); i++) {
			Thread.sleep(100);
		}
		if (!answers()) {
			throw new IllegalStateException("stubs/PollenServices.java did not start, see target/stubs.log");
		}
	}

	private static boolean answers() {
		try (Socket s = new Socket()) {
			// A successful connect within 500 ms counts as running; any IOException counts as not
			// running.
			s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
