package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.util.NdPromProjectUtil;

/**
 * A filter that includes items and entities whose content type matches the
 * configured content type. Entity content is only included if it is an
 * entity that matches.
 */
public class NdPromSchemaContentTypeFilter
        extends
            NdAbstractPromSchemaMetadataFilter {
    /**
     * The content type is held by the superclass as its reference value.
     */
    public NdPromSchemaContentTypeFilter(NdRomExtractorFilterConfig config,
            NdRomExtractorFilterContext filterContext) {
        super(config, filterContext);
    }

    /**
     * Constructs a filter with a given content type.
     * 
     * @param contentType
     */
    public NdPromSchemaContentTypeFilter(int contentType) {
        super(contentType);
    }

    public int getContentType() {
        return getReferenceValue();
    }

    public void setContentType(int contentType) {
        setReferenceValue(contentType);
    }

    public boolean isEntityContentIncluded(NdPromEntityContent content)
            throws NdRomException {
        boolean result = false;
        // Content that is not an NdPromEntity, including null, is excluded without ever checking
        // the content type.
        if (content instanceof NdPromEntity) {
            result = isEntityIncluded((NdPromEntity) content);
        }
        return result;
    }

    /**
     * Determines whether the given entity is included. This method returns
     * false if the entity does not have a NdPromItem associated with it.
     * Otherwise the method calls {@link #isPromItemIncluded(NdPromItem)} on
     * that item.
     * 
     * @param entity
     * @return false if the entity does not have a NdPromItem associated with
     *         it. Otherwise this method returns whatever
     *         isPromItemIncluded(NdPromItem) returns.
     * @throws NdRomException
     */
    public boolean isEntityIncluded(NdPromEntity entity)
            throws NdRomException {
        NdPromItem item = entity.getItem();
        // An entity without an item is excluded before the content type is read. For such entities
        // no exception is thrown even if no content type was configured.
        if (item != null) {
            return isPromItemIncluded(item);
        }
        return false;
    }

    /**
     * Determines whether the given NdPromItem has the configured content type.
     * 
     * @param item the NdPromItem to check.
     * @return true if the item's content type equals the configured content
     *         type, false otherwise.
     * @throws NdRomException if no content type has been configured.
     */
    public boolean isPromItemIncluded(NdPromItem item) throws NdRomException {
        // If no content type is set, this throws instead of matching. It is only reached for
        // items, or for entities that have an item.
        if (isReferenceValueSet()) {
            // Exact equality only. Unlike the type filter, there is no value here that matches
            // every content type.
            return NdPromProjectUtil.getContentType(item) == getContentType();
        }

        throw new NdRomException(NdStrings
                .getString("ContentTypeFilterConfiguredWithoutContentTypeValue"));
    }
}
