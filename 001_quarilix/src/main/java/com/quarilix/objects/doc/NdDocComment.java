package com.quarilix.objects.doc;

import java.util.Vector;

/**
 * A parsed documentation comment: its description, split into the first sentence and the rest,
 * its block tags and the faults found in it. A comment read from text alone has no file and no
 * known place in one: its file name is empty and its end line -1.
 */
public class NdDocComment
{
    private final NdDocCommentTag[] firstSentenceTags;
    private final NdDocCommentTag[] bodyTags;
    private final NdDocCommentTag[] tags;
    private final NdDocCommentWarningMessage[] warnings;

    /**
     * Package-private; the parser in this package builds it.
     */
    NdDocComment(NdDocCommentTag[] firstSentenceTags, NdDocCommentTag[] bodyTags, NdDocCommentTag[] tags,
        NdDocCommentWarningMessage[] warnings)
    {
        this.firstSentenceTags = firstSentenceTags;
        this.bodyTags = bodyTags;
        this.tags = tags;
        this.warnings = warnings;
    }

    /**
     * The text and inline tags of the description's first sentence.
     */
    public NdDocCommentTag[] getFirstSentenceTags()
    {
        return firstSentenceTags;
    }

    /**
     * The text and inline tags of the description after its first sentence.
     */
    public NdDocCommentTag[] getBodyTags()
    {
        return bodyTags;
    }

    /**
     * The block tags, in order.
     */
    public NdDocCommentTag[] getTags()
    {
        return tags;
    }

    /**
     * The block tags of the given name, for example <code>@param</code>.
     */
    public NdDocCommentTag[] getTags(String name)
    {
        // Matching uses the full name with its @ and String.equals, so it is case-sensitive. For
        // example, getTags("@param") finds tags named "@param", but getTags("param") finds none.
        // "@throws" does not match @exception tags, because getKind is not consulted. When nothing
        // matches, the result is an empty array, not null.
        Vector result = new Vector();
        for (int i = 0; i < tags.length; i++)
        {
            if (tags[i].getName().equals(name))
            {
                result.addElement(tags[i]);
            }
        }
        NdDocCommentTag[] named = new NdDocCommentTag[result.size()];
        result.copyInto(named);
        return named;
    }

    public NdDocCommentWarningMessage[] getWarnings()
    {
        return warnings;
    }

    public String getFileName()
    {
        return "";
    }

    /**
     * Always 1, whatever the content, while getEndLine always gives -1.
     */
    public int getStartLine()
    {
        return 1;
    }

    public int getEndLine()
    {
        return -1;
    }

    /**
     * Where the comment is, for messages: its file name.
     */
    public String getPosition()
    {
        return getFileName();
    }
}
