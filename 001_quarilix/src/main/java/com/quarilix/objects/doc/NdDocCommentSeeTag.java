/*
 * Extends a tag with the parts of a reference as the parser split them: the name before #, the
 * member after it, and the label after the first white space. The value keeps the whole reference
 * text, and the inline tags hold the parsed label.
 */
package com.quarilix.objects.doc;

/**
 * A <code>@see</code> block tag or <code>{@literal {@link}}</code> inline tag:
 * <code>Name#member label</code>, where the member and the label may be left out.
 */
public class NdDocCommentSeeTag extends NdDocCommentTag
{
    private final String referencedName;
    private final String referencedMember;
    private final String label;

    /**
     * The inline tags are the label's pieces; the array is empty when there is no label.
     */
    NdDocCommentSeeTag(String name, String value, NdDocCommentTag[] inlineTags, String referencedName,
        String referencedMember, String label)
    {
        super(name, value, inlineTags);
        this.referencedName = referencedName;
        this.referencedMember = referencedMember;
        this.label = label;
    }

    /**
     * The name before the <code>#</code>; empty for a member of the documented entity itself.
     */
    public String getReferencedName()
    {
        return referencedName;
    }

    /**
     * The name after the <code>#</code>, or null.
     */
    public String getReferencedMember()
    {
        return referencedMember;
    }

    /**
     * The text after the reference, or null.
     */
    public String getLabel()
    {
        return label;
    }
}
