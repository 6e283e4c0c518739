package com.quarilix.codegen;

import java.io.PrintWriter;

/**
 * Writes the source of a class line by line, keeping the indentation of the
 * blocks it opens. Lines given to writeDocCommentLine are gathered into one
 * documentation comment, which is closed before the next line of code.
 * Subclasses decide which characters names may contain when they are turned
 * into class names and package segments.
 */
public abstract class ClassGenerator
{
    /**
     * Four spaces are printed for each indentation level.
     */
    private static final String INDENT = "    ";

    private PrintWriter writer;
    private int indentLevel;
    private boolean inDocComment;

    /**
     * Sets the writer that receives the generated source.
     */
    public void setWriter(PrintWriter writer)
    {
        // Resetting the level and the comment state lets a generator reused for a new writer start
        // at column zero, with no comment left open from the previous output.
        this.writer = writer;
        this.indentLevel = 0;
        this.inDocComment = false;
    }

    public PrintWriter getWriter()
    {
        return writer;
    }

    /**
     * Writes one line at the current indentation.
     */
    public void writeLine(String line)
    {
        endDocComment();
        writeIndented(line);
    }

    /**
     * Writes each of the lines at the current indentation.
     */
    public void writeLines(String[] lines)
    {
        for (int i = 0; i < lines.length; i++)
            writeLine(lines[i]);
    }

    /**
     * Writes the given number of empty lines.
     */
    public void writeBlankLines(int count)
    {
        // Blank lines also end a documentation comment. A count of zero or less writes nothing,
        // but still closes an open comment.
        endDocComment();
        for (int i = 0; i < count; i++)
            writer.println();
    }

    /**
     * Adds a line to the documentation comment, opening the comment if needed.
     */
    public void writeDocCommentLine(String line)
    {
        if (!inDocComment)
        {
            writeIndented("/**");
            inDocComment = true;
        }
        // An empty line becomes " *" with no trailing space. Each line is indented at the level in
        // force when it is written.
        writeIndented(line.length() == 0 ? " *" : " * " + line);
    }

    /**
     * Opens a block comment.
     */
    public void beginComment()
    {
        writeLine("/*");
    }

    /**
     * Writes the lines of a block comment.
     */
    public void writeCommentLines(String[] lines)
    {
        // Each line goes through writeLine, so it is indented and any open documentation comment
        // is closed first. No opener or closer is written here; beginComment and endComment do
        // that.
        for (int i = 0; i < lines.length; i++)
            writeLine(lines[i].length() == 0 ? " *" : " * " + lines[i]);
    }

    /**
     * Closes a block comment.
     */
    public void endComment()
    {
        writeLine(" */");
    }

    /**
     * Opens a block and indents the lines written in it.
     */
    public void openBlock()
    {
        writeLine("{");
        indent();
    }

    /**
     * Closes the innermost block.
     */
    public void closeBlock()
    {
        outdent();
        writeLine("}");
    }

    /**
     * Opens the body of a class.
     */
    public void beginClassBody()
    {
        openBlock();
    }

    /**
     * Closes the body of a class.
     */
    public void endClassBody()
    {
        closeBlock();
    }

    public void indent()
    {
        indentLevel++;
    }

    public void outdent()
    {
        // The level stops at zero, so an extra closeBlock writes its brace at column zero instead
        // of making the level negative.
        if (indentLevel > 0)
            indentLevel--;
    }

    /**
     * Turns a name into a class name: characters that may not appear in a
     * name are dropped, and each word they separated starts with a capital,
     * so "order item" gives "OrderItem".
     */
    public String toClassName(String name)
    {
        StringBuffer result = new StringBuffer();
        // Capitalization is on for the first kept character and again after every dropped one,
        // which starts each word with a capital.
        boolean capitalize = true;
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            boolean accepted = result.length() == 0 ? acceptsStartChar(c) : acceptsPartChar(c);
            // A character that may sit inside a name but not start it, such as a digit, gets an
            // underscore in front when it would come first: "1st item" gives "_1stItem".
            if (!accepted && result.length() == 0 && acceptsPartChar(c))
            {
                result.append('_');
                accepted = true;
            }
            if (accepted)
            {
                result.append(capitalize ? Character.toUpperCase(c) : c);
                capitalize = false;
            }
            else
            {
                capitalize = true;
            }
        }
        // When nothing is kept, as for "" or "+-", the result is "_", so a class name is never
        // empty.
        return result.length() == 0 ? "_" : result.toString();
    }

    /**
     * Turns a name into a package segment: characters that may not appear in a
     * name are dropped and the rest is in lower case; a Java keyword gets a
     * leading underscore.
     */
    public String toPackageSegment(String name)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < name.length(); i++)
        {
            // The character is lowered before it is tested, so the accept checks apply to the
            // lower-case form.
            char c = Character.toLowerCase(name.charAt(i));
            if (result.length() == 0 ? acceptsStartChar(c) : acceptsPartChar(c))
                result.append(c);
            else if (result.length() == 0 && acceptsPartChar(c))
                result.append('_').append(c);
        }
        String segment = result.toString();
        // "Class" lowers to "class", which is a keyword, so it becomes "_class". An empty result
        // becomes "_".
        if (segment.length() == 0 || JavaNameValidator.isKeyword(segment))
            segment = "_" + segment;
        return segment;
    }

    /**
     * Turns a name into a property name: like a class name, but starting with
     * a lower case letter, so "order item" gives "orderItem".
     */
    public String toPropertyName(String name)
    {
        String className = toClassName(name);
        // toClassName never returns an empty string, so charAt(0) always has a character to read.
        // "_1stItem" stays as it is, because '_' has no lower-case form.
        return Character.toLowerCase(className.charAt(0)) + className.substring(1);
    }

    /**
     * Tells whether a name may start with the character.
     */
    protected abstract boolean acceptsStartChar(char character);

    /**
     * Tells whether a name may contain the character after its first one.
     */
    protected abstract boolean acceptsPartChar(char character);

    private void endDocComment()
    {
        // The flag is cleared before writing, and the closer is indented at the level in force
        // when the comment ends.
        if (inDocComment)
        {
            inDocComment = false;
            writeIndented(" */");
        }
    }

    private void writeIndented(String line)
    {
        for (int i = 0; i < indentLevel; i++)
            writer.print(INDENT);
        writer.println(line);
    }
}
