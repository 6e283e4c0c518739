/*
 * Describes a file that holds one NdRmaTemplate and can be saved under a new name in another
 * directory.
 */
package com.quarilix.rma;

public interface NdRmaTemplateFile extends NdRmaFile {
    
    public NdRmaTemplate getTemplate();    
    
    public NdRmaFile saveAs(NdRmaDirectory targetDir, String targetName) throws NdRMAException;
       
}
