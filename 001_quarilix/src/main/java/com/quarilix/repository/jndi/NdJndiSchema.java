/*
 * Names the directory attributes and attribute values that the JNDI repository classes read and
 * write, including the object class names an entry carries and the attribute names used to store
 * Java objects and references.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdSchema;

/** Constants used by the JNDI repository classes.
 */
public interface NdJndiSchema extends NdSchema {

    /** Directory/item attribute tags */
    public static final String CLASS_ATTB_TAG = "innovatorClass";
    /**
     * The same text is held by ITEM_CONTENT_ATTRIBUTE in NdJndiRepositoryItem as its own constant,
     * so changing one name needs the other changed to match.
     */
    public static final String ITEM_CONTENT_ATTB_TAG = "innovatorItemContent";

    /** Attribute values */
    public static final String ENTRY_CLASS_ATTB_VALUE = "innovatorEntry";
    public static final String DIRECTORY_CLASS_ATTB_VALUE = "innovatorDirectory";
    public static final String ITEM_CLASS_ATTB_VALUE = "innovatorItem";
    public static final String REPOSITORY_CLASS_ATTB_VALUE = "innovatorRepository";
	/**
	 * These are lower-case forms of the object class names in the LDAP schema for Java objects;
	 * LDAP compares such names without regard to case.
	 */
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

	/** Miscellaneous attributes */
    public static final String EXTENSIBLE_ATTB_TAG = "innovatorExtensibleAttributes";

} // NdJndiSchema
