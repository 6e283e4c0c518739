package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * A JNDI-specific implementation of a RepositoryDirectory.  
 *
 */
public class NdJndiRepositoryDirectory extends NdJndiRepositoryEntry
                   implements NdRepositoryDirectory
{
	/**
	 * Attribute and object-class names below are used as directory schema names, so changing any
	 * of them breaks reading of entries already stored under the old name.
	 */
	private static final String CLASS_ATTRIBUTE					= "innovatorClass";
	private static final String NAME_ATTRIBUTE					= "innovatorName";
	private static final String OBJECT_CLASS_ATTRIBUTE 			= "objectclass";
	private static final String ITEM_CONTENT_ATTRIBUTE 			= "innovatorItemContent";
	private static final String LAST_MODIFIED_ATTRIBUTE 		= "innovatorLastModified";
	private static final String TOP_CLASS 						= "top";
	private static final String ENTRY_CLASS 					= "innovatorEntry";
	private static final String DIRECTORY_CLASS 				= "innovatorDirectory";
	private static final String ITEM_CLASS 						= "innovatorItem";
	private static final String EXTENSIBLE_ATTRIBUTES 			= "innovatorExtensibleAttributes";
	private static final String JNDI_REFERENCE_CLASS 			= "javanamingreference";
	private static final Hashtable ENTRY_ATTRIBUTE_NAMES;
	private static final Hashtable DIRECTORY_ATTRIBUTE_NAMES;
	
	private static final NdRepositoryEntryAttribute[] EMPTY_ATTRIBUTES = new NdRepositoryEntryAttribute[0];

	/**
	 * Both tables are used as sets, with each key mapped to itself. ENTRY_ATTRIBUTE_NAMES lists
	 * the attributes stored directly on items; DIRECTORY_ATTRIBUTE_NAMES lists those stored
	 * directly on directories. Any other id goes into the encoded extensible attribute.
	 */
	static
	{
		ENTRY_ATTRIBUTE_NAMES = new Hashtable();
		ENTRY_ATTRIBUTE_NAMES.put("innovatorName", "innovatorName");
		ENTRY_ATTRIBUTE_NAMES.put("innovatorShortDesc", "innovatorShortDesc");
		ENTRY_ATTRIBUTE_NAMES.put("innovatorItemType", "innovatorItemType");
		ENTRY_ATTRIBUTE_NAMES.put("innovatorTemplateRef", "innovatorTemplateRef");
		ENTRY_ATTRIBUTE_NAMES.put("innovatorItemDeletedFlag", "innovatorItemDeletedFlag");
		ENTRY_ATTRIBUTE_NAMES.put("innovatorItemCreationId", "innovatorItemCreationId");
		ENTRY_ATTRIBUTE_NAMES.put("innovatorLastModified", "innovatorLastModified");
		
		DIRECTORY_ATTRIBUTE_NAMES = new Hashtable();
		DIRECTORY_ATTRIBUTE_NAMES.put("innovatorName", "innovatorName");
		DIRECTORY_ATTRIBUTE_NAMES.put("innovatorShortDesc", "innovatorShortDesc");
	}

	/**
	 * A repository directory object corresponds to a subcontext in the repository.
	 * @param containerDirectory The container directory.
	 * @param location The location of this entry, relative to the container.
	 * @param repObject The JNDI object corresponding to this repository entry.
	 */
	NdJndiRepositoryDirectory(NdJndiRepositoryDirectory containerDirectory,
		NdLocation location, Object repObject)
	{
		super(containerDirectory, location, repObject);
	}

	/**
	 * Creates a repository directory for the given naming context.
	 * @param containerDirectory The container directory.
	 * @param repObject The naming context of this directory.
	 */
	NdJndiRepositoryDirectory(NdJndiRepositoryDirectory containerDirectory, Context repObject)
	{
		// A directory built from a bare context has no location of its own.
		this(containerDirectory, null, repObject);
	}
	

	/**
	 * The empty name stands for the repository itself. A NamingException counts as "not found" and
	 * gives null. Any other failure is wrapped and thrown.
	 */
	private NdJndiRepositoryEntry lookupEntry(NdJndiRepositoryDirectory lookupDir, String entryName)
		throws NdRepositoryException
	{
		NdJndiRepositoryEntry newEntry;
		try
		{
			if ("".equals(entryName))
			{
				newEntry = getRepository();
			}
			else
			{
				Object repObject = ((Context)lookupDir.getRepEntry()).lookup(entryName);
				NdJndiRepositoryEntryFactory entryFactory = getRepository().getRepositoryEntryFactory();
				// Entry class 1 is a directory, 2 is an item.
				switch( getEntryClass((Context)lookupDir.getRepEntry(), entryName, repObject) )
				{
				case 1:
					newEntry = entryFactory.getJndiRepositoryEntry(lookupDir,
						getRepository().getRepositoryEntryLocationManager().translatePhysicalLocation(entryName),
						repObject, true);
					break;
					
				case 2:
					newEntry = entryFactory.getJndiRepositoryEntry(lookupDir,
						getRepository().getRepositoryEntryLocationManager().translatePhysicalLocation(entryName),
						repObject, false);
					break;
					
				// Anything that is neither a directory nor an item is reported as not found.
				default:
					newEntry = null;
					break;
				}

			}
		}
		catch(javax.naming.NamingException e)
		{
			newEntry = null;
		}
		catch(Exception e)
		{
			throw new NdJndiEntryRepositoryException( NdStrings.formatMessage(
				"CouldNotFindEntry", entryName), this, e);
		}

		return newEntry;
	}

	
	/**
	 * Encodes attributes as "id=value" pairs joined by ";". For example, ids a and b with values 1
	 * and 2 give "a=1;b=2". A null or empty array gives "". Nothing is escaped, so to survive
	 * readExtensibleAttributes an id must not contain "=" or ";", and a value must not contain
	 * ";".
	 */
	private String formatExtensibleAttributes(NdRepositoryEntryAttribute[] attributes)
	{
		String returnValue = "";
		if( attributes != null && attributes.length > 0 )
		{
			for(int i = 0; i < attributes.length; i++)
			{
				NdRepositoryEntryAttribute thisAttribute = attributes[i];
				if( i==0 )
				{
					returnValue += thisAttribute.getAttbId() + "=" 
						+ thisAttribute.getAttbValue();
				}
				else
				{
					returnValue += ";" + thisAttribute.getAttbId() + "=" 
						+ thisAttribute.getAttbValue();
				}
			}
		}
		return returnValue;
	}

	
	/**
	 * Decodes the string written by formatExtensibleAttributes. An entry with no container, the
	 * repository root, yields an empty set and is never read.
	 */
	private Attributes readExtensibleAttributes(NdJndiRepositoryEntry entry)
		throws NdRepositoryException
	{
		BasicAttributes attributes = new BasicAttributes();
		
		NdJndiRepositoryDirectory parent=
			(NdJndiRepositoryDirectory)entry.getContainerDirectory();
		if( parent == null )
			return attributes;
		
		try
		{
			String[] attrNames = new String[1];
			attrNames[0] = EXTENSIBLE_ATTRIBUTES;
			Attributes entryAttributes =
				((DirContext)parent.getRepEntry()).getAttributes(entry.getRepName(),
				attrNames);
			
			Attribute extensibleAttributes = entryAttributes.get(EXTENSIBLE_ATTRIBUTES);
			String encodedAttributes = null;
			if( extensibleAttributes != null )
				encodedAttributes = (String)extensibleAttributes.get();
			
			// The whole string is ignored if it has no "=" or begins with "=". For example,
			// "=x;a=1" yields nothing.
			if( encodedAttributes != null &&
				encodedAttributes.indexOf("=") > 0 )
			{
				StringTokenizer parser = new StringTokenizer(
					encodedAttributes, ";");
				while( parser.hasMoreTokens() )
				{
					String nextToken = parser.nextToken();
					int equalsIndex = nextToken.indexOf("=");
					// Only the first "=" splits a pair, so "a=b=c" gives id a with value "b=c".
					// Tokens with no id, such as "=x", are dropped.
					if( equalsIndex > 0 )
					{
						attributes.put(nextToken.substring(0,equalsIndex),
							nextToken.substring(equalsIndex+1));
					}
				}				
			}
			
			return attributes;
		}
		catch(NamingException e)
		{
			throw new NdRepositoryException(e);
		}
		
	}
	
	/**
	 * Keeps only the attributes whose id is in the directory or entry name table. The result is
	 * null, not an empty array, for null or empty input or when nothing matches.
	 */
	private NdRepositoryEntryAttribute[] filterAttributes(NdRepositoryEntryAttribute[] attributes,
		boolean forDirectory)
	{
		if( attributes == null || attributes.length == 0 )
			return null;
			
		Vector filteredVector = new Vector();
		for(int i = 0; i < attributes.length; i++)
		{
			NdRepositoryEntryAttribute thisAttribute = attributes[i];
			if( forDirectory )
			{
				if( DIRECTORY_ATTRIBUTE_NAMES.get(thisAttribute.getAttbId()) != null )
					filteredVector.addElement(thisAttribute);
			}
			else if( ENTRY_ATTRIBUTE_NAMES.get(thisAttribute.getAttbId()) != null )
				filteredVector.addElement(thisAttribute);
		}
		
		if( filteredVector.size() > 0 )
		{
			NdRepositoryEntryAttribute[] filteredAttributes = 
				new NdRepositoryEntryAttribute[filteredVector.size()];
			filteredVector.copyInto(filteredAttributes);
			return filteredAttributes;
		}
		else
			return null;
	}
	
	/**
	 * Complement of filterAttributes: it keeps the ids not in the table. These become extensible
	 * attributes. It returns null under the same conditions.
	 */
	private NdRepositoryEntryAttribute[] filterOtherAttributes(NdRepositoryEntryAttribute[] attributes,
		boolean forDirectory)
	{
		if( attributes == null || attributes.length == 0 )
			return null;
			
		Vector filteredVector = new Vector();
		if( forDirectory )
		{
			for(int i = 0; i < attributes.length; i++)
			{
				NdRepositoryEntryAttribute thisAttribute = attributes[i];
				if( DIRECTORY_ATTRIBUTE_NAMES.get(thisAttribute.getAttbId()) == null )
					filteredVector.addElement(thisAttribute);
			}
		}
		else
		{
			for(int i = 0; i < attributes.length; i++)
			{
				NdRepositoryEntryAttribute thisAttribute = attributes[i];
				if( ENTRY_ATTRIBUTE_NAMES.get(thisAttribute.getAttbId()) == null )
					filteredVector.addElement(thisAttribute);
			}
		}
			
		if( filteredVector.size() > 0 )
		{
			NdRepositoryEntryAttribute[] filteredAttributes = 
				new NdRepositoryEntryAttribute[filteredVector.size()];
			filteredVector.copyInto(filteredAttributes);
			return filteredAttributes;
		}
		else
			return null;
	}
	
	
	/**
	 * Retrieves the entries (directories and/or items) in this directory.
	 * @return An array of the entries.  An empty array is returned if there
	 *		are no entries.
	 * @throws NdRepositoryException An unknown problem occurred while retrieving
	 *		the entries.
	 */
	public NdRepositoryEntry[] getRepositoryEntries()
		throws NdRepositoryException
	{
		try
		{
			NdRepositoryEntry[] dirArray;

			// A null enumeration is treated as an empty directory.
			Enumeration list = getRepDirContext().listBindings(getRepName());

			if( list != null )
			{
				Vector vector = new Vector();
				while( list.hasMoreElements() )
				{
					Binding item = (Binding)list.nextElement();
					String itemName = item.getName();

					NdJndiRepositoryEntryLocationManager locMgr = 
						(NdJndiRepositoryEntryLocationManager)getRepository().getRepositoryEntryLocationManager();

					String componentName = locMgr.getComponentName(itemName);
					
					// Skip the repository config object entries.
					if( componentName.startsWith("_com_quarilix_repository_config_object") )
						continue;

					if( componentName.startsWith("_ext_config_obj_") )
						continue;

					Object obj = item.getObject();
				
					NdJndiRepositoryEntry newEntry = null;

					NdJndiRepositoryEntryFactory entryFactory = getRepository().getRepositoryEntryFactory();

					// Entry class 1 is a directory, 2 is an item.
					switch( getEntryClass((Context)getRepEntry(), itemName, obj) )
					{
					case 1:
						// The "__Attic" directory is not listed among the
						// repository entries.
						if( !componentName.equals("__Attic") )
							newEntry = entryFactory.getJndiRepositoryEntry(this,
								locMgr.translatePhysicalLocation(componentName), obj, true);
						break;
					
					case 2:
						newEntry = entryFactory.getJndiRepositoryEntry(this,
							locMgr.translatePhysicalLocation(componentName), obj, false);
						break;					
					}

					// Bindings of unknown class, and the hidden attic, leave newEntry null and are
					// dropped.
					if( newEntry != null )
						vector.addElement(newEntry);
				}
				dirArray = new NdRepositoryEntry[vector.size()];
				if (vector.size() > 0 )
					vector.copyInto(dirArray);
			}
			else
				dirArray = new NdRepositoryEntry[0];

			return dirArray;
		}
		catch(NdRepositoryException ee)
		{
			throw ee;
		}
		catch(Exception e)
		{
			throw new NdJndiEntryRepositoryException( NdStrings.formatMessage(
				"CouldNotListEntries", getName()), this, e);
		}
	}


	/**
	 * Creates a repository directory object whose name corresponds to the given location.
	 *
	 * @param location The desired location of the new entry, relative to this
	 *		directory.
	 * @return The new entry.
	 * @throws NdRepositoryException An unknown problem occurred while
	 *		creating the entry.
	 */
	public NdRepositoryDirectory createRepositoryDirectory(NdLocation location)
		throws NdRepositoryException
	{
		// Only a handle is built here, with no bound object. Nothing is written to the directory
		// until addRepositoryDirectory is called.
		checkWriteMode();
		NdRepositoryDirectory newDir = (NdJndiRepositoryDirectory)getRepository().getRepositoryEntryFactory().getJndiRepositoryEntry(this,
			location, null, true);
		return newDir;
	}


	/**
	 * Convenience method for creating a repository directory object relative to
	 * this directory; takes the directory name as a string.  This method
    * is equivalent to <i>createRepositoryDirectory(NdLocation)</i>.
	 *
	 * @param name The desired location of the new entry, relative to this
	 *		directory.
	 * @return The new entry.
	 * @throws NdRepositoryException An unknown problem occurred while
	 *		creating the entry.
	 */
	public NdRepositoryDirectory createRepositoryDirectory(String name)
		throws NdRepositoryException
	{
		return (createRepositoryDirectory(
			getRepository().getRepositoryEntryLocationManager().translatePhysicalLocation(name)));
	}


	/**
	 * Adds a repository directory object.
	 *
	 * @param entry The entry to add.
    * @param attributes The attributes to initialize the entry with.  May be null.
	 * @throws NdRepositoryEntryAlreadyExistsException An entry already exists
	 *		with that name.
	 * @throws NdRepositoryException An unknown problem occurred while adding
	 *		the entry.
	 */
	public void addRepositoryDirectory(NdRepositoryDirectory entry,
		NdRepositoryEntryAttribute[] attributes)
		throws NdRepositoryException
	{
		try
		{
			checkWriteMode();
			
			if( getRepository().getRepositoryType().equals(
				"attribute-based") )
			{
				// true makes attribute ids case-insensitive, matching how directory servers
				// compare attribute names.
				BasicAttributes entryAttributes = new BasicAttributes(true);
				BasicAttribute oc = new BasicAttribute(OBJECT_CLASS_ATTRIBUTE);
				oc.add(TOP_CLASS);
				oc.add(ENTRY_CLASS);
				oc.add(DIRECTORY_CLASS);
				entryAttributes.put(oc);
				entryAttributes.put(CLASS_ATTRIBUTE, "Directory");
				// Set before the caller's attributes so that a caller-supplied innovatorName with
				// a non-null value replaces this one, because put with the same id replaces it.
				entryAttributes.put(NAME_ATTRIBUTE, 
					((NdJndiRepositoryDirectory)entry).getLastComponentName());

				NdRepositoryEntryAttribute[] filteredAttributes =
					filterAttributes(attributes, true);

				NdRepositoryEntryAttribute[] extensibleAttributes =
					filterOtherAttributes(attributes, true);

				if( filteredAttributes != null && filteredAttributes.length > 0)
				{
					for( int i = 0; i < filteredAttributes.length; i++ )
					{
						if( !filteredAttributes[i].getAttbId().equals(LAST_MODIFIED_ATTRIBUTE)
							&& !filteredAttributes[i].getAttbId().equals("innovatorItemCreationId")
							&& filteredAttributes[i].getAttbValue() != null )
						{
							entryAttributes.put(filteredAttributes[i].getAttbId(),
								filteredAttributes[i].getAttbValue());
						}
					}
				}
				// The encoded string is stored only when there is at least one extensible
				// attribute. Otherwise the attribute is absent rather than empty.
				String eExtensibleAttributes = formatExtensibleAttributes(extensibleAttributes);
				if( eExtensibleAttributes.length() > 0 )
					entryAttributes.put(EXTENSIBLE_ATTRIBUTES, eExtensibleAttributes);
				
				DirContext newContext = ((DirContext)getRepEntry()).
					createSubcontext(((NdJndiRepositoryEntry)entry).getRepName(), entryAttributes);

				((NdJndiRepositoryEntry)entry).setRepEntry(newContext);
				
			}
			else if( getRepository().getRepositoryType().equals(
				"referenceable-based") )
			{
				// Create the subcontext, then bind the entry's reference
				// under the "_ND_" name.
				Context newContext = ((Context)getRepEntry()).
					createSubcontext(((NdJndiRepositoryEntry)entry).getRepName());
				NdJndiRepositoryEntryData entryData = new NdJndiRepositoryDirectoryData();
				entryData.setEntryName(entry.getName());
				entryData.setAttributes(attributes);
				Object ref = getRepository().getRepositoryEntryFactory().getObjectReference(
					"_ND_", 
					(Context)getRepEntry(), entryData);
				newContext.bind("_ND_", ref);
				((NdJndiRepositoryEntry)entry).setRepEntry(newContext);
			}
		}
		catch(NdRepositoryException ee)
		{
			throw ee;
		}
		catch(NameAlreadyBoundException e)
		{
			// The root directory has an empty physical name, so the message names it explicitly.
			String containerName = getRepName();
			if( containerName.length() == 0 )
				containerName = "repository root";
			throw new NdRepositoryEntryAlreadyExistsException( NdStrings.formatMessageWithArgs(
				"EntryAlreadyExist", ((NdJndiRepositoryDirectory)entry).getRepName(), 
				containerName) );
		}
		catch(Exception e)
		{
			throw new NdJndiEntryRepositoryException( NdStrings.formatMessage(
				"CouldNotCreateDirectory", ((NdJndiRepositoryEntry)entry).getRepName()), this,e);
		}
	}

	/**
	 * Removes a repository directory.
	 *
	 * @param entry The entry to remove.
	 * @throws NdRepositoryException An unknown problem occurred while removing
	 *		the entry.
	 */
	public void removeRepositoryDirectory(NdRepositoryDirectory entry)
		throws NdRepositoryException
	{
		try
		{
			checkWriteMode();
			
			// For referenceable-based repositories only the "_ND_" reference is unbound and the
			// subcontext stays in place. Other types destroy the subcontext, which a JNDI provider
			// may refuse when it is not empty.
			if( getRepository().getRepositoryType().equals(
				"referenceable-based") )
			{
				((Context)((NdJndiRepositoryEntry)entry).getRepEntry()).
					unbind("_ND_");
			}
			else
			{
				((Context)getRepEntry()).destroySubcontext(((NdJndiRepositoryEntry)entry).getRepName());
			}

		}
		catch(NdRepositoryException ee)
		{
			throw ee;
		}
		catch(Exception e)
		{
			throw new NdJndiEntryRepositoryException( NdStrings.formatMessage(
				"CouldNotRemoveDirectory", entry.getName()), this, e);
		}
	}


	/**
	 * Gets a repository item object corresponding to the given location.
	 *
	 * @param location The desired location of the new entry, relative to this
	 *		directory.
	 * @return The new entry.
	 * @throws NdRepositoryException An unknown problem occurred while creating
	 *		the entry.
	 */
	public NdRepositoryItem createRepositoryItem(NdLocation location)
		throws NdRepositoryException
	{
		checkWriteMode();
		// As with directories, this only builds an unbound handle. addRepositoryItem stores it.
		NdRepositoryItem newItem = (NdJndiRepositoryItem)getRepository().getRepositoryEntryFactory().getJndiRepositoryEntry(this,
			location, null, false);
		return newItem;
	}


	/**
	 * Creates a repository item object whose name corresponds to the given location.
    * This method is equivalent to <i>createRepositoryItem(NdLocation)</i>.
	 *
	 * @param name The desired location of the new entry, relative to this
	 *		directory.
	 * @return The new entry.
	 * @throws NdRepositoryException An unknown problem occurred while
	 *		creating the entry.
	 */
	public NdRepositoryItem createRepositoryItem(String name)
		throws NdRepositoryException
	{
		return (createRepositoryItem(
			getRepository().getRepositoryEntryLocationManager().translatePhysicalLocation(name)));
	}


	/**
	 * Adds a repository item object.
	 *
	 * @param entry The entry to add.
	 * @param itemContent The content of the item to add.
    * @param attributes The attributes to initialize the entry with.
	 * @throws NdRepositoryEntryAlreadyExistsException An entry already exists
	 *		with that name.
	 * @throws NdRepositoryException An unknown problem occurred while adding
	 *		the entry.
	 */
	public void addRepositoryItem(NdRepositoryItem entry, NdRepositoryItemContent itemContent,
		NdRepositoryEntryAttribute[] attributes)
		throws NdRepositoryException
	{
		try
		{
			checkWriteMode();
			if( getRepository().getRepositoryType().equals(
				"attribute-based") )
			{
				BasicAttributes entryAttributes = new BasicAttributes(true);
				BasicAttribute oc = new BasicAttribute(OBJECT_CLASS_ATTRIBUTE);
				oc.add(TOP_CLASS);
				oc.add(ENTRY_CLASS);
				oc.add(ITEM_CLASS);
				entryAttributes.put(oc);
				entryAttributes.put(CLASS_ATTRIBUTE, "Item");
				entryAttributes.put(NAME_ATTRIBUTE, 
					((NdJndiRepositoryItem)entry).getLastComponentName());
				// itemContent must not be null; it is dereferenced here and again in the
				// referenceable-based branch.
				entryAttributes.put(ITEM_CONTENT_ATTRIBUTE,
					itemContent.getData());

				NdRepositoryEntryAttribute[] filteredAttributes =
					filterAttributes(attributes, false);

				NdRepositoryEntryAttribute[] extensibleAttributes =
					filterOtherAttributes(attributes, false);

				if( filteredAttributes != null && filteredAttributes.length > 0)
				{
					for( int i = 0; i < filteredAttributes.length; i++ )
					{
						if( filteredAttributes[i].getAttbValue() != null )
						{
							entryAttributes.put(filteredAttributes[i].getAttbId(),
								filteredAttributes[i].getAttbValue());
						}
					}
				}

				// Written after the caller's attributes, so any innovatorLastModified passed in is
				// always replaced by the current time. The format is DateFormat's default
				// date/time format for the default locale.
				entryAttributes.put(LAST_MODIFIED_ATTRIBUTE,
					DateFormat.getInstance().format(new Date()));				
	
				String eExtensibleAttributes = formatExtensibleAttributes(extensibleAttributes);
				if( eExtensibleAttributes.length() > 0 )
					entryAttributes.put(EXTENSIBLE_ATTRIBUTES, eExtensibleAttributes);
				
				((DirContext)getRepEntry()).bind(((NdJndiRepositoryEntry)entry).getRepName(), null, entryAttributes);
			}
			else if( getRepository().getRepositoryType().equals(
				"referenceable-based") )
			{
				NdJndiRepositoryEntryData entryData = new NdJndiRepositoryItemData();
				entryData.setEntryName(entry.getName());
				((NdJndiRepositoryItemData)entryData).setItemContent(itemContent.getData());
				entryData.setAttributes(attributes);

				Object ref = getRepository().getRepositoryEntryFactory().getObjectReference(
					entry.getName(), (Context)getRepEntry(), entryData);

				BasicAttributes entryAttributes = new BasicAttributes(true);
				BasicAttribute oc = new BasicAttribute(OBJECT_CLASS_ATTRIBUTE);
				oc.add(JNDI_REFERENCE_CLASS);
				entryAttributes.put(CLASS_ATTRIBUTE, "Item");
				
				((DirContext)getRepEntry()).rebind(((NdJndiRepositoryEntry)entry).getRepName(), ref,
					entryAttributes);

			}
		}
		catch(NdRepositoryException ee)
		{
			throw ee;
		}
		catch(NameAlreadyBoundException e)
		{
			String containerName = getRepName();
			if( containerName.length() == 0 )
				containerName = "repository root";
			throw new NdRepositoryEntryAlreadyExistsException( NdStrings.formatMessageWithArgs(
				"EntryAlreadyExist", ((NdJndiRepositoryItem)entry).getRepName(), 
				containerName) );
		}
		catch(CommunicationException ce)
		{
			// Reopen the connection after a communication failure.
			getRepository().closeConnection();
			getRepository().openConnection(1);
			throw new NdJndiEntryRepositoryException( NdStrings.formatMessage(
				"GotConnectionErrorWhenAddingEntry", ((NdJndiRepositoryItem)entry).getRepName()), 
				this, ce);
		}
		catch(Exception e)
		{
			throw new NdJndiEntryRepositoryException( NdStrings.formatMessage(
				"CouldNotCreateEntry", ((NdJndiRepositoryItem)entry).getRepName()), this, e);
		}
	}


	/**
	 * Removes a repository item.
	 *
	 * @param entry The entry to remove.
	 * @throws NdRepositoryException An unknown problem occurred while removing
	 *		the entry.
	 */
	public void removeRepositoryItem(NdRepositoryItem entry)
		throws NdRepositoryException
	{
		try
		{
			checkWriteMode();
			((NdJndiRepositoryItem)entry).getRepDirContext().unbind(((NdJndiRepositoryEntry)entry).getRepName());
		}
		catch(NdRepositoryException ee)
		{
			throw ee;
		}
		catch(Exception e)
		{
			throw new NdJndiEntryRepositoryException( NdStrings.formatMessage(
				"CouldNotRemoveEntry", entry.getName()), this, e);
		}
	}


	/**
	 * Retrieves the attributes of a particular entry.
	 *
	 * @param entry The entry whose attributes are requested.
    * @return The entry's attributes, as name-value pairs.
	 * @throws NdRepositoryException An unknown problem occurred while retrieving
	 *		the attributes.
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry)
		throws NdRepositoryException
	{
		// Returned unchanged when the repository type is neither attribute-based nor
		// referenceable-based.
		NdRepositoryEntryAttribute[] attrs = EMPTY_ATTRIBUTES;
		Vector standardAttrs = new Vector();
		Vector extensibleAttrs = new Vector();
		try
		{
			if( getRepository().getRepositoryType().equals(
				"attribute-based") )
			{				
				// Requests every standard entry attribute in one call. Hashtable key order is
				// unspecified, so standard attributes come back in no fixed order. Extensible ones
				// always follow them.
				String[] attrNames = new String[ENTRY_ATTRIBUTE_NAMES.size()];
				int idx=0;
				Enumeration eNames = ENTRY_ATTRIBUTE_NAMES.keys();
				while( eNames.hasMoreElements() )
				{
					attrNames[idx++] = (String)eNames.nextElement();
				}
				
				NdJndiRepositoryDirectory parent=
					(NdJndiRepositoryDirectory)entry.getContainerDirectory();
				// The root has no container to read attributes from, so it reports none.
				if( parent == null )
					return new NdRepositoryEntryAttribute[0];
					
				Attributes entryAttributes =
					((DirContext)parent.getRepEntry()).getAttributes(((NdJndiRepositoryEntry)entry).getRepName(), attrNames);
					
				if( entryAttributes == null )
				{
					throw new NdJndiEntryRepositoryException(NdStrings.formatMessage(
						"CouldNotFindAttributes", entry.getName()), this);
				}
					
				for(int i=0; i < attrNames.length; i++)
				{
					Attribute thisAttribute = entryAttributes.get(attrNames[i]);
					if( thisAttribute != null )
					{
						// Only the first value of each attribute is read, and it must be a String.
						// Any other type fails the cast and is rethrown as CouldNotFindAttributes.
						String thisValue = (String)thisAttribute.get();
						standardAttrs.addElement(new NdRepositoryEntryAttribute(attrNames[i], thisValue));
					}
				}
				Attributes eAttrs = readExtensibleAttributes((NdJndiRepositoryEntry)entry);
				Enumeration ids = eAttrs.getIDs();
				while( ids.hasMoreElements() )
				{
					String nextID = (String)ids.nextElement();
					extensibleAttrs.addElement(new NdRepositoryEntryAttribute(nextID,
						(String)eAttrs.get(nextID).get()) );
				}
				
				attrs = new NdRepositoryEntryAttribute[standardAttrs.size() + extensibleAttrs.size()];
				Enumeration eStandardAttrs = standardAttrs.elements();
				int i = 0;
				while( eStandardAttrs.hasMoreElements() )
				{
					attrs[i] = (NdRepositoryEntryAttribute)eStandardAttrs.nextElement();
					i++;
				}
				if( extensibleAttrs.size() > 0 )
				{
					Enumeration eExtensibleAttrs = extensibleAttrs.elements();
					while( eExtensibleAttrs.hasMoreElements() )
					{
						attrs[i] = (NdRepositoryEntryAttribute)eExtensibleAttrs.nextElement();
						i++;
					}
				}
			}
			else if( getRepository().getRepositoryType().equals(
				"referenceable-based") )
			{
				throw new NdJndiEntryRepositoryException(NdStrings.getMessage("NotImplementedYet"), this);
			}

			return attrs;
		}
		catch(NdRepositoryException ee)
		{
			throw ee;
		}
		catch(Exception e)
		{
			throw new NdJndiEntryRepositoryException(
				NdStrings.formatMessage(
				"CouldNotFindAttributes", entry.getName()), this, e);
		}
	}


	/**
	 * Sets additional attributes for an entry in the repository.
	 *
	 * @param entry The entry whose attributes are to be set.
    * @param attrs The attributes, as name-value pairs.  If the value of
    *		an attribute is null, the value of the attribute will be removed.
	 * @throws NdRepositoryException An unknown problem occurred while setting
	 *		the attributes, or the entry is the repository root.
	 */
	public void setRepositoryEntryAttributes(NdRepositoryEntry entry, 
		NdRepositoryEntryAttribute[] attrs) throws NdRepositoryException
	{
		// Write mode is checked and attributes are split before the try, so failures at this point
		// propagate as thrown, not wrapped.
		checkWriteMode();
		
		// Directories and items have different standard attribute sets, so the split depends on
		// the entry kind.
		boolean isDirectory = (entry instanceof NdRepositoryDirectory) ? true:false;
		
		NdRepositoryEntryAttribute[] extensibleAttributes = filterOtherAttributes(attrs, isDirectory);
		NdRepositoryEntryAttribute[] filteredAttributes = filterAttributes(attrs, isDirectory);
		
		try
		{
			if( getRepository().getRepositoryType().equals(
				"attribute-based") )
			{
				Attributes existingAttributes = null;
				NdJndiRepositoryDirectory parent=
					(NdJndiRepositoryDirectory)entry.getContainerDirectory();
				if( parent == null )
				{
					throw new NdRepositoryException(
						NdStrings.getMessage("CannotSetAttributesOnRepositoryRoot"));
				}

				if( filteredAttributes != null && filteredAttributes.length > 0 )
				{
				
					// Only the attributes being changed are read back, so the REPLACE below
					// touches just these ids and the extensible attribute.
					String[] attrNames = new String[filteredAttributes.length];
					for(int i=0; i < filteredAttributes.length; i++)
						attrNames[i] = filteredAttributes[i].getAttbId();
				
					existingAttributes =
						((DirContext)parent.getRepEntry()).getAttributes(((NdJndiRepositoryEntry)entry).getRepName(), attrNames);
					if( existingAttributes == null )
					{
						// No existing values for these attributes; start with
						// an empty attribute set.
						existingAttributes = new BasicAttributes(true);
					}
				
					for(int i=0; i < filteredAttributes.length; i++)
					{
						// Removing first and then putting means a null value leaves the id with no
						// values, which REPLACE removes, and a non-null value replaces all existing
						// values with one.
						existingAttributes.remove(filteredAttributes[i].getAttbId());
						if( filteredAttributes[i].getAttbValue() != null )
						{
							existingAttributes.put(filteredAttributes[i].getAttbId(),
								filteredAttributes[i].getAttbValue());
						}
						else
							existingAttributes.put(new BasicAttribute(filteredAttributes[i].getAttbId()));
					}
				}
						
				NdRepositoryEntryAttribute[] altAttributes = null;
				if( extensibleAttributes != null && extensibleAttributes.length > 0 )
				{
					// Extensible attributes are kept in one encoded string, so the whole set is
					// read, merged with the changes and written back, keeping ids that were not
					// passed in.
					Attributes existingOtherAttrs =
						readExtensibleAttributes((NdJndiRepositoryEntry)entry);
					if( existingOtherAttrs == null )
						existingOtherAttrs = new BasicAttributes();
					
					for( int j=0; j<extensibleAttributes.length; j++ )
					{
						NdRepositoryEntryAttribute thisAttribute = 
							extensibleAttributes[j];
						existingOtherAttrs.remove(thisAttribute.getAttbId());
						if( thisAttribute.getAttbValue() != null )
						{
							existingOtherAttrs.put(thisAttribute.getAttbId(),
								thisAttribute.getAttbValue());
						}						
					}
								
					Enumeration ids = existingOtherAttrs.getIDs();
					Vector alternates = new Vector();
					while( ids.hasMoreElements() )
					{
						String nextID = (String)ids.nextElement();
						alternates.addElement(new NdRepositoryEntryAttribute(nextID,
							(String)existingOtherAttrs.get(nextID).get()));
					}
					if( alternates.size() > 0 )
					{
						altAttributes = new NdRepositoryEntryAttribute[alternates.size()];
						alternates.copyInto(altAttributes);
					}
				}
				
				// Covers the case where only extensible attributes were given, so the set was
				// never read.
				if( existingAttributes == null )
					existingAttributes = new BasicAttributes(true);

				if( altAttributes != null && altAttributes.length > 0 )
				{
					existingAttributes.put(EXTENSIBLE_ATTRIBUTES,
						formatExtensibleAttributes(altAttributes));
				}
				else if( extensibleAttributes != null && extensibleAttributes.length > 0 )
					existingAttributes.put(new BasicAttribute(EXTENSIBLE_ATTRIBUTES));
				
				((DirContext)parent.getRepEntry()).modifyAttributes(((NdJndiRepositoryEntry)entry).getRepName(),
					DirContext.REPLACE_ATTRIBUTE, existingAttributes);
					
			}
			else if( getRepository().getRepositoryType().equals(
				"referenceable-based") )
			{
				throw new NdJndiEntryRepositoryException(NdStrings.getMessage("NotImplementedYet"), this);
			}
		}
		catch(NdRepositoryException ee)
		{
			throw ee;
		}
		catch(Exception e)
		{
			throw new NdJndiEntryRepositoryException(NdStrings.formatMessage(
				"CouldNotSetAttributes", entry.getName()), this, e);
		}
	}


	/**
	 * Renames by creating a copy under the new name and removing the original entry; the given
	 * attributes are merged into the entry's current ones.
	 */
	public void rename(NdRepositoryEntry entry, String newName, NdRepositoryEntryAttribute[] attributes)
		throws NdRepositoryException
	{
		checkWriteMode();
		NdRepositoryEntryAttribute[] oldAttributes =
			NdRepositorySupport.mergeEntryAttributes(getRepositoryEntryAttributes(entry), attributes);
		if (entry instanceof NdRepositoryItem)
		{
			NdRepositoryItem item = (NdRepositoryItem)entry;
			NdRepositoryItemContent content = item.getContent();
			addRepositoryItem(createRepositoryItem(newName), content, oldAttributes);
			removeRepositoryItem(item);
		}
		else
		{
			NdRepositoryDirectory newDir = createRepositoryDirectory(newName);
			addRepositoryDirectory(newDir, oldAttributes);
			moveRepositoryEntries((NdRepositoryDirectory)entry, newDir);
			removeRepositoryDirectory((NdRepositoryDirectory)entry);
		}
	}

	/**
	 * Moves every entry of one directory, with its attributes, into another, descending into
	 * subdirectories, so that the emptied source can be removed.
	 */
	private static void moveRepositoryEntries(NdRepositoryDirectory from, NdRepositoryDirectory to)
		throws NdRepositoryException
	{
		NdRepositoryEntry[] entries = from.getRepositoryEntries();
		for (int i = 0; i < entries.length; i++)
		{
			NdRepositoryEntryAttribute[] attributes = from.getRepositoryEntryAttributes(entries[i]);
			if (entries[i] instanceof NdRepositoryItem)
			{
				to.addRepositoryItem(to.createRepositoryItem(entries[i].getName()),
					((NdRepositoryItem)entries[i]).getContent(), attributes);
				from.removeRepositoryItem((NdRepositoryItem)entries[i]);
			}
			else
			{
				NdRepositoryDirectory subDir = to.createRepositoryDirectory(entries[i].getName());
				to.addRepositoryDirectory(subDir, attributes);
				moveRepositoryEntries((NdRepositoryDirectory)entries[i], subDir);
				from.removeRepositoryDirectory((NdRepositoryDirectory)entries[i]);
			}
		}
	}

	/**
	 * Looks up an entry within this repository.  If the entry is a subcontext,
	 * this will create a new directory entry for it.
	 * @param entryName The physical location of the entry that is being looked up.
	 */
	public NdRepositoryEntry lookupRepositoryEntry(String entryName)
		throws NdRepositoryException
	{
		NdRepositoryEntry newEntry = null;
		
		try
		{
			// An absolute location is resolved from the repository even when called on a
			// subdirectory. A relative one is resolved from this directory.
			NdLocation lookupLocation = 
				getRepository().getRepositoryEntryLocationManager().translatePhysicalLocation(entryName);

		 	NdJndiRepositoryDirectory lookupDir

		 	 = this;
		 	 
			// An absolute location is looked up from the repository itself.
			if( lookupLocation.isAbsolute() &&
				!(this instanceof NdJndiRepository) )
			{
				lookupDir = getRepository();
			}
			
			String entryLocation = 
				getRepository().getRepositoryEntryLocationManager().translateLocation(lookupLocation);

			// A translated location lists components from innermost to outermost, separated by
			// commas. For example, "c,b,a" is reversed to a, b, c: a and b are looked up as
			// directories in turn, then c inside b. A location starting with a comma takes the
			// single-name path.
			if( entryLocation.indexOf(",") > 0 )
			{
				Vector nameVector = new Vector();
				StringTokenizer parser = new StringTokenizer(entryLocation, ","); 
				while(parser.hasMoreTokens())
				{
					nameVector.addElement(parser.nextToken());
				}
				Vector reverseVector = new Vector();
				for(int i = nameVector.size()-1; i>=0; i--)
				{
					reverseVector.addElement(nameVector.elementAt(i));
				}
				String[] locationArray = new String[reverseVector.size()];
				reverseVector.copyInto(locationArray);
				
				for(int i=0; i < locationArray.length - 1; i++)
				{
					newEntry = lookupEntry(lookupDir, locationArray[i]);
					if( newEntry == null )
					{
						lookupDir = null;
						break;
					}
					// Every component but the last must be a directory. Otherwise the lookup fails
					// with CouldNotFindDirectory rather than returning null.
					if( !(newEntry instanceof NdJndiRepositoryDirectory) )
					{
						throw new NdRepositoryException(NdStrings.formatMessage(
							"CouldNotFindDirectory", locationArray[i]));
					}
					else
						lookupDir = (NdJndiRepositoryDirectory)newEntry;
				}
				
				if( lookupDir != null )
				{
					// The last component may be a directory or an item. The result is null when it
					// is not found.
					newEntry = lookupEntry(lookupDir, 
						locationArray[locationArray.length-1]);

				}
			}
			else
			{
				newEntry = lookupEntry(lookupDir, entryLocation);
			}
		}
		catch(NdRepositoryException ee)
		{
			throw ee;
		}
		catch(Exception e)
		{
			throw new NdJndiEntryRepositoryException( NdStrings.formatMessage(
				"CouldNotFindEntry", entryName), this, e);
		}
		return newEntry;
	}
}
