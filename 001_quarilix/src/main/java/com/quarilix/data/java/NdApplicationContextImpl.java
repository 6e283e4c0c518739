/*
 * Backs bean lookup with a Spring context: initialize builds it from an XML file on the classpath,
 * and getBean asks it for the bean; the field stays null until initialize runs.
 */
package com.quarilix.data.java;

import com.quarilix.data.NdIApplicationContext;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class NdApplicationContextImpl implements NdIApplicationContext
{
	private ApplicationContext applicationContext = null;
	
	public NdApplicationContextImpl()
	{
	}
	
	public void initialize(String file)
	{
		applicationContext = new ClassPathXmlApplicationContext("classpath:" + file);
	}
	
	public Object getBean(String id)
	{
		return applicationContext.getBean(id);
	}
}
