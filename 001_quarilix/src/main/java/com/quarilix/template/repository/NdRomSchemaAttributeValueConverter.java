/*
 * Keeps two-way lookups between schema attribute names and int constants for four kinds of
 * attribute: type, sub-type, content type and target. Each kind has a name-to-value table and a
 * value-to-name table, and both are filled together from NdValueMapping objects by putMapping.
 * Mappings must be registered through the setters before the getters can resolve anything. A name
 * that was never registered gives TYPE_NONE for types and -1 for the other three kinds, and a
 * value that was never registered gives null.
 */
package com.quarilix.template.repository;

import com.quarilix.dynobj.xml.NdXmlConfiguration;

import java.util.Hashtable;

public class NdRomSchemaAttributeValueConverter extends NdXmlConfiguration {

	/**
	 * Each pair of tables, such as typeValues and typeNames, is written only in putMapping, and
	 * always together, so the two stay inverse to each other unless two mappings share a value.
	 */
	private Hashtable typeValues = new Hashtable();
	private Hashtable subTypeValues = new Hashtable();
	private Hashtable contentTypeValues = new Hashtable();
	private Hashtable targetValues = new Hashtable();
	private Hashtable typeNames = new Hashtable();
	private Hashtable subTypeNames = new Hashtable();
	private Hashtable contentTypeNames = new Hashtable();
	private Hashtable targetNames = new Hashtable();


	/**
	 * A name that is not registered gives TYPE_NONE (-1), not TYPE_UNKNOWN (0), so callers can
	 * tell a missing name from a registered unknown type.
	 */
	public int getType (String name) {
		Integer value = (Integer) typeValues.get (name);

		return value != null ? value.intValue() : NdRomSchemaConstants.TYPE_NONE;
	}

	/**
	 * Returns -1 for an unregistered name, which differs from SUB_TYPE_NONE (0).
	 */
	public int getSubType (String name) {
		Integer value = (Integer) subTypeValues.get (name);

		return value != null ? value.intValue() : -1;
	}

	public int getContentType (String name) {
		Integer value = (Integer) contentTypeValues.get (name);

		return value != null ? value.intValue() : -1;
	}

	public int getTarget (String name) {
		Integer value = (Integer) targetValues.get (name);

		return value != null ? value.intValue() : -1;
	}

	/**
	 * Boxes the int so that it matches the Integer keys stored by putMapping, and returns null
	 * when no mapping has that value.
	 */
	public String getTypeString (int value) {
		return (String) typeNames.get (new Integer (value));
	}

	public String getSubTypeString (int value) {
		return (String) subTypeNames.get (new Integer (value));
	}

	public String getContentTypeString (int value) {
		return (String) contentTypeNames.get (new Integer (value));
	}

	public String getTargetString (int value) {
		return (String) targetNames.get (new Integer (value));
	}

	public void setTypeValueMapping (NdValueMapping[] mappings) {
		fillMappings (mappings, typeValues, typeNames);
	}

	/**
	 * The mapping is keyed by its string value, not by position, so registering the same string
	 * again replaces the earlier entry.
	 */
	public void setTypeValueMapping (int index, NdValueMapping mapping) {
		putMapping (mapping, typeValues, typeNames);
	}

	public void setSubTypeValueMapping (NdValueMapping[] mappings) {
		fillMappings (mappings, subTypeValues, subTypeNames);
	}

	public void setSubTypeValueMapping (int index, NdValueMapping mapping) {
		putMapping (mapping, subTypeValues, subTypeNames);
	}

	public void setContentTypeValueMapping (NdValueMapping[] mappings) {
		fillMappings (mappings, contentTypeValues, contentTypeNames);
	}

	public void setContentTypeValueMapping (int index, NdValueMapping mapping) {
		putMapping (mapping, contentTypeValues, contentTypeNames);
	}

	public void setTargetValueMapping (NdValueMapping[] mappings) {
		fillMappings (mappings, targetValues, targetNames);
	}

	public void setTargetValueMapping (int index, NdValueMapping mapping) {
		putMapping (mapping, targetValues, targetNames);
	}


	/**
	 * Registers the mappings in array order, so when two mappings share a string, the last one
	 * wins in the name-to-value table.
	 */
	private static void fillMappings (NdValueMapping[] mappings, Hashtable values, Hashtable names) {
		for (int i = 0; i < mappings.length; i++)
			putMapping (mappings[i], values, names);
	}

	// Resolves the mapping's "package.Class.FIELD" constant reflectively and registers it in both directions
	private static void putMapping (NdValueMapping mapping, Hashtable values, Hashtable names) {
		try {
			String constantName = mapping.getIntConstant();
			int dotPos = constantName.lastIndexOf (".");
			String className = constantName.substring (0, dotPos);
			String fieldName = constantName.substring (dotPos + 1);
			// Reads a public static field by name; for example
			// "com.quarilix.template.repository.NdRomSchemaConstants.TYPE_SRL_RULE" splits at the
			// last dot and gives 15. The getters cast the result to Integer, so the field must be
			// an int.
			Object value = Class.forName (className).getField (fieldName).get (null);

			String stringValue = mapping.getStringValue();
			// If two strings map to the same constant, names keeps only the later string, while
			// values keeps both.
			values.put (stringValue, value);
			names.put (value, stringValue);
		}
		catch (Exception e) {
			// Any failure, such as a missing class or field, or a name with no dot (lastIndexOf
			// gives -1 and substring(0, -1) throws), becomes an unchecked NdRomRuntimeException.
			throw new NdRomRuntimeException (e);
		}
	}

}
