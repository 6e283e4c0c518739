/*
 * Checks the class generator through its dollar-excluding filter subclass. Blocks and class bodies
 * must indent by four spaces, with their braces on lines of their own. Doc comment lines gathered
 * before a member must be written out as one comment. Names must turn into class names and package
 * segments as shown, and the name validator must report where a name first goes wrong.
 */
package com.quarilix.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarilix.template.deploy.java.DollarExcludingIdentifierFilter;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The generator the Java bean exporter writes its sources with.
 */
public class ClassGeneratorTest
{
    @Test
    public void writesBlocksAndGathersDocCommentLines()
    {
        StringWriter text = new StringWriter();
        ClassGenerator generator = new DollarExcludingIdentifierFilter();
        generator.setWriter(new PrintWriter(text));
        generator.writeLine("public class Customer");
        generator.beginClassBody();
        generator.writeDocCommentLine("Returns the name.");
        // An empty doc line is written as a bare asterisk line, as the expected text shows.
        generator.writeDocCommentLine("");
        generator.writeLine("public String getName()");
        generator.openBlock();
        generator.writeLine("return name;");
        generator.closeBlock();
        generator.endClassBody();
        generator.getWriter().flush();
        String nl = System.lineSeparator();
        // Lines end with the platform separator, so the expected text is built with it rather than
        // with a fixed newline.
        assertEquals("public class Customer" + nl + "{" + nl
            + "    /**" + nl + "     * Returns the name." + nl + "     *" + nl + "     */" + nl
            + "    public String getName()" + nl + "    {" + nl + "        return name;" + nl + "    }" + nl
            + "}" + nl, text.toString());
    }

    @Test
    public void namesFollowTheFilter()
    {
        ClassGenerator generator = new DollarExcludingIdentifierFilter();
        // Words are capitalised and joined, and this filter drops the dollar sign, so "order
        // item$2" becomes OrderItem2.
        assertEquals("OrderItem2", generator.toClassName("order item$2"));
        // A name that starts with a digit gets an underscore in front.
        assertEquals("_2nd", generator.toClassName("2nd"));
        assertEquals("orders", generator.toPackageSegment("Or-ders"));
        // A Java keyword used as a segment also gets an underscore in front, while in "Or-ders"
        // the hyphen is dropped and the rest made lower case.
        assertEquals("_new", generator.toPackageSegment("new"));
        // The plain filter keeps the dollar sign that the subclass removes.
        assertEquals("a$b", new IdentifierFilter().toPackageSegment("a$b"));
    }

    @Test
    public void validatorReportsTheFirstInvalidCharacter()
    {
        int[] index = new int[1];
        assertTrue(JavaNameValidator.isValidPackageName("com.example.beans", index));
        // An empty package name counts as valid.
        assertTrue(JavaNameValidator.isValidPackageName("", index));
        assertFalse(JavaNameValidator.isValidPackageName("com.exa-mple", index));
        // The array receives the position of the first invalid character; in "com.exa-mple" the
        // hyphen is at index 7.
        assertEquals(7, index[0]);
        assertFalse(JavaNameValidator.isValidPackageName("com.new.x", index));
        // A keyword segment is reported at its start, and "new" begins at index 4 in "com.new.x".
        assertEquals(4, index[0]);
        assertFalse(JavaNameValidator.isValidClassNamePrefix("1Bean", index));
        // A leading digit makes a class name prefix invalid at index 0.
        assertEquals(0, index[0]);
    }
}
