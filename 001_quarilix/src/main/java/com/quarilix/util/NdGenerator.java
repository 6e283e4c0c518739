/*
 * Expands template text by finding each command that starts with the prefix and replacing it with
 * the string returned by a public method of the source's generator object, which is found by
 * reflection. generateFromSource reads the text from left to right. Tag.parse reads each start
 * tag, findBody finds the end tag that closes a block, and runCommand or runBlock choose the
 * method and call it through invoke. A block body is passed on unexpanded, so the called method
 * decides when and how often to expand it, usually by calling generateFromSource again. All
 * failures go into one exceptions list that every run on this instance shares.
 */
package com.quarilix.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates text from a template whose commands call public methods of a generator object.
 * With the generator prefix <code>SR</code>, a template holds commands in two forms:
 * <ul>
 * <li><code>&lt;SR:name attr="value" .../&gt;</code> is replaced by what the generator's
 * method <code>name(CommandAttributes)</code> (or <code>name()</code>) returns;</li>
 * <li><code>&lt;SR:name attr="value"&gt;body&lt;/SR:name&gt;</code> is replaced by what
 * <code>name(GeneratorSource)</code> returns; the method expands the body (with
 * {@link #generateFromSource}) as many times as it wants, with the generator's state of that
 * moment.</li>
 * </ul>
 * Everything else is copied as it is. A command that fails, or names no method, is left out of
 * the text and its exception is kept ({@link #getExceptions}).
 */
public class NdGenerator
{
    /**
     * The text of a template or of the body of a block command, with the generator whose
     * methods its commands call.
     */
    public static class GeneratorSource
    {
        /**
         * The object whose public methods the commands name; it need not be the NdGenerator that
         * runs the template.
         */
        private final Object generator;
        /**
         * Used in exception messages and copied into the source of each block body, so failures
         * inside a body name the same template.
         */
        private final String templateName;
        private final String content;

        public GeneratorSource(Object generator, String templateName, String content)
        {
            this.generator = generator;
            this.templateName = templateName;
            this.content = content;
        }

        public Object getGenerator()
        {
            return generator;
        }

        public String getTemplateName()
        {
            return templateName;
        }

        public String getContent()
        {
            return content;
        }
    }

    /**
     * The attributes of a command.
     */
    public static class CommandAttributes
    {
        /**
         * A raw map from attribute names to string values; when Tag.parse makes it, it is
         * read-only.
         */
        private final Map attributes;

        /**
         * Package-private, so only this package creates attributes.
         */
        CommandAttributes(Map attributes)
        {
            this.attributes = attributes;
        }

        /**
         * Returns the value of the attribute, or null if the command does not have it.
         */
        public String getProperty(String name)
        {
            // The cast holds because Tag.parse puts only substrings in the map; when a name is
            // repeated, the last value is kept.
            return (String) attributes.get(name);
        }
    }

    /**
     * findBody builds its tags from this prefix too, so changing it between runs changes which
     * tags count as commands and as end tags.
     */
    private String generatorPrefix = "nd";
    /**
     * Nothing here clears this list, so it also holds the failures of every earlier run on this
     * instance.
     */
    private final List exceptions = new ArrayList();

    /**
     * Sets the prefix of the commands, as in <code>&lt;prefix:name/&gt;</code>.
     */
    public void setGeneratorPrefix(String generatorPrefix)
    {
        this.generatorPrefix = generatorPrefix;
    }

    /**
     * Returns the exceptions of the commands that failed so far.
     */
    public Exception[] getExceptions()
    {
        // The array is a snapshot; failures added later do not show in it.
        return (Exception[]) exceptions.toArray(new Exception[exceptions.size()]);
    }

    /**
     * Returns the text of the source with its commands carried out.
     */
    public String generateFromSource(GeneratorSource source)
    {
        String text = source.getContent();
        String open = "<" + generatorPrefix + ":";
        StringBuilder result = new StringBuilder(text.length());
        // position is the first character not yet copied or consumed; each pass copies the plain
        // text before the next command and then moves past that command.
        int position = 0;
        while (true)
        {
            // Example with prefix nd and text a<nd:x/>b: start is 1, the name is read from 5, the
            // tag ends at 8, and the result is a, then what x returns, then b.
            int start = text.indexOf(open, position);
            if (start < 0)
            {
                result.append(text, position, text.length());
                return result.toString();
            }
            result.append(text, position, start);
            // Parsing starts at the first character of the name, so whitespace after the colon
            // makes the tag malformed.
            Tag tag = Tag.parse(text, start + open.length());
            if (tag == null)
            {
                // The prefix text is copied and scanning resumes right after it, so the rest of a
                // broken tag comes out as plain text instead of being dropped.
                exceptions.add(new IllegalArgumentException("Malformed command in template "
                    + source.getTemplateName() + " at " + start));
                result.append(open);
                position = start + open.length();
                continue;
            }
            if (tag.empty)
            {
                result.append(runCommand(source, tag.name, new CommandAttributes(tag.attributes)));
                position = tag.end;
                continue;
            }
            int[] body = findBody(text, tag.name, tag.end);
            if (body == null)
            {
                // Only the start tag is dropped; scanning goes on right after it, so the text that
                // follows is treated as ordinary text and the commands in it still run.
                exceptions.add(new IllegalArgumentException("Command " + tag.name + " in template "
                    + source.getTemplateName() + " has no end tag"));
                position = tag.end;
                continue;
            }
            // The body is the raw text between the start and end tags, with the same generator and
            // template name, and none of its commands run yet.
            GeneratorSource bodySource = new GeneratorSource(source.getGenerator(), source.getTemplateName(),
                text.substring(tag.end, body[0]));
            result.append(runBlock(source, tag.name, bodySource));
            position = body[1];
        }
    }

    /**
     * When the source's generator is an NdGenerator, a block command named expandSource,
     * generateContent or generateSubEntity finds one of these public methods and expands its body
     * once, as it stands.
     */
    public String expandSource(GeneratorSource source)
    {
        return generateFromSource(source);
    }

    public String generateContent(GeneratorSource source)
    {
        return generateFromSource(source);
    }

    public String generateSubEntity(GeneratorSource source)
    {
        return generateFromSource(source);
    }

    /**
     * Returns the start of the end tag that closes the block and the position after it,
     * counting nested blocks of the same name; null if there is none.
     */
    private int[] findBody(String text, String name, int from)
    {
        String open = "<" + generatorPrefix + ":" + name;
        String close = "</" + generatorPrefix + ":" + name + ">";
        // depth counts the blocks of this name still open, starting with the one to be closed.
        int depth = 1;
        int position = from;
        while (true)
        {
            // Each round takes the next end tag and counts the non-empty start tags of the same
            // name before it; each one found needs one more end tag.
            int nextClose = text.indexOf(close, position);
            if (nextClose < 0)
            {
                return null;
            }
            int nextOpen = text.indexOf(open, position);
            while (nextOpen >= 0 && nextOpen < nextClose)
            {
                // The offset points Tag.parse at the first character of the name, so a longer name
                // that shares the prefix, such as loops when looking for loop, parses to a
                // different name and is not counted; empty tags are not counted either.
                Tag inner = Tag.parse(text, nextOpen + open.length() - name.length());
                if (inner != null && inner.name.equals(name) && !inner.empty)
                {
                    depth++;
                }
                nextOpen = text.indexOf(open, nextOpen + open.length());
            }
            // Example: for <nd:a>x<nd:a>y</nd:a>z</nd:a>, the first end tag has one nested start
            // tag before it, so depth goes from 1 to 2 and back to 1; the second end tag has none,
            // depth reaches 0, and its positions are returned.
            if (--depth == 0)
            {
                return new int[] { nextClose, nextClose + close.length() };
            }
            position = nextClose + close.length();
        }
    }

    private String runCommand(GeneratorSource source, String name, CommandAttributes attributes)
    {
        Object generator = source.getGenerator();
        // A method that takes CommandAttributes wins over one with no parameters; getMethod finds
        // only public methods, inherited ones included, so private or protected methods never act
        // as commands.
        Method method = findMethod(generator, name, CommandAttributes.class);
        if (method != null)
        {
            return invoke(source, method, new Object[] { attributes });
        }
        method = findMethod(generator, name, null);
        if (method != null)
        {
            return invoke(source, method, new Object[0]);
        }
        exceptions.add(new NoSuchMethodException("Unknown command " + name + " in template " + source.getTemplateName()));
        return "";
    }

    private String runBlock(GeneratorSource source, String name, GeneratorSource body)
    {
        // A block needs a method that takes GeneratorSource; methods of the same name with other
        // parameters are not tried, and the attributes of the block's start tag are not passed on.
        Method method = findMethod(source.getGenerator(), name, GeneratorSource.class);
        if (method == null)
        {
            exceptions.add(new NoSuchMethodException("Unknown block command " + name + " in template " + source.getTemplateName()));
            return "";
        }
        return invoke(source, method, new Object[] { body });
    }

    private static Method findMethod(Object generator, String name, Class parameterType)
    {
        try
        {
            // A null parameterType asks for the no-parameter method; NoSuchMethodException becomes
            // null, so callers can try the next form.
            return parameterType == null ? generator.getClass().getMethod(name)
                : generator.getClass().getMethod(name, parameterType);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }

    private String invoke(GeneratorSource source, Method method, Object[] args)
    {
        try
        {
            Object value = method.invoke(source.getGenerator(), args);
            // A null return becomes empty text; any other value goes through toString.
            return value == null ? "" : value.toString();
        }
        catch (InvocationTargetException e)
        {
            // The exception thrown inside the command is recorded, not the reflection wrapper; a
            // throwable that is not an Exception, such as an Error, is wrapped in
            // NdWrappedException so it fits the list.
            Throwable target = e.getTargetException();
            exceptions.add(target instanceof Exception ? (Exception) target : new NdWrappedException(target));
        }
        catch (IllegalAccessException e)
        {
            exceptions.add(e);
        }
        // Any failure gives empty text, so the command is left out of the output.
        return "";
    }

    /**
     * A start tag of a command: its name, attributes, and whether it is empty (no body).
     */
    private static final class Tag
    {
        String name;
        Map attributes;
        /**
         * True for a tag closed with />, which is a plain command with no body and no end tag.
         */
        boolean empty;
        /**
         * The index just after the > or /> that closes the start tag; the body or the following
         * text starts here.
         */
        int end;

        /**
         * Parses the tag whose name starts at the given position; null if it is malformed.
         */
        static Tag parse(String text, int from)
        {
            // The name is the run of Java identifier characters; if there are none, the tag is
            // malformed.
            int i = from;
            while (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i)))
            {
                i++;
            }
            if (i == from)
            {
                return null;
            }
            Tag tag = new Tag();
            tag.name = text.substring(from, i);
            Map attributes = new HashMap();
            // Each pass skips whitespace and then reads either the tag's end or one attribute;
            // whitespace between attributes is optional, so a='1'b='2' is accepted.
            while (true)
            {
                while (i < text.length() && Character.isWhitespace(text.charAt(i)))
                {
                    i++;
                }
                // Reaching the end of the text before the tag closes makes it malformed.
                if (i >= text.length())
                {
                    return null;
                }
                if (text.startsWith("/>", i))
                {
                    tag.empty = true;
                    tag.end = i + 2;
                    break;
                }
                if (text.charAt(i) == '>')
                {
                    tag.end = i + 1;
                    break;
                }
                int nameStart = i;
                // Attribute names may also contain hyphens; = must follow the name directly and a
                // quote must follow the =, with no spaces around them.
                while (i < text.length() && (Character.isJavaIdentifierPart(text.charAt(i)) || text.charAt(i) == '-'))
                {
                    i++;
                }
                if (i == nameStart || i >= text.length() || text.charAt(i) != '=' || i + 1 >= text.length())
                {
                    return null;
                }
                char quote = text.charAt(i + 1);
                if (quote != '"' && quote != '\'')
                {
                    return null;
                }
                // The value runs to the next quote of the same kind, with no escapes, so a value
                // can hold the other kind of quote but not its own.
                int valueEnd = text.indexOf(quote, i + 2);
                if (valueEnd < 0)
                {
                    return null;
                }
                attributes.put(text.substring(nameStart, i), text.substring(i + 2, valueEnd));
                i = valueEnd + 1;
            }
            tag.attributes = Collections.unmodifiableMap(attributes);
            return tag;
        }
    }
}
