/*
 * Content converter that compresses data on write and uncompresses it on read through NdIOUtil,
 * ignoring the converter context. Its open and close hooks do nothing, and I/O errors are wrapped
 * in NdRepositoryException. It is Serializable, so it can be kept as a content's serialization
 * converter.
 */
package com.quarilix.repository.base;

import com.quarilix.util.NdIOUtil;

import java.io.IOException;
import java.io.Serializable;

public class NdRepositoryItemContentCompressConverter implements Serializable, NdRepositoryItemContentConverter
{
  public NdRepositoryItemContentCompressConverter()
  {
  }
  
  public void openConnection(NdRepository repository) throws NdRepositoryException
  {
  }

  public byte[] convertContentOnRead(NdRepositoryItemContentConverterContext itemContentConverterContext, byte[] data) throws NdRepositoryException
  {
    try
    {
      return NdIOUtil.uncompress(data);
    }
    catch (IOException e)
    {
      throw new NdRepositoryException(e);
    }
  }

  public byte[] convertContentOnWrite(NdRepositoryItemContentConverterContext itemContentConverterContext, byte[] data) throws NdRepositoryException
  {
    try
    {
      return NdIOUtil.compress(data);
    }
    catch (IOException e)
    {
      throw new NdRepositoryException(e);
    }
  }

  public void closeConnection(NdRepository repository) throws NdRepositoryException
  {
  }
}
