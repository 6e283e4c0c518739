/*
 * Byte transform for item content, with convertContentOnWrite applied when producing bytes and
 * convertContentOnRead when decoding them, plus open and close hooks taking a repository.
 */
package com.quarilix.repository.base;

public interface NdRepositoryItemContentConverter
{
  public void openConnection(NdRepository repository) throws NdRepositoryException;

  public byte[] convertContentOnRead(NdRepositoryItemContentConverterContext itemContentConverterContext, byte[] data) throws NdRepositoryException;
  public byte[] convertContentOnWrite(NdRepositoryItemContentConverterContext itemContentConverterContext, byte[] data) throws NdRepositoryException;

  public void closeConnection(NdRepository repository) throws NdRepositoryException;
}
