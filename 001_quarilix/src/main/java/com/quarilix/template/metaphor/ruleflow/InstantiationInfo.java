/*
 * Captures three values from a template instantiation element: its path, its parameter's display
 * label, and a template descriptor built by NdRuleflowInstanceModel. The entity and fixable
 * constructors first find the element by going from a content container to its DynamicNode parent.
 * They then delegate to the element constructor, so all three constructors fill the same fields.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.FixableObject;

class InstantiationInfo
{
	private String path;
	private String displayLabel;
	private NdTemplateDescriptor templateDescriptor;

	InstantiationInfo (NdInstantiationElement element) throws NdTemplateException
	{
		path = element.getPath ();
		displayLabel = element.getParameter ().getDisplayLabel ();
		// The element's template is cast to NdPromTemplate, so any other template type throws
		// ClassCastException here.
		templateDescriptor = NdRuleflowInstanceModel.buildTemplateDescriptor
				((NdPromTemplate) element.getTemplate ());
	}

	InstantiationInfo (AbstractPromEntity prom) throws NdTemplateException
	{
		this (elementFromEntity (prom));
	}

	InstantiationInfo (FixableObject fixable) throws NdTemplateException
	{
		this (elementFromFixable (fixable));
	}

	private static NdInstantiationElement elementFromEntity (AbstractPromEntity prom)
	{
		// Expects the content container's parent to be an DynamicNode; otherwise
		// the cast throws ClassCastException.
		return ((DynamicNode)prom.getContentContainer ().getParent ()).getInstantiationElement ();
	}
	
	private static NdInstantiationElement elementFromFixable (FixableObject fixable)
	{
		// Uses only the first content container. An empty array throws
		// ArrayIndexOutOfBoundsException, and a parent that is not a DynamicNode fails the cast.
		return ((DynamicNode)fixable.getContentContainers () [0].getParent ()).getInstantiationElement ();
	}

	public String getDisplayLabel ()
	{
		return displayLabel;
	}

	public String getPath ()
	{
		return path;
	}

	public NdTemplateDescriptor getTemplateDescriptor ()
	{
		return templateDescriptor;
	}
}
