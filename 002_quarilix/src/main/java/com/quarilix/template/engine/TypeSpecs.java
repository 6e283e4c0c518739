package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  *
  * <code>TypeSpecs</code> provides static utility methods to facilitate
  * processing of type specifications.
  *
  */
public class TypeSpecs {

    /**
      * The table of recognized type names.
      */
    private static Hashtable typeNames;

    // Static initializer; populate the type names table.
    static {
        Boolean b = Boolean.TRUE;
        // Capacity 11 with load factor 1.0 holds the nine names below without rehashing. Only the
        // presence of a key matters; the Boolean values are never read.
        TypeSpecs.typeNames = new Hashtable(11, 1.0f);
        TypeSpecs.typeNames.put("boolean", b);
        TypeSpecs.typeNames.put("date", b);
        TypeSpecs.typeNames.put("duration", b);
        TypeSpecs.typeNames.put("integer", b);
        TypeSpecs.typeNames.put("money", b);
        TypeSpecs.typeNames.put("real", b);
        TypeSpecs.typeNames.put("string", b);
        TypeSpecs.typeNames.put("time", b);
        TypeSpecs.typeNames.put("timestamp", b);
    }


    /**
      * A simple private constructor to prevent instantiation of this class.
      */
    private TypeSpecs() {
    }


    /**
      * Determines whether the specified name corresponds to a built-in
      * type.<p>
      *
      * Note that this method only recognizes native types, such as
      * "integer" and "string"; it does <i>not</i> recognize user-defined
      * types.
      * @param name the input type name
      * @return <code>true</code> if a built-in type, and <code>false</code>
      * otherwise
      */
    public static boolean isTypeName(String name) {
        // Lookup is exact and case-sensitive, so "Integer" is not a built-in name. A null name
        // makes Hashtable throw NullPointerException.
        if (typeNames.get(name) == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
      * Parses a type specification, returning the result in the form
      * of a named content object.<p>
      *
      * @param spec the type specification to parse
      * @return a named content object representing the parsed type
      * specification
      * @exception NdTypeParsingException if a parsing error occurs
      */
    public static NdNamedContent parse(String spec)
    throws NdTypeParsingException {
        // The specification is tokenized by whitespace, and the resulting
        // vector is copied into an array for ease of handling.
        StringTokenizer st = new StringTokenizer(spec);
        // StringTokenizer splits on its default delimiters (space, tab, newline, carriage return,
        // form feed). Any run of whitespace separates two tokens, and no token is ever empty.
        Vector v = new Vector();
        while (st.hasMoreTokens()) {
            v.addElement(st.nextToken());
        }
        // An empty or all-whitespace spec yields no tokens. It is rejected here because
        // parseTokens reads tokens[nStart] without a length check.
        if (v.size() == 0) {
            throw new NdTypeParsingException
                (NdStrings.getString("EmptyTypeSpecification"));
        }
        String[] tokens = new String[v.size()];
        v.copyInto(tokens);
        // For "fixed array of 10 integer" the tokens are [fixed, array, of, 10, integer], and the
        // whole range 0 to 5 is parsed.
        return parseTokens(tokens, 0, tokens.length);
    }


    /**
      * Formats a type content model into a type specification
      * string.<p>
      *
      * @param content the type content model to format
      * @return the formatted type specification
      * @exception NdTypeParsingException if the specified content model is
      * improperly structured for a type
      */
    public static String formatContent(NdNamedContent content) 
    throws NdTypeParsingException {
        // failInvalidModel always throws, so this null never leaves through the fallback branch.
        String spec = null;
        // For each type of type content model, recursively walk the
        // children in order to build the overall type spec.
        String name = content.getName();
        // Dispatch is on the element name only. Any name other than these three is rejected as an
        // invalid model.
        if (name.equals("type")) {
            spec = RuleTextGenerator.toIdentifier(content);
        } else if (name.equals("array")) {
            spec = formatArray(content);
        } else if (name.equals("association")) {
            spec = formatAssociation(content);
        } else {
            failInvalidModel(content);
        }
        return spec;
    }


    /**
      * Determines whether the specified content model is an array type.<p>
      * Does not perform any consistency checking.
      * @param content the input content model
      * @return <code>true</code> if an array type, and <code>false</code>
      * otherwise
      */
    public static boolean isArray(NdNamedContent content) {
        if (content.getName().equals("array")) {
            return true;
        } else {
            return false;
        }
    }


    /**
      * Determines whether the specified content model is an association type.
      * <p>
      * Does not perform any consistency checking.
      * @param content the input content model
      * @return <code>true</code> if an association type, and
      * <code>false</code> otherwise
      */
    public static boolean isAssociation(NdNamedContent content) {
        if (content.getName().equals("association")) {
            return true;
        } else {
            return false;
        }
    }


    /**
      * Determines whether the specified content model is a scalar type.<p>
      * Does not perform any consistency checking.
      * @param content the input content model
      * @return <code>true</code> if a scalar type, and <code>false</code> 
      * otherwise
      */
    public static boolean isType(NdNamedContent content) {
        if (content.getName().equals("type")) {
            return true;
        } else {
            return false;
        }
    }


    /**
      * Formats a scalar type content model into a type specification
      * string.<p>
      *
      * @param content the content model to format
      * @return the formatted type specification
      * @exception NdTypeParsingException if the specified content model is
      * not a scalar type
      */
    public static String formatType(NdNamedContent content)
    throws NdTypeParsingException {
        // Only a "type" element is accepted here. Array and association models must go through
        // formatContent.
        String s = null;
        if (content.getName().equals("type")) {
            s = formatContent(content);
        } else {
            failInvalidModel(content);
        }
        return s;
    }


    /**
      * Locates and returns the type child of a specified element.<p>
      *
      * This method can also be used for array and association
      * elements, in which cases it returns the array or association
      * child.<p>
      *
      * @param content the content model of the array, association, or
      * type
      * @return the child element corresponding to the actual type, or
      * array or association
      * @exception NdTypeParsingException if no such element can be
      * located
      */
    public static NdNamedContent findTypeChild(NdNamedContent content)
    throws NdTypeParsingException {
        // Children are searched in this order. When several kinds are present, a "type" child wins
        // over an "array", and an "array" over an "association".
        int i = content.locateChild("type");
        if (i == -1) {
            i = content.locateChild("array");
        }
        if (i == -1) {
            i = content.locateChild("association");
        }
        if (i == -1) {
            // failInvalidModel always throws, so getElementAt is never called with -1.
            failInvalidModel(content);
        }
        return (NdNamedContent)content.getElementAt(i);
    }


    /**
      * Determines whether the specified content model is a custom type marked
      * with the "some" attribute.<p>
      * For custom types, the specified text is used to determine whether this
      * custom type is a synthetic place-holder for an unnamed built-in type,
      * or corresponds to an actual exemplar.
      * @param content the content model of the element to check
      * @param text the name page text for the element
      * @return <code>true</code> if a custom type marked "some", and
      * <code>false</code> otherwise
      */
    public static boolean isSomeCustomType(NdNamedContent content,
    String text) {
        // Only the exact, case-sensitive value "true" counts. text is dereferenced only on that
        // path, so it must be non-null when the attribute is "true".
        String sSome = content.getAttributeValue("some");
        if (sSome != null && sSome.equals("true")) {
            // Surrounding whitespace in the name text is ignored. A built-in name such as
            // "integer" means the type is named, not "some".
            if (isTypeName(text.trim())) {
                // This is a regular named type.
                return false;
            } else {
                // The text is not a built-in type name; this
                // type must be the "some" variety.
                return true;
            }
        } else {
            return false;
        }
    }


    /**
      * Determines whether the specified array is a fixed-size array.<p>
      * @param content the content model of an array
      * @return <code>true</code> if the array is of the fixed variety, and
      * <code>false</code> otherwise
      */
    public static boolean isFixed(NdNamedContent content) {
        String sFixed = content.getAttributeValue("fixed");
        // An absent attribute, or any value other than "true", means a variable-size array.
        if (sFixed != null && sFixed.equals("true")) {
            return true;
        } else {
            return false;
        }
    }


    /**
      * Retrieves the "assoc-from" side of the specified association type.<p>
      * @param content the content model of the association whose "from"
      * side is to be retrieved
      * @return the content model of the "from" side of the specified
      * association
      * @exception NdTypeParsingException if no side with label "assoc-from"
      * can be found
      */
    public static NdNamedContent getAssocFrom(NdNamedContent content)
    throws NdTypeParsingException {
        // Callers must pass the association element itself, not one of its assoc-from or assoc-to
        // sides.
        NdBaseObject.assert_(content.getName().equals("association"));
        int i = content.locateChild("assoc-from");
        if (i == -1) {
            throw new NdTypeParsingException
                (NdStrings.getString("MissingAssocFromInsideAssociation"));
        }
        return (NdNamedContent)content.getElementAt(i);
    }


    /**
      * Retrieves the "assoc-to" side of the specified association type.<p>
      * @param content the content model of the association whose "to"
      * side is to be retrieved
      * @return the content model of the "to" side of the specified
      * association
      * @exception NdTypeParsingException if no side with label "assoc-to"
      * can be found
      */
    public static NdNamedContent getAssocTo(NdNamedContent content)
    throws NdTypeParsingException {
        NdBaseObject.assert_(content.getName().equals("association"));
        int i = content.locateChild("assoc-to");
        if (i == -1) {
            throw new NdTypeParsingException
                (NdStrings.getString("MissingAssocToInsideAssociation"));
        }
        return (NdNamedContent)content.getElementAt(i);
    }


    /**
      * Constructs a type content model from the specified name.<p>
      *
      * This method provides support for regeneration of a model tree
      * from a name whose content model is compressed as a single word.<p>
      *
      * Three basic configurations are recognized: scalar type (the default),
      * array, and association.  Array types are composed as follows:
      * arrays are prefixed with the string "array_of_".  Fixed-size
      * arrays use the prefix string "fixed_array_of_", optionally followed
      * by the number of elements and a trailing underscore "_".
      * Association types have their "from" sides prefixed with the string
      * "association_from_", and separate the "from" and "to" sides with
      * "_to_".<p>
      *
      * @param name the name to which a corresponding type content
      * model should be constructed
      * @return a named content object corresponding to the specified name
      */
    static NdNamedContent contentFromName(String name) {
        String sFixedArray  = "fixed_array_of_";
        String sArray       = "array_of_";
        String sAssociation = "association_from_";
        String sTo          = "_to_";

        // Each prefix test also requires the name to be longer than the prefix. A bare prefix such
        // as "array_of_" therefore falls through and becomes a scalar with that name.
        int nNameLength = name.length();

        // Check for a fixed array first.
        if (name.startsWith(sFixedArray) && nNameLength > sFixedArray.length()) {
            // This looks like an array.
            int nPrefixLength = sFixedArray.length();
            NdNamedContent array = new NdNamedContent("array");

            // Mark the array as fixed.
            array.addAttribute("fixed", "true");

            // Check for a dimensional size.
            int nNumEnd = nPrefixLength;
            while (nNumEnd < nNameLength && Character.isDigit(name.charAt(nNumEnd))) {
                nNumEnd++;
            }
            // Digits count as a dimension only when followed by "_" and at least one more
            // character. "fixed_array_of_3_integer" gives dimension "3" and child "integer".
            // "fixed_array_of_3abc" keeps the digits, giving child "3abc".
            if (nNumEnd > nPrefixLength
            && nNumEnd < nNameLength
            && name.charAt(nNumEnd) == '_'
            && nNameLength > nNumEnd + 1) {
                // Add the dimension attribute.
                array.addAttribute("dimension",
                    name.substring(nPrefixLength, nNumEnd));

                // Move past the trailing underscore.
                nNumEnd++;
            }

            // Create and add the content model for the array's child.
            array.addElement(contentFromName(name.substring(nNumEnd)));
            return array;
        }

        // Check for a variable array second.
        if (name.startsWith(sArray) && nNameLength > sArray.length()) {
            // This looks like an array.
            NdNamedContent array = new NdNamedContent("array");

            // Create and add the content model for the array's child.
            array.addElement(contentFromName(name.substring(sArray.length())));
            return array;
        }

        // Check for an association third.
        if (name.startsWith(sAssociation)
        && nNameLength > sAssociation.length()) {
            int nAFLength = sAssociation.length();
            int nToLength = sTo.length();

            // This looks like an association type.  The "from" and "to"
            // indices are maintained here.
            int nFrom = nAFLength;
            int nTo = 0;
            int nSearchIdx = nAFLength;
            // Counts the "_to_" separators still owed to open "association_from_" prefixes,
            // starting with one for the outer prefix. A nested prefix found before the next "_to_"
            // adds one, and each "_to_" reached first pays one off. The loop stops at the "_to_"
            // that closes the outer association.
            int nUnmatchedToEndings = 1;

            // Loop through the "to"s in the string.
            while (nUnmatchedToEndings > 0) {
                // Both searches start at the same index, so whichever of the nested prefix and the
                // separator comes first decides the step.
                int nPossibleFrom = name.indexOf(sAssociation, nSearchIdx);
                nTo = name.indexOf(sTo, nSearchIdx);
                // With no further "_to_", the counter stays above zero and the name falls through
                // to a scalar type.
                if (nTo == -1) {
                    // This looks like it's malformed.
                    break;
                }
                if (nPossibleFrom != -1 && nPossibleFrom < nTo) {
                    // There is another association nested in the "from"
                    // side.
                    nUnmatchedToEndings += 1;
                    nSearchIdx = nPossibleFrom + nAFLength;
                } else {
                    // This "to" is unmatched.
                    nUnmatchedToEndings -= 1;
                    nSearchIdx = nTo + nToLength;
                }
            }
            // For "association_from_integer_to_string", nFrom is 17 and nTo is 24, giving
            // "integer" and "string". "association_from_association_from_a_to_b_to_c" splits at
            // its second "_to_", so the from side is "association_from_a_to_b". Both sides must be
            // non-empty.
            if (nUnmatchedToEndings == 0
                && nAFLength < nTo
                && nTo + nToLength < name.length()) {

                // The basic indices are all correct.
                // Now create the actual content model.
                NdNamedContent assoc = new NdNamedContent("association");

                // Add the "from" side.
                NdContentContainer containerFrom
                    = new NdNamedContent("assoc-from");
                containerFrom.addElement
                    (contentFromName(name.substring(nFrom, nTo)));
                assoc.addElement(containerFrom);

                // And now the "to" side.
                NdContentContainer containerTo
                    = new NdNamedContent("assoc-to");
                containerTo.addElement
                    (contentFromName(name.substring(nTo + nToLength)));
                assoc.addElement(containerTo);
                return assoc;
            }
        }

        // Assume scalar by default.
        NdNamedContent scalar = new NdNamedContent("type");
        // Any name matching no pattern becomes a scalar whose text is the whole name. This
        // includes malformed array and association names. No check against the built-in type names
        // is made.
        scalar.addElement(new NdText(name));
        return scalar;
    }


    /**
      * Parses a set of tokens as a type-expression.
      */
    private static NdNamedContent parseTokens(String[] tokens,
    int nStart, int nEnd) throws NdTypeParsingException {
        // failBadSpec always throws, so this null never reaches the caller.
        NdNamedContent type = null;

        // Check for one token.
        if (nStart == nEnd - 1) {
            // This is a scalar type.
            type = new NdNamedContent("type");
            // A single token is a scalar even when it is not a built-in name, so user-defined type
            // names pass through unchecked.
            type.addElement(new NdText(tokens[nStart]));
        } else if (tokens[nStart].equals("fixed")) {
            // This is a fixed-size array.
            type = new NdNamedContent("array");
            type.addAttribute("fixed", "true");
            // The range excludes "fixed", so parseArrayTokens sees the same layout as for a plain
            // "array ..." spec.
            parseArrayTokens(type, tokens, nStart + 1, nEnd);
        } else if (tokens[nStart].equals("array")) {
            // This is a variable-size array.
            type = new NdNamedContent("array");
            parseArrayTokens(type, tokens, nStart, nEnd);
        } else if (tokens[nStart].equals("association")) {
            // This is an association type.
            type = new NdNamedContent("association");
            parseAssociation(type, tokens, nStart, nEnd);
        } else {
            failBadSpec(tokens, nStart, nEnd);
        }

        return type;
    }


    /**
      * Parses an array type having the specified element.
      */
    private static void parseArrayTokens(NdNamedContent content,
    String[] tokens, int nStart, int nEnd) throws NdTypeParsingException {
        // There must be at least one more token.
        if (nStart + 1 >= nEnd) {
            // Reached for a two-token range such as "fixed array". A lone "array" is a single
            // token and was already taken as a scalar.
            failInvalidModel(content);
        }

        // The next token must be "of".
        if (!tokens[nStart + 1].equals("of")) {
            failBadSpec(tokens, nStart, nEnd);
        }

        // There must be at least one more token for the array element
        // type.
        if (nEnd - nStart < 3) {
            // At least the keyword, "of" and an element type are required, as in "array of
            // integer".
            failBadSpec(tokens, nStart, nEnd);
        }

        // Determine whether the token after "of" is a dimension.
        try {
            // A numeric third token is a dimension and needs an element type after it: "array of
            // 10" is rejected, "array of 10 integer" is accepted. Negative numbers are rejected. A
            // non-numeric token, or a number too large for int, raises NumberFormatException and
            // is taken as the element type instead. The exception from failBadSpec is not a
            // NumberFormatException, so it escapes the catch below.
            if (Integer.parseInt(tokens[nStart + 2]) < 0
            || nEnd - nStart == 3) {
                failBadSpec(tokens, nStart, nEnd);
            }

            // Add the dimension as an attribute.
            content.addAttribute("dimension", tokens[nStart + 2]);
            // Shifts the range so that nStart + 2 points past the dimension to the element type.
            ++nStart;
        } catch (NumberFormatException nfe) {
            // Do nothing; no dimension is specified.
        }

        // Parse and add the array element type.
        content.addElement(parseTokens(tokens, nStart + 2, nEnd));
    }


    /**
      * Parses an association type having the specified elements.
      */
    private static void parseAssociation(NdNamedContent content,
    String[] tokens, int nStart, int nEnd) throws NdTypeParsingException {
        // Make sure the second token is "from".
        // Also make sure there are "from" and "to" sides at a minimum.
        if (!tokens[nStart + 1].equals("from") || nEnd - nStart < 5) {
            // Five tokens is the shortest valid form: "association from integer to string".
            failBadSpec(tokens, nStart, nEnd);
        }

        // And now the actual parsing.  Loop through the tokens until
        // the corresponding "to" can be located.
        int nToLoc = 0;
        // Each nested "association" must be closed by its own "to" before the outer one counts. In
        // "association from association from a to b to c", the "to" at index 5 closes the inner
        // one, and the one at index 7 is the split point.
        int nUnmatchedAssociations = 0;
        for (int i = nStart + 2; i < nEnd; i++) {
            if (tokens[i].equals("association")) {
                ++nUnmatchedAssociations;
            } else if (tokens[i].equals("to")) {
                if (nUnmatchedAssociations == 0) {
                    nToLoc = i;
                    break;
                } else {
                    --nUnmatchedAssociations;
                }
            }
        }

        // Ensure that a location was found for the "to" part, and that the
        // "to" is not the last token in the specification.
        if (nToLoc == 0 || nToLoc == nEnd - 1) {
            // The scan starts at nStart + 2, so nToLoc stays 0 only when no matching "to" exists.
            // A "to" as the last token would leave the to side empty.
            failBadSpec(tokens, nStart, nEnd);
        }

        // Now parse the "from" and "to" parts into one or more content
        // models.

        // The "from" part first.
        NdContentContainer containerFrom
            = new NdNamedContent("assoc-from");
        // Each side is wrapped in an "assoc-from" or "assoc-to" container, the names that
        // getAssocFrom and getAssocTo look up when formatting.
        content.addElement(containerFrom);
        containerFrom.addElement(parseTokens(tokens, nStart + 2, nToLoc));

        // And now the "to" part.
        NdContentContainer containerTo
            = new NdNamedContent("assoc-to");
        content.addElement(containerTo);
        containerTo.addElement(parseTokens(tokens, nToLoc + 1, nEnd));
    }


    /**
      * Formats an array type specification.
      */
    private static String formatArray(NdNamedContent content)
    throws NdTypeParsingException {
        // Determine if the array must be "fixed".
        StringBuffer sb = new StringBuffer();
        if (isFixed(content)) {
            sb.append("fixed ");
        }

        // Begin with the basic format.
        sb.append("array of ");

        // Append the dimension if there is one.
        String sDimension = content.getAttributeValue("dimension");
        // A fixed array with dimension "10" of integer is written as "fixed array of 10 integer".
        // The dimension text is written as stored, unvalidated.
        if (sDimension != null) {
            sb.append(sDimension);
            sb.append(' ');
        }

        // Add the actual content of the array element.
        sb.append(formatChild(content));
        return sb.toString();
    }


    /**
      * Formats an association type specification.
      */
    private static String formatAssociation(NdNamedContent content)
    throws NdTypeParsingException {
        StringBuffer sb = new StringBuffer();
        sb.append("association from ");
        // getAssocFrom and getAssocTo throw when a side is missing. Each side must hold a type,
        // array or association child.
        sb.append(formatChild(getAssocFrom(content)));
        sb.append(" to ");
        sb.append(formatChild(getAssocTo(content)));
        return sb.toString();
    }


    /**
      * Locates and formats the type child of the specified content model.
      */
    private static String formatChild(NdNamedContent content)
    throws NdTypeParsingException {
        return formatContent(findTypeChild(content));
    }


    /**
      * Generates and throws an exception for all bad type specification
      * scenarios.
      */
    private static void failBadSpec(String[] tokens, int nStart, int nEnd)
    throws NdTypeParsingException {
        // Build up the specification.
        StringBuffer sb = new StringBuffer();
        // Only the failing sub-range is rebuilt, joined by single spaces. The message therefore
        // shows the inner expression, such as "array of 10", rather than the whole spec.
        for (int i = nStart; i < nEnd; i++) {
            if (i != nStart) {
                sb.append(' ');
            }
            sb.append(tokens[i]);
        }
        throw new NdTypeParsingException(NdStrings.formatOne
            ("BadTypeSpecification", sb.toString()));
    }


    /**
      * Generates and throws an exception for invalidly structured content
      * models.
      */
    private static void failInvalidModel(NdNamedContent content)
    throws NdTypeParsingException {
        throw new NdTypeParsingException(NdStrings.formatOne
            ("InvalidContentModelForType", content.getName()));
    }
}
