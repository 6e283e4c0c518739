/*
 * Creates SCM command clients through an XML-configurable factory. All constructors end in the
 * two-argument one, and newScmCommandClient casts the instance the factory builds.
 */
package com.quarilix.repository.scm;

import com.quarilix.dynobj.xml.NdXmlConfigurableFactory;

public class NdScmCommandClientFactory
	extends NdXmlConfigurableFactory
{
	public NdScmCommandClientFactory()
	{
		this((String) null);
	}

	public NdScmCommandClientFactory(String mainPackageName)
	{
		this(mainPackageName, null);
	}

	public NdScmCommandClientFactory(
		String mainPackageName,
		Object[] contextClasses)
	{
		super(mainPackageName, contextClasses);
	}
	
	public NdScmCommandClient newScmCommandClient()
	{
		// An instance that does not implement NdScmCommandClient makes this cast throw a
		// ClassCastException.
		return (NdScmCommandClient) newInstance();
	}

}
