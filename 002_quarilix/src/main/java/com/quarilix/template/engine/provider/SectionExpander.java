package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.ContentFlattener;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultContentVisitor;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdList;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.TemplatePath;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Expands placeholders in a template section by inlining the content of the templates they
 * reference. Elements that may repeat, or that stay valued placeholders, are gathered for
 * takeElements.
 */
class SectionExpander extends NdDefaultContentVisitor
{
	/**
	 * Visited templates are tracked only for this call. An import whose content a placeholder has
	 * already inlined is not added a second time.
	 */
	NdContentSection expandSection(NdTemplate theTemplate, String theSectionName, boolean theIncludeProjectTemplate) throws NdTemplateException
	{
		NdContentSection result = null;
		
		// Start out with an empty list of visited templates.
		visitedTemplates = new Hashtable();
		
		result = expandTemplate(theTemplate, theSectionName);
		
		// If requested, also add the expanded section of the imported project templates.
		NdName[] refNames = theTemplate.getImports();
		// Imports are appended after the template's own expansion, so their elements follow its
		// content.
		if (theIncludeProjectTemplate && (refNames != null) && (refNames.length > 0))
		{
			for (int i = 0; i < refNames.length; i++)
			{
				NdTemplate refTemplate = theTemplate.tryLookup(refNames[i]);
				
				// Only add content from project templates.
				if (refTemplate != null && !refTemplate.isValued() && refTemplate.getTemplateTypeInfo().equals("Project Items Template"))
				{
					// Do each template only once.
					if (visitedTemplates.get(refTemplate) == null)
					{
						Vector previous = new Vector(collected);
						NdContentContainer content = expandTemplate(refTemplate, theSectionName);
						if (content != null)
						{
							collected.addAll(0, previous);
							if (result == null)
								result = (NdContentSection)content;
							else
								result.addElements(content.getElements());
						}
					}
				}
			}
		}
		
		// Cleared so that direct calls to expandTemplate record no visited templates.
		visitedTemplates = null;
		
		return result;
	}
	
	/**
	 * Returns null when the template has no such section. Otherwise returns an expanded copy, and
	 * the template's own section is never altered.
	 */
	NdContentSection expandTemplate(NdTemplate theTemplate, String theSectionName) throws NdTemplateException
	{
		NdContentSection result = null;
		
		try
		{
			result = theTemplate.lookupContentSection(theSectionName);
			if (result != null)
			{
				result = (NdContentSection)result.clone();		// Expensive but necessary because other methods will change this content in place.
				sectionStack.push(result);
				templateStack.push(theTemplate);
				sectionName = theSectionName;
				// Each expansion starts with an empty collection, so takeElements only sees
				// elements from the latest expansion.
				collected.setSize(0);
				
				result.accept(this);
				// Flattening runs after the expansion pass so that it works on the already
				// replaced content.
				result.accept(new ContentFlattener());
			}
		}
		finally
		{
			// The stacks are emptied even on failure, so a failed expansion leaves nothing behind
			// for the next call.
			sectionStack.setSize(0);
			templateStack.setSize(0);
		}
		
		return result;
	}
	
	/**
	 * Hands the collected elements to the caller and empties the collection, so a second call
	 * returns an empty array.
	 */
	NdContentElement[] takeElements()
	{
		NdContentElement[] result = new NdContentElement[collected.size()];
		collected.copyInto(result);
		collected.setSize(0);
		return result;
	}
	
	/**
	 * Walks the reference path and returns the template it ends at. The repeating flag is reset on
	 * entry and set if any list on the path is not exactly one element.
	 */
	private NdTemplate resolveReference(String theReference, boolean isRelative) throws NdTemplateException
	{
		repeating = false;
		TemplatePath[] path = TemplatePath.parse(theReference);
		
		// If the reference is relative then it's relative to the immediate template.
		// Otherwise we start at the root template of the containing template.
		NdTemplate currentTemplate = (NdTemplate)templateStack.peek();
		// Absolute references start from the outermost containing template.
		if (!isRelative)
		{
			NdStructuredTemplate containingTemplate;
			while ((containingTemplate = currentTemplate.getContainingTemplate()) != null)
				currentTemplate = containingTemplate;
		}
		
		// Follow the path of the reference to the template in which 'last' is contained and
		// obtain the resolved last parameter.
		for (int i = 0; i < path.length; i++)
		{
			NdAbstractParameter parm = path[i].lookupParameter(currentTemplate);
			currentTemplate = path[i].resolveTemplate(currentTemplate);
			
			if (currentTemplate.isValued())
			{
				// A valued template may only be the last step of a path.
				if (i != (path.length - 1))
					throw new NdTemplateException(NdStrings.formatWithThree("InvalidPlaceholderValuedReference",
																			path[i],
																			theReference,
																			((NdTemplate)templateStack.peek()).getInternalName()));
			}
			else if (parm.isList())
			{
				// Lists that are not instantiable cannot be referenced.
				if (!parm.isInstantiable())
				{
					NdTemplate errorTemplate = (NdTemplate)templateStack.peek();
					throw new NdTemplateException(NdStrings.formatWithThree("InvalidNonInstantiableReference",
																			path[i],
																			theReference,
																			errorTemplate.getInternalName()));
				}
				
				NdTemplateParameterList listParameter = (NdTemplateParameterList)parm;
				
				// Lists that have exactly one element needs to use normal semantics, i.e. just inline the content.
				if ((listParameter.getMinimum() != 1) || listParameter.hasUnlimitedMaximum() || (listParameter.getMaximum() != 1))
				{
					repeating = true;
				}
			}
		}
		
		return currentTemplate;
	}
	
	/**
	 * For placeholders we need to resolve the 'last' parameter as the content comes from there.
	 */
	public void visit(NdPlaceholder thePlaceholder) throws NdTemplateException
	{
		NdContentContainer replacement = null;

		// Lookup the 'last' parameter.
		NdTemplate lastTemplate = resolveReference(thePlaceholder.getReference(), thePlaceholder.isRelative());
		boolean containsList = repeating;
	
		// A placeholder that ends in a valued template is left in place and collected.
		if (lastTemplate.isValued())
		{
			// Valued templates we just keep.
			collected.addElement(thePlaceholder);
			return;
		}
		
		// For templates that are not valued we get the content of the template. This may be null.
		replacement = lastTemplate.lookupContentSection(sectionName);
		
		// Only replace the placeholder if there is content coming from the non-valued template.
		if (replacement != null)
		{
			// Non-null only during expandSection.
			if (visitedTemplates != null)
				visitedTemplates.put(lastTemplate, lastTemplate);
			
			replacement = new NdContentContainer(replacement);
			(thePlaceholder.getParent()).replaceChild(thePlaceholder, replacement);
			
			// Now push the 'last' template to get the replacement expanded.
			templateStack.push(lastTemplate);
			replacement.accept(this);
			templateStack.pop();
		}
		else
		{
			(thePlaceholder.getParent()).replaceChild(thePlaceholder, new NdText());
		}
		
		if ((replacement != null) && containsList)
			collected.addElement(replacement);
	}
	
	public void visit(NdForeach theForeach) throws NdTemplateException
	{
		resolveReference(theForeach.getReference(), theForeach.isRelative());

		// Saved before visiting the parts, because each nested reference resets the repeating
		// flag.
		boolean containsList = repeating;
		
		NdContentContainer prefix = theForeach.getPrefix();
		if (prefix != null)
			prefix.accept(this);
		
		NdContentContainer infix = theForeach.getInfix();
		if (infix != null)
			infix.accept(this);
		
		NdContentContainer postfix = theForeach.getPostfix();
		if (postfix != null)
			postfix.accept(this);
	
		theForeach.getBody().accept(this);
		
		// Only the body is collected; the prefix, infix and postfix are not.
		if (containsList)
			collected.addElement(theForeach.getBody());
	}

	/**
	 * A list has no reference of its own, so its parts are only expanded and nothing is collected
	 * for the list itself.
	 */
	public void visit(NdList theList) throws NdTemplateException
	{
		NdContentContainer prefix = theList.getPrefix();
		if (prefix != null)
			prefix.accept(this);
		
		NdContentContainer infix = theList.getInfix();
		if (infix != null)
			infix.accept(this);
		
		NdContentContainer postfix = theList.getPostfix();
		if (postfix != null)
			postfix.accept(this);
	
		NdContentContainer[] elements = theList.getItems();
		for (int i = 0; i < elements.length; i++)
			elements[i].accept(this);
	}
	
	private Stack sectionStack = new Stack();
	private Stack templateStack = new Stack();
	private Hashtable visitedTemplates;
	private boolean repeating;
	private String sectionName;
	private Vector collected = new Vector();
}
