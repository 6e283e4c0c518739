/*
 * Holds an item's content either as a String or as bytes, converting to the other form on demand
 * with UTF-8 and an optional content converter. Serialization writes the content type and
 * serialization converter, then the byte form, optionally passed through the serialization
 * converter, and reading restores only the byte form.
 */
package com.quarilix.repository.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Content of a repository item, with an optional content type.
 */
public class NdRepositoryItemContent implements Serializable
{
  /**
   * Charset name used in every String to byte conversion here; UTF8 is a Java alias for UTF-8.
   */
  public static final String UTF8 = "UTF8";

  private String contentType;
  
  /**
   * Serialized with the object, so defaultReadObject restores it before readObject uses it to
   * decode the bytes that follow.
   */
  private NdRepositoryItemContentConverter serializationConverter;

  // Everything below is not serialized...
  transient private NdRepositoryItemContentConverter itemContentConverter;
  transient private NdRepositoryItemContentConverterContext itemContentConverterContext;
  
  // Hold EITHER the stringData or the rawData, never both...
  transient private String stringData;
  transient private byte[] rawData;

  public NdRepositoryItemContent(String data)
  {
    this(null, data);
  }

  public NdRepositoryItemContent(String mimeType, String data)
  {
    this.contentType = mimeType;
    this.stringData = data;
  }

  public NdRepositoryItemContent(byte[] data)
  {
    this(null, data);
  }

  public NdRepositoryItemContent(String mimeType, byte[] data)
  {
    this.contentType = mimeType;
    this.rawData = data;
  }
  
  /**
   * Copies references only: both objects share the same byte array and converters.
   */
  protected NdRepositoryItemContent(NdRepositoryItemContent itemContent)
  {
    this.contentType = itemContent.contentType;
    this.serializationConverter = itemContent.serializationConverter;
    this.itemContentConverter = itemContent.itemContentConverter;
    this.itemContentConverterContext = itemContent.itemContentConverterContext;
    this.stringData = itemContent.stringData;
    this.rawData = itemContent.rawData;
  }

  /**
   * Clearing the other field keeps the one-of rule, so the getters never return stale data.
   */
  protected void setRawData(byte[] newRawData)
  {
    this.rawData = newRawData;
    this.stringData = null;
  }
  
  protected void setData(String newStringData)
  {
    this.rawData = null;
    this.stringData = newStringData;
  }
  
  public void setItemContentConverter(NdRepositoryItemContentConverter itemContentConverter)
  {
    this.itemContentConverter = itemContentConverter;
  }
  
  public void setSerializationConverter(NdRepositoryItemContentConverter serializationConverter)
  {
    this.serializationConverter = serializationConverter;
  }
  
  public void setItemContentConverterContext(NdRepositoryItemContentConverterContext itemContentConverterContext)
  {
    this.itemContentConverterContext = itemContentConverterContext;
  }
  
  public String getType()
  {
    return contentType;
  }

  /**
   * Bytes count as the stored form: with a converter they are passed through convertContentOnRead
   * before UTF-8 decoding. For example, with the compress converter, compressed bytes are
   * uncompressed first. The result is not cached, so each call converts again.
   */
  public String getData()
  {
    if (stringData != null)
      return stringData;
    
    try
    {
      if (itemContentConverter != null)
        return new String(itemContentConverter.convertContentOnRead(itemContentConverterContext, rawData), UTF8);
      
      return new String(rawData, UTF8);
    }
    catch (NdRepositoryException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IOException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
  }

  /**
   * Strings count as the plain form: their UTF-8 bytes go through convertContentOnWrite when a
   * converter is set. Converter and encoding errors surface as NdRepositoryRuntimeException.
   */
  public byte[] getRawData()
  {
    if (rawData != null)
      return rawData;
    
    try
    {
      if (itemContentConverter != null)
        return itemContentConverter.convertContentOnWrite(itemContentConverterContext, stringData.getBytes(UTF8));
      
      return stringData.getBytes(UTF8);
    }
    catch (NdRepositoryException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IOException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
  }
  
  /**
   * getRawData applies the transient item converter, if any, before the serialization converter
   * runs with a null context.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.defaultWriteObject();
    if (serializationConverter != null)
    {
      try
      {
        out.writeObject(serializationConverter.convertContentOnWrite(null, this.getRawData()));
      }
      catch (NdRepositoryException e)
      {
        throw new NdRepositoryRuntimeException(e);
      }
    }
    else
      out.writeObject(this.getRawData());
  }
  
  /**
   * Must read in the same order as writeObject. Afterwards only rawData is set and the transient
   * converters are null, so getData decodes the bytes as plain UTF-8.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    if (serializationConverter != null)
    {
      try
      {
        rawData = serializationConverter.convertContentOnRead(null, (byte[])in.readObject());
      }
      catch (NdRepositoryException e)
      {
        throw new NdRepositoryRuntimeException(e);
      }
    }
    else
      rawData = (byte[])in.readObject();
  }
}
