/*
 * Parses a comment string in two passes. First, the lines, stripped of their markers, are split
 * into a description and block tags. A block tag starts on each line whose first non-blank
 * character is @ followed by a letter. Second, the description is cut after its first sentence,
 * and every text is split into text runs and inline tags. Warnings collect in instance fields
 * during a parse, so one parser must not run two parses at the same time.
 */
package com.quarilix.objects.doc;

import java.util.Vector;

/**
 * Reads documentation comments written in the Javadoc manner: a description, whose first
 * sentence ends at the first period followed by white space, then block tags, each on a line
 * starting with <code>@name</code>. Text may hold inline tags, <code>{@literal {@name text}}</code>;
 * <code>@see</code> and <code>{@literal {@link}}</code> tags refer to <code>Name#member label</code>.
 * The comment markers <code>/**</code>, <code>*&#47;</code> and a leading <code>*</code> on each
 * line are left out.
 */
public class NdDocCommentParser
{
    /**
     * Live only during parse: created at its start and set to null at its end.
     */
    private Vector warnings;
    private boolean reportWarnings;

    public NdDocCommentParser()
    {
    }

    /**
     * Parses a comment; null for no comment. With <code>reportWarnings</code> the comment lists
     * the faults found (an inline tag left open, a reference tag without a reference).
     */
    public NdDocComment parse(String comment, boolean reportWarnings)
    {
        if (comment == null)
        {
            return null;
        }
        // Set before any tag is built, because warn reads it.
        this.reportWarnings = reportWarnings;
        this.warnings = new Vector();
        String[] lines = stripMarkers(comment);

        StringBuffer description = new StringBuffer();
        Vector blockTags = new Vector();
        String tagName = null;
        StringBuffer tagText = null;
        int tagLine = 0;
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            String trimmed = line.trim();
            // A line opens a block tag only when @ is followed by a letter. A line such as "@ x"
            // or "@1" stays description or tag text, and a line starting with "{@link" is not a
            // block tag.
            if (trimmed.startsWith("@") && trimmed.length() > 1 && Character.isLetter(trimmed.charAt(1)))
            {
                // A new tag closes the previous one. Trimming its text drops the newlines that
                // continuation lines appended at its end.
                if (tagName != null)
                {
                    blockTags.addElement(blockTag(tagName, tagText.toString().trim(), tagLine));
                }
                // The name runs from @ to the first white space: for "@param x the value", the
                // name is "@param" and the text is "x the value".
                int end = 1;
                while (end < trimmed.length() && !Character.isWhitespace(trimmed.charAt(end)))
                {
                    end++;
                }
                tagName = trimmed.substring(0, end);
                tagText = new StringBuffer(trimmed.substring(end).trim());
                tagLine = i + 1;
            }
            else if (tagName != null)
            {
                // Continuation lines keep their text after the star, including any leading white
                // space, joined by newlines.
                tagText.append('\n').append(line);
            }
            else
            {
                if (description.length() > 0)
                {
                    description.append('\n');
                }
                description.append(line);
            }
        }
        // Flushes the last tag, which no later tag line closes.
        if (tagName != null)
        {
            blockTags.addElement(blockTag(tagName, tagText.toString().trim(), tagLine));
        }

        String text = description.toString().trim();
        int sentenceEnd = firstSentenceEnd(text);
        NdDocCommentTag[] tags = new NdDocCommentTag[blockTags.size()];
        blockTags.copyInto(tags);
        NdDocComment result = new NdDocComment(inlineTags(text.substring(0, sentenceEnd), 1),
            inlineTags(text.substring(sentenceEnd), 1), tags, toWarningArray());
        // Cleared so that the parser keeps no hold on this parse's warnings.
        warnings = null;
        return result;
    }

    /**
     * The lines of the comment without the comment markers.
     */
    private static String[] stripMarkers(String comment)
    {
        // Markers are removed only at the very start and end of the trimmed text.
        String text = comment.trim();
        if (text.startsWith("/**"))
        {
            text = text.substring(3);
        }
        if (text.endsWith("*/"))
        {
            text = text.substring(0, text.length() - 2);
        }
        // Splits on any of the three line endings; the -1 limit keeps trailing empty lines.
        String[] lines = text.split("\r\n|\r|\n", -1);
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i].trim();
            // Only one star is dropped, so a line "** x" becomes "* x". A line with a star loses
            // the indentation before it, and a line without one is kept untrimmed.
            lines[i] = line.startsWith("*") ? line.substring(1) : lines[i];
        }
        return lines;
    }

    /**
     * The index after the period that ends the first sentence, or the text's length.
     */
    private static int firstSentenceEnd(String text)
    {
        // A period followed by a non-space, as in "1.5", does not end the sentence. If no period
        // qualifies, the whole text is the first sentence and the body is empty.
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '.' && (i + 1 == text.length() || Character.isWhitespace(text.charAt(i + 1))))
            {
                return i + 1;
            }
        }
        return text.length();
    }

    private NdDocCommentTag blockTag(String name, String text, int line)
    {
        // Only @see block tags get reference parsing; inline @link and @linkplain take the same
        // path from inlineTags.
        if (name.equals("@see"))
        {
            return seeTag(name, text, line);
        }
        return new NdDocCommentTag(name, text, inlineTags(text, line));
    }

    private NdDocCommentSeeTag seeTag(String name, String text, int line)
    {
        // The reference ends at the first white space. "Foo#bar the bar" gives name "Foo", member
        // "bar" and label "the bar". "#bar" gives an empty name, and "Foo" alone leaves the member
        // and label null.
        String reference = text;
        String label = null;
        int space = indexOfWhitespace(text);
        if (space >= 0)
        {
            reference = text.substring(0, space);
            label = text.substring(space).trim();
        }
        if (reference.length() == 0)
        {
            // A tag with an empty reference is still built, with an empty referenced name.
            warn(line, NdStrings.format("MissingReference", name));
        }
        int hash = reference.indexOf('#');
        String referencedName = hash >= 0 ? reference.substring(0, hash) : reference;
        String referencedMember = hash >= 0 ? reference.substring(hash + 1) : null;
        // No label gives an empty array, not null.
        NdDocCommentTag[] labelTags = label != null ? inlineTags(label, line) : new NdDocCommentTag[0];
        return new NdDocCommentSeeTag(name, text, labelTags, referencedName, referencedMember, label);
    }

    private static int indexOfWhitespace(String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            if (Character.isWhitespace(text.charAt(i)))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits text into runs of text and inline tags. The line is that of the text's start in the
     * comment.
     */
    private NdDocCommentTag[] inlineTags(String text, int line)
    {
        Vector result = new Vector();
        int start = 0;
        while (start < text.length())
        {
            // For example, "See {@code x} here" gives a text run "See ", a tag "@code" with text
            // "x" and one text child "x", then a text run " here".
            int open = text.indexOf("{@", start);
            if (open < 0)
            {
                result.addElement(new NdDocCommentTag(NdDocCommentTag.TEXT, text.substring(start), new NdDocCommentTag[0]));
                break;
            }
            if (open > start)
            {
                result.addElement(new NdDocCommentTag(NdDocCommentTag.TEXT, text.substring(start, open), new NdDocCommentTag[0]));
            }
            // The first closing brace after the opening ends the tag, so a tag's text cannot hold
            // a closing brace.
            int close = text.indexOf('}', open);
            // The start line plus the newlines that come before the tag in this text.
            int tagLine = line + countLines(text, open);
            // For an unclosed tag, the rest of the text is kept as one text run and splitting
            // stops.
            if (close < 0)
            {
                warn(tagLine, NdStrings.format("UnclosedInlineTag", text.substring(open)));
                result.addElement(new NdDocCommentTag(NdDocCommentTag.TEXT, text.substring(open), new NdDocCommentTag[0]));
                break;
            }
            // The body starts at the @, so the name keeps it, for example "@link".
            String body = text.substring(open + 1, close);
            int space = indexOfWhitespace(body);
            String name = space >= 0 ? body.substring(0, space) : body;
            String tagText = space >= 0 ? body.substring(space).trim() : "";
            if (name.equals("@link") || name.equals("@linkplain"))
            {
                result.addElement(seeTag(name, tagText, tagLine));
            }
            else
            {
                result.addElement(new NdDocCommentTag(name, tagText, new NdDocCommentTag[] {
                    new NdDocCommentTag(NdDocCommentTag.TEXT, tagText, new NdDocCommentTag[0]) }));
            }
            // Scanning resumes just after the closing brace.
            start = close + 1;
        }
        NdDocCommentTag[] tags = new NdDocCommentTag[result.size()];
        result.copyInto(tags);
        return tags;
    }

    private static int countLines(String text, int end)
    {
        int lines = 0;
        for (int i = 0; i < end; i++)
        {
            if (text.charAt(i) == '\n')
            {
                lines++;
            }
        }
        return lines;
    }

    /**
     * Without reportWarnings, faults are dropped and the comment's warning array is empty.
     */
    private void warn(int line, String text)
    {
        if (reportWarnings)
        {
            warnings.addElement(new NdDocCommentWarningMessage(line, text));
        }
    }

    private NdDocCommentWarningMessage[] toWarningArray()
    {
        NdDocCommentWarningMessage[] result = new NdDocCommentWarningMessage[warnings.size()];
        warnings.copyInto(result);
        return result;
    }
}
