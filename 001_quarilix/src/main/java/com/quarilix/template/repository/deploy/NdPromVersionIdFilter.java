package com.quarilix.template.repository.deploy;

import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.template.repository.NdRomException;

/**
 * A change history filter that examines the version id of items and entities
 * based on its attached history.
 */
public class NdPromVersionIdFilter
        extends
            NdPromAbstractVersionHistoryFilter {
    /**
     * The version string to use to decide whether an item or entity should be
     * included.
     */
    private String versionId;

    /**
     * The string filter operator used to compare the item/entity's version with
     * the given version string.
     */
    private String operator;

    /**
     * Config and context are ignored. The version id and operator come only from the setters.
     */
    public NdPromVersionIdFilter(NdRomExtractorFilterConfig filterConfig,
            NdRomExtractorFilterContext filterContext) {

    }

    /**
     * Determines whether the given NdRepositoryVersionHistory matches this
     * filter. An NdRomException will be thrown if the configured version
     * string is null. An operator-driven string filter is used to compare two
     * version strings.
     * 
     * @param history the history to test.
     * @return true if the version string matches according to the comparison,
     *         false otherwise.
     * @throws NdRomException
     */
    protected boolean performHistoryTest(NdRepositoryVersionHistory history)
            throws NdRomException {
        // The field is read once, so the null check and the comparison use the same value.
        String actualVersionId = versionId;
        if (actualVersionId == null) {
            throw new NdRomException(NdStrings
                    .getString("NullVersionIdEnteredInVersionIdFilter"));
        }

        // The history's version id is passed as the actual value and the configured id as the
        // expected value. The order matters for operators that are not symmetric.
        String actual = history.getVersionId();
        return new NdStringFilterExpressionEvaluator().evaluate(actual,
                actualVersionId, operator);
    }

    /**
     * Determines whether the expected value string is valid.
     * 
     * @return true if the expected value string is set, false otherwise.
     */
    protected boolean expectedValueIsValid() {
        // Reports the same condition under which performHistoryTest throws.
        return versionId != null;
    }

    /**
     * Gets the configured version string.
     * 
     * @return the version string.
     */
    public String getVersionId() {
        return versionId;
    }

    /**
     * Sets the configured version string.
     * 
     * @param versionId the version string to set.
     */
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * Gets the string filter operator used to compare the actual and expected
     * version strings.
     * 
     * @return the string filter operator.
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Sets the string filter operator used to compare the actual and expected
     * version strings.
     * 
     * @param operator the string filter operator.
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }
}
