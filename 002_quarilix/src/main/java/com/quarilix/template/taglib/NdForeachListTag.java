package com.quarilix.template.taglib;

import com.quarilix.patterns.NdMatcher;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

import javax.servlet.jsp.JspException;

/**Iterates over a set of multiple-occurrence values in a template using the indexed
 * template naming scheme. An index variable is defined to hold the current (zero-based)
 * repetition number.<br>
 * A matcher can be used to iterate only over those elements of the list that matches
 * a specific criterion. The criterion has the form 'matchPath matches value', where
 * matchPath and optionally value can be given as tags attributes.
 * <i>path</i> specifies a path relative to each List element. <i>value</i> is the value to match (MessageFormat format).
 * For example, to retrieve only the elements of a list where the 'state' property is not 'deleted':<br>
 * <pre>&lt;nd:foreachList path="orders" matchclass="com.quarilix.patterns.NdFacesMatcher" matchpath="state" matchvalue="deleted"&gt;<br>&lt;/nd:foreachList matchpath="state" matchvalue="deleted"&gt;
 * </pre>
 * The comma-delimited string of match parameters is created by composing path and value. The attribute matchpath
 * defines the path relative to the list element, e.g "orderPhones[0].phone".
 * Instead of using the path-attribute, it is possible to use matchstart and matchend. This is an example for <i>date before date</i> comparison:
 * <pre>&lt;nd:foreachList path="orders" matchclass="...NdLessThanMatcher" matchstart="fromDate" matchend="toDate"&gt;<br>&lt;/nd:foreachList matchstart="fromDate" matchend="toDate"&gt;
 * </pre>
 * The values of the matchstart and matchend attributes are added to the parent path of the value stored in the list, here
 * "orders[i]." and then evaluated to find the attributes in the data tree.
 */

public class NdForeachListTag extends NdMatchIndexedContainerTag {

    private String matchPath;
    private String matchStart;
    private String matchEnd;
    private String listPath;

    /**
     * Sets the relative path.
     */

    public void setMatchPath(String aPath) {
        matchPath = aPath;
    }

    public void setMatchStart(String aPath) {
        matchStart = aPath;
    }

    public void setMatchEnd(String aPath) {
        matchEnd = aPath;
    }

    /**
     * Returns the index of the next element, starting at the current index,
     * that satisfies the matcher, or count if no element matches.
     * Without a matcher the current index is returned.
     */

    protected int nextMatchedIndex() {

        // Advances the index field in place, so iteration resumes from the returned position.
        // doStartTag compares the result with count to detect "no match".
        NdMatcher matcher = getMatcher();
        if (matcher != null) {
            // is start/end or path/value ?
            if (matchStart != null && matchEnd != null) {
                // retrieve value of start and end as string and test
                // note that index is increased by one at end
                for (; index < count; index++) {
                    // Example: listPath "orders", index 3 and matchStart "fromDate" give
                    // "orders[3].fromDate". The lookup result must be a valued instance for the
                    // cast to hold.
                    NdValuedInstance startInstance = (NdValuedInstance)lookupElementFromRoot(
                    listPath + "[" + index + "]." + matchStart);
                    // An element lacking either value is not a match and is passed over.
                    if (startInstance == null)
                        continue;
                    String startValue = startInstance.getValue();
                    NdValuedInstance endInstance = (NdValuedInstance)lookupElementFromRoot(
                        listPath + "[" + index + "]." + matchEnd);
                    if (endInstance == null)
                        continue;
                    String endValue = endInstance.getValue();
                    // Start/end mode hands the matcher a two-element array in the order start,
                    // end.
                    if ( matcher.matches(new Object[] {startValue, endValue})) {
                        return index;
                    }
                }
            } else {
                // build path
                String realPath
                = (matchPath == null) ? ""
                : "." + matchPath;
                // retrieve value and test
                // note that index is increased by one at end
                for (; index < count; index++) {
                    NdValuedInstance instance = (NdValuedInstance)lookupElementFromRoot(
                    listPath + "[" + index + "]" + realPath);
                    if (instance == null)
                        continue;
                    String aValue = instance.getValue();

                    // Path/value mode passes the matcher a single string, not an array.
                    if ( matcher.matches(aValue)) {
                        return index;
                    }
                }
            }
        }
        // With no matcher the index comes back unchanged.
        return index;
    }

    /**
     * Starts the tag iteration. The path is that of the List element.
     */

    public int doStartTag() throws JspException {
        super.doStartTag();
        // Kept in a field because nextMatchedIndex builds every element path from it.
        listPath = getFullPath();
        NdInstantiationElement listElement =
            lookupElementFromRoot(listPath);
        if (listElement instanceof NdInstantiationList) {
            count = listElement.getElementCount();
            if (count > 0) {
                // Without a match class every element is visited and no filtering happens.
                if (getMatchClass() == null)
                    return EVAL_BODY_TAG;
                // This call moves index onto the first matching element before the body runs.
                if (nextMatchedIndex() < count) {
                    return EVAL_BODY_TAG;
                }
            }
            return SKIP_BODY;
        } else {
            // A non-list path is only logged here and the body is skipped. NdForeachInstanceTag
            // throws in the same case.
            logMessage(NdStrings.formatTwo(
                "NotInstantiationList", // NOI18N
            listPath, listElement));
            return SKIP_BODY;
        }
    }

    public void release() {
        matchPath = null;
        matchStart = null;
        matchEnd = null;
        super.release();
    }
}
