package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.StringTokenizer;

/**
 * Builds and serializes JDBC entry names as lists of components, where a leading TOP is kept as a
 * component of its own.
 */
public class NdJdbcRepositoryEntryNameManager implements NdRepositoryEntryNameManager {
	public static final String TOP = "/";
	public static final String SEPARATOR = "/";
	
	// Constructor (package-private).
	
	NdJdbcRepositoryEntryNameManager() {
		super();

		return;
	}
	
	// Public.
	
	// Outputs: NdRepositoryEntryName
	// Throws: NdRepositoryException
	public NdRepositoryEntryName createName() throws NdRepositoryException {
		NdRepositoryEntryName retVal = null;
		
		// Create the entry name.
		retVal = new NdJdbcRepositoryEntryName();

		return retVal;
	}
	
	// Inputs: String
	// Outputs: NdRepositoryEntryName
	// Throws: NdRepositoryException
	public NdRepositoryEntryName createName(final String inSerializedName) throws NdRepositoryException {
		NdRepositoryEntryName retVal = null, name = null;
		String serializedName = null, token = null;
		StringTokenizer nameParser = null;
		
		// Create the entry name.
		name = createName();

		serializedName = inSerializedName;
		
		// If the top name component exists.
		if (serializedName.startsWith(TOP) == true) {
			name.appendNameComponent(TOP);
			
			// Remove the top name component.
			serializedName = serializedName.substring(TOP.length());
		}
		
		// Parse the serialized name into its string representation, and append each name component to the unique repository entry name.
		nameParser = new StringTokenizer(serializedName, SEPARATOR);

		while (nameParser.hasMoreTokens() == true) {
			token = nameParser.nextToken();

			name.appendNameComponent(token);
		}

		// If the entry name has no name components, the use the empty string as the name.
		if (name.getNameComponents().length == 0) {
			name.appendNameComponent("");
		}
		
		retVal = name;
		
		return retVal;
	}
	
	// Outputs: String
	// Throws: NdRepositoryException
	public String convertName(final NdRepositoryEntryName inName) throws NdRepositoryException {
		String retVal = "";
		int index = 0;
		NdJdbcRepositoryEntryName name = null;
		String[] nameComponents = null;
		StringBuffer serializedName = new StringBuffer();
		
		// Other name implementations fail this cast with ClassCastException.
		name = (NdJdbcRepositoryEntryName)inName;
		
		// Serialize the internal representation of the name into its string representation. 
		nameComponents = name.copyNameComponents();
		
		// If there are no name components, then return an empty string.
		if (nameComponents.length == 0) {
			return retVal;
		}
		
		// If the top name component exists, then append it and start a index one.
		if (nameComponents[0].equals(TOP) == true) {
			serializedName.append(TOP);
			
			index = 1;
		}
		
		// Append the individual name components to the serialized name.
		for (int i = index; i < nameComponents.length; i++) {
			serializedName.append(nameComponents[i]);
			
			// If the name component is a not the last one in the list, then append the separator to the buffer. 
			if (i != (nameComponents.length-1)) {
				serializedName.append(SEPARATOR);
			}
		}
		
		// Put together the serialized name.
		retVal = serializedName.toString();
		
		return retVal;
	}

	// Outputs: boolean
	public boolean supportsExtended() {
		boolean retVal = false;
		
		// Extended names are not supported.
		retVal = false;
		
		return retVal;
	}
}
