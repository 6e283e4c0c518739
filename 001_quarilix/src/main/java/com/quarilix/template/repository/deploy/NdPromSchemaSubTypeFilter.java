/*
 * Decides whether repository items, entities and entity content pass the filter by comparing their
 * sub type with the reference value kept by the inherited metadata filter base, which getSubType
 * and setSubType read and write. An item's sub type is looked up through the NdRomSchemaSupport,
 * while entities and content report their own. All three inclusion checks go through
 * matchesSubType, which accepts any sub type when the reference is IGNORE_SUB_TYPE and throws when
 * no reference value has been set. Both constructors assign the schema support that
 * isPromItemIncluded depends on.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * Allows the sub type to be filtered.
 *
 */
public class NdPromSchemaSubTypeFilter
        extends
            NdAbstractPromSchemaMetadataFilter {

    /**
     * A flag indicating that the sub type should not be checked.
     */
    public static final int IGNORE_SUB_TYPE = -1;

    /**
     * Read only by isPromItemIncluded; entities and content are asked for their sub type directly.
     */
    private NdRomSchemaSupport schemaSupport;

    /**
     * Constructs an instance with the given sub type.
     *
     * @param subType
     * @param schemaSupport
     */
    public NdPromSchemaSubTypeFilter(int subType, NdRomSchemaSupport schemaSupport) {
        super(subType);
        this.schemaSupport = schemaSupport;
    }

    public NdPromSchemaSubTypeFilter(NdRomExtractorFilterConfig config,
            NdRomExtractorFilterContext filterContext) {
        super(config, filterContext);

        // The filter context must have a connection context with a schema manager, because the
        // schema support is built from it here.
        NdRomSchemaManager schemaManager = filterContext
                .getRomConnectionContext().getSchemaManager();
        schemaSupport = new NdRomSchemaSupport(schemaManager);
    }

    public int getSubType() {
        return getReferenceValue();
    }

    public void setSubType(int subType) {
        setReferenceValue(subType);
    }

    /**
     * The reference check comes first, so an unset reference throws even for input that would
     * otherwise match. With reference 5, existing 5 gives true and existing 3 gives false; with
     * reference IGNORE_SUB_TYPE (-1), every existing sub type gives true.
     */
    boolean matchesSubType(int existingSubType, int expectedSubType)
            throws NdRomException {
        if (isReferenceValueSet()) {
            return expectedSubType == IGNORE_SUB_TYPE
                    || existingSubType == expectedSubType;
        }

        // The message is looked up by key through NdStrings.
        throw new NdRomException(NdStrings
                .getString("SubTypeFilterConfiguredWithoutSubTypeValue"));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPromItemIncluded(NdPromItem item) throws NdRomException {
        // The sub type is fetched through the schema support before the reference check runs, so a
        // failure in that lookup is raised first.
        return matchesSubType(schemaSupport.getSubType(item), getSubType());
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEntityIncluded(NdPromEntity entity)
            throws NdRomException {
        return matchesSubType(entity.getSubType(), getSubType());
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEntityContentIncluded(NdPromEntityContent content)
            throws NdRomException {
        // Unlike the content type filter, this check applies to any content, not only entities.
        return matchesSubType(content.getSubType(), getSubType());
    }
}
