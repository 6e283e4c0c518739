package com.quarilix.template.repository;

/**
 * Creates PROM items in three ways: empty, from object content, or from a ROM item placed under a
 * parent directory. Every variant may fail with NdRomException.
 */
public interface NdPromItemFactory {
	
	/*
	 * Create a new empty project item.
	 */
	public NdPromItem newItem(NdPromProject project) throws NdRomException;

	/*
	 * Create a new project item based on given item content.
	 */
	public NdPromItem newItem(NdPromItemContent content, NdPromProject project) throws NdRomException;

	/*
	 * Create a new project item based on the content of the given
	 * ROM item.
	 */
	public NdPromItem newItem(NdRomItem romItem, NdPromDirectory parentDirectory, NdPromProject project)
		throws NdRomException;
	
}
