/*
 * Caches expanded template sections for each template manager. A section is expanded once per
 * template, section name and import flag, and every request then gets a fresh DynamicSection copy
 * flagged dynamic or not. The flag is worked out from the elements the expander collected and is
 * remembered per determinator type. Unload events remove one template's entries, or all entries
 * when no template is given.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateEvent;
import com.quarilix.template.engine.TemplateUnloadedListener;

import java.util.Hashtable;

class SectionCache implements TemplateUnloadedListener
{
	private static final Object CACHE_KEY = new Object(); 
	
	/**
	 * One cache per manager, created on first use under the manager's lock and stored as a manager
	 * property under a private key.
	 */
	static SectionCache getInstance(NdTemplateManager theManager)
	{
		SectionCache result = null;
		
		synchronized (theManager)
		{
			result = (SectionCache)theManager.getProperty(CACHE_KEY);
			if (result == null)
			{
				 result = new SectionCache(theManager);
				 theManager.setProperty(CACHE_KEY, result);
			}
		}
		
		return result;
	}
	
	private SectionCache(NdTemplateManager theManager)
	{
		theManager.addTemplateUnloadedListener(this);
	}
	
	DynamicSection getSection(NdTemplate theTemplate, String theSectionName, DynamicObjectModelChecker theChecker) throws NdTemplateException
	{
		return lookupSection(theTemplate, theSectionName, theChecker, false);
	}
	
	DynamicSection lookupSection(NdTemplate theTemplate, String theSectionName, DynamicObjectModelChecker theChecker, boolean theIncludeProjectTemplate) throws NdTemplateException
	{
		CachedSection cachedSection = null;
		// There are two separate caches: imported project templates can add content to a section,
		// so expansions with and without imports must not mix.
		Hashtable sectionCache = theIncludeProjectTemplate ? importCache : plainCache;
		
		// Entries are keyed by template, then by section name.
		Hashtable templateSections = (Hashtable)sectionCache.get(theTemplate);
		if (templateSections == null)
		{
			templateSections = new Hashtable(11,1.0f);
			sectionCache.put(theTemplate, templateSections);
		}
		cachedSection = (CachedSection)templateSections.get(theSectionName);
		if (cachedSection == null)
		{
			NdContentSection section;
			NdContentElement[] elements;
			// A single expander is shared, and it keeps per-run state in its stacks and collected
			// list. Expanding and then taking the collected elements under one lock keeps the
			// elements tied to the section they came from.
			synchronized (expander)
			{
				section = expander.expandSection(theTemplate, theSectionName, theIncludeProjectTemplate);
				elements = expander.takeElements();
			}
			cachedSection = new CachedSection(section, elements);
			templateSections.put(theSectionName, cachedSection);
		}
		
		boolean isDynamic = cachedSection.isDynamicFor(theChecker);
		// A new copy is returned each time, so callers can change its element list without
		// affecting the cached section.
		DynamicSection result = DynamicSection.copyOf(cachedSection.getSection(), isDynamic);
		
		return result;
	}
	
	public void handleEvent(TemplateEvent theEvent)
	{
		NdTemplate template = theEvent.getTemplate();
		if (template == null)
		{
			plainCache = new Hashtable(101,1.0f);
			importCache = new Hashtable(101,1.0f);
		}
		else
		{
			plainCache.remove(template);
			importCache.remove(template);
		}
	}
	
	private Hashtable plainCache = new Hashtable(101,1.0f);
	private Hashtable importCache = new Hashtable(101,1.0f);		// Same caches but we include templates from import sections.
	private SectionExpander expander = new SectionExpander();
	
	private static class CachedSection
	{
		CachedSection(NdContentSection theSection, NdContentElement[] theElements)
		{
			section = theSection;
			elements = theElements;
			dynamicByType = new Hashtable(11,1.0f);
		}
		
		NdContentSection getSection()
		{
			return section;
		}
		
		boolean isDynamicFor(DynamicObjectModelChecker theChecker)
		{
			boolean result = false;
			
			Boolean dynamic = (Boolean)dynamicByType.get(theChecker.getDeterminatorType());
			if (dynamic == null)
			{
				// FALSE is stored before the scan, so a checker that queries this section again
				// during the scan gets false instead of recursing.
				dynamicByType.put(theChecker.getDeterminatorType(), Boolean.FALSE);
				for (int i = 0; i < elements.length; i++)
				{
					NdContentElement element = elements[i];
					
					// Only placeholders and content containers are checked. Any other element
					// leaves result unchanged.
					if (element.isPlaceholder())
						result = theChecker.isObjectModelDynamic((NdPlaceholder)element);
					else if (element.isContentContainer())
						result = theChecker.isObjectModelDynamic((NdContentContainer)element);
					
					if (result)
					{
						// The first dynamic element ends the scan, and the answer is stored for
						// this determinator type. If no element is dynamic, the FALSE stored
						// earlier remains.
						dynamicByType.put(theChecker.getDeterminatorType(), Boolean.TRUE);
						break;
					}
				}
			}
			else
			{
				result = dynamic.booleanValue();
			}
			
			return result;
		}
		
		private NdContentSection section;
		private NdContentElement[] elements;
		private Hashtable dynamicByType;
	}
}
