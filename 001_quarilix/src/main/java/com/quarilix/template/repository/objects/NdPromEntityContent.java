package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.repository.NdRomException;

/**
 * Content of a repository entity, backed by an engine content container.
 */
public interface NdPromEntityContent {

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

    /**
     * Returns content container for this entity content.
     *
     * @return content container for this entity content.
     */
    NdContentContainer getContentContainer();


    /**
     * Visitor entry point. NdPromEntityContentVisitor has one visit overload for each content
     * class.
     */
    void accept(NdPromEntityContentVisitor visitor) throws NdRomException;

}
