/*
 * Resolves class names to external classes through providers made by a factory that is loaded by
 * name. Each provider is fed the text lines generated from a template section: collectSpecs
 * expands the section with SectionExpander and generates text with every unresolved element
 * replaced by an empty string. There is one resolver per template manager, stored as a manager
 * property. It keeps two caches. Providers are cached under a key made of the root template, the
 * section name and an import flag. Class libraries are cached per template. Both caches are
 * cleared by unload events, either for one template or entirely.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.ClassLibraries;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalClassProviderException;
import com.quarilix.objects.base.NdExternalClassProviderFactory;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.TemplateEvent;
import com.quarilix.template.engine.TemplateUnloadedListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ExternalClassResolver implements NdUnresolvedContentHandler, TemplateUnloadedListener
{
	/**
	 * A private identity key, so no other code can read or overwrite this resolver's slot in the
	 * manager properties.
	 */
	private static final Object CACHE_KEY = new Object();

	static ExternalClassResolver getInstance(NdTemplateManager theManager)
	{
		ExternalClassResolver resolver = null;
		
		// Locking on the manager makes the check-and-store atomic for callers that share that
		// manager, so they all get the same resolver.
		synchronized (theManager)
		{
			resolver = (ExternalClassResolver)theManager.getProperty(CACHE_KEY);
			if (resolver == null)
			{
				 resolver = new ExternalClassResolver(theManager);
				 theManager.setProperty(CACHE_KEY, resolver);
			}
		}
		
		return resolver;
	}
	
	static private Class loadFactoryClass() throws NdTemplateException
	{
		// The factory class is looked up once and kept in a static field for all later calls.
		if (factoryClass == null)
		{
			try
			{
				factoryClass = Class.forName(FACTORY_CLASS_NAME);
			}
			catch (ClassNotFoundException e)
			{
				throw new NdTemplateException(e, NdStrings.formatWithOne("UnableToFindClass", FACTORY_CLASS_NAME));
			}
		}

		return factoryClass;
	}

	private static Class factoryClass;
	private static final String FACTORY_CLASS_NAME =  "com.quarilix.engines.rules.NdAdvisorExternalClassProviderFactory"; //$NON-NLS-1$

	private ExternalClassResolver(NdTemplateManager theManager)
	{
		theManager.addTemplateUnloadedListener(this);
	}
	
	/**
	 * The text is split only on "\n", so any "\r" stays at the end of its line. Null or empty text
	 * gives an empty array.
	 */
	private String[] splitLines(String theContent)
	{
		if (theContent == null)
			return new String[0];
		
		Vector lst = new Vector();
		int startIndex = 0;
		int endIndex = -1;
		
		// Trace of "a\n\nb": the loop yields "a" and then "" and stops when no further newline is
		// found. The remaining "b" is added after the loop.
		do
		{
			endIndex = theContent.indexOf("\n", startIndex);
			if (endIndex > -1)
			{
				lst.addElement(theContent.substring(startIndex, endIndex));
				startIndex = endIndex + "\n".length();
			}
		}
		while ((endIndex > -1) && (startIndex < theContent.length()));
		
		// A trailing newline adds no empty last line: "a\nb\n" gives only "a" and "b".
		if (startIndex < theContent.length())
		{
			lst.addElement(theContent.substring(startIndex));
		}
		
		String[] result = new String[lst.size()];
		if (result.length > 0)
			lst.copyInto(result);
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.NdUnresolvedContentHandler#getReplacementText(com.quarilix.template.engine.NdContentElement)
	 */
	public String getReplacementText(NdContentElement theElement)
	{
		// Used as the handler during generation, so every unresolved element contributes nothing
		// to the spec text.
		return "";
	}
	
	private void collectSpecs(NdTemplate theTemplate, String theSectionName, Vector theSpecs) throws NdTemplateException
	{
		// Only this template's own section is expanded here. Imported templates are handled by the
		// caller, one collectSpecs call each.
		NdContentSection content = new SectionExpander().expandTemplate(theTemplate, theSectionName);
		if (content == null)
			return;
		
		String templateText = content.generate(this);
		String[] specText = splitLines(templateText);
		if (specText.length > 0)
		{
			// Each section that yields text appends two entries: its line array, then a
			// description naming the section and the template.
			theSpecs.addElement(specText);
			theSpecs.addElement(NdStrings.formatWithTwo("ClassProviderResourceDescription", theSectionName, theTemplate.getInternalName()));
		}
	}
	
	private NdExternalClassProvider createProvider(NdTemplate theTemplate, String theSectionName, boolean theIncludeProjectTemplate) throws NdTemplateException
	{
		Class clazz = loadFactoryClass();

		NdExternalClassProviderFactory factory = null;
		try
		{
			factory = (NdExternalClassProviderFactory)clazz.newInstance();
		}
		catch (Exception e)
		{
			throw new NdTemplateException(e, NdStrings.formatWithOne("UnableToInstantiateClass", clazz.getName()));
		}
		
		// Libraries are shared by every section of the same template and are created only the
		// first time that template needs them.
		ClassLibraries libs = (ClassLibraries)contextCache.get(theTemplate);
		if (libs == null)
		{
			libs = new RuleAgentLibraries();
			contextCache.put(theTemplate, libs);
		}
		
		String classResourceName = NdContentSection.getStringResourceClassName(theSectionName);
		Throwable t = null;
		try
		{
			// The spec array starts with the libraries and the resource class name. After them
			// come line-array and description pairs, one pair per section that produced text.
			Vector specSet = new Vector();
			specSet.addElement(libs);
			specSet.addElement(classResourceName);			

			collectSpecs(theTemplate, theSectionName, specSet);
			
			if (theIncludeProjectTemplate)
			{
				NdName[] refNames = theTemplate.getImports();
				for (int i = 0; i < refNames.length; i++)
				{
					NdTemplate refTemplate = theTemplate.tryLookup(refNames[i]);
					
					// Only add content from project templates.
					if (refTemplate != null && !refTemplate.isValued() && refTemplate.getTemplateTypeInfo().equals("Project Items Template"))
						collectSpecs(refTemplate, theSectionName, specSet);
				}
			}
			
			// If we have no specs (only the RuleAgentLibraries and the resource name) then don't bother with a class provider.
			if (specSet.size() == 2)
				return null;
			
			// The factory was created at the start of this call, so its specs are set just before
			// the provider is made.
			Object[] specs = new Object[specSet.size()];
			specSet.copyInto(specs);
			factory.setSpecs(specs);
			return factory.newExternalClassProvider();
		}
		catch (NdExternalClassProviderException e)
		{
			t = e;
		}
		
		// Reached only when the provider factory fails. A template exception from collectSpecs
		// propagates unchanged instead.
		throw new NdTemplateException(t, NdStrings.formatWithOne("UnableToInstantiateClassProvider", classResourceName));
	}
	
	NdExternalClassProvider getProvider(NdTemplate theTemplate, String theSectionName) throws NdTemplateException
	{
		// Plain lookup: only the template's own section is used, and imported project templates
		// are left out.
		return findProvider(theTemplate, theSectionName, false);
	}
	
	NdExternalClassProvider findProvider(NdTemplate theTemplate, String theSectionName, boolean theIncludeProjectTemplate) throws NdTemplateException
	{
		// Providers are keyed by the root template, so every nested template under the same root
		// shares one provider per section and flag.
		NdTemplate rootTemplate = theTemplate.getRootTemplate();
		
		NdExternalClassProvider provider = null;
		ProviderKey key = new ProviderKey(rootTemplate, theSectionName, theIncludeProjectTemplate);
		
		provider = (NdExternalClassProvider)providerCache.get(key);
		if (provider == null)
		{
			provider = createProvider(rootTemplate, theSectionName, theIncludeProjectTemplate);
			// A null result is not cached, so a section without specs is expanded and generated
			// again on every call.
			if (provider != null)
				providerCache.put(key, provider);
		}
		
		return provider;
	}
	
	private NdExternalClass findExternalClass(NdTemplate theTemplate, String theSectionName, String theClassName) throws NdTemplateException
	{
		NdExternalClass result = null;
		// Class resolution always includes imported project templates.
		NdExternalClassProvider provider = findProvider(theTemplate, theSectionName, true);
		if (provider != null)
		{
			try
			{
				result = provider.findExternalClass(theClassName);
			}
			catch (NdClassImportException e)
			{
				throw new NdTemplateException(e, NdStrings.formatWithOne("ErrorImportingExternalClass", theClassName));
			}
		}
		
		return result;
	}
	
	NdExternalClass resolveExternalClass(NdTemplate theTemplate, String theClassName) throws NdTemplateException
	{
		NdExternalClass result = null;
		
		// Ensure type system is initialized.
		ClassModelCache.getInstance(theTemplate.getManager()).ensureInitialized(theTemplate);
		
		// The generic 'object' type has no external class.
		if (!theClassName.equals("object"))
		{
			// Sections are tried in the order given, and the first one whose provider knows the
			// class wins. A name that is found nowhere ends in ExternalClassNotFound.
			String[] classProviderSections = NdContentSection.getClassProviderSectionNames();
			for (int i = 0; i < classProviderSections.length; i++)
			{
				try
				{
					// A failure in one section, such as a broken provider, does not stop the
					// search, because later sections may still define the class.
					result = findExternalClass(theTemplate, classProviderSections[i], theClassName);
				}
				catch (NdTemplateException e)
				{
					// Discarded on purpose as we end the loop if the class is found.
				}
				
				// If we found the class we stop to resolve the type. Otherwise we continue linearly.
				if (result != null)
					break;			
			}
			
			// If we were not able to find the external class in any section then we have to raise an exception.
			if (result == null)
				throw new NdTemplateException(NdStrings.formatWithOne("ExternalClassNotFound", theClassName));
		}
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.TemplateUnloadedListener#handleEvent(com.quarilix.template.engine.TemplateEvent)
	 */
	public void handleEvent(TemplateEvent theEvent)
	{
		NdTemplate template = theEvent.getTemplate();
		if (template == null)
		{
			// A null template stands for a full unload, so both caches are replaced with empty
			// tables.
			providerCache = new Hashtable(101,1.0f);
			contextCache = new Hashtable(101,1.0f);
		}
		else
		{
			// Drop every provider cached for the unloaded template.
			Enumeration providers = providerCache.keys();
			// Matching keys are collected first and removed in a second pass, so the table is not
			// changed while its keys are being enumerated.
			Vector keysToRemove = new Vector();
			while (providers.hasMoreElements())
			{
				ProviderKey key = (ProviderKey)providers.nextElement();
				if (template == key.getTemplate())
 					keysToRemove.addElement(key);
			}
			Enumeration keysToRemoveEnum = keysToRemove.elements();
			while (keysToRemoveEnum.hasMoreElements())
				providerCache.remove(keysToRemoveEnum.nextElement());

			contextCache.remove(template);
		}
	}
	
	private static class ProviderKey
	{
		/**
		 * The template passed in is the root template, because findProvider builds keys only from
		 * roots.
		 */
		ProviderKey(NdTemplate theTemplate, String theSectionName, boolean theIncludeProjectTemplate)
		{
			template = theTemplate;
			sectionName = theSectionName;
			includeImports = theIncludeProjectTemplate;
		}
		
		NdTemplate getTemplate()
		{
			return template;
		}
		
		public boolean equals(Object theObject)
		{
			try
			{
				ProviderKey o = (ProviderKey)theObject;
				// Templates are compared by identity and section names by value. A key of any
				// other type is unequal through the ClassCastException branch.
				return (template == o.template) &&
					   (includeImports == o.includeImports) &&
					   sectionName.equals(o.sectionName);
			}
			catch (ClassCastException e)
			{
				return false;
			}
		}
		
		public int hashCode()
		{
			// The hash uses only the template, so all keys for one template share a hash, which
			// stays consistent with equals.
			return template.hashCode();
		}
		
		private NdTemplate template;
		private String sectionName;
		private boolean includeImports;
	}
	
	/**
	 * Initial capacity 101 with load factor 1.0. The table fills completely before it grows.
	 */
	private Hashtable providerCache = new Hashtable(101,1.0f);
	private Hashtable contextCache = new Hashtable(101,1.0f);
}
