/*
 * Maps directory operations of the repository API onto a JNDI context: listing children, creating
 * and removing subdirectories and items, reading and writing entry attributes, and looking entries
 * up by name. Most public operations run in the same order: acquire an implicit lock on this
 * directory, run an authorization check unless this directory is named "__Attic", check write mode
 * for updates, do the JNDI work, and release the lock in a finally block. The storage format
 * depends on the repository type: "attribute-based" stores names, classes and content as directory
 * attributes, while "referenceable-based" binds reference objects built by the entry factory. A
 * successful add or remove then fires an added or removed event for the child and a changed event
 * for this directory.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryDirectoryEntriesListAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAddAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryRemoveAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * The concrete RepositoryDirectory implementation for JNDI repositories.
 * Subclass of NdJndiRepositoryEntry.
 */
public class NdJndiRepositoryDirectory extends NdJndiRepositoryEntry
		implements NdRepositoryDirectory {
	//
	// Attribute names
	//
	private static final String INNOVATOR_CLASS_ATTR = "innovatorClass";

	private static final String INNOVATOR_NAME_ATTR = "innovatorName";

	private static final String OBJECT_CLASS_ATTR = "objectclass";

	/**
	 * Holds the raw item content in attribute-based repositories, taken from the content's data by
	 * addRepositoryItem.
	 */
	private static final String ITEM_CONTENT_ATTR = "innovatorItemContent";

	/**
	 * Set on every attribute-based item add to the current time, formatted by the default
	 * DateFormat, after the caller's attributes are applied, so a caller value for this id never
	 * survives.
	 */
	private static final String LAST_MODIFIED_ATTR = "innovatorLastModified";

	//
	// Object class values
	//
	private static final String TOP_CLASS = "top";

	/**
	 * Id of the multi-valued attribute that carries top, the entry class, and either the directory
	 * class or the item class when an attribute-based entry is created.
	 */
	private static final String OBJECT_CLASS_NAME = "objectclass";

	private static final String ENTRY_CLASS = "innovatorEntry";

	private static final String DIRECTORY_CLASS = "innovatorDirectory";

	private static final String ITEM_CLASS = "innovatorItem";

	private static final String REPOSITORY_CLASS = "innovatorRepository";

	private static final String JNDI_REFERENCE_CLASS = "javanamingreference";

	/**
	 * Constructs a new directory.
	 * 
	 * @param parent
	 *            the parent directory
	 * @param name
	 *            the name of this directory
	 * @param repEntry
	 *            the underlying JNDI object
	 */
	NdJndiRepositoryDirectory(NdJndiRepositoryDirectory parent,
			NdRepositoryEntryName name, Object repEntry) {
		super(parent, name, repEntry);
	}

	/**
	 * Constructs a directory with no name for the given context.
	 */
	NdJndiRepositoryDirectory(NdJndiRepositoryDirectory parent, Context repEntry)
			throws NdRepositoryException {
		// Delegates with a null entry name; the given context becomes the underlying JNDI object.
		this(parent, null, repEntry);
	}

	/**
	 * Gets the entries contained by this entry.
	 * 
	 * @return an array of entries in the directory
	 */
	public NdRepositoryEntry[] getRepositoryEntries()
			throws NdRepositoryException {
		NdRepositoryEntry[] result = null;
		// Stays null if acquireLock throws, so the finally block releases only a lock that was
		// actually obtained.
		NdRepositoryImplicitLock lock = null;

		try {
			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);

			// Skip the authorization check for the "__Attic" folder
			if (!this.getName().equals("__Attic")) {
				getRepository().getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryDirectoryEntriesListAuthorizationRequest(
										getRepository(), this));
			}

			result = null;

			// Bindings are listed under this entry's own JNDI name relative to its DirContext. The
			// name manager converts each binding name into the component name used both for
			// filtering and for naming the child entry.
			Enumeration list = this.getRepDirContext().listBindings(
					this.getRepName());
			if (list != null) {
				Vector properties = new Vector();

				Binding nextElement;
				String name;
				while (list.hasMoreElements()) {
					nextElement = (Binding) list.nextElement();
					name = nextElement.getName();
					String componentName = ((NdJndiRepositoryEntryNameManager) this
							.getRepository().getRepositoryEntryNameManager())
							.getComponentName(name);
					// Hidden children are skipped: any name beginning with the config-object
					// prefix, and the attic folder itself.
					if (!componentName
							.startsWith(".com_quarilix_repository_config_object")
							&& !componentName.equals("__Attic")) {
						Object theObject = nextElement.getObject();

						NdJndiRepositoryEntry rNextEntry = null;
						NdJndiRepositoryEntryFactory rFactory = getRepository()
								.getRepositoryEntryFactory();
						// getEntryClass classifies the binding. Case 1 builds the child with the
						// flag createRepositoryDirectory passes (true), case 2 with the flag
						// createRepositoryItem passes (false), and any other value drops the
						// binding from the result.
						switch (getEntryClass((Context) this.getRepEntry(),
								name, theObject)) {
						case 1:
							if (!componentName.equals("__Attic")) {
								rNextEntry = rFactory
										.getJndiRepositoryEntry(this,
												getRepository()
														.getRepositoryEntryNameManager()
														.createName(
																componentName),
												theObject, true);
							}
							break;
						case 2:
							rNextEntry = rFactory
									.getJndiRepositoryEntry(this,
											getRepository()
													.getRepositoryEntryNameManager()
													.createName(componentName),
											theObject, false);
							break;
						default:
							rNextEntry = null;
						}

						if (rNextEntry != null) {
							properties.addElement(rNextEntry);
						}
					}
				}

				// Now we are ready to create the entries array
				result = new NdRepositoryEntry[properties.size()];
				if (properties.size() > 0) {
					properties.copyInto(result);
				}
			} else {
				// A null enumeration also produces an empty array, so on a normal return the
				// result is never null.
				result = new NdRepositoryEntry[] {};
			}
		} catch (NdRepositoryException e) {
			// Repository exceptions pass through unchanged. Every other failure, such as a
			// NamingException or a ClassCastException from the casts above, is wrapped together
			// with this directory's name.
			throw e;
		} catch (Exception e) {
			throw new NdJndiEntryRepositoryException(NdStrings.format(
					"CouldNotListEntries", getName()), this, e);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}

		return result;
	}

	/**
	 * Create an instance of a repository directory. This directory instance is
	 * not added to the repository until it is added into an existing directory
	 * by calling <code>addRepositoryDirectory()</code> on its parent
	 * directory.
	 * 
	 * @param directoryName
	 *            the name of the directory that is to be created.
	 * 
	 * @see #addRepositoryDirectory(NdRepositoryDirectory, NdRepositoryEntryAttribute[])
	 */
	public NdRepositoryDirectory createRepositoryDirectory(
			NdRepositoryEntryName directoryName) throws NdRepositoryException {

		// If we are in read-only mode, we can't perform any updates
		checkWriteMode();
		// The factory receives a null JNDI object, so the returned directory is not yet stored.
		// The cast throws ClassCastException if the factory returns any other type.
		NdJndiRepositoryDirectory rNewDir = (NdJndiRepositoryDirectory) getRepository()
				.getRepositoryEntryFactory().getJndiRepositoryEntry(this,
						directoryName, null, true);

		return (rNewDir);
	}

	public NdRepositoryDirectory createRepositoryDirectory(String directoryName)
			throws NdRepositoryException {
		// Parses the string through the name manager and delegates, so both overloads check write
		// mode and make the same factory call.
		return (createRepositoryDirectory(getRepository()
				.getRepositoryEntryNameManager().createName(directoryName)));
	}

	/**
	 * Add a directory to a Directory.
	 * 
	 * @param newDir
	 *            the directory to be added to this directory.
	 * @param entryAttributes
	 *            attributes to store with the directory
	 */
	public void addRepositoryDirectory(NdRepositoryDirectory newDir,
			NdRepositoryEntryAttribute[] entryAttributes)
			throws NdRepositoryException {
		NdRepositoryImplicitLock lock = null;

		try {

			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);

			// Skip the authorization check for the "__Attic" folder
			if (!this.getName().equals("__Attic")) {
				getRepository().getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryDirectoryEntryAddAuthorizationRequest(
										getRepository(), this, newDir,
										entryAttributes));
			}

			// If we are in read-only mode, we can't perform any updates
			checkWriteMode();

			// The repository type string selects the storage format. The write-mode check above
			// runs after authorization and inside the locked region.
			if (getRepository().getRepositoryType().equals("attribute-based")) {
				// Passing true makes attribute ids case-insensitive, so objectclass and
				// objectClass address the same attribute.
				Attributes attrsOut = new BasicAttributes(true);
				BasicAttribute objectClass = new BasicAttribute(
						OBJECT_CLASS_NAME);
				objectClass.add(TOP_CLASS);
				objectClass.add(ENTRY_CLASS);
				objectClass.add(DIRECTORY_CLASS);
				attrsOut.put(objectClass);
				attrsOut.put(INNOVATOR_CLASS_ATTR, "Directory");
				// The stored name is the new directory's last name component, not its full
				// repository name.
				attrsOut.put(INNOVATOR_NAME_ATTR,
						((NdJndiRepositoryDirectory) newDir)
								.getLastNameComponent());

				// add any predefined attributes
				if (entryAttributes != null && entryAttributes.length > 0) {
					// Caller attributes are put after the fixed ones, so a caller id matching
					// innovatorClass, innovatorName or objectclass replaces the fixed value. Of
					// two entries with the same id, the later wins, and entries with a null value
					// are skipped.
					for (int i = 0; i < entryAttributes.length; i++) {
						if (entryAttributes[i].getAttbValue() != null) {
							attrsOut.put(entryAttributes[i].getAttbId(),
									entryAttributes[i].getAttbValue());
						}
					}
				}

				// create the subcontext
				DirContext newDirContext = (DirContext) this.getRepEntry();
				DirContext createdSub = newDirContext
						.createSubcontext(((NdJndiRepositoryEntry) newDir)
								.getRepName(), attrsOut);
				// then set the current entry
				((NdJndiRepositoryEntry) newDir).setRepEntry(createdSub);
			} else if (getRepository().getRepositoryType().equals(
					"referenceable-based")) {
				// Here the directory is a plain subcontext. Its name and attributes live in a
				// reference object bound inside it under the fixed name _ND_, the same name
				// removeRepositoryDirectory unbinds.
				Context refDir = ((Context) this.getRepEntry())
						.createSubcontext(((NdJndiRepositoryEntry) newDir)
								.getRepName());
				NdJndiRepositoryEntryData refContent = new NdJndiRepositoryDirectoryData();
				refContent.setEntryName(newDir.getName());
				refContent.setAttributes(entryAttributes);
				// The reference is built against this parent's context, although it is bound
				// inside the new subcontext.
				Object dirRef = getRepository().getRepositoryEntryFactory()
						.getObjectReference("_ND_", (Context) getRepEntry(),
								refContent);
				refDir.bind("_ND_", dirRef);

				// then set the current entry to the created subcontext
				((NdJndiRepositoryEntry) newDir).setRepEntry(refDir);
			}
		} catch (NdRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new NdJndiEntryRepositoryException(NdStrings.format(
					"CouldNotCreateDirectory", ((NdJndiRepositoryEntry) newDir)
							.getRepName()), this, e);
		} finally {
			// The events below fire after the lock is released, and only when no exception left
			// the try block.
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}
		// Finally, generate an ADD event on the directory
		getRepository().fireEvent(
				new NdJndiRepositoryEntryAddedEvent(getRepository(), this,
						(NdJndiRepositoryEntry) newDir, ((NdJndiRepositoryEntry) newDir)
								.tryGetRepName()));
		// Also, generate a CHANGE event on the parent
		getRepository().fireEvent(
				new NdJndiRepositoryEntryChangedEvent(getRepository(), this,
						null));
	}

	/**
	 * Remove a directory from an folder.
	 * 
	 * @param dirToRemove
	 *            the directory to be removed from this directory.
	 */
	public void removeRepositoryDirectory(NdRepositoryDirectory dirToRemove)
			throws NdRepositoryException {
		NdRepositoryImplicitLock lock = null;

		try {

			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);

			// Skip the authorization check for the "__Attic" folder
			if (!this.getName().equals("__Attic")) {
				getRepository().getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryDirectoryEntryRemoveAuthorizationRequest(
										getRepository(), this, dirToRemove));
			}

			// If we are in read-only mode, we can't perform any updates
			checkWriteMode();

			if (getRepository().getRepositoryType().equals(
					"referenceable-based")) {
				// get the dir reference dir object and delete the reference
				Context refDir = (Context) ((NdJndiRepositoryEntry) dirToRemove)
						.getRepEntry();
				// Removes only the _ND_ reference bound inside the child's own context, not the
				// subcontext itself.
				refDir.unbind("_ND_");
			} else {
				// Every repository type other than referenceable-based, not just attribute-based,
				// destroys the named subcontext of this directory.
				Context owningDir = (Context) this.getRepEntry();
				owningDir.destroySubcontext(((NdJndiRepositoryEntry) dirToRemove)
						.getRepName());
			}
		} catch (NdRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new NdJndiEntryRepositoryException(NdStrings.format(
					"CouldNotRemoveDirectory", dirToRemove.getName()), this, e);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}

		// Finally, generate a REMOVE event on the directory
		getRepository().fireEvent(
				new NdJndiRepositoryEntryRemovedEvent(getRepository(), this,
						(NdJndiRepositoryEntry) dirToRemove,
						((NdJndiRepositoryEntry) dirToRemove).tryGetRepName()));
		// Also, generate a CHANGE event on the parent
		getRepository().fireEvent(
				new NdJndiRepositoryEntryChangedEvent(getRepository(), this,
						null));
	}

	/**
	 * Create an instance of a repository Item. This item instance is not added
	 * to the repository until it is added into an existing directory by calling
	 * <code>addRepositoryItem()</code>.
	 * 
	 * @param itemName
	 *            the name of the item that is to be created.
	 * @return an instance of a repository item.
	 * 
	 * @see #addRepositoryItem(NdRepositoryItem, NdRepositoryItemContent, NdRepositoryEntryAttribute[])
	 */
	public NdRepositoryItem createRepositoryItem(NdRepositoryEntryName itemName)
			throws NdRepositoryException {

		// If we are in read-only mode, we can't perform any updates
		checkWriteMode();
		// As with directories, the factory gets a null JNDI object and the flag false. The cast
		// throws if the factory returns anything other than an item.
		NdJndiRepositoryItem rNewItem = (NdJndiRepositoryItem) getRepository()
				.getRepositoryEntryFactory().getJndiRepositoryEntry(this,
						itemName, null, false);

		return (rNewItem);
	}

	public NdRepositoryItem createRepositoryItem(String itemName)
			throws NdRepositoryException {
		return (createRepositoryItem(getRepository()
				.getRepositoryEntryNameManager().createName(itemName)));
	}

	/**
	 * Add an item to an directory.
	 * 
	 * @param newItem
	 *            the item to be added to this directory.
	 * @param newContent
	 *            the content of the item
	 * @param entryAttributes
	 *            attributes to store with the item
	 */
	public void addRepositoryItem(NdRepositoryItem newItem,
			NdRepositoryItemContent newContent,
			NdRepositoryEntryAttribute[] entryAttributes)
			throws NdRepositoryException {
		NdRepositoryImplicitLock lock = null;

		try {

			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);

			// Skip the authorization check for the "__Attic" folder
			if (!this.getName().equals("__Attic")) {
				getRepository().getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryDirectoryEntryAddAuthorizationRequest(
										getRepository(), this, newItem,
										entryAttributes));
			}

			// If we are in read-only mode, we can't perform any updates
			checkWriteMode();

			// Items are written with rebind, so adding an item whose name is already bound
			// replaces the existing binding instead of failing.
			if (getRepository().getRepositoryType().equals("attribute-based")) {
				// create a set of attributes for the item
				Attributes attrsOut = new BasicAttributes(true);
				Attribute bcObjClasses = new BasicAttribute(OBJECT_CLASS_NAME);
				bcObjClasses.add(TOP_CLASS);
				bcObjClasses.add(ENTRY_CLASS);
				bcObjClasses.add(ITEM_CLASS);
				attrsOut.put(bcObjClasses);
				attrsOut.put(INNOVATOR_CLASS_ATTR, "Item");
				attrsOut.put(INNOVATOR_NAME_ATTR,
						((NdJndiRepositoryItem) newItem)
								.getLastNameComponent());
				// newContent must not be null; its data is stored directly as the content
				// attribute.
				attrsOut.put(ITEM_CONTENT_ATTR, newContent.getData());
				// Records whether the caller supplied innovatorItemCreationId, so the default
				// below does not overwrite it.
				boolean creationIdGiven = false;

				// add any predefined attributes
				if (entryAttributes != null && entryAttributes.length > 0) {
					// Same rules as for directories: null values are skipped and later duplicates
					// win.
					for (int i = 0; i < entryAttributes.length; i++) {
						if (entryAttributes[i].getAttbValue() != null) {
							attrsOut.put(entryAttributes[i].getAttbId(),
									entryAttributes[i].getAttbValue());
							if (entryAttributes[i].getAttbId().equals(
									"innovatorItemCreationId"))
								creationIdGiven = true;
						}
					}
				}

				// record the modification time
				attrsOut.put(LAST_MODIFIED_ATTR, DateFormat.getInstance()
						.format(new Date()));

				// default the creation id to the configured principal
				if (getRepository().getRepositoryVersionManager() != null) {
					// A default creation id is added only when a version manager exists and the
					// caller gave none. It is read from SECURITY_PRINCIPAL in the repository
					// config, which must be a Hashtable or the cast throws.
					if (!creationIdGiven) {
						attrsOut
								.put(
										"innovatorItemCreationId",
										(String) ((Hashtable) getRepository()
												.getRepositoryConfig())
												.get(Context.SECURITY_PRINCIPAL));
					}
				}

				((DirContext) this.getRepEntry()).rebind(
						((NdJndiRepositoryEntry) newItem).getRepName(), null,
						attrsOut);
			} else if (getRepository().getRepositoryType().equals(
					"referenceable-based")) {
				// In referenceable-based repositories the item's name, content and attributes
				// travel inside a reference object rather than as directory attributes.
				NdJndiRepositoryItemData refContent = new NdJndiRepositoryItemData();
				refContent.setEntryName(newItem.getName());
				refContent.setItemContent(newContent.getData());
				refContent.setAttributes(entryAttributes);
				Object itemRef = getRepository().getRepositoryEntryFactory()
						.getObjectReference(newItem.getName(),
								(Context) this.getRepEntry(), refContent);

				Attributes attrsOut = new BasicAttributes(true);
				Attribute bcObjClasses = new BasicAttribute("objectclass");
				bcObjClasses.add(JNDI_REFERENCE_CLASS);
				attrsOut.put(INNOVATOR_CLASS_ATTR, "Item");

				((DirContext) this.getRepEntry()).rebind(
						((NdJndiRepositoryEntry) newItem).getRepName(), itemRef,
						attrsOut);
			}
		} catch (NdRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new NdJndiEntryRepositoryException(NdStrings.format(
					"CouldNotCreateEntry",
					((NdJndiRepositoryItem) newItem).getRepName()), this, e);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}

		// Finally, generate an ADD event on the directory
		getRepository().fireEvent(
				new NdJndiRepositoryEntryAddedEvent(getRepository(), this,
						(NdJndiRepositoryEntry) newItem, ((NdJndiRepositoryEntry) newItem)
								.tryGetRepName()));
		// Also, generate a CHANGE event on the parent
		getRepository().fireEvent(
				new NdJndiRepositoryEntryChangedEvent(getRepository(), this,
						null));
	}

	/**
	 * Remove an item from an directory.
	 * 
	 * @param itemToRemove
	 *            the item to be removed from this directory.
	 */
	public void removeRepositoryItem(NdRepositoryItem itemToRemove)
			throws NdRepositoryException {
		NdRepositoryImplicitLock lock = null;

		try {

			// The lock is taken on this directory, but the unbind below goes through the item's
			// own DirContext, using the item's JNDI name.
			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);

			// Skip the authorization check for the "__Attic" folder
			if (!this.getName().equals("__Attic")) {
				getRepository().getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryDirectoryEntryRemoveAuthorizationRequest(
										getRepository(), this, itemToRemove));
			}

			// If we are in read-only mode, we can't perform any updates
			checkWriteMode();

			((NdJndiRepositoryItem) itemToRemove).getRepDirContext().unbind(
					((NdJndiRepositoryEntry) itemToRemove).getRepName());
		} catch (NdRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new NdJndiEntryRepositoryException(NdStrings.format(
					"CouldNotRemoveEntry", itemToRemove.getName()), this, e);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}

		// Finally, generate a REMOVE event on the directory
		getRepository().fireEvent(
				new NdJndiRepositoryEntryRemovedEvent(getRepository(), this,
						(NdJndiRepositoryEntry) itemToRemove,
						((NdJndiRepositoryEntry) itemToRemove).tryGetRepName()));
		// Also, generate a CHANGE event on the parent
		getRepository().fireEvent(
				new NdJndiRepositoryEntryChangedEvent(getRepository(), this,
						null));
	}

	/**
	 * Gets the attributes of an entry.
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(
			NdRepositoryEntry entry, String[] attrIds)
			throws NdRepositoryException {
		// Stays null, and is returned as null, when no ids are requested or the repository type is
		// neither attribute-based nor referenceable-based.
		NdRepositoryEntryAttribute[] entryAttributes = null;
		NdRepositoryImplicitLock lock = null;

		try {
			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);

			if (getRepository().getRepositoryType().equals("attribute-based")) {
				// Returning here still runs the finally block, so the lock is released.
				if (attrIds == null || attrIds.length <= 0) {
					return (entryAttributes);
				}

				// Holds one result per requested id, in request order.
				entryAttributes = new NdRepositoryEntryAttribute[attrIds.length];

				// Use the entry's directory, or this one if it has none
				NdJndiRepositoryEntry entryDir = ((NdJndiRepositoryEntry) entry)
						.getDirectory();
				// Attributes are read through the entry's own parent directory when it has one, so
				// the entry's JNDI name resolves against that context. Otherwise this directory is
				// used.
				if (entryDir == null) {
					entryDir = this;
				}

				Attributes foundAttrs = ((DirContext) entryDir.getRepEntry())
						.getAttributes(((NdJndiRepositoryEntry) entry)
								.getRepName(), attrIds);
				if (foundAttrs == null) {
					// No attributes were found
					throw new NdJndiEntryRepositoryException(NdStrings.format(
							"CouldNotFindAttributes", entry.getName()), this);
				} else {
					// Example: ids {a, b} where only a is stored give [(a, value of a), (b,
					// null)]. A missing attribute is reported with a null value instead of an
					// error, and get() yields a single value, cast to String.
					for (int i = 0; i < attrIds.length; i++) {
						Attribute foundAttribute = foundAttrs.get(attrIds[i]);
						String attbValue = null;
						if (foundAttribute != null) {
							attbValue = (String) foundAttribute.get();
						}
						entryAttributes[i] = new NdRepositoryEntryAttribute(
								attrIds[i], attbValue);
					}
				}
			} else if (getRepository().getRepositoryType().equals(
					"referenceable-based")) {
				// not supported for referenceable repositories
				throw new NdJndiEntryRepositoryException(NdStrings
						.getString("NotImplementedYet"), this);
			}
		} catch (NdRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new NdJndiEntryRepositoryException(NdStrings.format(
					"CouldNotFindAttributes", entry.getName()), this, e);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}

		return (entryAttributes);
	}

	/**
	 * Sets the specified attributes of an entry, or creates the attributes if
	 * they do not already exist.
	 */
	public void setRepositoryEntryAttributes(NdRepositoryEntry entry,
			NdRepositoryEntryAttribute[] entryAttributes)
			throws NdRepositoryException {
		// If we are in read-only mode, we can't perform any updates
		checkWriteMode();

		NdRepositoryImplicitLock lock = null;

		try {
			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);

			if (getRepository().getRepositoryType().equals("attribute-based")) {
				if (entryAttributes == null || entryAttributes.length <= 0) {
					return;
				}

				//
				// Iterate through the array and set the attributes
				String[] attrIds = new String[entryAttributes.length];
				// The ids are collected first so that only the attributes being changed are read
				// back.
				for (int i = 0; i < entryAttributes.length; i++) {
					attrIds[i] = entryAttributes[i].getAttbId();
				}
				// Unlike getRepositoryEntryAttributes, this resolves the entry's name against this
				// directory's context, not the entry's own directory.
				Attributes preAttrs = ((DirContext) this.getRepEntry())
						.getAttributes(((NdJndiRepositoryEntry) entry)
								.getRepName(), attrIds);
				if (preAttrs == null) {
					// No attributes were found, create an empty set
					preAttrs = new BasicAttributes(true);
				}

				// Removing then putting gives each id exactly the new single value, and a
				// duplicate id in the input ends with the later value. Because preAttrs holds only
				// the requested ids, REPLACE_ATTRIBUTE below touches no other attribute of the
				// entry.
				for (int i = 0; i < entryAttributes.length; i++) {
					// remove the previous value, if any
					preAttrs.remove(entryAttributes[i].getAttbId());
					preAttrs.put(entryAttributes[i].getAttbId(),
							entryAttributes[i].getAttbValue());
				}

				// Replace the attributes on the entry
				((DirContext) this.getRepEntry()).modifyAttributes(
						((NdJndiRepositoryEntry) entry).getRepName(),
						DirContext.REPLACE_ATTRIBUTE, preAttrs);
			} else if (getRepository().getRepositoryType().equals(
					"referenceable-based")) {
				// not supported for referenceable repositories
				throw new NdJndiEntryRepositoryException(NdStrings
						.getString("NotImplementedYet"), this);
			}
		} catch (NdRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new NdJndiEntryRepositoryException(NdStrings.format(
					"CouldNotSetAttributes", entry.getName()), this, e);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}
	}

	//
	// Utility routine to lookup an entry by absolute path
	//
	private NdJndiRepositoryEntry lookupEntryByName(String absName)
			throws NdRepositoryException {
		// Takes no lock and does no authorization check itself; both public lookups call it while
		// holding this directory's lock.
		NdJndiRepositoryEntry result = null;
		Object preResult = null;

		try {
			// An empty absolute name denotes the repository itself, returned without a JNDI lookup
			// or classification.
			if ("".equals(absName)) {
				result = getRepository();
			} else {
				// The name is looked up relative to this directory's context, and the created
				// entry gets this directory as its parent even when the name has several
				// components.
				preResult = ((Context) getRepEntry()).lookup(absName);
				NdJndiRepositoryEntryFactory rFactory = getRepository()
						.getRepositoryEntryFactory();
				// Classification mirrors getRepositoryEntries: 1 and 2 select the directory and
				// item flags, and any other value yields null.
				switch (getEntryClass((Context) getRepEntry(), absName,
						preResult)) {
				case 1:
					result = rFactory
							.getJndiRepositoryEntry(this, getRepository()
									.getRepositoryEntryNameManager()
									.createName(absName), preResult, true);
					break;
				case 2:
					result = rFactory
							.getJndiRepositoryEntry(this, getRepository()
									.getRepositoryEntryNameManager()
									.createName(absName), preResult, false);
					break;
				default:
					result = null;
				}

			}
		} catch (NamingException e) {
			// the entry was not found
			result = null;
		} catch (Exception e) {
			// Only non-naming failures reach here; every NamingException above, not just a missing
			// name, becomes a null result.
			throw new NdJndiEntryRepositoryException(NdStrings.format(
					"CouldNotFindEntry", absName), this, e);
		}

		// return the result
		return (result);
	}

	/**
	 * Finds an named entry or null if not found.
	 * 
	 * @param name
	 *            a absolute entry name
	 */
	public NdRepositoryEntry lookupRepositoryEntry(NdRepositoryEntryName name)
			throws NdRepositoryException {
		NdJndiRepositoryEntry result = null;
		NdRepositoryImplicitLock lock = null;

		try {
			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);

			// Skip the authorization check for the "__Attic" folder
			if (!this.getName().equals("__Attic")) {
				getRepository().getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryDirectoryEntryLookupAuthorizationRequest(
										getRepository(), this, name));
			}

			// The name manager converts the entry name into the string form that lookupEntryByName
			// resolves against this context. A null result means not found.
			String entryName = getRepository()
					.getRepositoryEntryNameManager().convertName(name);
			result = lookupEntryByName(entryName);
		} catch (NdRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new NdJndiEntryRepositoryException(NdStrings.format(
					"CouldNotFindEntry", name), this, e);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}

		// return the result
		return (result);
	}

	/**
	 * Finds an named entry or null if not found.
	 * 
	 * @param name
	 *            the name of the entry to look up
	 */
	public NdRepositoryEntry lookupRepositoryEntry(String name)
			throws NdRepositoryException {
		NdRepositoryEntry result = null;
		NdRepositoryImplicitLock lock = null;

		try {
			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);

			// Skip the authorization check for the "__Attic" folder
			if (!this.getName().equals("__Attic")) {
				getRepository().getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryDirectoryEntryLookupAuthorizationRequest(
										getRepository(), this, name));
			}

			// The string is parsed into an entry name and converted back, so it follows the same
			// conversion path as the other overload. The authorization request above still
			// receives the raw string.
			NdRepositoryEntryName entryName = getRepository()
					.getRepositoryEntryNameManager().createName(name);
			result = lookupEntryByName(getRepository()
					.getRepositoryEntryNameManager().convertName(entryName));
		} catch (NdRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new NdJndiEntryRepositoryException(NdStrings.format(
					"CouldNotFindEntry", name), this, e);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}

		// return the result
		return result;
	}

}
