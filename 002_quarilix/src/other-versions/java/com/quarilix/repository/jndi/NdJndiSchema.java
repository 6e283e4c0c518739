/*
 * Defines the attribute names and values used to store repository entries as directory objects.
 * One group names the attributes that carry an entry's class and item content, and another gives
 * the class values that tell entries, directories, items and repositories apart. The rest are the
 * standard objectclass/top values and the attribute names for Java objects, serialized objects and
 * naming references.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdSchema;

public interface NdJndiSchema extends NdSchema {
  public static final String CLASS_ATTB_TAG = "innovatorClass";
  public static final String ITEM_CONTENT_ATTB_TAG = "innovatorItemContent";
  public static final String ENTRY_CLASS_ATTB_VALUE = "innovatorEntry";
  public static final String DIRECTORY_CLASS_ATTB_VALUE = "innovatorDirectory";
  public static final String ITEM_CLASS_ATTB_VALUE = "innovatorItem";
  public static final String REPOSITORY_CLASS_ATTB_VALUE = "innovatorRepository";
  public static final String JAVA_OBJECT_CLASS_ATTB_VALUE = "javaobject";
  public static final String JAVA_SERIALIZED_OBJECT_CLASS_ATTB_VALUE = "javaserializedobject";
  public static final String JAVA_NAMING_REFERENCE_CLASS_ATTB_VALUE = "javanamingreference";
  public static final String OBJECTCLASS_ATTB_TAG = "objectclass";
  public static final String TOPCLASS_ATTB_VALUE = "top";
  public static final String OBJECTCLASS_ATTB_VALUE = "objectclass";
  public static final String JAVA_CLASS_NAME_ATTB_TAG = "javaClassName";
  public static final String JAVA_FACTORY_CLASS_NAME_ATTB_TAG = "javaFactoryClassName";
  public static final String JAVA_CODEBASE_ATTB_TAG = "javaCodebase";
  public static final String JAVA_REFERENCE_ADDRESS_ATTB_TAG = "javaReferenceAddress";
}
