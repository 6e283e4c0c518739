/*
 * A mutable record of one target's location, name, storage, type, sub-instance and hyperlink
 * details for a diff item. Callers read and write its public fields directly.
 */
package com.quarilix.rma;

public class NdRmaComparisonQueryResultTargetData 
{
	public String currentRSItemTargetLocation;
	public String currentRSItemTargetName;
	public String currentRSItemTargetStorageName;
	/**
	 * Both this initializer and the constructor set false, so every field starts out as null or
	 * false.
	 */
	public boolean setupTypeSubTypeAttribute = false;
	public String type;
	public String subType;
	public String contentType;
	public boolean isSeparateStoredSubInstance;
	public String subInstancePath;
	public String subInstanceSectionName;
	public String instanceLocation;
	public boolean hasHyperLink;
	public String hyperLinkText;
	public String targetDispPath;
	
	public NdRmaComparisonQueryResultTargetData(){
		currentRSItemTargetLocation = null;
	    currentRSItemTargetName = null;
	    currentRSItemTargetStorageName = null;
	    setupTypeSubTypeAttribute = false;
		type = null;
	    subType = null;
		contentType = null;
		isSeparateStoredSubInstance = false;
		subInstancePath = null;
		subInstanceSectionName = null;
		instanceLocation = null;
		hasHyperLink = false;
		hyperLinkText = null;
		targetDispPath = null;
	}
}
