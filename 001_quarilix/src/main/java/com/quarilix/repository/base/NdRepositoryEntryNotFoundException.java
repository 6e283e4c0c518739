package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

/**
 * A NdRepositoryEntryNotFoundException is thrown when a NdLocation does not correspond to
 * a repository entry which can be found within a repository.</p> 
 */

public class NdRepositoryEntryNotFoundException extends NdRepositoryException {
	
/** @param newLocation The location of the object which was not found. */
public NdRepositoryEntryNotFoundException(NdLocation newLocation) {  this(newLocation, null); }
/**
 * Either constructor taking a location sets no message text. getMessage builds it from location
 * and path instead.
 */
public NdRepositoryEntryNotFoundException(NdLocation newLocation, String newPath) {   	location = newLocation; path = newPath;  }

/** @param basicMsg The error message. */
public NdRepositoryEntryNotFoundException(String basicMsg)   
{
	super(basicMsg);
}

public NdRepositoryEntryNotFoundException(String userMsg, Throwable cause) {   
	super(userMsg, cause); }
	
/** @return The location of the object which was not found. */ 
public NdLocation getLocation() { return location; }


private NdLocation location;
private String path;

   /** @return The localized error message for the location, and the path if one was given. */
public String getMessage() { 
	// A message given at construction is returned as is; otherwise the text is formatted
	// from location and path.
	if (super.getMessage() != null)
		return super.getMessage();
	if (path == null)
		return NdStrings.formatWithArg ("RepositoryEntryNotFound", location); 
	else
		return NdStrings.formatWithTwoArgs ("RepositoryEntryPathNotFound", location, path); 
}
	
  }
