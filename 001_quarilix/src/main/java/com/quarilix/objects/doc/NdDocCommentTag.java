/*
 * An immutable node of a parsed comment: a name, its text, and the pieces that text splits into.
 * Block tags hold text runs and inline tags, while text runs have empty child arrays. getKind
 * folds two alias names into the kind they share.
 */
package com.quarilix.objects.doc;

/**
 * A piece of a documentation comment: a run of text (name <code>Text</code>), an inline tag
 * (<code>{@literal {@name text}}</code>) or a block tag (a line starting <code>@name text</code>).
 */
public class NdDocCommentTag
{
    /**
     * Has no @, so it never equals a tag name the parser reads, because those always start with @.
     */
    static final String TEXT = "Text";

    private final String name;
    private final String value;
    private final NdDocCommentTag[] inlineTags;

    NdDocCommentTag(String name, String value, NdDocCommentTag[] inlineTags)
    {
        this.name = name;
        this.value = value;
        this.inlineTags = inlineTags;
    }

    /**
     * <code>Text</code> for text, else the tag's name with its <code>@</code>, for example
     * <code>@param</code>.
     */
    public String getName()
    {
        return name;
    }

    /**
     * The kind of the tag: its name, except that <code>@exception</code> is of kind
     * <code>@throws</code> and <code>@link</code> of kind <code>@see</code>.
     */
    public String getKind()
    {
        // Only @exception and @link are mapped; for example, @linkplain keeps "@linkplain" as its
        // kind.
        if (name.equals("@exception"))
        {
            return "@throws";
        }
        return name.equals("@link") ? "@see" : name;
    }

    /**
     * The text of the tag, after its name.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * The text and inline tags that make up the tag's text.
     */
    public NdDocCommentTag[] getInlineTags()
    {
        return inlineTags;
    }
}
