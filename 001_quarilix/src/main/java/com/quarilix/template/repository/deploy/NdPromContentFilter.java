package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;

/**
 * Content filter whose checks receive the surrounding item and parent entities, so a decision can
 * depend on that context and not on the content alone.
 */
public interface NdPromContentFilter extends NdRomExtractorFilter
{    
    /**
     * Determine whether an item's content should be included in deployment.
     * @param item The item.
     * @param parents The parents array.
     * @param entityContents The entity content array.
     * @return True if the item's content should be included,
     * false otherwise.
     */
    boolean isItemContentIncluded(NdPromItem item, NdPromEntity[] parents,
                                  NdPromEntityContent[] entityContents) throws NdRomException;
    /**
     * Determine whether an entity content should be included in deployment.
     * @param entityContent The entity content.
     * @param entity The parent entity.
     * @param item The grand-parent item.
     * @return True if the entity content should be included,
     * false otherwise.
     */
    boolean isEntityContentIncluded(NdPromEntityContent entityContent, NdPromEntity entity, NdPromItem item)
            throws NdRomException;
}
