/*
 * Declares a cursor over instantiation nodes. It exposes the current element, path and template,
 * steps through children with hasMoreChildren and nextChild, resolves names to further iterators,
 * and generates content elements for a template ID and placeholder.
 */
package com.quarilix.template.engine;

public interface NdInstantiationNodeIterator
{
	public abstract Object getIteratedObject();

	public abstract NdInstantiationElement getInstantiationElement();

	public abstract String getPath();

	public abstract void nextChild();

	public abstract boolean hasMoreChildren()
		throws NdTemplateException;

	public abstract void pin();

	public abstract Object clone();

	public abstract NdInstantiationNodeIterator lookup(String name)
		throws NdTemplateException;

	public abstract NdTemplate getTemplate()
		throws NdTemplateException;

	public abstract boolean isList();

	public abstract boolean matchesLoop(NdInstantiationNodeIterator nodeiterator);

	public abstract NdContentElement[] generateContent(String templateID, NdPlaceholder placeholder, boolean pruneLocationString)
		throws NdTemplateException;

	public abstract NdInstantiationElement getInstantiationElementForGeneration();
}
