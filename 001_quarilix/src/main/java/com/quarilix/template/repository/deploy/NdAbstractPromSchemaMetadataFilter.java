package com.quarilix.template.repository.deploy;

/**
 * The base class for project filters that compare a metadata
 * value against an integer reference value.
 */
public abstract class NdAbstractPromSchemaMetadataFilter
    implements
        NdPromItemFilter,
        NdPromEntityFilter,
        NdPromEntityContentFilter {

    /**
     * Sentinel for an unset reference value. Any reference equal to it, including one passed to
     * the int constructor or to setReferenceValue, reads as unset in isReferenceValueSet.
     */
    private static final int UNSET_REFERENCE_VALUE = -42;

    private int referenceValue;

    /**
     * Constructor that leaves the reference value unset.
     * @param config    <code>NdRomExtractorFilterConfig</code>
     * @param ctx       <code>NdRomExtractorFilterContext</code>
     */
    public NdAbstractPromSchemaMetadataFilter(
                        NdRomExtractorFilterConfig config,
                        NdRomExtractorFilterContext ctx) {
        // The config and context are not retained here. The value stays unset until
        // setReferenceValue is called.
        this.referenceValue = UNSET_REFERENCE_VALUE;
    }

    /**
     * Constructor requiring the configured/reference value
     *
     * @param referenceValue    to compare this filter to
     */
    public NdAbstractPromSchemaMetadataFilter(final int referenceValue) {
        this.referenceValue = referenceValue;
    }

    /**
     * @return                  the configured/reference value used
     *                          by this filter's rule set
     */
    protected int getReferenceValue() {
        return this.referenceValue;
    }

    /**
     * @param value             the configured/reference value used
     *                          by this filter's rule set
     */
    protected void setReferenceValue(final int value) {
        this.referenceValue = value;
    }

    /**
     * @return  <code>true</code> if the reference value for
     *          this filter has been set
     */
    protected boolean isReferenceValueSet() {
        return this.referenceValue != UNSET_REFERENCE_VALUE;
    }
}
