package com.quarilix.template.repository.deploy;

import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.template.repository.NdRomException;

/**
 * A change history filter that examines the version comment of items and
 * entities based on its attached history.
 */
public class NdPromVersionCommentFilter
        extends
            NdPromAbstractVersionHistoryFilter {
    /**
     * The version comment to compare to when this filter is evaluated.
     */
    private String versionComment;

    /**
     * A string filter operator used to perform the comparison.
     */
    private String operator;

    public NdPromVersionCommentFilter(NdRomExtractorFilterConfig filterConfig,
            NdRomExtractorFilterContext filterContext) {
        // Config and context are ignored. The comment and operator come only from the setters.
        super();
    }

    /**
     * Determines whether the given NdRepositoryVersionHistory matches this
     * filter. An NdRomException will be thrown if the configured version
     * comment is null. An operator-driven string filter is used to compare the
     * two strings.
     * 
     * @param history the history to test.
     * @return true if the version comment matches according to the comparison,
     *         false otherwise.
     * @throws NdRomException
     */
    protected boolean performHistoryTest(NdRepositoryVersionHistory history)
            throws NdRomException {
        // The null check runs on every test, so an unset comment fails at evaluation time, not
        // when the filter is built.
        if (versionComment == null) {
            throw new NdRomException(NdStrings
                    .getString("NullVersionCommentEnteredInVersionCommentFilter"));
        }

        // The history comment is passed on as it is. Unlike the SRL filter, a null comment is not
        // replaced by an empty string.
        String comment = history.getComment();
        // The actual comment goes first and the configured comment second. Swapping them changes
        // the result for operators that are not symmetric.
        return new NdStringFilterExpressionEvaluator().evaluate(comment,
                versionComment, operator);
    }

    /**
     * Determines whether the expected value string is valid.
     * @return true if the expected value string is set, false otherwise.
     */
    protected boolean expectedValueIsValid() {
        // Reports the same condition under which performHistoryTest throws.
        return versionComment != null;
    }

    /**
     * Gets the configured version comment.
     * 
     * @return the version comment.
     */
    public String getVersionComment() {
        return versionComment;
    }

    /**
     * Sets the configured version comment.
     * 
     * @param versionComment the version comment to set.
     */
    public void setVersionComment(String versionComment) {
        this.versionComment = versionComment;
    }

    /**
     * Gets the configured string filter operator to use to test the version
     * comment.
     * 
     * @return the configured string filter operator.
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Sets the configured string filter operator to use to test the version
     * comment.
     * 
     * @param operator the configured string filter operator.
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }
}
