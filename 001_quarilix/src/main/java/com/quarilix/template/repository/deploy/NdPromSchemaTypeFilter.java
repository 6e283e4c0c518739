/*
 * Decides whether items, entities and entity content pass the filter by comparing their type with
 * the reference value kept by the inherited metadata filter base. Item types come from an
 * NdRomSchemaSupport, while entities and content report their own. Every check ends in
 * matchesType, where a reference of 0 accepts any type and an unset reference raises an
 * NdRomException. Both constructors assign the schema support that isPromItemIncluded uses.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * Allows the type to be filtered.
 *
 */
public class NdPromSchemaTypeFilter
        extends
            NdAbstractPromSchemaMetadataFilter {

    /**
     * Used only to resolve an item's type in isPromItemIncluded.
     */
    private NdRomSchemaSupport schemaSupport;

    /**
     * Constructs an instance with the given type.
     *
     * @param type
     * @param schemaSupport
     */
    public NdPromSchemaTypeFilter(int type, NdRomSchemaSupport schemaSupport) {
        super(type);
        this.schemaSupport = schemaSupport;
    }

    public NdPromSchemaTypeFilter(NdRomExtractorFilterConfig config,
            NdRomExtractorFilterContext filterContext) {
        super(config, filterContext);

        // Requires the filter context to supply a connection context whose schema manager can back
        // the schema support.
        schemaSupport = new NdRomSchemaSupport(
                filterContext.getRomConnectionContext().getSchemaManager());
    }

    public int getType() {
        return getReferenceValue();
    }

    public void setType(int type) {
        setReferenceValue(type);
    }

    /**
     * A reference of 0 matches every type. For example, a reference of 7 accepts existing type 7
     * and rejects 3, while 0 accepts both.
     */
    private boolean matchesType(int existingType) throws NdRomException {
        if (isReferenceValueSet()) {
            return getType() == 0 || getType() == existingType;
        }

        throw new NdRomException(NdStrings
                        .getString("TypeFilterConfiguredWithoutTypeValue"));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPromItemIncluded(NdPromItem item) throws NdRomException {
        // The item type is looked up before the reference check, so errors from that lookup
        // surface first.
        return matchesType(schemaSupport.getType(item));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEntityIncluded(NdPromEntity entity) throws NdRomException {
        return matchesType(entity.getType());
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEntityContentIncluded(NdPromEntityContent content)
            throws NdRomException {
        return matchesType(content.getType());
    }
}
