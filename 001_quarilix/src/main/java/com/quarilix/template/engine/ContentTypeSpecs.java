package com.quarilix.template.engine;

import com.quarilix.engines.rules.parser.TypeNameValidator;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

import java.util.StringTokenizer;
import java.util.Vector;

public class ContentTypeSpecs {
    /**
     * Set of builtin type names.
     */
    private static NdHashMap builtinTypes;

    /**
     * Initialize data structures for fast lookup
     */
    static {
        Boolean t = Boolean.TRUE;

        // Nine lowercase names. Lookups are exact and case-sensitive, so "Integer" is not a
        // builtin. The stored value only marks presence, since isBuiltinType tests for a non-null
        // entry and never reads it.
        builtinTypes = new NdHashMap(11, (float) 1.0);
        builtinTypes.put("boolean", t);
        builtinTypes.put("date", t);
        builtinTypes.put("duration", t);
        builtinTypes.put("integer", t);
        builtinTypes.put("money", t);
        builtinTypes.put("real", t);
        builtinTypes.put("string", t);
        builtinTypes.put("time", t);
        builtinTypes.put("timestamp", t);
    }

    /**
     * Not constructed
     */
    private ContentTypeSpecs() {
    }

    /************************************************************************
     * Static Methods
     ***********************************************************************/
    /**
     * Is a type a "builtin" type?
     * 
     * @param pType
     *            The typename to lookup.
     * 
     * @return true if <b>pType</b> is a builtin type, otherwise false.
     */
    public static boolean isBuiltinType(String pType) {
        // Callers trim first, as isSomeNonBuiltin does, because a name with surrounding spaces
        // does not match.
        return (builtinTypes.get(pType) != null);
    }

    /**
     * Parse a type specification.
     * 
     * @param pSpec
     *            a type specification in template syntax
     * 
     * @return non-null content containers
     * 
     * @exception NdTypeParsingException
     *                could not parse pSpec
     */
    public static NdNamedContent parseTypeSpec(String pSpec) throws NdTypeParsingException {
        // Convert the type specification string into a string of words
        StringTokenizer tkzr = new StringTokenizer(pSpec);
        Vector v = new Vector();

        // StringTokenizer splits on its default delimiters (space, tab, newline, carriage return,
        // form feed). For example, "array  of\tinteger" yields the three tokens array, of and
        // integer.
        while (tkzr.hasMoreTokens()) {
            v.addElement(tkzr.nextToken());
        }

        // There must be at least one token
        if (v.size() == 0) {
            // A blank or whitespace-only spec yields no tokens. parseTokens needs at least one
            // because it reads pTokens[pBegin].
            throw new NdTypeParsingException(NdStrings.getString("EmptyTypeSpecification"));
        }

        // Linearly parse the enumerated array
        String[] tokens = new String[v.size()];
        v.copyInto(tokens);
        // Parse the whole half-open range [0, length).
        return parseTokens(tokens, 0, tokens.length);
    }

    /**
     * Format a content into a type specification.
     * 
     * @param pContent
     *            the content to convert; must be one of the allowed types
     * 
     * @return a string that formats the pContent type
     * 
     * @exception NdTypeParsingException
     *                invalid content model
     */
    public static String formatSpec(NdNamedContent pContent) throws NdTypeParsingException {
        // The defaults are: no capitalizing, pRefsInProcess true and no handler. Array and
        // association children are always formatted through this method, so these defaults apply
        // to them whatever the top-level options were.
        return formatSpecOptions(pContent, false, true);
    }

    /**
     * Format a content into a type specification, using a handler for unresolved content.
     * 
     * @param pContent
     *            the content to convert; must be one of the allowed types
     * 
     * @return a string that formats the pContent type
     * @param preplaceRefs
     *            the handler for unresolved content
     * @exception NdTypeParsingException
     *                invalid content model
     */
    public static String formatSpecResolving(NdNamedContent pContent, NdUnresolvedContentHandler preplaceRefs)
            throws NdTypeParsingException {
        // Capitalizing and the handler take effect only when pContent itself is a type node. Array
        // and association children go through formatSpec and get its defaults instead.
        return formatSpecInternal(pContent, true, true, preplaceRefs);
    }

    /**
     * Format a content into a type specification with the given rendering options and no handler for unresolved
     * content.
     * 
     * @param pContent
     *            the content to convert; must be one of the allowed types
     * @param pCapitalize
     *            option passed on when rendering simple types
     * @param pRefsInProcess
     *            option passed on when rendering simple types
     * 
     * @return a string that formats the pContent type
     * 
     * @exception NdTypeParsingException
     *                invalid content model
     */
    public static String formatSpecOptions(NdNamedContent pContent, boolean pCapitalize, boolean pRefsInProcess)
            throws NdTypeParsingException {
        // No handler for unresolved content
        return formatSpecInternal(pContent, pCapitalize, pRefsInProcess, null);
    }

    /**
     * Format a content into a type specification with the given rendering options.
     * 
     * @param pContent
     *            the content to convert; must be one of the allowed types
     * @param pCapitalize
     *            option passed on when rendering simple types
     * @param pRefsInProcess
     *            option passed on when rendering simple types
     * @param preplaceRefs
     *            the handler for unresolved content, possibly null
     * 
     * @return a string that formats the pContent type
     * 
     * @exception NdTypeParsingException
     *                invalid content model
     */
    public static String formatSpecInternal(NdNamedContent pContent, boolean pCapitalize, boolean pRefsInProcess,
            NdUnresolvedContentHandler preplaceRefs) throws NdTypeParsingException {
        String result = null;
        String tagName = pContent.getName();

        // Only a type node is rendered with the given options and handler. Array and association
        // nodes are formatted by the helpers below, which do not take them.
        if (tagName.equals("type")) {
            try {
                result = RuleSourceGenerator.renderContent(pContent, pCapitalize, pRefsInProcess, preplaceRefs);
            } catch (NdTemplateException e) {
                // Template failures are rethrown as NdTypeParsingException, so callers handle one
                // exception type.
                throw new NdTypeParsingException(e);
            }
        } else if (tagName.equals("array")) {
            result = formatArray(pContent);
        } else if (tagName.equals("association")) {
            result = formatAssociation(pContent);
        } else {
            // This always throws, so null is never returned.
            throwInvalidContentModel(pContent);
        }

        return result;
    }

    /**
     * Is this an array specification?
     * 
     * @param pType
     *            the specification to query
     */
    public static boolean isArray(NdNamedContent pType) {
        // Only the element name is compared; attributes and children are not checked.
        return pType.getName().equals("array");
    }

    /**
     * Is this an association specification?
     * 
     * @param pType
     *            the specification to query
     */
    public static boolean isAssociation(NdNamedContent pType) {
        return pType.getName().equals("association");
    }

    /**
     * Is this a simple Type specification?
     * 
     * @param pType
     *            the specification to query
     */
    public static boolean isType(NdNamedContent pType) {
        return pType.getName().equals("type");
    }

    /**
     * Format a simple type specification. Any other content model is rejected.
     * 
     * @param pType
     *            the type specification to return
     * 
     * @return the string form of the type specification
     * 
     * @exception NdTypeParsingException
     *                invalid content model
     */
    public static String formatTypeSpec(NdNamedContent pType) throws NdTypeParsingException {
        String result = null;
        String modelName = pType.getName();

        // Only type nodes are accepted. An array or association throws here even though formatSpec
        // could format it.
        if (modelName.equals("type")) {
            result = formatSpec(pType);
        } else {
            throwInvalidContentModel(pType);
        }

        return result;
    }

    /**
     * Return the <i>type</i>, <i>array</i> or <i>association</i> element under <b>pType</b>.
     * 
     * @param pType
     *            the array, or association to query
     * 
     * @return a NdNamedContent that describes the underlying type of <b>pType</b>
     * 
     * @exception NdTypeParsingException
     */
    public static NdNamedContent getTypeChild(NdNamedContent pType) throws NdTypeParsingException {
        // A type element gets wrapped by either an array or association tag
        int index = pType.locateChild("type");

        // The first match wins in the order type, array, association. A node holding both a type
        // and an array child yields the type.
        if (index == -1) {
            index = pType.locateChild("array");
        }

        if (index == -1) {
            index = pType.locateChild("association");
        }

        // Throwing here keeps -1 from reaching getElementAt.
        if (index == -1) {
            throwInvalidContentModel(pType);
        }

        return (NdNamedContent) pType.getElementAt(index);
    }

    /**
     * isSome
     * 
     * @param pType
     *            the content to query
     * @param pResolvedType
     *            the qualified type, resolved to builtin or factid
     * 
     * @return true if <b>pType</b> contains a <i>some</i> attribute that is true, and pType is not a builtin.
     */
    public static boolean isSomeNonBuiltin(NdNamedContent pType, String pResolvedType) {
        // get the value of some attribute
        String some = pType.getAttributeValue("some");
        // Only the exact value "true" counts, so a missing attribute or "TRUE" gives false. In
        // that case pResolvedType is never read and may be null.
        if (some == null || some.equals("true") == false) {
            return false;
        } // when "some" exists and is true
        else if (ContentTypeSpecs.isBuiltinType(pResolvedType.trim()) == true) {
            return false;
        } else {
            return true;
        }

    }

    /*
     * Scan a specification symbol 'fixed'
     * 
     * @param pSpec the content to search
     * 
     * @return true if the fixed attribute is "true"; false otherwise
     */
    public static boolean isFixed(NdNamedContent pSpec) {
        // Only the exact value "true" makes a spec fixed. An absent attribute, "TRUE" or "yes" all
        // give false.
        String s = pSpec.getAttributeValue("fixed");
        return (s != null && s.equals("true") == true);
    }

    /**
     * Get the association <i>from</i> value
     * 
     * @param pSpec
     *            an association specification
     * 
     * @return non-null reference to the <i>assoc-from</i> tag.
     * 
     * @exception NdTypeParsingException
     *                Bad association specification.
     */
    public static NdNamedContent getAssocFrom(NdNamedContent pSpec) throws NdTypeParsingException {
        // Precondition: pSpec is an association node.
        NdBaseObject.advAssert(pSpec.getName().equals("association"));

        int ifFrom = pSpec.locateChild("assoc-from");

        // A missing assoc-from child is a parse error rather than a null return.
        if (ifFrom == -1) {
            throw new NdTypeParsingException(NdStrings.getString("MissingAssocFromInsideAssociation"));
        }

        return (NdNamedContent) pSpec.getElementAt(ifFrom);
    }

    /**
     * Get the association <i>to</i> value
     * 
     * @param pSpec
     *            an association specification
     * 
     * @return non-null reference to the <i>assoc-to</i> tag.
     * 
     * @exception NdTypeParsingException
     *                Bad association specification.
     */
    public static NdNamedContent getAssocTo(NdNamedContent pSpec) throws NdTypeParsingException {
        NdBaseObject.advAssert(pSpec.getName().equals("association"));

        int ifTo = pSpec.locateChild("assoc-to");

        if (ifTo == -1) {
            throw new NdTypeParsingException(NdStrings.getString("MissingAssocToInsideAssociation"));
        }

        return (NdNamedContent) pSpec.getElementAt(ifTo);
    }

    /************************************************************************
     * Package Methods
     ***********************************************************************/
    static NdNamedContent parseContentModel(String pContentModel) {
        // Is it a fixed array?
        int len = pContentModel.length();

        // Parses the underscore-joined form of a spec. "fixed_array_of_10_integer" becomes a fixed
        // array of integer with dimension "10", "array_of_string" an array of string, and
        // "association_from_string_to_integer" an association from string to integer. Each prefix
        // must have text after it.
        // Anything that does not parse falls through to a simple type.
        if (pContentModel.startsWith("fixed_array_of_") == true
                && len > "fixed_array_of_".length()) {
            /*
             * Parse an constant-repition indicator and become an array node
             */
            int pos = "fixed_array_of_".length();
            NdNamedContent node = new NdNamedContent("array");
            node.addAttribute("fixed", "true");

            while (pos < len && Character.isDigit(pContentModel.charAt(pos))) {
                ++pos;
            }

            // A dimension is recorded only for at least one digit followed by '_' and more text.
            // With no digits, as in "fixed_array_of_integer", pos stays at the prefix end and the
            // rest is the element type with no dimension.
            if (pos > "fixed_array_of_".length() && pos < len && pContentModel.charAt(pos) == '_'
                    && len > pos + 1) {
                node.addAttribute("dimension", pContentModel
                        .substring("fixed_array_of_".length(), pos));
                // Step over the '_' so the element type starts after it.
                ++pos;
            }

            // Recursion handles nested forms such as "fixed_array_of_3_array_of_integer".
            NdNamedContent subTag = parseContentModel(pContentModel.substring(pos));
            node.addElement(subTag);
            return node;

        } // when it is a fixed array
        else if (pContentModel.startsWith("array_of_") == true
                && len > "array_of_".length()) {
            // Parse a simple array node
            NdNamedContent node = new NdNamedContent("array");
            NdNamedContent subTag = parseContentModel(pContentModel.substring("array_of_"
                    .length()));
            node.addElement(subTag);
            return node;
        } // when it is an array

        else if (pContentModel.startsWith("association_from_") && len > ("association_from_"
                .length())) {
            // Parse a simple association node. Nested associations are matched
            // by counting their "_to_" separators.

            int fromLen = "association_from_".length();
            // sepIx ends at the "_to_" that closes the outermost association. depth counts open
            // associations, starting with this one.
            int sepIx = 0;
            int depth = 1;

            // Each nested "association_from_" met before the next "_to_" opens a level, and each
            // "_to_" closes one. For "association_from_association_from_a_to_b_to_c", depth goes
            // 1, 2, 1, 0. sepIx lands on the second "_to_", giving the from part
            // "association_from_a_to_b" and the to part "c".
            for (int ix = fromLen, fref = 0, tref = 0; depth > 0;) {
                fref = pContentModel.indexOf("association_from_", ix);
                tref = pContentModel.indexOf("_to_", ix);

                // With no closing "_to_", depth stays above zero and the string becomes a simple
                // type below.
                if (tref == -1) {
                    break; // Parse failure
                }

                if (fref != -1 && fref < tref) {
                    ++depth;
                    ix = fref + fromLen;
                } else {
                    // The first "_to_" at depth zero ends the from part, so a from type whose name
                    // contains "_to_" is split there.
                    --depth;
                    sepIx = tref;
                    ix = sepIx + "_to_".length();
                }
            }

            // Both the from part and the to part must be non-empty; otherwise the whole string is
            // kept as a simple type name.
            if (depth == 0 && fromLen < sepIx && sepIx + "_to_".length() < pContentModel
                    .length()) {
                NdNamedContent content = new NdNamedContent("association");
                NdNamedContent childNode = null;

                childNode = new NdNamedContent("assoc-from");
                childNode.addElement(parseContentModel(pContentModel.substring(fromLen, sepIx)));
                content.addElement(childNode);
                childNode = new NdNamedContent("assoc-to");
                childNode.addElement(parseContentModel(pContentModel.substring(sepIx
                        + "_to_".length())));
                content.addElement(childNode);
                return content;
            }
        } // when it is an association

        // Everything else is a simple type
        NdNamedContent cm = new NdNamedContent("type");
        // This is the fallback for plain names and for prefixed forms that did not parse, such as
        // "array_of_" with nothing after it.
        cm.addElement(new NdText(pContentModel));
        return cm;
    }

    /************************************************************************
     * Private Methods
     ***********************************************************************/
    /**
     * @param pTokens
     *            the list of words to parse
     * @param pBegin
     *            the first token to use
     * @param pEnd
     *            the token after the last one to use
     * 
     */
    private static NdNamedContent parseTokens(String[] pTokens, int pBegin, int pEnd) throws NdTypeParsingException {
        // Builds the node for tokens [pBegin, pEnd). The word forms are "fixed array of N T",
        // "array of [N] T", "association from F to T", or one or more words forming a type name.
        // The keyword forms recurse on their sub-ranges.
        NdNamedContent result = null;

        // A single token is always a type, even a keyword such as "array". Testing this first
        // keeps one-token ranges away from the keyword branches, which read pTokens[pBegin + 1].
        if (pBegin == pEnd - 1) {
            // Parse a single token <type> string
            result = new NdNamedContent("type");
            result.addElement(new NdText(pTokens[pBegin]));
        } else if (pTokens[pBegin].equals("fixed")) {
            // Parse fixed array
            result = new NdNamedContent("array");
            result.addAttribute("fixed", "true");
            // The range passed on starts at the token after "fixed", so parseArray sees the same
            // layout as for a plain array.
            parseArray(result, pTokens, pBegin + 1, pEnd);
        } else if (pTokens[pBegin].equals("array")) {
            // Parse variable size array
            result = new NdNamedContent("array");
            parseArray(result, pTokens, pBegin, pEnd);
        } else if (pTokens[pBegin].equals("association")) {
            // Parse association node
            result = new NdNamedContent("association");
            parseAssociation(result, pTokens, pBegin, pEnd);
        } else {
            //
            // Join the tokens into a single string separated by spaces and
            // check it as a type name.
            //
            if (pEnd > pBegin) {
                //
                // Compute number of characters: sum of token length plus
                // separator
                //
                int capacity = pEnd - 1 - pBegin;

                // The capacity is the separator count plus all token lengths. For example, "sale"
                // and "item" need 1 + 4 + 4 = 9 chars, so the buffer is filled without growing.
                for (int ix = pBegin; ix < pEnd; ++ix) {
                    capacity += pTokens[ix].length();
                }

                StringBuffer buffer = new StringBuffer(capacity);

                for (int ix = pBegin; ix < pEnd; ++ix) {
                    if (ix != pBegin) {
                        buffer.append(" ");
                    }

                    buffer.append(pTokens[ix]);
                }

                String typeName = buffer.toString();

                // Multi-word names are rejoined with single spaces, so "big  order" and "big
                // order" validate as the same name.
                if (TypeNameValidator.isValidTypeName(typeName) == true) {
                    result = new NdNamedContent("type");
                    result.addElement(new NdText(typeName));
                } else {
                    throwBadTypeSpec(pTokens, pBegin, pEnd);
                }
            } else {
                // An empty range ends here, for example a from part when "to" comes right after
                // "from".
                throwBadTypeSpec(pTokens, pBegin, pEnd);
            }
        }

        return result;
    }

    /**
     * Parse the array tokens of the specification.
     * 
     * @param pArray
     *            a NdNamedContent array node
     * @param pTokens
     *            the list of words to parse
     * @param pBegin
     *            the first token to use
     * @param pEnd
     *            the token after the last one to use
     * 
     * @exception NdTypeParsingException
     *                failed to parse the type spec
     */
    private static void parseArray(NdNamedContent pArray, String[] pTokens, int pBegin, int pEnd)
            throws NdTypeParsingException {
        // An empty range is reported as an invalid content model rather than a bad spec.
        if (pBegin >= pEnd) {
            throwInvalidContentModel(pArray);
        }

        // The token at pBegin is not checked here; the one after it must be "of".
        if (pEnd - pBegin < 2 || pTokens[pBegin + 1].equals("of") == false) {
            throwBadTypeSpec(pTokens, pBegin, pEnd);
        }

        // At least "array of T" is needed.
        if (pEnd - pBegin < 3) {
            throwBadTypeSpec(pTokens, pBegin, pEnd);
        }

        /*
         * Is there a dimension element?
         */
        int typePos = pBegin + 2;

        try {
            // A numeric third token is the dimension, and the type starts after it. Negative
            // counts are rejected, and so is "array of 5" with nothing after the number.
            // throwBadTypeSpec raises NdTypeParsingException, which passes through the catch
            // below.
            if (Integer.parseInt(pTokens[pBegin + 2]) < 0 || pEnd - pBegin == 3) {
                throwBadTypeSpec(pTokens, pBegin, pEnd);
            }

            // The dimension is stored as written, so "007" stays "007".
            pArray.addAttribute("dimension", pTokens[pBegin + 2]);
            typePos = pBegin + 3;
        } catch (NumberFormatException ex) {
            // The token is not an int (this includes numbers beyond int range), so it already
            // begins the element type, as in "array of integer".
            typePos = pBegin + 2;
        }

        //
        // Build the node that references the type that this is an array of.
        //
        pArray.addElement(parseTokens(pTokens, typePos, pEnd));
    }

    /**
     * Parse an association specification into the pAssoc node
     * 
     * @param pAssoc
     *            a NdNamedContent association node
     * @param pTokens
     *            the list of words to parse
     * @param pBegin
     *            the first token to use
     * @param pEnd
     *            the token after the last one to use
     * 
     * @exception NdTypeParsingException
     *                failed to parse the type spec
     */
    private static void parseAssociation(NdNamedContent pAssoc, String[] pTokens, int pBegin, int pEnd)
            throws NdTypeParsingException {
        // `association from`, and at least 5 tokens in all
        if (pTokens[pBegin + 1].equals("from") == false || pEnd - pBegin < 5) {
            // The shortest form is "association from F to T", which is five tokens.
            throwBadTypeSpec(pTokens, pBegin, pEnd);
        }

        // Scan to the "to", watch for nested associations
        int depth = 0, refPos = pBegin + 2;

        // 0 means no matching "to" was found. A real match is at pBegin + 2 or later, so it is
        // never 0.
        int toPos = 0;

        // Each nested "association" must be closed by its own "to" before the outer one counts.
        // For "association from association from a to b to c", the first "to" closes the inner
        // association. The second, at index 7, splits the outer one into "association from a to b"
        // and "c".
        while (refPos < pEnd) {
            if (pTokens[refPos].equals("association") == true) {
                ++depth;
            } else if (pTokens[refPos].equals("to") == true) {
                if (depth == 0) {
                    // Found the matching "to"
                    toPos = refPos;
                    break;
                } else {
                    --depth;
                }
            }

            ++refPos;
        }

        // Rejected cases: no matching "to", or a "to" that is the last token with nothing after
        // it.
        if (toPos == 0 || toPos == pEnd - 1) {
            throwBadTypeSpec(pTokens, pBegin, pEnd);
        }

        // Wrap a from tag around the from part of the association. Generate the
        // <assoc-from> node.

        NdNamedContent from = new NdNamedContent("assoc-from");
        pAssoc.addElement(from);
        // An empty from part, with "to" right after "from", is rejected when parseTokens gets the
        // empty range.
        from.addElement(parseTokens(pTokens, pBegin + 2, toPos));

        // Wrap a to tag around the <to> part of the association. Generate the
        // <assoc-to> node.

        NdNamedContent to = new NdNamedContent("assoc-to");
        pAssoc.addElement(to);
        to.addElement(parseTokens(pTokens, toPos + 1, pEnd));
    }

    /**
     * @param pArray
     *            the content array to format
     * 
     * @return a string that formats the pArray type
     * 
     * @exception NdTypeParsingException
     *                invalid content model
     */
    private static String formatArray(NdNamedContent pArray) throws NdTypeParsingException {
        // Writes the word form that parseTypeSpec reads back, for example "fixed array of 10
        // integer".
        StringBuffer result = new StringBuffer();

        // If necessary, convert the fixed array symbol.
        if (isFixed(pArray)) {
            result.append("fixed ");
        }

        result.append("array of ");

        // If there is a dimension, 'nnn', then write "array of nnn ..." else do
        // not.
        String s = pArray.getAttributeValue("dimension");

        // The dimension is copied as stored, without checking that it is numeric.
        if (s != null) {
            result.append(s);
            result.append(' ');
        }

        result.append(formatChild(pArray));

        return result.toString();
    }

    /**
     * @param pAssoc
     *            the content association to format
     * 
     * @return a string that formats the pAssoc type
     * 
     * @exception NdTypeParsingException
     *                invalid content model
     */
    private static String formatAssociation(NdNamedContent pAssoc) throws NdTypeParsingException {
        // Output such as "association from string to integer" parses back, nested associations
        // included, because parseAssociation pairs each inner association with its own "to".
        StringBuffer result = new StringBuffer();

        //
        // An association, of pFrom to pTo.
        //
        result.append("association from ");
        // getAssocFrom and getAssocTo throw if their child is missing.
        result.append(formatChild(getAssocFrom(pAssoc)));
        result.append(" to ");
        result.append(formatChild(getAssocTo(pAssoc)));

        return result.toString();
    }

    /**
     * @param pArray
     *            the content to format
     * 
     * @return the formatted child type element
     * 
     * @exception NdTypeParsingException
     *                invalid content model
     */
    private static String formatChild(NdNamedContent pArray) throws NdTypeParsingException {
        // pArray may be an array node or an assoc-from / assoc-to wrapper. Its first type, array
        // or association child is formatted with formatSpec's defaults.
        return formatSpec(getTypeChild(pArray));
    }

    /**
     * Throw an exception because the specification could not be parsed.
     * 
     * @param pTokens
     *            the list of words to report
     * @param pBegin
     *            the first token to use
     * @param pEnd
     *            the token after the last one to use
     */
    private static void throwBadTypeSpec(String[] pTokens, int pBegin, int pEnd) throws NdTypeParsingException {
        // Rejoins the range with single spaces for the message; an empty range gives an empty
        // name. This always throws.
        StringBuffer buf = new StringBuffer();

        for (int ix = pBegin; ix < pEnd; ++ix) {
            if (ix != pBegin) {
                buf.append(' ');
            }

            buf.append(pTokens[ix]);
        }

        String typeName = buf.toString();
        throw new NdTypeParsingException(NdStrings.format1("BadTypeSpecification", typeName));
    }

    /**
     * Throw an exception because the content model is invalid.
     */
    private static void throwInvalidContentModel(NdNamedContent pContent) throws NdTypeParsingException {
        final String invalidCms = "InvalidContentModelForType";

        // The message names the offending element.
        throw new NdTypeParsingException(NdStrings.format1(invalidCms, pContent.getName()));
    }
}
