/*
 * Immutable result of RootCommand.run; output is null when the command could not run.
 */
package com.common.lib.util;

/** A shell command's exit code and output. */
public class ShellResult {
	public final int exitCode;
	public final String output;

	public ShellResult(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}
}
