package com.quarilix.rma;

import com.quarilix.template.repository.objects.NdPromInstance;

/**
 * Base class for objects that refer to an editable RMA file.
 *
 */
public abstract class AbstractRmaFileReference 
    extends RmaFileContentBase {

    /*a reference id*/
    private String referenceId;
    
    /**
     * file this refer to
     */
    private final NdRmaEditableFile file2;

    /**
     * A separately stored file is backed by its root instance file.
     * 
     * @param file 
     */
    protected AbstractRmaFileReference(NdRmaEditableFile file) { 
        // The superclass gets the root instance file for separate storage, while getFile still
        // returns the file passed in.
        super(file instanceof RmaSeparateStorageFile ? 
            file.getRootInstanceFile() : file);
        
         this.file2    = file;
    }

    /**
     * @return the repository item GUID of the prom instance
     */
    public String getReferenceId()
        throws NdRMAException { 
        // The GUID is read once and cached. A failure leaves the cache null, so the next call
        // tries again.
        if (referenceId == null) {
            referenceId = 
                ((NdPromInstance)getItemContent()).
                            	getRepositoryItemGUID().toString();
        }
        return referenceId;
    }
    
	public NdRmaFile getFile() { 
	    return file2;
	}
 }
