/*
 * Creates query filter commands by calling the inherited newInstance and casting its result to the
 * command interface.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.config.NdTemplateRepositoryFactory;

/**
 * This class creates new objects of type NdTemplateRepositoryQueryFilterCommand.
 */
public class NdTemplateRepositoryQueryFilterCommandFactory
extends NdTemplateRepositoryFactory {

	public synchronized NdTemplateRepositoryQueryFilterCommand newQueryFilterCommand ()
	{
		Object[] userArg = getJavaMethodArg ();
		setJavaMethodArg (userArg);
		NdTemplateRepositoryQueryFilterCommand searchObj = null;
		try
		{
			return ((NdTemplateRepositoryQueryFilterCommand)(newInstance ()));
		}
		finally
		{
			// Runs whether newInstance returns or throws. Because the method is synchronized, no
			// other call can change the argument in between.
			setJavaMethodArg (userArg);
		}
	}
}
