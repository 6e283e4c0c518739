package com.quarilix.template.deploy.java;

import com.quarilix.template.deploy.CodeWriter;

import java.beans.Introspector;
import java.io.PrintWriter;

/**
 * Generates Java source code.
 */
public abstract class JavaSourceWriter implements CodeWriter {

	/**
	 * Replaces an invalid character with a valid character.
	 * <p>
	 *
	 * @param invalidChar Invalid character.
	 * @return Valid character.
	 */
	protected char replaceInvalidChar(char invalidChar) {
		// Every rejected character becomes '_' unless a subclass overrides this.
		return '_';
	}

	/**
	 * Converts the string to Java camel case.
	 * <p>
	 * @param original String.
	 * @return Java camel case string.
	 */
	protected String toCamelCase(String original) {

		// Whitespace runs are dropped and the next character is upper-cased. Other characters pass
		// unchanged, so "order total  sum" becomes "orderTotalSum".
		StringBuffer camelCase = new StringBuffer();
		// Trimming first keeps leading whitespace from capitalizing the first character.
		original = original.trim();

		boolean isDelimiter = false;

		int i=0;
		int length = original.length();
		while (i<length) {
			char currentChar = original.charAt(i);
			if (Character.isWhitespace(currentChar)) {
				isDelimiter = true;
			} else {
				if (isDelimiter) {
					camelCase.append(Character.toUpperCase(currentChar));
					isDelimiter = false;
				} else {
					camelCase.append(currentChar);
				}
			}
			i++;
		}

		return camelCase.toString();
	}

	/**
	 * Indicates whether or not the specified character is valid
	 * for the first character in a Java identifier.
	 * <p>
	 * @param ch Character to evaluate.
	 * @return True if so, else false.
	 */
	protected boolean isIdentifierStart(char ch) {

		if (ch == '$') {
			int i = 0;
		}

		return Character.isJavaIdentifierStart(ch);
	}

	/**
	 * Indicates whether or not the specified character is valid
	 * for use in a Java identifier.
	 * <p>
	 * @param ch char to evaluate.
	 * @return True if so, else false.
	 */
	protected boolean isIdentifierPart(char ch) {

		if (ch == '$') {
			int i = 0;
		}

		return Character.isJavaIdentifierPart(ch);
	}

	/**
	 * Returns the current indentation level.
	 *
	 * @see #setIndentLevel(int)
	 */
	protected int getIndentLevel() {
		return indentLevel;
	}

	/**
	 * Sets the current indentation level.
	 *
	 * @see #getIndentLevel()
	 */
	protected void setIndentLevel(int value) {
		// Negative levels are refused, so finish, flush or close at level zero throws
		// IllegalArgumentException.
		if (value < 0) {
			throw new IllegalArgumentException(Integer.toString(value));
		}
		indentLevel = value;
		return;
	}

	private int indentLevel;

	/**
	 * Indicates whether or not the specified string conforms
	 * to the rules specified in the Java Language Specification
	 * for valid identifiers, and returns position
	 * information on the part that causes validation to fail.
	 * <p>
	 * @param identifier Identifier to evaluate.
	 * @param invalidPositions Int array of size one that receives
	 * the position of the first invalid character, or -1 if none was found.
	 * @return True if so, False if not.
	 */
	public static boolean isValidIdentifier(String identifier, int[] invalidPositions) {

		// Set before any check, so every path that finds no bad character leaves -1. An empty
		// string returns false with -1.
		invalidPositions[0] = -1;

		int currentPosn = 0;
		int identifierLength = identifier.length();
		if (identifierLength < 1) {
			return false;
		}

		if (!Character.isJavaIdentifierStart(identifier.charAt(currentPosn))) {
			invalidPositions[0] = currentPosn;
			return false;
		}
		currentPosn++;

		while (currentPosn < identifierLength) {

			char currentChar = identifier.charAt(currentPosn);
			if (!Character.isJavaIdentifierPart(currentChar)) {
				invalidPositions[0] = currentPosn;
				return false;
			}

			currentPosn++;
		}

		return true;
	}

	/**
	 * Indicates whether or not the specified string conforms
	 * to the rules specified in the Java Language Specification
	 * for qualified names, and returns position
	 * information on the part that causes validation to fail.
	 * <p>
	 * @param name Name to evaluate.
	 * @param invalidPositions Int array of size one that receives
	 * the position of the first invalid character, or -1 if none was found.
	 * @return True if so, False if not.
	 */
	public static boolean isValidQualifiedName(String name, int[] invalidPositions) {

		invalidPositions[0] = -1;

		int currentPosn = 0;
		int nameLength = name.length();
		if (nameLength < 1) {
			return false;
		}

		if (!Character.isJavaIdentifierStart(name.charAt(currentPosn))) {
			invalidPositions[0] = currentPosn;
			return false;
		}
		currentPosn++;

		while (currentPosn < nameLength) {

			char currentChar = name.charAt(currentPosn);
			if (name.charAt(currentPosn - 1) == '.') {
				if (!Character.isJavaIdentifierStart(currentChar)) {
					invalidPositions[0] = currentPosn;
					return false;
				}
			} else if (!Character.isJavaIdentifierPart(currentChar)) {
				// Dots separate segments, and each segment must begin with an identifier start.
				if (currentChar != '.') {
					invalidPositions[0] = currentPosn;
					return false;
				}
			}

			currentPosn++;
		}

		if (name.charAt(nameLength - 1) == '.') {
			invalidPositions[0] = nameLength - 1;
			return false;
		}

		return true;
	}

	/**
	 * Returns the writer for this code writer.
	 *
	 * @see #setWriter(PrintWriter)
	 */
	public PrintWriter getWriter() {
		return writer;
	}

	/**
	 * Sets the writer for this code writer.
	 *
	 * @see #getWriter()
	 */
	public void setWriter(PrintWriter value) {
		writer = value;
		return;
	}

	private PrintWriter writer;

	/**
	 * Converts the string to a Java identifier.
	 */
	public String formatMessage(String original) {
		return toJavaIdentifier(original);
	}

	/**
	 * Converts the string to a Java identifier starting with
	 * an upper case character.
	 */
	public String escapeText(String original) {
		String escapedName = toJavaIdentifier(original);
		StringBuffer camelCase = new StringBuffer();
		// Relies on a non-empty identifier, which toJavaIdentifier guarantees whenever it returns.
		camelCase.append(Character.toUpperCase(escapedName.charAt(0)));
		if (escapedName.length() > 1) {
			camelCase.append(escapedName.substring(1));
		}
		return camelCase.toString();
	}

	/**
	 * Converts the string to a decapitalized Java identifier.
	 */
	public String toPropertyName(String original) {
		String javaProperty = toJavaIdentifier(original);
		// Introspector.decapitalize leaves names that start with two capitals unchanged, so
		// "URLPath" stays as it is.
		return Introspector.decapitalize(javaProperty);
	}

	/**
	 * Converts the string to a Java language conformant identifier.
	 *
	 * @param original String.
	 * @return The specified string, conforming to the
	 * Java language specification.
	 */
	private String toJavaIdentifier(String original) {

		int i=0;

		StringBuffer javaIdentifier = new StringBuffer();
		String camelCase = toCamelCase(original);
		int length = camelCase.length();

		// An empty or all-whitespace input makes this charAt throw
		// StringIndexOutOfBoundsException. Invalid characters are replaced one for one, so "2nd
		// item" becomes "_ndItem".
		char currentChar = camelCase.charAt(i);
		if (!isIdentifierStart(currentChar)) {
			javaIdentifier.append(replaceInvalidChar(currentChar));
		} else {
			javaIdentifier.append(currentChar);
		}
		i++;

		while (i<length) {

			currentChar = camelCase.charAt(i);
			if (!isIdentifierPart(currentChar)) {
				javaIdentifier.append(replaceInvalidChar(currentChar));
			} else {
				javaIdentifier.append(currentChar);
			}

			i++;
		}

		return javaIdentifier.toString();
	}

	public void runArguments(String[] commands) {
		for (int i=0; i < commands.length; i++) {
			runCommand(commands[i]);
		}
		return;
	}

	/**
	 * Prints the line, indented by the current indentation level.
	 */
	public void runCommand(String command) {

		int level = getIndentLevel();

		// Each level adds one tab before the command.
		if (level > 0) {
			StringBuffer buffer = new StringBuffer();

			for (int i=0; i < level; i++) {
				buffer.append("\t");
			}
			buffer.append(command);

			getWriter().println(buffer.toString());
		} else {
			getWriter().println(command);
		}

		return;
	}

	public void printBlankLines(int numLines) {
		for (int i=0; i<numLines; i++) {
			getWriter().println();
		}
		return;
	}

	public void indent() {
		setIndentLevel(getIndentLevel() + 1);
		return;
	}

	public void finish() {
		setIndentLevel(getIndentLevel() - 1);
		return;
	}

	/**
	 * Opens a block and increases the indentation level.
	 */
	public void reset() {
		// The brace prints at the current level, and the lines after it are one tab deeper.
		runCommand("{");
		indent();
		return;
	}

	private void printCloseBrace(boolean finished) {
		if (finished) {
			runCommand("};");
		} else {
			runCommand("}");
		}
	}

	/**
	 * Decreases the indentation level and closes a block.
	 */
	public void flush() {
		// The level drops before the brace is printed, so the closing brace lines up with the line
		// that opened the block.
		finish();
		printCloseBrace(false);
		return;
	}

	/**
	 * Decreases the indentation level and closes a block with a semicolon.
	 */
	public void close() {
		finish();
		printCloseBrace(true);
		return;
	}

	/**
	 * Starts a documentation comment.
	 */
	public void open() {
		runCommand("/**");
		return;
	}

	public void printCommentEnd() {
		runCommand(" */");
		return;
	}

	public void executeAll(String[] comments) {
		for (int i=0; i < comments.length; i++) {
			printCommentLine(comments[i]);
		}
		return;
	}

	public void printCommentLine(String comment) {
		runCommand(new StringBuffer(" * ").append(comment).toString());
		return;
	}

	/**
	 * Prints a single line comment.
	 */
	public void printError(String message) {
		runCommand(new StringBuffer("// ").append(message).toString());
		return;
	}
}
