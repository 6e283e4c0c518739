/*
 * Checks that a doc comment splits into first sentence, body and block tags, that inline and block
 * link tags give a name, member and label, and that an unclosed inline tag warns only when
 * warnings are asked for.
 */
package com.quarilix.objects.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NdDocCommentParserTest {

    @Test
    public void commentSplitsIntoSentenceBodyTagsAndWarnings() {
        NdDocComment comment = new NdDocCommentParser().parse("/**\n"
            + " * Computes the {@link Customer#age customer's age}. It uses\n"
            + " * the birth date.\n"
            + " * @param when the date\n"
            + " * @see Order#total the total\n"
            + " * @return {@link Broken\n"
            + " */", true);

        NdDocCommentTag[] first = comment.getFirstSentenceTags();
        // The first sentence ends after "age}." and splits into text, the link, then text again,
        // so it has three parts.
        assertEquals(3, first.length);
        NdDocCommentSeeTag link = (NdDocCommentSeeTag) first[1];
        assertEquals("Customer", link.getReferencedName());
        assertEquals("age", link.getReferencedMember());
        assertEquals("customer's age", link.getLabel());
        assertEquals("@see", link.getKind());
        // The rest of the text, up to the first block tag, goes into the body.
        assertTrue(comment.getBodyTags()[0].getValue().indexOf("birth date") > 0);

        // Three block tags: @param, @see and @return.
        assertEquals(3, comment.getTags().length);
        assertEquals("when the date", comment.getTags("@param")[0].getValue());
        NdDocCommentSeeTag see = (NdDocCommentSeeTag) comment.getTags("@see")[0];
        assertEquals("Order", see.getReferencedName());
        assertEquals("the total", see.getLabel());

        NdDocCommentWarningMessage[] warnings = comment.getWarnings();
        assertEquals(1, warnings.length);
        assertEquals(6, warnings[0].getLine());
        // With false as the second argument, the same unclosed link gives no warning.
        assertEquals(0, new NdDocCommentParser().parse("{@link Broken", false).getWarnings().length);
    }
}
