package com.lanverix.util.exec;

import java.io.IOException;

public class RuntimeProcessUtil {

	/**
	 * Runs the command line as a child process, copies its output and error output to this
	 * process's output and waits for it to end. An IOException means it could not be started.
	 */
	public void execute(String command) throws IOException {
		Process process = new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
		process.getInputStream().transferTo(System.out);
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
