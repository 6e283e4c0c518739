/*
 * Answers schema questions about repository items and item contents by delegating to a schema
 * manager held for the object's lifetime. Four key values identify a schema element: type,
 * sub-type, content type and target. lookupSchemaElement derives them from a content object's
 * class and fields, and newItem uses them to reach an element's item factory. The getters read
 * them back from an item, first through its registered schema element and otherwise by converting
 * its raw entry attributes.
 */
package com.quarilix.template.repository.util;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.NdRomSchemaElementInfo;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.impl.NdPromProviderConfig;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;

/**
 * Helper class used by template packages.
 * Provides schema-dependent functionality.
 *  
 */
public class NdRomSchemaSupport implements NdRomSchemaConstants 
{
    private NdRomSchemaManager schemaManager;
    
    public NdRomSchemaSupport(NdRomSchemaManager schemaManager) 
    {
        this.schemaManager = schemaManager;
    }

    public NdRomSchemaElement lookupSchemaElement(
        int type, int subType, int contentType, int target) 
    {
        return schemaManager.lookupSchemaElement(type, subType, contentType, target);
    }
    
    public NdRomSchemaElement lookupSchemaElement(NdRomSchemaElementInfo info) 
    {
        // Unpacks the four keys of the info, so lookups by info and by explicit values go through
        // the same manager call.
        return lookupSchemaElement(
            info.getType(), info.getSubType(), info.getContentType(), info.getTarget());
    }

    public NdRomSchemaElement lookupSchemaElement(NdPromItemContent content) 
        throws NdRomException 
    {
        // Each recognised branch overwrites all four values, so the -1 starting values never reach
        // the lookup; unrecognised content throws first.
        int contentType = -1;
        int type = -1;
        int subType = -1;
        int target = -1;
        // The instanceof checks run in this order and the first match wins, so content matching
        // more than one type is handled by the earliest branch.
        if (content instanceof NdPromEntity) {
            contentType = 1;
            NdPromEntity entity = (NdPromEntity)content;
            type = entity.getType();        
            subType = ((NdPromEntityContent)entity).getSubType();
            // For entities, templates and instantiations the target is not stored on the content;
            // it is read from the entity config registered for the (type, subType) pair.
            target = schemaManager.lookupEntityConfig(type, subType).getTarget();
        } else if (content instanceof NdPromTemplate) {
            contentType = 2;
            NdPromTemplate template = (NdPromTemplate)content;
            type = template.getType();        
            subType = template.getSubType();
            target = schemaManager.lookupEntityConfig(type, subType).getTarget();
        } else if (content instanceof NdPromInstance) {
            contentType = 3;
            NdPromInstance instantiation = (NdPromInstance)content;
            type = instantiation.getType();        
            subType = instantiation.getSubType();
            target = schemaManager.lookupEntityConfig(type, subType).getTarget();
        } else if (content instanceof NdPromProvider) {
            contentType = 5;
            NdPromProvider provider = (NdPromProvider) content;
            type = provider.getType();

            // provider type 144 is not looked up in the provider configs
            if (type != 144) {
                // Other provider types take both sub-type and target from the provider config
                // registered for their type.
                NdPromProviderConfig config = schemaManager.lookupProviderConfig(type);
                subType = config.getSubType();
                target = config.getTarget();
            } else {
                subType = 0;
                target = 2;
            }
        } else {
            // The exception message carries the unexpected content's class name.
            throw new NdRomException(
                NdStrings.formatOne("ItemContentNotExpected", content.getClass().getName()));
        }
        
        return schemaManager.lookupSchemaElement(type, subType, contentType, target);
    }
    
    public NdPromItem newItem(
        int type, int subType, int contentType, int target, NdPromProject promProject)
            throws NdRomException 
    {
        // The four values must name an existing schema element; the new item is created by that
        // element's factory for the given project.
        NdRomSchemaElement schemaElement = schemaManager.lookupSchemaElement(
            type, subType, contentType, target);
        return schemaElement.getItemFactory().newItem(promProject);
    }

    public int getType(NdRomItem item) 
    {
        // An item with a registered schema element answers from it, and only otherwise is the raw
        // 'type' attribute read and converted. When there is neither, the result is -1, the same
        // fallback used by the other three getters.
        NdRomSchemaElement schemaElement = schemaManager.lookupSchemaElement(item);
        if (schemaElement != null) {
            return schemaElement.getSchemaElementInfo().getType();
        }
        String value = getEntryAttributeValue(item, "type");
        if (value != null) {
            return schemaManager.getSchemaAttributeValueConverter().getType(value);
        }
        return -1;
    }

    public int getSubType(NdRomItem item) 
    {
        NdRomSchemaElement schemaElement = schemaManager.lookupSchemaElement(item);
        if (schemaElement != null) {
            return schemaElement.getSchemaElementInfo().getSubType();
        }
        String value = getEntryAttributeValue(item, "subType");
        if (value != null) {
            return schemaManager.getSchemaAttributeValueConverter().getSubType(value);
        }
        return -1;
    }

    public int getContentType(NdRomItem item) 
    {
        NdRomSchemaElement schemaElement = schemaManager.lookupSchemaElement(item);
        if (schemaElement != null) {
            return schemaElement.getSchemaElementInfo().getContentType();
        }
        String value = getEntryAttributeValue(item, "contentType");
        if (value != null) {
            return schemaManager.getSchemaAttributeValueConverter().getContentType(value);
        }
        return -1;
    }
    
    public int getTarget(NdRomItem item) 
    {
        // Each getter does its own schema lookup, so reading all four keys of one item costs four
        // lookups.
        NdRomSchemaElement schemaElement = schemaManager.lookupSchemaElement(item);
        if (schemaElement != null) {
            return schemaElement.getSchemaElementInfo().getTarget();
        }
        String value = getEntryAttributeValue(item, "target");
        if (value != null) {
            return schemaManager.getSchemaAttributeValueConverter().getTarget(value);
        }
        return -1;
    }

    static String getEntryAttributeValue(NdRomItem item, String attributeName) 
    {
        try {
            // Wrapping the checked NdRomException in NdRomRuntimeException lets the public getters
            // declare no checked exceptions.
            NdRepositoryEntryAttribute[] attributes = item.getEntryAttributes(
                new String[] { attributeName });
            // An empty array or a null first slot means the attribute is absent; null is returned
            // so the caller falls back to -1.
            if (attributes.length > 0 && attributes[0] != null) {
                return attributes[0].getAttbValue();
            }
        } catch (NdRomException exception) {
            throw new NdRomRuntimeException(exception);
        }       
        return null;
    }
}
