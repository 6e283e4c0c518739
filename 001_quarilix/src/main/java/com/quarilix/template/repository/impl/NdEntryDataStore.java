package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A helper class that contains data about an entry.
 */
public class NdEntryDataStore {

	/**
	 * The name (location) of the entry.
	 */
	private NdLocation location;
	/**
	 * The content of the entry (items only).
	 */
	private String content;
	/**
	 * The repository attributes of the entry.
	 */
	private NdRepositoryEntryAttribute[] attributes;
	/**
	 * The management properties of the entry.
	 */
	private Hashtable properties;
	/**
	 * The kind of the entry (an item, a directory, a project)
	 */
	private int kind;

	/** The kind of the entry is unknown */
	public static final int TYPE_UNKNOWN = -1;
	/** The entry is an item */
	public static final int TYPE_ITEM = 0;
	/** The entry is a directory */
	public static final int TYPE_DIRECTORY = 1;
	/** The entry is a project */
	public static final int TYPE_PROJECT = 2;

	/**
	 * Creates a new <code>NdEntryDataStore</code> object for a project root directory.
	 */
	public NdEntryDataStore(NdLocation location) {
		// Only the location and kind are set here, with empty attributes and properties; content
		// stays null for a project root store.
		this.location = location;
		kind = TYPE_PROJECT;
		attributes = new NdRepositoryEntryAttribute[0];
		properties = new Hashtable();
	}

	/**
	 * Creates a new <code>NdEntryDataStore</code> object.
	 */
	public NdEntryDataStore(NdRomEntry entry) throws NdRomException {

		// The kind is fixed first because it decides below whether content is read from the entry.
		kind = determineKind(entry);
		location = entry.getLocation();

		attributes = entry.getNonManagementPropertyEntryAttributes();

		properties = new Hashtable();
		String[] managementPropertyNames = entry.getManagementPropertyNames();
		for (int i = 0; i < managementPropertyNames.length; i++) {
			String managementPropertyName = managementPropertyNames[i];
			// Each management property is copied once at construction, so later changes to the
			// entry are not seen through this store.
			putProperty(managementPropertyName, entry.getManagementPropertyValue(managementPropertyName));
		}

		// determineKind returns TYPE_ITEM only for an NdRomItem, so this cast cannot fail; other
		// kinds keep a null content.
		if (kind == TYPE_ITEM) {
			content = ((NdRomItem)entry).getContent();
		}
	}

	private int determineKind(NdRomEntry entry) {
		int kind = TYPE_UNKNOWN;
		// Tests run in this order and the first match wins, so an entry of several types is
		// classed as a project before a directory or an item.
		if (entry instanceof NdPromProject) {
			kind = TYPE_PROJECT;
		}
		else if (entry instanceof NdRomDirectory) {
			kind = TYPE_DIRECTORY;
		}
		else if (entry instanceof NdRomItem) {
			kind = TYPE_ITEM;
		}
		return kind;
	}

	/**
	 * Add or modify a management property.
	 * A null <code>value</code> is converted to an empty string for storing.
	 *
	 * @param key an identifier of the property to be added.
	 * @param value a new value of the property. Can be null.
	 */
	protected void putProperty(String key, String value) {
		// Hashtable rejects null values, so null is stored as an empty string; getProperty then
		// returns "" for it, and null only for an absent key.
		properties.put(key, ((value != null) ? value : ""));
	}

	public int getKind() {
		return kind;
	}

	/**
	 * Returns the location of the entry.
	 */
	public NdLocation getLocation() {
		return location;
	}

	/**
	 * Returns the content of the entry.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Returns the attributes of the entry.
	 */
	public NdRepositoryEntryAttribute[] getAttributes() {
		// A new array is returned every time, so callers cannot change the stored attributes
		// through the result.
		if (attributes.length > 0) {
			NdRepositoryEntryAttribute[] newAttributes = new NdRepositoryEntryAttribute[attributes.length];
			System.arraycopy(attributes, 0, newAttributes, 0, attributes.length);
			return newAttributes;
		}
		else {
			return new NdRepositoryEntryAttribute[0];
		}
	}

	/**
	 * Returns the names of all the management properties.
	 */
	public Enumeration getPropertyNames() {
		// Hashtable gives no defined key order.
		return properties.keys();
	}

	/**
	 * Returns a value of a management property.
	 *
	 * @param key an identifier of the property.
	 */
	public String getProperty(String key) {
		return (String)properties.get(key);
	}
}
