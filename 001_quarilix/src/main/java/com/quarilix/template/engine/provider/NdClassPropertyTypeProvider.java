/*
 * Answers the question "what type does property P of class C have in structured template T" and
 * returns the formatted type name as the provider's instantiation value. reset clears per-use
 * state and binds the value cache and external-class resolver for the template manager; setArgs
 * then records the template reference, class, property and any customization groups, and
 * getInstantiationValue must come after both. The public getInstantiationValue checks the cache,
 * which is keyed by template, class and property. On a miss it searches the template's "srl"
 * object model and then the external object model, stores the result, and finally lets the first
 * matching customization replace it. The remaining methods describe the provider and its arguments
 * to design tools and decide whether a placeholder touches object-model entries.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.engines.rules.NdAdvisorExternalPrimitiveType;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Content provider which retrieves a property type from a specified class. The
 * class is looked up in the object model of a specified structured template,
 * falling back to the external object model. The <customization> arg can
 * override the resulting type.
 */
public class NdClassPropertyTypeProvider extends NdDefaultTemplateValueProvider
	implements NdTemplateLogicalValueProvider, NdTemplateDefItemTypes,
		NdDesignProvider, NdInnovatorConstants, DynamicEntityProvider,
		NdProviderArgInfo {
	
	/** Argument name constants */
	public static final String ARG_TEMPLATE = "template";
	public static final String ARG_CLASS = "class";
	public static final String ARG_PROPERTY = "property";
	public static final String ARG_CUSTOMIZATION = "customization";
	/**
	 * Only meaningful inside a customization group, where Customization reads it; it is not
	 * registered in argDescriptors, so getDescriptor rejects it as a top-level argument.
	 */
	public static final String ARG_PROPERTY_TYPE = "property type";

	/** Argument definitions for this provider */
	private static Hashtable argDescriptors = new Hashtable(11, 1f);
	
	static {
		// Template, class and property take one value each and pass false as the second flag;
		// customization is a multi-value group whose flag is true (the same position
		// NdComplexProviderArgDefinition fills with isMultiple), and setArgs accepts it
		// repeatedly.
		argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(
			NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_CLASS, new NdProviderArgDescriptor(
			NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_PROPERTY, new NdProviderArgDescriptor(
			NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_CUSTOMIZATION, new NdProviderArgDescriptor(
			NdProviderArgDescriptor.MULTI_VALUE, true));
	}
	
	/**
	 * Returns the descriptor for the specified argument name, or throws if
	 * there is no such argument for this provider.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName)
		throws NdTemplateException {
			
		NdProviderArgDescriptor descriptor =
			(NdProviderArgDescriptor) argDescriptors.get(argName);
		// Unknown names fail with NdUnsupportedProviderArgException rather than returning null, so
		// callers never have to check for a null descriptor.
		if (descriptor == null) {
			throw new NdUnsupportedProviderArgException(
				NdStrings.formatTwo("InvalidArgumentName",
									argName,
									getClass().getName()));
		}
		return descriptor;
	}

	/** Determinator type of this provider. */
private static final DeterminatorKey determinatorType
	= new DeterminatorKey(null);

	/** Entity types that we include in the 'dynamic' cache. */
	private static String[] dynamicEntityNames =
		new String[]{
			"class",
			"properties",
			"property"
		};

	/** Cached template reference. */
	private NdRepositoryItemReference templateRef;

	/** Uninterpreted template reference. */
	private NdProviderStaticArg templateArg;

	/** Cached dynamic class name. */
	private String className;

	/** Cached dynamic property name. */
	private String propertyName;
	
	/** Cached external class lookup service. */
	private ExternalClassResolver externalLookup;

	/**
	 * List of customization args, each held as a Customization.
	 */
	private Vector customizations = new Vector();

	/** Cached objects. */
	private TemplateStringCache valueCache;

	public NdClassPropertyTypeProvider() {
	}

	public String getProviderType(NdProviderContext context) {
		return "Class property type provider";
	}

	public void reset(NdProviderContext context)
		throws NdTemplateException
	{
		// Clearing every argument field matters because setArgs only assigns non-empty values;
		// without this, a value from a previous use would survive an omitted or empty argument.
		templateRef = null;
		templateArg = null;
		className = null;
		propertyName = null;
		// setSize(0) empties the list in place, so a Vector installed through setCustomizations is
		// emptied as well rather than replaced.
		customizations.setSize(0);

		// Both services are obtained per template manager here, so getInstantiationValue depends
		// on reset having run first.
		NdTemplateManager tm = context.getTemplateManager();
		valueCache = TemplateStringCache.getInstance(tm);
		externalLookup = ExternalClassResolver.getInstance(tm);
	}

	public void setArgs(NdProviderContext context,
		NdProviderStaticArg[] unresolvedArgs)
		throws NdTemplateException
	{
		// Arguments are matched by exact name and unknown names are ignored; when a single-value
		// name repeats, the last non-empty value wins.
		for (int i = 0; i < unresolvedArgs.length; i++) {
			String name = unresolvedArgs[i].getName();

			if (name.equals(ARG_TEMPLATE)) {
				// templateArg is kept even when its value is empty because lookupTemplate receives
				// it alongside the parsed reference; templateRef stays null in that case, and
				// getInstantiationValue then reports the template argument as missing.
				templateArg = unresolvedArgs[i];
				String str = unresolvedArgs[i].getValue();
				if ((str != null) && (str.length() != 0))
					templateRef = createRepositoryItemReference(context, str);
			} else if (name.equals(ARG_CLASS)) {
				String str = unresolvedArgs[i].getValue();
				if ((str != null) && (str.length() != 0))
					className = str;
			} else if (name.equals(ARG_PROPERTY)) {
				String str = unresolvedArgs[i].getValue();
				if ((str != null) && (str.length() != 0))
					propertyName = str;
			} else if (name.equals(ARG_CUSTOMIZATION)) {
				// Each occurrence becomes its own Customization, appended in argument order, which
				// is the order getCustomizedType searches.
				customizations.addElement(
					new Customization(unresolvedArgs[i].getMultiValue()));
			}
		}
	}

	public String convertToContentValue(NdProviderContext context,
										String displayValue)
		throws NdTemplateException
	{
		// Type names are stored exactly as displayed, so no conversion is applied.
		return displayValue;
	}

	/**
	 * getInstantiationValue reads the template, class and property through these context-taking
	 * accessors, so a subclass that overrides them changes what is looked up.
	 */
	protected NdRepositoryItemReference getTemplateRef(
		NdProviderContext context)
	{
		return templateRef;
	}

	protected String getClassName(NdProviderContext context)
	{
		return className;
	}

	protected String getClassName()
	{
		return className;
	}

	protected void setClassName(String name)
	{
		className = name;
	}

	protected String getPropertyName(NdProviderContext context)
	{
		return propertyName;
	}

	protected String getPropertyName()
	{
		return propertyName;
	}

	protected void setPropertyName(String name)
	{
		propertyName = name;
	}

	protected Vector getCustomizations()
	{
		return customizations;
	}
	
	protected void setCustomizations(Vector override)
	{
		customizations = override;
	}
	
	/**
	 * Retrieves the 'value' of the content for the current reference.
	 * This characterizes the dynamic type for the specified item.
	 */
	public String getInstantiationValue(NdProviderContext context)
		throws NdTemplateException
	{
		// Try to get the template.
		NdStructuredTemplate template;
		try {
			// The template must be a structured template: a reference resolving to another kind
			// fails the cast below with ClassCastException, which is rethrown as
			// NdTemplateException with a described location, as is an invalid-template failure.
			if (getTemplateRef(context) == null)
				missingArgument(ARG_TEMPLATE, context);
			template = (NdStructuredTemplate) context.lookupTemplate(
						getTemplateRef(context), templateArg);
			if (template == null)
			{
				throw new NdTemplateException(
					NdStrings.formatOne("UnableToLocateTemplate",
						TemplateLocationNames.describeReference(
							getTemplateRef(context),
							context.getTemplateManager().getRepository())));
			}
		} catch (NdInvalidTemplateException exc) {
			throw new NdTemplateException(exc);
		} catch (ClassCastException exc) {
			throw new NdTemplateException(
				NdStrings.formatOne("NotAStructuredTemplate",
					TemplateLocationNames.describeReference(
						getTemplateRef(context),
						context.getTemplateManager().getRepository())));
		}
		
		String curClass = getClassName(context);

		if (curClass == null)
			missingArgument(ARG_CLASS, context);

		String propName = getPropertyName(context);

		if (propName == null)
			missingArgument(ARG_PROPERTY, context);
		
		// See if the type has already been cached.
		String propertyType = valueCache.lookup(template, curClass, propName);
		
		// If not cached, compute it.
		if (propertyType == null) {
			// The search either returns a non-null type or throws, so a null is never stored in
			// the cache.
			propertyType = getInstantiationValue(context, template);
			valueCache.store(template, curClass, propName, propertyType);
		}

		// Check for a customization.
		String customizedType = getCustomizedType(curClass, propName);
		// A matching customization overrides even a cached value; a match whose own type is empty
		// yields null here and leaves the computed type in place.
		if (customizedType != null)
			propertyType = customizedType;
	
		return propertyType;
	}

	/**
	 * Computes the type without the cache, walking from class to class in the object model: if the
	 * named class lacks the property, that class's own type entry names the next class to try. For
	 * example, if class Order lacks total but has type Base, the loop moves on to Base; if Base is
	 * absent from the object model, the loop stops with curClass still Base, and the external
	 * model is asked for Base.total.
	 */
	protected String getInstantiationValue(NdProviderContext ctx,
						       NdStructuredTemplate tmpl)
		throws NdTemplateException
	{
		String propertyType = null;

		// Resolve class name and property.
		String curClass = getClassName(ctx);

		if (curClass == null)
			missingArgument(ARG_CLASS, ctx);

		String propName = getPropertyName(ctx);

		if (propName == null)
			missingArgument(ARG_PROPERTY, ctx);

		// Get the cached presentation of the object model.
		DynamicContentSection section
			= SectionCache.getInstance(tmpl.getManager(), "srl")
				   .getSection(tmpl, this);

		// See if we have to reinitialize it.
		NdContentSection objectModel = section;
		// A dynamic section holds parts that only resolve within an instantiation, so when
		// possible the cached copy is replaced by the section resolved on the nearest enclosing
		// instantiation of this same template.
		if (section.isDynamic()) {
			// Now find the instantiation element for this reference.
			NdInstantiationElement elem
				= ctx.getCurrentElement();
			// Walks up from the current element to the first one created from tmpl; if there is
			// none, the cached section is used as is.
			while ((elem != null) && (elem.getTemplate() != tmpl))
				elem = elem.getParent();

			// Retrieve from instantiation element. This resolves
			// the 'dynamic' parts.
			if (elem != null) {
				// A recursive resolve keeps the cached section, while a general resolve failure
				// still supplies, through the exception, the section it was able to build.
				try {
					objectModel = elem.resolveContentSection(
								"srl",
								false, true, null);
				} catch (NdRecursiveResolveException exc) {
					// Keep the cached section.
				} catch (NdTemplateResolveException exc) {
					// Use the section carried by the exception.
					objectModel = exc.getContentSection();
				}
			}
		}

		// Search for class using basic structure of the 'srl/objectModel'
		// section.
		if (objectModel != null) {
			while (curClass != null) {
				// Find named class.
				NamedContentExtractor extractor = new NamedContentExtractor();
				// A class name with no matching class entry ends the loop with curClass unchanged,
				// which hands that name on to the external lookup.
				NdNamedContent cls
					 = extractor.findSection(objectModel,
							      "class", "name", curClass);

				// Check for success.
				if (cls == null)
					break;

				// Find/verify property.
				extractor.findNamedContents(cls, "property");
				NdNamedContent property
					= extractor.findSection(cls, "property",
									  "name", propName);

				// Check for success.
				if (property != null) {
					// The type is chosen in a fixed order: a plain type entry (found while
					// excluding array and association), then an array entry, then an association
					// entry. The first entry of the first kind present is formatted through
					// ContentTypeSpecs. A property with none of the three throws instead of
					// falling through to the external model.
					NdNamedContent[] attrType
						= extractor.findNamedContentsExcluding(
							property, "type",
							new String[]
							  {"array", "association"});

					if (attrType.length != 0) {
						String name
							= ContentTypeSpecs.formatSpec(attrType[0]);
						propertyType = name;
					}
					if (attrType.length == 0) {
						attrType = extractor.findNamedContents(
							property, "array");
						if (attrType.length != 0) {
							String name
								= ContentTypeSpecs.formatSpec(attrType[0]);
							propertyType = name;
						}
					}
					if (attrType.length == 0) {
						attrType = extractor.findNamedContents(
							property, "association");
						if (attrType.length != 0) {
							String name
								= ContentTypeSpecs.formatSpec(attrType[0]);
							propertyType = name;
						}
					}
					if (attrType.length == 0) {
						// This is an error.
						throw new NdTemplateException(
							NdStrings.formatTwo(
								"CannotDetermineType",
								propName, curClass));
					}
					// Finding the property ends the search; the case with no type entry has
					// already thrown.
					break;
				}

				// Lookup type of class.
				NdNamedContent[] classType
					= extractor.findNamedContents(cls, "type");

				// With no type entry the chain ends with curClass null, which skips the external
				// lookup and leads to the final exception.
				if (classType.length != 0)
					curClass =
						ContentTypeSpecs.formatSpec(classType[0]);
				else
					curClass = null;
			}
		}
		
		// If we haven't resolved the property type, we check
		// the external object model.
		if (propertyType == null) {
			// The external lookup uses the last class name the walk reached, which may differ from
			// the class argument.
			if (curClass != null) {
				NdExternalClass externalClass = externalLookup.resolveExternalClass(tmpl, curClass);
				
				if (externalClass != null) {
					NdExternalProperty extProp = externalClass.lookupProperty(propName);
					if (extProp != null) {
						NdExternalTypeDescriptor extType = extProp.getPropertyType();
						// A primitive external type supplies its type name directly; any other
						// descriptor is resolved to an implementing external class, and that
						// class's name is used.
						if (extType instanceof NdAdvisorExternalPrimitiveType) 
							propertyType = ((NdAdvisorExternalPrimitiveType) extType).getTypeName();
						else {
							NdExternalClass extProperty = externalLookup.resolveImplementation(tmpl, extType);
							propertyType = extProperty.getName();
						}
					}
				}
			}
		}

		// Reached when neither model yields a type, for instance when the class chain ran out or
		// the external class has no such property.
		if (propertyType == null) {
			throw new NdTemplateException(
				NdStrings.formatTwo("UnableToDetermineClassPropertyType",
									propName, curClass));
		}
		
		return propertyType;
	}
	
	/**
	 * Looks for a customization type for the given class and property.
	 * @param curClass the class name
	 * @param propName the property name
	 * @return <code>null</code> if the default type should be used, or a
	 *         type name if a customization is available.
	 */
	protected String getCustomizedType(String curClass, String propName)
	{
		String customizedType = null;
		int numCustom = customizations.size();

		if (numCustom != 0) {
			// Groups are checked in the order they were added, and the first match wins even if
			// its type is empty. If the first group maps Order/total to Money, Money is returned,
			// and later groups for the same pair are never consulted.
			for (int i = 0; i < numCustom; i++) {
				Customization custom
					= (Customization) customizations.elementAt(i);
				if (custom.matches(curClass, propName)) {
					customizedType = custom.getType();
					break;
				}
			}

		}
		return customizedType;
	}

	/**
	 * Determines whether the specified placeholder refers to portions of the
	 * object model. This is fast, and conservatively returns false when the
	 * answer is uncertain.
	 */
	public boolean isObjectModelDynamic(NdPlaceholder placeholder)
	{
		// Recognises three ancestor shapes, skipping unnamed elements in between: name directly
		// under class; name under property under properties under class; and type, array or
		// association under class, possibly wrapped in array, association, assoc-from or assoc-to
		// entries. So name/property/properties/class returns true, while name/property directly
		// under class returns false.
		NdNamedContent namedAncestor = findNamedAncestor(placeholder);
		if (namedAncestor == null)
			return false;
		String ancestorName = namedAncestor.getName();

		if (ancestorName.equals("name")
		    && (findNamedAncestor(namedAncestor) != null)
		    && findNamedAncestor(namedAncestor).getName().equals("class")) {
			namedAncestor = findNamedAncestor(namedAncestor);
			if ((namedAncestor == null)
			    || !namedAncestor.getName().equals("class"))
				return false;
			return true;
		} else if (ancestorName.equals("name")) {
			namedAncestor = findNamedAncestor(namedAncestor);
			if ((namedAncestor == null)
			    || !namedAncestor.getName().equals("property"))
				return false;
			namedAncestor = findNamedAncestor(namedAncestor);
			if ((namedAncestor == null)
			    || !namedAncestor.getName().equals("properties"))
				return false;
			namedAncestor = findNamedAncestor(namedAncestor);
			if ((namedAncestor == null)
			    || !namedAncestor.getName().equals("class"))
				return false;
			return true;
		} else if (ancestorName.equals("type")
			|| ancestorName.equals("array")
			|| ancestorName.equals("association")) {
			// Resolve the inner class.
			namedAncestor = findNamedAncestor(namedAncestor);
			// Skips wrappers to any depth; for example, type inside array inside association
			// inside class returns true.
			while (namedAncestor != null) {
				ancestorName = namedAncestor.getName();
				if (ancestorName.equals("array")
				    || ancestorName.equals("association")
				    || ancestorName.equals("assoc-from")
				    || ancestorName.equals("assoc-to"))
					namedAncestor = findNamedAncestor(namedAncestor);
				else
					break;
			}
			if ((namedAncestor == null)
			    || !namedAncestor.getName().equals("class"))
				return false;
			return true;
		}
		return false;
	}

	/**
	 * Starts from the parent, so elem itself is never returned, and skips unnamed containers; null
	 * means no named element lies above.
	 */
	private NdNamedContent findNamedAncestor(NdContentElement elem)
	{
		while (elem != null) {
			elem = elem.getParent();
			if ((elem != null) && (elem.isNamedContent()))
				return (NdNamedContent) elem;
		}
		return null;
	}

	/**
	 * Determines whether the specified container refers to portions of the
	 * object model. This is generally a fast but conservative check that
	 * returns false when uncertain -- for simple SRL replacements.
	 */
	public boolean isObjectModelDynamic(NdContentContainer containerElem)
	{
		// Treats the container as dynamic whenever the extractor finds at least one class entry in
		// it, without checking which part refers to it.
		NamedContentExtractor extractor = new NamedContentExtractor();
		return (extractor.findNamedContents(
			containerElem, "class").length != 0);
	}

	/**
	 * Returns the names of one or more entity types that are explicitly
	 * handled by this provider.
	 */
	public String[] getDynamicEntityNames()
	{
		return dynamicEntityNames;
	}

	/**
	 * Returns the determinator type for this provider.
	 */
	public Object getDeterminatorType()
	{
		// The key is static, so every instance returns the same object.
		return determinatorType;
	}

	public Object getDisplayValue(NdProviderContext context)
		throws NdTemplateException
	{
		// Goes through the full instantiation path, so displaying triggers the same cache lookup,
		// search, customization and exceptions.
		return convertToDisplayValue(context,
			 getInstantiationValue(context)).toString();
	}

	public String getDisplayName(NdProviderContext context)
		throws NdTemplateException {
		
		return NdStrings.getString("ClassPropertyTypeProviderDisplayName");
	}

	public String getDescription(NdProviderContext context)
		throws NdTemplateException {
			
		return NdStrings
			.getString("ClassPropertyTypeProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context)
		throws NdTemplateException
	{
		return "ClassPropertyTypeProvider";
	}

	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
		throws NdTemplateException {

		// This local shadows the templateArg field and only describes the argument for design
		// tools; it is limited by template family name.
		NdDesignProviderStructuredTemplateArg templateArg
			= new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
		templateArg.setDisplayName(
			NdStrings.getString("ClassPropertyTypeTemplateArgDisplayName"));
		templateArg.setDescription(
			NdStrings.getString("ClassPropertyTypeTemplateArgDescription"));
		templateArg.setGlobalTemplateAllowed(true);
		templateArg.setLocalTemplateAllowed(true);
		templateArg.setTemplateImported(true);
		templateArg.setMandatory(true);
		
		String[] allowedTemplateFamilies = {"Project Items Template"};
		String[] disallowedTemplateFamilies = {"Decision Table Template"};
		templateArg.setAllowedTemplateFamilies(allowedTemplateFamilies);
		templateArg.setDisallowedTemplateFamilies(disallowedTemplateFamilies);

		NdDesignProviderSrlTypeArg classArg
			= new NdDesignProviderSrlTypeArg(ARG_CLASS);
		classArg.setDisplayName(
			NdStrings.getString("ClassPropertyTypeClassArgDisplayName"));
		classArg.setDescription(
			NdStrings.getString("ClassPropertyTypeClassArgDescription"));
		classArg.setTypeFlags(26);
		// The class argument names the template as its dependency, and the property argument below
		// names both template and class.
		classArg.setDependentArgName(ARG_TEMPLATE);
		classArg.setMandatory(true);

		NdDesignProviderSrlEntityArg propertyArg
			= new NdDesignProviderSrlEntityArg(ARG_PROPERTY);
		propertyArg.setDisplayName(
			NdStrings.getString("ClassPropertyTypePropertyArgDisplayName"));
		propertyArg.setDescription(
			NdStrings.getString("ClassPropertyTypePropertyArgDescription"));
		propertyArg.setTypes(new String[]{"property"});
		propertyArg.setDependentArgNames(
			new String[]{ARG_TEMPLATE, ARG_CLASS});
		propertyArg.setMandatory(true);

		// The customization group gets its own class argument without a template dependency, a
		// typed property argument and the "property type" argument, matching the three names
		// Customization reads.
		NdDesignProviderSrlTypeArg classTypeArg
			= new NdDesignProviderSrlTypeArg(ARG_CLASS);
		classTypeArg.setDisplayName(
			NdStrings.getString("ClassPropertyTypeClassArgDisplayName"));
		classTypeArg.setDescription(
			NdStrings.getString("ClassPropertyTypeClassArgDescription"));
		classTypeArg.setTypeFlags(26);
		classTypeArg.setMandatory(true);

		NdDesignProviderTypedArg propTypeArg
			= new NdDesignProviderTypedArg(ARG_PROPERTY);
		propTypeArg.setDisplayName(
			NdStrings.getString("ClassPropertyTypePropertyArgDisplayName"));
		propTypeArg.setDescription(
			NdStrings.getString("ClassPropertyTypePropertyArgDescription"));
		propTypeArg.setType(5);
		propTypeArg.setMandatory(true);

		NdDesignProviderTypedArg typeArg
			= new NdDesignProviderTypedArg(ARG_PROPERTY_TYPE);
		typeArg.setDisplayName(
			NdStrings.getString("ClassPropertyTypeTypeArgDisplayName"));
		typeArg.setDescription(
			NdStrings.getString("ClassPropertyTypeTypeArgDescription"));
		typeArg.setType(5);
		typeArg.setMandatory(true);

		NdDesignProviderMultiArg customArg
			= new NdDesignProviderMultiArg(ARG_CUSTOMIZATION);
		customArg.setDisplayName(
			NdStrings.getString("ClassPropertyTypeCustomizationArgDisplayName"));
		customArg.setNewCmdName(
			NdStrings.getString("NewClassPropertyTypeCustomizationArgDisplayName"));
		customArg.setDescription(
			NdStrings.getString("ClassPropertyTypeCustomizationArgDescription"));
		customArg.setArgumentDescriptors(new NdDesignProviderArg[]{classTypeArg, propTypeArg, typeArg});
		customArg.setMultiple(true);
		customArg.setGroup(
			NdStrings.getString("Customizations"));
		customArg.setMandatory(false);

		// Only four arguments are exposed; the three inner descriptors are reached through
		// customArg.
		return new NdDesignProviderArg[]
			{
				templateArg,
				classArg,
				propertyArg,
				customArg
			};
	}

	/**
	 * Holds one customization group. Empty values leave fields null, and a group missing class or
	 * property never matches, so its type is ignored; the comparison in matches is exact and
	 * case-sensitive.
	 */
	public class Customization
	{
		private String className;
		private String propertyName;
		private String typeName;

		public Customization(NdProviderStaticArg[] multiValue)
		{
			for (int i = 0; i < multiValue.length; i++) {
				String name = multiValue[i].getName();
				String value = multiValue[i].getValue();
				if ((value != null) && (value.length() != 0)) {
					if (name.equals(ARG_CLASS))
						className = value;
					else if (name.equals(ARG_PROPERTY))
						propertyName = value;
					else if (name.equals(ARG_PROPERTY_TYPE))
						typeName = value;
				}
			}
		}

		public boolean matches(String className, String propertyName)
		{
			if (this.className == null || this.propertyName == null)
				return false;
			return (this.className.equals(className)
				&& this.propertyName.equals(propertyName));
		}

		public String getType()
		{
			return typeName;
		}
	}
}
