package com.quarilix.repository.base;

/**
 *  A NdRepositoryEntryContentFilter can be used by providers to change the contents of a repository
 *  item.
 */
  
public interface NdRepositoryEntryContentFilter {
 
    /** 
     * Returns the content to use in place of the given content. If nothing is to be changed,
     * the original content that was passed in is returned.
     * 
     * @param content The original content.
     * @return The filtered content
     */
	
    public abstract String filterContent(String content);

}
