package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;
import com.quarilix.template.repository.query.NdPromQueriable;

/**
 * An entity node that is also item content, holds entity management properties and can be queried.
 */
public interface NdPromEntity extends NdPromEntityNode, NdPromItemContent, NdPromEntityManagementPropertiesHolder,
    NdPromQueriable {

    /**
     * Return REPOSITORY definitions of the item.
     * Values for this variable are defined in constants class.
     *
     * @return REPOSITORY definitions of the item.
     */
    int getType();

    /**
     * Returns further more detailed typing of this entity.
     *
     * @return further more detailed typing of this entity.
     */
    int getSubType();
}
