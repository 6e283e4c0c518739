/*
 * Splits a command line into options, their values and sub-arguments in a single pass in the
 * constructor. After construction the parsed state is only read. The constructor groups the words
 * that follow each option and hands them to addValue, which turns them into a String, Vector or
 * Hashtable and files the result under the lower-cased option. The getters then read that map.
 * getAllowedArgNames is the hook a subclass overrides to name its options. getExtraArgs and
 * getUsageText depend on that hook.
 */
package com.quarilix.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Parses a command line of options with values and sub-arguments, such as
 * <pre>
 *   -repositoryConnection repositoryFolder=/data/repo user=joe -projectName Loans -verbose
 * </pre>
 * An option is a word starting with <code>-</code>; the words up to the next option are its
 * value. Option and sub-argument names are matched without regard to case.
 * <p>
 * The value of an option ({@link #getArgValue}) is: an empty string when no word follows it;
 * the word when one plain word follows it; a <code>Hashtable</code> when sub-arguments
 * (<code>name=value</code>) follow it, holding each sub-argument under its lower-cased name
 * and a plain word under the lower-cased option name; a <code>Vector</code> of these when the
 * option is given more than once, or of the words when several plain words follow it.
 */
public class NdAdvancedCommandLineUtil
{
    /**
     * Maps each lower-cased option, with its leading dash, to a list holding one value per
     * occurrence, in first-seen order. Lookups must therefore pass the dash too.
     */
    private final Map options = new LinkedHashMap();
    /**
     * Holds the spelling of each option at its first occurrence, which getExtraArgs reports.
     */
    private final List names = new ArrayList();
    /**
     * Holds the words that come before the first option.
     */
    private final List leadingWords = new ArrayList();

    public NdAdvancedCommandLineUtil(String[] args)
    {
        String option = null;
        List words = new ArrayList();
        // The loop runs one step past the last word and uses null at that step, so the words of
        // the final option are flushed like those of any other.
        for (int i = 0; args != null && i <= args.length; i++)
        {
            String word = i < args.length ? args[i] : null;
            if (word == null || isOption(word))
            {
                if (option != null)
                {
                    addValue(option, words);
                }
                else
                {
                    // Words seen before any option has started are kept apart from the options.
                    leadingWords.addAll(words);
                }
                words.clear();
                // The found option starts a new group. At the end this is null, which ends the
                // parse.
                option = word;
            }
            else
            {
                words.add(word);
            }
        }
    }

    private static boolean isOption(String word)
    {
        // A lone "-" is a plain word, but "-5" counts as an option.
        return word.length() > 1 && word.charAt(0) == '-';
    }

    private void addValue(String option, List words)
    {
        String key = option.toLowerCase();
        Object value;
        Hashtable subArgs = new Hashtable();
        Vector plain = new Vector();
        for (int i = 0; i < words.size(); i++)
        {
            String word = (String) words.get(i);
            int equals = word.indexOf('=');
            // Only an "=" after the first character makes a sub-argument. The word is split at its
            // first "=", so "url=a=b" gives url → "a=b", and "=x" stays a plain word.
            if (equals > 0)
            {
                subArgs.put(word.substring(0, equals).toLowerCase(), word.substring(equals + 1));
            }
            else
            {
                plain.addElement(word);
            }
        }
        // Any sub-argument makes the value a Hashtable. Plain words beside them are stored under
        // the option key, as a String if there is one and a Vector if there are several.
        if (!subArgs.isEmpty())
        {
            if (!plain.isEmpty())
            {
                subArgs.put(key, plain.size() == 1 ? plain.elementAt(0) : plain);
            }
            value = subArgs;
        }
        else if (plain.isEmpty())
        {
            value = "";
        }
        else
        {
            value = plain.size() == 1 ? plain.elementAt(0) : plain;
        }
        // A repeated option appends another value to the same list rather than replacing the
        // first.
        List values = (List) options.get(key);
        if (values == null)
        {
            values = new ArrayList();
            options.put(key, values);
            names.add(option);
        }
        values.add(value);
    }

    /**
     * Returns the option names this command accepts, or null if it accepts any.
     */
    protected String[] getAllowedArgNames()
    {
        // Returning null turns off the check in getExtraArgs and leaves getUsageText empty.
        return null;
    }

    public boolean hasArg(String name)
    {
        return options.containsKey(name.toLowerCase());
    }

    /**
     * Returns the value of the option (see the class comment), or null if it was not given.
     */
    public Object getArgValue(String name)
    {
        List values = (List) options.get(name.toLowerCase());
        if (values == null)
        {
            return null;
        }
        // A repeated option comes back as a new Vector of its per-occurrence values. That is why
        // the sub-argument getters return false or null for it.
        return values.size() == 1 ? values.get(0) : new Vector(values);
    }

    public boolean hasSubArg(String name, String subArgName)
    {
        Object value = getArgValue(name);
        return value instanceof Hashtable && ((Hashtable) value).containsKey(subArgName.toLowerCase());
    }

    /**
     * Returns the value of the sub-argument of the option, or null if it was not given (or the
     * option was given more than once).
     */
    public String getSubArgValue(String name, String subArgName)
    {
        Object value = getArgValue(name);
        if (!(value instanceof Hashtable))
        {
            return null;
        }
        Object subValue = ((Hashtable) value).get(subArgName.toLowerCase());
        // The option's own plain words may be stored here as a Vector, and then null is returned.
        return subValue instanceof String ? (String) subValue : null;
    }

    /**
     * Returns the words that belong to no accepted option: words before the first option, and
     * options that {@link #getAllowedArgNames} does not list. Returns null if there are none.
     */
    public String[] getExtraArgs()
    {
        // Leading words are always extra. Options are checked only when a subclass names the
        // allowed ones.
        List extra = new ArrayList(leadingWords);
        String[] allowed = getAllowedArgNames();
        if (allowed != null)
        {
            for (int n = 0; n < names.size(); n++)
            {
                String name = (String) names.get(n);
                boolean known = false;
                for (int i = 0; i < allowed.length && !known; i++)
                {
                    known = allowed[i].equalsIgnoreCase(name);
                }
                if (!known)
                {
                    extra.add(name);
                }
            }
        }
        return extra.isEmpty() ? null : (String[]) extra.toArray(new String[extra.size()]);
    }

    /**
     * Returns a line naming the options this command accepts.
     */
    public String getUsageText()
    {
        StringBuilder text = new StringBuilder();
        String[] allowed = getAllowedArgNames();
        for (int i = 0; allowed != null && i < allowed.length; i++)
        {
            // For example, the names {"-a", "-b"} give "[-a] [-b]".
            text.append(i == 0 ? "" : " ").append('[').append(allowed[i]).append(']');
        }
        return text.toString();
    }
}
