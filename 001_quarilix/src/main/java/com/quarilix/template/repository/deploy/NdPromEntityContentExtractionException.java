package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.util.NdCompoundException;

import java.util.Vector;

/**
 * An exception class for
 * an extraction error that also includes partial extraction
 * results and information on segregated exceptions.
 */
public class NdPromEntityContentExtractionException extends NdRomException
    implements NdCompoundException
{
    /**
     * Getters return fresh copies of these arrays, so callers cannot change what the exception
     * holds.
     */
    private NdPromItem[] items;
    private NdPromEntityContent[] entityContents;
    private NdPromResolvedEntityException[] resolvedEntityExceptions;
    private NdPromItem[] unresolvedItems;
    /**
     * sourceIndexes and targetIndexes are parallel: position i in both comes from the same pair.
     * They stay null when no failed-source list is given.
     */
    private int[] sourceIndexes;
    private int[] targetIndexes;
    private static final long serialVersionUID = 3618225312700698805L; 
    
    /**
     * Constructs entityContent extraction exception.
     * Each element of failedRequiredSources is an int pair of source and target index.
     */
    NdPromEntityContentExtractionException(NdPromItem[] items,
                        NdPromEntityContent[] entityContents,
                        Vector failedRequiredSources,
                        Vector resolvedEntityExceptions,
                        Vector unresolvedItems)
    {
        // items is copied, so later changes to the caller's array do not show here.
        this.items = new NdPromItem[items.length];
        System.arraycopy(items, 0, this.items, 0, items.length);
    
        // entityContents keeps the caller's array as given. getEntityContents still hands out a
        // copy.
        this.entityContents = entityContents;
        
        // Vector.copyInto throws ArrayStoreException unless every element is an
        // NdPromResolvedEntityException. The same applies to unresolvedItems and NdPromItem.
        this.resolvedEntityExceptions = new NdPromResolvedEntityException[resolvedEntityExceptions.size()];
        resolvedEntityExceptions.copyInto(this.resolvedEntityExceptions);
            
        this.unresolvedItems = new NdPromItem[unresolvedItems.size()];
        unresolvedItems.copyInto(this.unresolvedItems);
                    
        // A null list leaves both index arrays unset. The aggregating constructor depends on this
        // and then takes them from the wrapped exception.
        if (failedRequiredSources != null)
        {    
            int exceptionCount = failedRequiredSources.size();
            sourceIndexes = new int[exceptionCount];
            targetIndexes = new int[exceptionCount];
      
            for (int i=0;i<exceptionCount;i++)
            {
                // Each element must be an int[] with at least two entries: [0] is the source and
                // [1] the target. For example, {4, 1} stores source 4 and target 1 at position i.
                int[] tuple = (int[])failedRequiredSources.elementAt(i);
                sourceIndexes[i] = tuple[0];
                targetIndexes[i] = tuple[1];          
            }
        }
    }
    
    /**
     * Constructs exception aggregating failed entityContent, exceptions and unresolved items.
     */
    public NdPromEntityContentExtractionException(NdPromEntityContentExtractionException exception,
                            Vector resolvedEntityExceptions,
                            Vector unresolvedItems)
    {
        // null skips index unpacking. The wrapped exception's index arrays are then shared, not
        // copied, while its items are copied again by the delegate.
        this(exception.items, exception.entityContents, null,  
            resolvedEntityExceptions,unresolvedItems);
        this.sourceIndexes = exception.sourceIndexes;
        this.targetIndexes = exception.targetIndexes;
    }
    
    /**
     * Returns the entityContents.
     */
    public NdPromEntityContent[] getEntityContents()
    {
        NdPromEntityContent[] returnedEntityContents =
            new NdPromEntityContent[entityContents.length];
            
        System.arraycopy(entityContents, 0, returnedEntityContents, 0, returnedEntityContents.length);
        
        return returnedEntityContents;
    }
    
    /**
     * Returns the unresolved items.
     */
    public NdPromItem[] getUnresolvedItems()
    {
        NdPromItem[] failedItems = new NdPromItem[unresolvedItems.length];
        System.arraycopy(unresolvedItems, 0, failedItems, 0, failedItems.length);
        
        return failedItems;
    }
    
    /**
     * Returns the resolved entity exceptions.
     */
    public NdPromResolvedEntityException[] getResolvedEntityExceptions()
    {
        NdPromResolvedEntityException[] failedResolvedEntities =
            new NdPromResolvedEntityException[resolvedEntityExceptions.length];
            
        System.arraycopy(resolvedEntityExceptions, 0, failedResolvedEntities,
            0, failedResolvedEntities.length);
        
        return failedResolvedEntities;
    }
    
    /**
     * Returns the requested items
     */
    public NdPromItem[] getItems()
    {
        NdPromItem[] requestedItems = new NdPromItem[items.length];
        System.arraycopy(items, 0, requestedItems, 0, requestedItems.length);
        
        return requestedItems;
    }
    
    /**
     * Returns list of source indexes.
     * <br><br>
     * The source index has matching
     * data in the array returned by {@link #getTargetIndexes} at the same
     * position in each array.
     *
     * @return int[] containing source indexes.
     * @see #getTargetIndexes
     */
    public int []getSourceIndexes()
    {
        int[] outSourceIndexes = new int[sourceIndexes.length];
        System.arraycopy(sourceIndexes, 0, outSourceIndexes, 0, outSourceIndexes.length);
        
        return outSourceIndexes;
    }
    
    /**
     * Returns list of target indices.
     * <br><br>
     * The target index has matching
     * data in the array returned by {@link #getSourceIndexes} at the same
     * position in each array.
     *
     * @return int[] containing target indexes.
     * @see #getSourceIndexes
     */
    public int []getTargetIndexes()
    {
        int[] outTargetIndexes = new int[targetIndexes.length]; 
        System.arraycopy(targetIndexes, 0, outTargetIndexes, 0, outTargetIndexes.length);
        
        return outTargetIndexes;
    }
    
    /**
     * Returns detail message.
     */
    public String getMessage()
    {
        NdPromResolvedEntityException[] entityExceptions =
            getResolvedEntityExceptions();    
            
        StringBuffer buff = new StringBuffer(NdStrings.getString("UnableToExtractContent"));
        buff.append(" \n");
        buff.append(NdStrings.formatOne("ContainsNumEntityExtractionErrors",
                new Integer(entityExceptions.length)));
        buff.append(" \n");
    
        for (int i=0;i<entityExceptions.length;i++)
        {
            // i+1 numbers the errors from 1 for display, so three errors show as 1, 2, 3.
            buff.append(NdStrings.formatTwo("ExtractionError", new Integer(i+1),
                entityExceptions[i].getMessage()));
            // Every entry, the last one included, ends with " \n".
            buff.append(" \n");    
        }
        
        return buff.toString();
    }
    
    /**
     * The compound view exposes only the resolved-entity exceptions. Unresolved items and failed
     * sources are not part of it.
     */
    public Exception[] getExceptions()
    {
        return getResolvedEntityExceptions();
    }

    /**
     * The full message is the same text as getMessage.
     */
    public String getFullMessage()
    {
        return getMessage();
    }
    
}
