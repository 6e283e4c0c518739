/*
 * Supplies the list of rule function names, or their signatures, that a template may pick from a
 * repository project or one of its subprojects. A caller resets the state, sets the static
 * arguments, and then asks for the allowed values. The arguments "subproject" and
 * "display-signatures" set three fields that the cache key and the value lookup share. Names come
 * first from the entity extractor. Items the extractor could not handle are then resolved through
 * collectNames, and the combined array is cached per argument pair.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdMissingAllowedValuesException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProviderValuesCache;
import com.quarilix.template.engine.NdProviderValuesCacheKey;
import com.quarilix.template.engine.NdProviderValuesCacher;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.provider.NdAbstractFunctionsProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.ProviderContentLookup;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

public class NdPromSrlFunctionsProvider extends NdAbstractFunctionsProvider
	implements NdProviderValuesCacher
{
	/**
	 * Holds descriptors for the arguments this provider adds. At present only "subproject" is
	 * here, as a single value that is not required.
	 */
	private static NdHashMap descriptors = new NdHashMap(11, 1f);

	static
	{
		descriptors.put ("subproject",
			new NdProviderArgDescriptor (NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	public NdProviderArgDescriptor getDescriptor (String argName)
		throws NdTemplateException
	{
		// Local descriptors take precedence, so the superclass is asked only for names not in this
		// map.
		NdProviderArgDescriptor retVal = (NdProviderArgDescriptor) descriptors.get (argName);
		if (null == retVal)
			retVal = super.getDescriptor (argName);
		return retVal;
	}

	private boolean displaySignatures;
	private String subProject;
	private boolean subProjectNotAvailable;
	private NdTemplateException subProjectNotAvailableReason;

	/**
	 * Must run before setArgs, because setArgs only overwrites the fields for arguments that are
	 * present and leaves the rest from the earlier use.
	 */
	public void reset (NdProviderContext context)
	{
		displaySignatures = false;
		subProject = null;
		subProjectNotAvailable = false;
		subProjectNotAvailableReason = null;
	}

	public void setArgs (NdProviderContext context, NdProviderStaticArg [] staticArgs)
		throws NdTemplateException
	{
		for (int a = 0; a < staticArgs.length; a++) {
			String name = staticArgs [a].getName ();
			String value = staticArgs [a].getValue ();

			if (name.equals ("subproject")) {
				// An empty or missing subproject value leaves subProject unchanged and records
				// whether the argument was flagged not available, and why, so
				// getAllowedInstantiationValues can report it later.
				if (null == value || 0 == value.length ()) {
					subProjectNotAvailable = staticArgs [a].isNotAvailable ();
					subProjectNotAvailableReason = staticArgs [a].getNotAvailableReason ();
				}
				else
					subProject = value;
			}
			else if (name.equals ("display-signatures")) {
				// Boolean.valueOf gives true only for "true" in any letter case, so a null or any
				// other value turns signatures off.
				displaySignatures = Boolean.valueOf (value).booleanValue ();
			}
		}
	}

	/**
	 * Applies the arguments first, so the key reflects this call's subproject and signature
	 * setting. Two calls with equal values therefore share one cache entry.
	 */
	public NdProviderValuesCacheKey getValuesCacheKey (
		NdProviderContext context,
		NdProviderStaticArg [] args) throws NdTemplateException
	{
		setArgs (context, args);
		return buildCacheKey ();
	}

	private NdProviderValuesCacheKey buildCacheKey ()
	{
		// Only these two fields affect the computed list, so they alone make up the key. An unset
		// subproject goes into the key as null.
		NdProviderStaticArg [] args = new NdProviderStaticArg [2];
		args [0] = new NdProviderStaticSingleArg (
			"subproject", subProject);
		args [1] = new NdProviderStaticSingleArg (
			"display-signatures", String.valueOf (displaySignatures));
		return new NdProviderValuesCacheKey (getClass (), args, false);
	}

	public String [] getAllowedInstantiationValues (NdProviderContext context)
		throws NdTemplateException
	{
		if (subProjectNotAvailable) {
			missingDynamicArgument ("subproject", context,
				subProjectNotAvailableReason);
		}

		NdProviderValuesCache cache = context.getTemplateManager ().getProviderValuesCache ();
		NdProviderValuesCacheKey cacheKey = buildCacheKey ();
		// A hit returns the cached array itself. Nothing below runs, including any subproject
		// lookup.
		String [] values = (String []) cache.get (cacheKey);
		if (null != values)
			return values;

		NdPromEntity [] entities;
		NdPromItem [] itemsMissedByExtractor;
		NdPromProject project = NdPromProviderUtil.getPromProject (context);
		NdRomSchemaSupport schemaSupport = null;
		try {
			// A subproject string equal to the current project's location string means the current
			// project, so no lookup is made.
			if (null != subProject && subProject.length () > 0 &&
				!project.getLocation ().toString ().equals (subProject))
			{
				project = NdPromProjectUtil.lookupSubProject (project, subProject);
			}

			// If the subproject lookup gives null, the result is an empty list rather than an
			// error. An empty list is still cached under this key.
			if (null != project) {
				NdRomSchemaManager schemaManager = project.getRomConnectionContext ().getSchemaManager ();
				schemaSupport = new NdRomSchemaSupport (schemaManager);
				NdPromDefaultEntityExtractor extractor =
					new NdPromDefaultEntityExtractor (schemaSupport);
				// The extractor is limited to schema type 12. The cast in the loop below relies on
				// this, and any other entity would raise ClassCastException.
				extractor.setFilter (new NdPromSchemaTypeFilter (12, null));
				extractor.reportUnextractedItems ();
				entities = extractor.extract (project);
				itemsMissedByExtractor = extractor.getUnextractedItems ();
			}
			else {
				entities = new NdPromEntity [0];
				itemsMissedByExtractor = new NdPromItem [0];
			}
		}
		catch (NdRomException e) {
			// Repository failures while locating or extracting are wrapped against the current
			// template element, so the caller sees a template error.
			throw new NdMissingAllowedValuesException (context.getCurrentElement (), e);
		}

		values = new String [entities.length];
		for (int e = 0; e < entities.length; e++) {
			NdPromSrlFunction function = (NdPromSrlFunction) entities [e];
			if (displaySignatures)
				values [e] = SrlNodeFactory.formatSignatureSimple (function);
			else
				values [e] = function.getName ();
		}

		// Items are left out only in the project branch above, so schemaSupport is set whenever
		// this array is non-empty.
		if (0 != itemsMissedByExtractor.length) {
			String [] itemsValues = collectNames (
				context, schemaSupport, itemsMissedByExtractor,
				null /* selectionKey */,
				null /* selectionValues */,
				null /* filter */,
				displaySignatures);

			if (0 != itemsValues.length) {
				// Extracted names come first, followed by the resolved item names. For example, 3
				// entities and 2 item names give an array of 5 in that order.
				String [] appendedValues = new String [values.length + itemsValues.length];
				System.arraycopy (values, 0, appendedValues, 0, values.length);
				System.arraycopy (itemsValues, 0, appendedValues, values.length, itemsValues.length);
				values = appendedValues;
			}
		}

		if (null != cacheKey)
			cache.put (cacheKey, values);
		return values;						
	}

	/**
	 * Resolves each search item of schema type 12 or 24 through the template resolver and
	 * concatenates the names in item order. Other types are skipped. The collector includes
	 * parameters when signatures are shown, selection values are given, or a non-empty filter is
	 * set. With the nulls passed above, this reduces to displaySignatures.
	 */
	static String [] collectNames (
		NdProviderContext context,
		NdRomSchemaSupport schemaSupport,
		NdPromItem [] searchItems,
		String selectionKey,
		String [] selectionValues,
		String filter,
		boolean displaySignatures)
		throws NdPromNoBomSupportException
	{
		String [] values = new String [0];
		ItemTemplateResolver itemResolver =
			new ItemTemplateResolver (context.getTemplateManager ());
		FunctionContentCollector collector = new FunctionContentCollector (
			displaySignatures || null != selectionValues ||
			null != filter && filter.length () > 0);
		NdPromBomSupport bomSupport =
			NdPromProviderUtil.getBomSupport (NdPromProviderUtil.getPromProject (context));
		FilteredEntityProvider filteredEntityProvider =
			new FilteredEntityProvider (
				bomSupport, displaySignatures, selectionKey, selectionValues, filter);

		for (int i = 0; i < searchItems.length; i ++) {
			int elementType = schemaSupport.getType (searchItems [i]);
			if (elementType == 12 ||
				elementType == 24)
			{
				try {
					String [] objectNames = itemResolver.resolveItems (
						searchItems [i], schemaSupport, collector, filteredEntityProvider);
					if (0 != objectNames.length) {
						String [] appendedNames = new String [values.length + objectNames.length];
						System.arraycopy (values, 0, appendedNames, 0, values.length);
						System.arraycopy (objectNames, 0, appendedNames, values.length, objectNames.length);
						values = appendedNames;
					}
				}
				catch (RuntimeException e) {
					throw e;
				}
				catch (Exception e) {
				}
			}
		}
		return values;
	}

	/**
	 * Picks "function" contents from a container and narrows each one to its name content.
	 * Instances are equal when their includeParameters flags match.
	 */
	private static class FunctionContentCollector
		extends AbstractSrlProvider
	{
		FunctionContentCollector (boolean includeParameters)
		{
			super (includeParameters);
		}

		NdNamedContent [] selectContents (NdContentContainer container, NamedContentExtractor extractor)
		{
			return extractor.findNamedContents (container, "function");
		}

		NdNamedContent filterContent (NdNamedContent contentContainer, NamedContentExtractor extractor)
		{
			return ProviderContentLookup.findNameContent (contentContainer, extractor);
		}

		public boolean equals (Object obj)
		{
			if (obj == this)
				return true;
			if (obj instanceof FunctionContentCollector)
				return includeParameters == ((FunctionContentCollector) obj).includeParameters;
			return false;
		}
	}

	public NdDesignProviderArg [] getArgumentDescriptors (NdProviderContext context)
		throws NdTemplateException
	{
		// Builds the design-time argument list, with subproject first and then every superclass
		// argument in order.
		NdDesignProviderArg [] superclassArgs = super.getArgumentDescriptors (context);
		Vector filtered = new Vector ();

		NdDesignProviderSelectableArg subProjectArg =
			new NdDesignProviderSelectableArg ("subproject");
		subProjectArg.setDisplayName (
			NdStrings.getString ("SubProjectArgDisplayName"));
		subProjectArg.setDescription (
			NdStrings.getString ("SubProjectArgDescription"));
		// The subproject argument starts with no choices and an empty default, which setArgs
		// treats as not set.
		subProjectArg.setChoices (new String [0]);
		subProjectArg.setDefaultValue ("");
		filtered.addElement (subProjectArg);

		if (null != superclassArgs)
			for (int i = 0; i < superclassArgs.length; i ++)
				filtered.addElement (superclassArgs [i]);

		NdDesignProviderArg [] retVal = new NdDesignProviderArg [filtered.size ()];
		filtered.copyInto (retVal);
		return retVal;
	}
}
