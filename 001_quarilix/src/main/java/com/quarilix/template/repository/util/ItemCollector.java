/*
 * Collects the items under a project or a directory whose schema type, sub-type, content type and
 * target each pass a filter. Both entry points call initialize to set the filters, a schema helper
 * built from the project's schema manager and an empty result vector, and then start the walk with
 * accept. visit(NdPromItem) keeps an item only if all four filters match, and results are returned
 * in the order they were visited.
 */
package com.quarilix.template.repository.util;

import com.quarilix.template.repository.NdPromAbstractVisitor;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;

import java.util.Vector;

/**
 * Collects items reachable from a starting point, based on filter match.
 *
 */
class ItemCollector extends NdPromAbstractVisitor
{
    private NdRomSchemaSupport schemaSupport;
    private int[] typeFilter;
    private int[] subTypeFilter;
    private int[] contentTypeFilter;
    private int[] targetFilter;
    private Vector items;

    NdPromItem[] getItemsFromProject(NdPromProject project, int[] type, int[] subType, int[] contentType, int[] target) throws NdRomException
    {
        // Every call replaces all filters and the result vector, so nothing carries over between
        // calls on the same instance.
        initialize(project, type, subType, contentType, target);
        project.accept(this);
        NdPromItem[] results = new NdPromItem[items.size()];
        items.copyInto(results);
        return results;
    }

    NdPromItem[] getItemsFromDirectory(NdPromDirectory directory, int[] type, int[] subType, int[] contentType, int[] target) throws NdRomException
    {
        // A directory has no schema manager of its own, so the project that owns it supplies one.
        initialize(directory.getProject(), type, subType, contentType, target);
        directory.accept(this);
        NdPromItem[] results = new NdPromItem[items.size()];
        items.copyInto(results);
        return results;
    }

    private void initialize(NdPromProject project, int[] type, int[] subType, int[] contentType, int[] target)
    {
        NdRomSchemaManager schemaManager =
            project.getRomConnectionContext().getSchemaManager();

        schemaSupport = new NdRomSchemaSupport(schemaManager);
        this.typeFilter = type;
        this.subTypeFilter = subType;
        this.contentTypeFilter = contentType;
        this.targetFilter = target;
        this.items = new Vector();
    }

    /**
     * @see NdPromAbstractVisitor#visit(NdPromItem)
     */
    @Override
    public void visit(NdPromItem item) throws NdRomException
    {
        // Checks stop at the first failing filter, so the later schema lookups are skipped for
        // rejected items.
        if(!matchesFilter(this.typeFilter, schemaSupport.getType(item)))
        {
            return;
        }
        
        if(!matchesFilter(this.subTypeFilter, schemaSupport.getSubType(item)))
        {
            return;
        }
        
        if(!matchesFilter(this.contentTypeFilter, schemaSupport.getContentType(item)))
        {
            return;
        }
        
        if(!matchesFilter(this.targetFilter, schemaSupport.getTarget(item)))
        {
            return;
        }
        
        items.addElement(item);
    }
    
    /**
     * A null filter accepts every value and an empty array accepts none. For example, {3, 5}
     * accepts 5 and rejects 4, and an item whose value could not be determined (-1) passes only if
     * -1 is in the filter.
     */
    private static boolean matchesFilter(int[] filter, int schemaValue)
    {
        if(filter == null) return true;
        
        for(int ii = 0; ii < filter.length; ii++)
        {
            if(filter[ii] == schemaValue)
                return true;
        }
        
        return false;
    }
}
