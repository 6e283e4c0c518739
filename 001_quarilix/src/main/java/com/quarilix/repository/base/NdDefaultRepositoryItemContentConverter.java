/*
 * Satisfies the converter contract for repositories that need no content transformation. Its open
 * and close hooks are empty, so it keeps no state per repository.
 */
package com.quarilix.repository.base;

/**
 * This implementation does nothing just returns the content on reading and writing.
 *
 */
public class NdDefaultRepositoryItemContentConverter implements NdRepositoryItemContentConverter {
    public void closeConnection(NdRepository repository) throws NdRepositoryException {}
    /**
     * Returns the very array passed in, so later changes to it by either side show in both.
     */
    public byte[] convertContentOnRead(NdRepositoryItemContentConverterContext context, byte[] content) throws NdRepositoryException {return content;}
    public byte[] convertContentOnWrite(NdRepositoryItemContentConverterContext context, byte[] content) throws NdRepositoryException {return content;}
    public void openConnection(NdRepository repository) throws NdRepositoryException {}
}
