package com.quarilix.template.engine;

/**
 * Cursor over a serialized instantiation tree. It pairs each iterated object with its
 * instantiation element and path, so that lookups can follow loops and lists.
 */
public interface NdInstantiationNodeIterator {

	/**
	 * Get the object that is currently being iterated upon.
	 * 
	 * @return the object (an object from the serialized instantiation)
	 */
	public Object getIteratedObject();
	
	/**
	 * Get the current instantiation element.
	 * 
	 * @return the instantiation element
	 */
	public NdInstantiationElement getInstantiationElement();
	
	/**
	 * Get the path represented by the current state of the iterator.
	 * 
	 * @return the path (as a string)
	 */
	public String getPath();
	
	/*
	 * Move to the next child instance.
	 */
	public void nextChild();
	
	/**
	 * Determine whether there are more children at the current point in the 
	 * tree.
	 * 
	 * @return true if there are more children
	 */
	public boolean hasMoreChildren() throws NdTemplateException;
	
	/**
	 * Pin this iterator so that it is used for subsequent lookups as well 
	 * (instead of returning multiple possible matches).
	 */
	public void pin();
	
	/**
	 * Create a new cursor that is a copy of the current cursor.
	 */
	public Object clone();
	
	/**
	 * Look up a child with the specified local name of an instantiation node.
	 * 
	 * @param localName the local name of the child
	 * @return the iterator for the child
	 */
	public NdInstantiationNodeIterator lookup(String localName) throws NdTemplateException;

	/*
	 * Get the template of the current position. For instances this is the 
	 * template reference or for items this is the template in the parent list
	 * (or the list itself if it is a list).
	 */
	public NdTemplate getTemplate() throws NdTemplateException;
	
	/*
	 * Determine whether this iterator represents a list.
	 */
	public boolean isList();
	
	/*
	 * Compare whether this iterator matches another iterator in terms of
	 * the loops lower in the path than this node. Basically the depth
	 * of loops under these objects should be the same and the number of loops 
	 * sections that have been iterated over should be the same.
	 */
	public boolean matchesLoop(NdInstantiationNodeIterator other);
	
	/*
	 * Lookup to an upper part of the subtree and return a navigator that is 
	 * pointing at the latest lookup where the template matches. Don't create
	 * new links in the iterator itself.
	 */
	public NdInstantiationNodeIterator findMatchingIterator(NdTemplate template)
		throws NdTemplateException;

	/**
	 * Generates content for a path relative to the current position; resolve is passed through
	 * unchanged.
	 */
	public NdContentElement generateContent(String path, boolean resolve)
	throws NdTemplateException;
	
}
