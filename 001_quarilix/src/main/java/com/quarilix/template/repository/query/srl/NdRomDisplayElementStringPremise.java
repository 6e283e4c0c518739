package com.quarilix.template.repository.query.srl;

import com.quarilix.template.engine.NdDecTreeConstants;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceNode;
import com.quarilix.template.introspector.NdTableNode;
import com.quarilix.template.introspector.NdTableRowNode;

import java.util.StringTokenizer;

/**
 * Matches the display text of elements against whitespace-separated search tokens. With "and"
 * every token must be found, and with "or" any one token is enough. Match flags build up across
 * calls until reset or new search strings are set.
 */
public class NdRomDisplayElementStringPremise
  implements NdRomImportableQueryPremise {
    private static final int AVERAGE_TOKEN_LENGTH = 5;
    private String[] searchStrings;
    private boolean[] matchFlags;
    private String operator;
    private static final String[] actionGroupInternalNames = {
        "__ND_ActionGroupName" };

    public static final String OP_AND = "and";
    public static final String OP_OR = "or";



    /**
     * A new premise uses the "and" operator.
     */
    public NdRomDisplayElementStringPremise() {
        setOperator(OP_AND);
    }

    /**
     * Returns null for any element that is not a String, a valued node or instance, or a table
     * node. markMatches skips null text.
     */
    private String toDisplayText(Object object) {
        String displayText = null;

        if (object instanceof String) {
            displayText = NdStructuredTemplate.reduceDisplayValue((String)object);
        }
        if (object instanceof NdInstanceNode
            && ((NdInstanceNode)object).isValued()) {
                displayText = ((NdInstanceNode)object).getValue();
        }else if (object instanceof NdInstantiationElement
            && ((NdInstantiationElement)object).isValued()) {
                displayText = ((NdValuedInstance)object).getValue();
        }else if (object instanceof NdTableNode) {
            displayText = tableToText((NdTableNode)object);
        }
        return displayText;
    }

    /**
     * Uses exact, case-sensitive equality. A null array contains nothing. str must not be null.
     */
    private boolean containsString(String[] strings, String str) {
        boolean containsString = false;
        int stringCount = (strings != null) ? strings.length : 0;
        for (int i = 0; i < stringCount; i++) {
          if (str.equals(strings[i])) {
              containsString = true;
              break;
          }
        }
        return containsString;
    }

    /**
     * Text equal to any engine or action-group internal name is never counted as a match, even if
     * it contains a search token.
     */
    private boolean isInternalName(String name) {
        return containsString(NdInnovatorConstants.MET_INTERNAL_NAMES, name)
            || containsString(NdInnovatorConstants.DECTABLE_INTERNAL_NAMES, name)
            || containsString(NdDecTreeConstants.DECTREE_INTERNAL_NAMES, name)
            || containsString(NdInnovatorConstants.SM_INTERNAL_NAMES, name)
            || containsString(actionGroupInternalNames, name);
    }

    /**
     * Flags are only ever set to true here, never cleared, so matches found in earlier elements
     * still count. The match is a case-sensitive substring test: for tokens ["total","tax"], the
     * text "order total" sets flags [true,false].
     */
    private void markMatches(String displayElementText) {
        if (displayElementText != null) {
            for (int i = 0; i < searchStrings.length; i++) {
                String searchString = searchStrings[i];
                if (!isInternalName(displayElementText)
                    && displayElementText.indexOf(searchString) != -1) {
                    matchFlags[i] = true;
                }
            }
        }
    }

    /**
     * Stops at the first false flag. With no flags the result is false, which is why containsMatch
     * handles the empty case first.
     */
    private boolean allMatched() {
        boolean allMatched = false;
        int i = 0;
        if (matchFlags.length > 0) {
            do {
                allMatched = matchFlags[i++];
            } while (i < matchFlags.length && allMatched);
        }
        return allMatched;
    }

    private boolean anyMatched() {
        boolean anyMatched = false;
        for (int i = 0; i < matchFlags.length; i++) {
            if (matchFlags[i] == true) {
                anyMatched = true;
                break;
            }
        }
        return anyMatched;
    }

    /**
     * Splits on StringTokenizer's default whitespace delimiters, so runs of spaces and tabs
     * produce no empty tokens: "  a \t b " gives ["a","b"].
     */
    private String[] splitTokens(String completeSearchString) {
        StringTokenizer tokenizer = new StringTokenizer(completeSearchString);
        int tokenCount = tokenizer.countTokens();
        String[] tokens = new String[tokenCount];
        for (int i = 0; i < tokenCount; i++) {
            tokens[i] = tokenizer.nextToken();
        }
        return tokens;
    }

    /**
     * Joins with single spaces, so "a   b" set through setFullSearchString reads back as "a b". A
     * null array gives "". The 5 characters per token only sizes the initial buffer.
     */
    private String joinTokens(String[] tokens) {
        int tokenCount = (tokens != null) ? tokens.length : 0;
        StringBuffer buffer = new StringBuffer(tokenCount * AVERAGE_TOKEN_LENGTH);
        for (int i = 0; i < tokenCount; i++) {
            buffer.append(tokens[i]);
            if (i < (tokenCount - 1)) {
                buffer.append(" ");
            }
        }
        return buffer.toString();
    }

    /**
     * Replaces the flags with an all-false array the same length as the search strings (length 0
     * for null). This keeps flag indices aligned with token indices.
     */
    private void resetMatchFlags(String[] searchStrings) {
        matchFlags = new boolean[searchStrings != null ? searchStrings.length : 0];
    }

    private void clearMatchFlag(int index) {
        matchFlags[index] = false;
    }

    /**
     * True as soon as any instance node has a samePage attribute exactly equal to "false". While
     * that holds, containsMatch never reports a match.
     */
    private boolean isSamePageDisabled(Object[] displayElements) {
        boolean disabled = false;
        int displayElementCount = (displayElements != null) ? displayElements.length : 0;
        for (int i = 0; i < displayElementCount && !disabled; i++) {
            if (displayElements[i] instanceof NdAbstractInstanceNode) {
                String samePage = ((NdAbstractInstanceNode)displayElements[i]).getAttribute("samePage"); 
                disabled = (samePage != null && samePage.equals("false"));
            }
        }
        return disabled;
    }

    /**
     * Reads getCount() rows from getTableRowNodes(), so that array must hold at least that many
     * rows. A cell whose display text is null is appended as the text "null".
     */
    private String tableToText(NdTableNode tableNode) {
        int rowCount = tableNode.getCount();
        int colCount = tableNode.getColumnCount();
        StringBuffer buffer = new StringBuffer();
        NdTableRowNode[] rows = tableNode.getTableRowNodes();

        // table text is, for each column, its header followed by the
        // cell text of every row in that column
        for (int col = 0; col < colCount; col++) {
             buffer.append(tableNode.getColumnHeader(col));
             buffer.append(" ");
             for (int row = 0; row < rowCount; row++) {
                Object[] elements = rows[row].getCellElements(col);
                for (int elNum = 0; elNum < elements.length; elNum++) {
                    buffer.append(toDisplayText(elements[elNum]));
                    buffer.append(" ");
                }
             }
        }

        return buffer.toString();
    }

    /**
     * Copies the array, so later changes to the caller's array do not alter the tokens.
     */
    private void storeSearchStrings(String[] searchStrings) {
        if (searchStrings != null) {
            this.searchStrings = new String[searchStrings.length];
            System.arraycopy(searchStrings, 0, this.searchStrings, 0, searchStrings.length);
        }else {
            this.searchStrings = null;
        }
    }

    /**
     * Clears all match flags for the current search strings.
     */
    public void reset() {
        resetMatchFlags(searchStrings);
    }

    /**
     * Sets the operator used to determine a query match
     * @param operator determines whether this is an ORed
     * or ANDed premise
     */
    public void setOperator(String operator) {
        // null or any other string falls back to "and".
        if (OP_OR.equals(operator) || OP_AND.equals(operator)) {
            this.operator = operator;
        }else {
            this.operator = OP_AND;
        }
    }

    /**
     * @return the operator used in determining a query match
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Sets the complete search string to be used in determining a query match.
     * Used in conjunction with setOperator to determine whether
     * ORed/ANDed is the match policy.
     * @param searchString the string containing one or more String tokens
     * to qualify a item text as a match.
     */
    public void setFullSearchString(String searchString) {
        // Replaces all tokens and clears all flags.
        setSearchString(splitTokens(searchString));
    }

    /**
     * @return the complete search string to be used in determining a query match
     */
    public String getFullSearchString() {
        return joinTokens(getSearchString());
    }

    /**
     * Sets a new search string at the specified index, re-setting its
     * match flag at the index as well.
     * @param index location of this search string in the internal storage
     * @param searchString the new search string value
     */
    public void setSearchString(int index, String searchString) {
        // Requires search strings to be set. An index at or past the end is ignored.
        if (index < searchStrings.length) {
            searchStrings[index] = searchString;
            clearMatchFlag(index);
        }
    }

    /**
     * Sets a complete set of search strings to use, and clears any previous determination
     * of matches.
     * @param searchStrings the complete set of search strings for this premise
     */
    public void setSearchString(String[] searchStrings) {
        storeSearchStrings(searchStrings);
        resetMatchFlags(this.searchStrings);
    }

    /**
     * Returns a single search string from the internal storage at a specific index
     * @param index location of the desired search string
     */
    public String getSearchString(int index) {
        String searchString = null;
        // Returns null for an index at or past the end.
        if (index < searchStrings.length) {
            searchString = searchStrings[index];
        }
        return searchString;
    }

    /**
     * @return the complete array of search strings
     */
    public String[] getSearchString() {
        // Returns a copy, or null when no search strings are set.
        String[] searchStringsCopy = null;
        if (searchStrings != null) {
            searchStringsCopy = new String[searchStrings.length];
            System.arraycopy(searchStrings, 0, searchStringsCopy, 0, searchStrings.length);
        }
        return searchStringsCopy;
    }

    /**
     * True iff this premise is specified as being met by the text of the display elements passed in
     */
    public boolean containsMatch(Object[] displayElements) {
        // With no tokens, every element list matches without being examined. Otherwise flags keep
        // results from earlier calls, so reset() belongs before testing a new set of elements. An
        // empty element array never matches.
        boolean match = false;
        if (searchStrings == null || searchStrings.length == 0) {
            match = true;
        }else {
            // Rechecks after each element and stops at the first match, so later elements are not
            // scanned.
            for (int i = 0; i < displayElements.length && !match; i++) {
                markMatches(toDisplayText(displayElements[i]));
                if (matchFlags.length == 0) {
                    match = true;
                }else if (!isSamePageDisabled(displayElements)) {
                    if (operator.equals(OP_OR)) {
                        match = anyMatched();
                    }else {
                        match = allMatched();
                    }
                }
            }
        }
        return match;
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        // Produces, for example, "a and b and c" for tokens a, b, c under "and".
        StringBuffer buffer = new StringBuffer("");
        for (int i = 0; searchStrings != null && i < searchStrings.length; i++) {
            buffer.append(searchStrings[i]);
            // no operator after last search string
            if (i < (searchStrings.length - 1)) {
                buffer.append(" ");
                buffer.append(operator);
                buffer.append(" ");
            }
        }
        return buffer.toString();
    }

}
