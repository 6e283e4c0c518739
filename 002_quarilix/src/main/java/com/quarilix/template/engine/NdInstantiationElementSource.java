/*
 * Declares the contract for a provider that is given static args, can be reset, hands out and
 * stores instantiation elements, reports source info and says whether it produces a list, each
 * call taking the provider context.
 */
package com.quarilix.template.engine;

public interface NdInstantiationElementSource
{

	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException;

	public void reset(NdProviderContext context) throws NdTemplateException;

	public NdInstantiationElement getInstantiationElement(NdProviderContext context) throws NdTemplateException;

	public void storeInstantiationElement(NdProviderContext context, NdInstantiationElement instantiationElement) throws NdTemplateException;

	public NdSourceInfo getSourceInfo(NdProviderContext context) throws NdTemplateException;

	public boolean producesList(NdProviderContext context) throws NdTemplateException;
}
