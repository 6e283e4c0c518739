/*
 * Reports a partly failed entity extraction, carrying the requested items, the entities that were
 * extracted and one NdRomException per failure. The constructor is package-private, so only code
 * in this package creates it. Each getter returns a fresh copy of its array, so callers cannot
 * replace the stored elements. getMessage and getExceptions both build on getRomExceptions, which
 * exposes the failures through NdCompoundException.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.util.NdCompoundException;

import java.util.Vector;

/**
 * An exception class for
 * partial entity extraction.
 */
public class NdPromEntityExtractionException extends NdRomException
    implements NdCompoundException
{
    /**
     * Transient, as is entities below, so neither survives Java serialization; only romExceptions
     * travels with a serialized exception.
     */
    private transient NdPromItem[] items;
    private transient NdPromEntity[] entities;
    private NdRomException[] romExceptions;
    private static final long serialVersionUID = 2550437974370418784L; 

    /**
     * Constructs entity extraction exception.
     *
     * @see com.quarilix.template.repository.NdRomException
     */
    NdPromEntityExtractionException(NdPromItem[] items, NdPromEntity[] entities,
        Vector errorList)
    {
        this.items = new NdPromItem[items.length];
        System.arraycopy(items, 0, this.items, 0, items.length);
        
        // Stored by reference, unlike items, so later changes to the caller's array show through
        // getEntities.
        this.entities = entities;
       
        this.romExceptions = new NdRomException[errorList.size()];
        // Every element of errorList must be an NdRomException, or copyInto throws
        // ArrayStoreException; a null errorList or items fails with NullPointerException.
        errorList.copyInto(romExceptions);
    }
    
    /**
     * Returns the entity array.
     */
    public NdPromEntity[] getEntities()
    {
        NdPromEntity[] returnedEntities =
            new NdPromEntity[entities.length];
            
        System.arraycopy(entities, 0, returnedEntities, 0, returnedEntities.length);
        
        return returnedEntities;
    }
    
    /**
     * Returns the list of rom exceptions.
     */
    public NdRomException[] getRomExceptions()
    {
        NdRomException[] failedEntities =
            new NdRomException[romExceptions.length];
            
        System.arraycopy(romExceptions, 0, failedEntities, 0, failedEntities.length);
        
        return failedEntities;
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
     * Returns detail message.
     */
    public String getMessage()
    {
        NdRomException[] romExceptions = getRomExceptions();    
            
        StringBuffer buff = new StringBuffer("");
        buff.append(NdStrings.getString("UnableToExtractContent"));
        buff.append(" \n");
        buff.append(NdStrings.formatOne("ContainsNumEntityExtractionErrors",
                new Integer(romExceptions.length)));
        buff.append(" \n");
    
        for (int i=0;i<romExceptions.length;i++)
        {
            buff.append(NdStrings.formatTwo("ExtractionError", new Integer(i+1),
                romExceptions[i].getMessage()));
            // The break goes only between errors, so two errors give header, count, error 1,
            // break, error 2 with no trailing break; with none, the text ends in the break after
            // the count line.
            if (i<romExceptions.length-1)
                buff.append(" \n");
        }
        
        return buff.toString();
    }
    
    /**
     * Array covariance lets the copied NdRomException array serve as Exception[].
     */
    public Exception[] getExceptions()
    {
        return getRomExceptions();
    }

    public String getFullMessage()
    {
        return getMessage();
    }
}
