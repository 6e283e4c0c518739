/*
 * Used while a structured template section is resolved, so that only the content defining entity
 * names, types and parameters is kept. filterElements picks the child names to keep from the
 * container's name. Unnamed children always pass. Containers that are not named content keep every
 * child, and named containers with a name that is not handled keep none.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentFilter;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdNamedContent;

import java.util.Vector;

/**
 * Content filter used by the srl entities provider when resolving structured template definition sections.
 * 
 */
public class NdSrlEntityDefinitionsContentFilter
	implements NdContentFilter, NdInnovatorConstants
{
	private static final String[] objectPatternVariable = new String[]{"named-object", "pattern", "variable"};

	private static final String[] nameElement = new String[]{"name"};

	private static final String[] typeNames = new String[]{"name", "type", "array", "association", "assoc-from", "assoc-to"};

	private static final String[] rulesetChildren = new String[]{"ruleset-body", "parameters"};

	private static final String[] parameterOnly = new String[]{"parameter"};

	private static final String[] functionChildren = new String[]{"parameters", "name", "type", "array", "association"};

	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdContentFilter#filterElements(com.quarilix.template.engine.NdContentContainer)
	 */
	public NdContentElement[] filterElements(NdContentContainer container)
	{
		// Containers that are not named content pass every child through unfiltered.
		if(container instanceof NdNamedContent)
		{
			String name = ((NdNamedContent)container).getName();

			if(name.equals("ruleset"))
			{
				return(selectElements(container.getElements(), rulesetChildren));
			}
			else if(name.equals("function"))
			{
				return(selectElements(container.getElements(), functionChildren));
			}
			if(name.equals("rule"))
			{
				return(selectElements(container.getElements(), nameElement));
			}
			if(name.equals("ruleset-body"))
			{
				return(selectElements(container.getElements(), objectPatternVariable));
			}
			else if(name.equals("class"))
			{
				return(selectElements(container.getElements(), typeNames));
			}
			else if(name.equals("parameters"))
			{
				return(selectElements(container.getElements(), parameterOnly));
			}
			else if(name.equals("parameter"))
			{
				// A parameter keeps its name and its type-describing children.
				return(selectElements(container.getElements(), typeNames));
			}
			else if(name.equals("properties"))
			{
				return(selectElements(container.getElements(), propertyOnly));
			}
			else if(containsName(name, objectPatternVariable) || containsName(name, typeNames))
			{
				// Any remaining entity or type name not handled above, such as "named-object",
				// "array" or "assoc-to", keeps all of its content.
				return(container.getElements());	// Include all content here.
			}
			else if(name.equals("ruleflow"))
			{
				return(selectElements(container.getElements(), ruleflowNames));
			}
		}
		else
		{
			return(container.getElements());
		}
		
		
		// Any other named container, for example one named "rule-body", yields no children at all.
		return(NO_ELEMENTS);
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdContentFilter#finishedProcessing(com.quarilix.template.engine.NdContentContainer)
	 */
	public void finishedProcessing(NdContentContainer container)
	{
		// No-op.
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdContentFilter#getIdentifier()
	 */
	public Object getIdentifier()
	{
		// Returns the class object, so every instance of this filter reports the same identifier.
		return(getClass());
	}
	
	/**
	 * Keeps unnamed elements and named elements whose name is in the list, in their original
	 * order.
	 */
	private static NdContentElement[] selectElements(NdContentElement[] contents, String[] names)
	{
		Vector children = new Vector();
		
		for(int a = 0 ; a < contents.length ; a++)
		{
			if(!(contents[a] instanceof NdNamedContent) || containsName(((NdNamedContent)contents[a]).getName(), names))
				children.addElement(contents[a]);
		}

		NdContentElement[] selection = new NdContentElement[children.size()];
		children.copyInto(selection);

		return selection;
	}
	
	/**
	 * Uses exact, case-sensitive matching and returns false for an empty list.
	 */
	private static boolean containsName(String type, String[] types)
	{
		for(int a = 0 ; a < types.length ; a++ )
			if(type.equals(types[a]) )
				return true;
	
		return false;
	}

	private static final String[] ruleflowNames = new String[]{"name"};
	
	private static final String[] propertyOnly = new String[]{"property"};
	
	private static final NdContentElement[] NO_ELEMENTS= new NdContentElement[0];

}
