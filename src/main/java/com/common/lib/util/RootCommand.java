/*
 * Looks for an executable su in common system folders and runs one command through it. The exit
 * status and the merged output are gathered into a ShellResult.
 */
package com.common.lib.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Shell commands as the superuser, through su. */
public class RootCommand {
	/** Whether an su binary is on the device. */
	public static boolean hasRoot() {
		for (String dir : new String[]{"/system/bin", "/system/xbin", "/sbin", "/system/sbin", "/vendor/bin", "/su/bin"}) {
			if (new File(dir, "su").canExecute()) return true;
		}
		return false;
	}

	/** Runs the command with su -c; its exit code and output (stdout and stderr). */
	public static ShellResult run(String command) {
		try {
			Process process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
			InputStream in = process.getInputStream();
			// Output is read to its end before waitFor, so a command with long output cannot stall
			// on a full pipe.
			String output = new String(in.readAllBytes(), "UTF-8");
			return new ShellResult(process.waitFor(), output);
		} catch (IOException | InterruptedException e) {
			return new ShellResult(-1, null);
		}
	}
}
