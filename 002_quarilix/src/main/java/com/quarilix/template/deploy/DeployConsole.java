/*
 * Declares the operations of a deploy console: a replaceable PrintWriter for output, message and
 * text formatting and escaping, running commands or argument arrays, a verbosity level, writing
 * lines and errors, and lifecycle calls such as open, prepare, begin, finish, reset, flush and
 * close.
 */
package com.quarilix.template.deploy;

import java.io.PrintWriter;

public interface DeployConsole
{
	public PrintWriter getWriter();

	public void setWriter(final PrintWriter writer);

	public String formatMessage(final String message);

	public String escapeText(final String text);

	public String formatText(final String text);

	public void runArguments(final String[] arguments);

	public void runCommand(final String command);

	public void setVerbosity(final int level);

	public void begin();

	public void finish();

	public void reset();

	public void flush();

	public void close();

	public void open();

	public void prepare();

	public void executeAll(final String[] commands);

	public void writeLine(final String line);

	public void printError(final String message);
}
