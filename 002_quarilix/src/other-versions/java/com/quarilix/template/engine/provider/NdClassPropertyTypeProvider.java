/*
 * Computes the type name of one property of one class declared in a structured template's model,
 * for use as a template value. The expected call order is reset, then setArgs, then
 * getInstantiationValue: reset clears the per-use arguments and fetches a manager-scoped value
 * cache and class resolver, and setArgs fills the template, class, property and customization
 * fields. A lookup searches the "srl" section, climbing declared superclasses, then falls back to
 * an external class, and caches the result per template, class and property. Customizations are
 * applied after the cache, so they override a cached value without being stored in it. Design-time
 * descriptors and the object-model checks share the same element names ("class", "property",
 * "type", "array", "association").
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.TypeNames;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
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
import com.quarilix.template.engine.TypeSpecs;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Class Property Type Provider
 * <p>
 * Instantiates the type of a property of a class declared
 * in the model of a structured template.
 * <p>
 * Supply template, class, property and optionally
 * customization arguments.
 * <p>
 * The property type is looked up in the template section named "srl",
 * following the superclasses declared there, and otherwise in the
 * external class of the same name. Matching customizations override
 * the result.
 */

public
class
        NdClassPropertyTypeProvider
        extends
        NdDefaultTemplateValueProvider
        implements
        NdTemplateLogicalValueProvider,
        NdTemplateDefItemTypes,
        NdDesignProvider,
        NdInnovatorConstants,
        DynamicObjectModelChecker,
        NdProviderArgInfo
{
	/**
	 * Argument names shared by setArgs, getDescriptor, the Customization parser and the
	 * design-time descriptors, so a rename must be made in all of them at once.
	 */
	public static final String ARG_TEMPLATE = "template";
	public static final String ARG_CLASS = "class";
	public static final String ARG_PROPERTY = "property";
	public static final String ARG_CUSTOMIZATION = "customization";
	/**
	 * Used only inside customization groups; it is not a key of argDescriptors, so getDescriptor
	 * rejects it at the top level.
	 */
	public static final String ARG_PROPERTY_TYPE = "property type";
	
	/**
	 * One customization group parsed from a multi-value argument: it maps a class and property
	 * pair to a replacement type name.
	 */
	private class Customization
	{
		private String className;
		private String propertyName;
		private String propertyType;
		
		/**
		 * Empty or null values are skipped, so the field keeps its previous value. A later
		 * sub-argument with the same name overwrites an earlier one, and unknown names are
		 * ignored.
		 */
		Customization(NdProviderStaticArg[] args)
		{
			for (int index = 0; index < args.length; index++)
			{
				String name = args[index].getName();
				String value = args[index].getValue();
				if (value == null || value.length() == 0)
				{
					continue;
				}
				
				if (name.equals(ARG_CLASS))
				{
					className = value;
				}
				else if (name.equals(ARG_PROPERTY))
				{
					propertyName = value;
				}
				else if (name.equals(ARG_PROPERTY_TYPE))
				{
					propertyType = value;
				}
			}
		}
		
		/**
		 * Requires both class and property to be set. A group with only a class, for example,
		 * never matches. Comparison is exact and case-sensitive.
		 */
		boolean matches(String className, String propertyName)
		{
			if (this.className == null || this.propertyName == null)
			{
				return false;
			}
		
			if (this.className.equals(className) && this.propertyName.equals(propertyName))
			{
				return true;
			}
			
			return false;
		}

		String getPropertyType()
		{
			return propertyType;
		}
	}
	
	//-------------------------------------
	// Static constants
	//-------------------------------------
	private static final DeterminatorKey determinatorType = new DeterminatorKey(null);
	/**
	 * Descriptors for the four top-level arguments, keyed by name. Template, class and property
	 * take a single value with flag false, and customization takes many values with flag true.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1F);
	static
	{
		argDescriptors.put
		(
			ARG_TEMPLATE,
			new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false)
		);

		argDescriptors.put
		(
			ARG_CLASS,
			new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false)
		);

		argDescriptors.put
		(
			ARG_PROPERTY,
			new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false)
		);

		argDescriptors.put
		(
			ARG_CUSTOMIZATION,
			new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true)
		);
	}
	
	//-------------------------------------
	// Data Members
	//-------------------------------------
	private String className;
	/**
	 * Per-use arguments filled by setArgs and cleared by reset. A null field means the argument
	 * was absent or empty.
	 */
	private String propertyName;
	private NdName templateName;
	/**
	 * The raw template argument is kept even when its value is empty, because
	 * getInstantiationValue passes it to lookupTemplate along with the name.
	 */
	private NdProviderStaticArg templateArg;
	/**
	 * Customization groups in argument order. The first matching group wins in
	 * findCustomizationValue.
	 */
	private Vector customizations = new Vector();
	/**
	 * Both are fetched in reset from the current template manager, so they stay null until reset
	 * has run.
	 */
	private TemplateValueCache instantiationCache;
	private ExternalClassResolver classLookup;
	
	//---------------------------------------
	// Method NdProviderArgInfo.getDescriptor
	//---------------------------------------
	public
	NdProviderArgDescriptor
	getDescriptor(String name) throws NdTemplateException
	{
		// Unknown names raise InvalidArgumentName, which carries the name and this provider's
		// class name.
		NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(name);
		if (descriptor == null)
		{
			throw new NdTemplateException
				(
					NdStrings.formatWithTwo
						(
							"InvalidArgumentName",
							name,
							getClass().getName()
						)
				);
		}
		return descriptor;
	}

	//------------------------------------------------
	// NdTemplateValueProvider.getProviderType
	//------------------------------------------------
	
	public String
	getProviderType(NdProviderContext context)
	{
		return "Class property type provider";
	}
	
	//--------------------------------------------
	// NdTemplateValueProvider.reset
	//--------------------------------------------
	
	public void
	reset(NdProviderContext context)
			throws NdTemplateException
	{
		// Resets every per-use field so that a value omitted from the next setArgs call does not
		// carry over from the previous use.
		templateName = null;
		templateArg = null;
		className = null;
		propertyName = null;
		
		//--------------------------------------------------
		// Clear customizations to avoid accumulating
		// the last set of arguments.
		//--------------------------------------------------
		
		customizations.setSize(0);

		// The cache and the resolver are obtained per manager on each reset, so a reused provider
		// follows whichever manager the new context belongs to.
		NdTemplateManager manager = context.getTemplateManager();
		instantiationCache = TemplateValueCache.getInstance(manager);
		classLookup = ExternalClassResolver.getInstance(manager);
	}
	
	//--------------------------------------------
	// NdTemplateValueProvider.setArgs
	//--------------------------------------------
	public
	void
	setArgs
	(
		NdProviderContext providerContext,
		NdProviderStaticArg args[]
	)
		throws NdTemplateException
	{
		NdRepository repository = providerContext.getTemplateManager().getRepository();
		
		// Arguments are processed in order, so a repeated template, class or property argument
		// with a non-empty value replaces the earlier one.
		for (int index = 0; index < args.length; index++)
		{
			String name = args[index].getName();
			if (name.equals(ARG_TEMPLATE))
			{
				// The template name is resolved against the repository right away. A blank value
				// leaves templateName null, and getInstantiationValue then reports it as missing.
				templateArg = args[index];
				String value = args[index].getValue();
				if (value != null && value.length() != 0)
				{
					templateName = NdName.createName(value, repository);
				}
			}
			else if (name.equals(ARG_CLASS))
			{
				String value = args[index].getValue();
				if (value != null && value.length() != 0)
				{
					className = value;
				}
			}
			else if (name.equals(ARG_PROPERTY))
			{
				String value = args[index].getValue();
				if (value != null && value.length() != 0)
				{
					propertyName = value;
				}
			}
			else if (name.equals(ARG_CUSTOMIZATION))
			{
				// Each customization argument adds one group, so several groups for different
				// class and property pairs can coexist.
				customizations.addElement(new Customization(args[index].getMultiValue()));
			}
		}
	}
	
	/**
	 * getInstantiationValue reads the arguments through these protected accessors rather than the
	 * fields, so an override changes which template, class and property names are used.
	 */
	protected
	NdName
	getTemplateName(NdProviderContext providerContext)
	{
		return templateName;
	}
	
	protected
	String
	getClassName(NdProviderContext providerContext)
	{
		return className;
	}
	
	protected
	String
	getPropertyName(NdProviderContext providerContext)
	{
		return propertyName;
	}
	
	//----------------------------------------------------
	// NdTemplateValueProvider.getInstantiationValue
	//----------------------------------------------------
	
	public
	String
	getInstantiationValue(NdProviderContext context)
		throws NdTemplateException
	{
		//------------------------------------
		// Resolve arguments
		//------------------------------------
		
		NdStructuredTemplate template;
		try
		{
			// The template must be named; missingArgument handles the absent case.
			if (getTemplateName(context) == null)
			{
				missingArgument(ARG_TEMPLATE, context);
			}
			
			//-----------------------------------------------------
			// Make sure value is initialized because it is lazy,
			// but we want value information to be available
			// for template lookup.
			//-----------------------------------------------------
			context.getValuedTemplate();
			
			// The cast fails for a template that is not structured. That ClassCastException is
			// caught below and turned into NotAStructuredTemplate.
			template =
				(NdStructuredTemplate) context.lookupTemplate
				(
					getTemplateName(context),
					templateArg
				);
			
			if (template == null)
			{
				throw new NdTemplateException
					(
						NdStrings.formatWithOne
							(
								"UnableToLocateTemplate",
								getTemplateName(context).getName()
							)
					);
			}
		}
		catch (NdInvalidTemplateException ex)
		{
			// Wraps an invalid-template failure from the lookup so callers see only
			// NdTemplateException.
			throw new NdTemplateException(ex);
		}
		catch (ClassCastException ex)
		{
			throw new NdTemplateException
				(
					NdStrings.formatWithOne
						(
							"NotAStructuredTemplate",
							getTemplateName(context).getName()
						)
				);
		}
		
		String className = getClassName(context);
		if (className == null)
		{
			missingArgument(ARG_CLASS, context);
		}
		
		String propertyName = getPropertyName(context);
		if (propertyName == null)
		{
			missingArgument(ARG_PROPERTY, context);
		}
		
		//-----------------------------------------------
		// Find instantiation value
		//-----------------------------------------------
		
		String value = instantiationCache.getValue(template, className, propertyName);
		// The cache key is the template object plus the class and property names. Only a miss runs
		// the full section and superclass search, and the computed value is stored before any
		// customization is applied.
		if (value == null)
		{
			value = getInstantiationValue(context, template);
			instantiationCache.putValue(template, className, propertyName, value);
		}
	
		//-----------------------------
		// Check customizations
		//-----------------------------
		
		String customValue = findCustomizationValue(className, propertyName);
		// A matching customization replaces both cached and freshly computed values. For example,
		// a group for class Order and property total with type Money returns Money even if "srl"
		// declares a different type.
		if (customValue != null)
		{
			value = customValue;
		}
		//-------------------------------------
		// Return value
		//-------------------------------------
		return value;
	}
	
	protected
	String
	getInstantiationValue(NdProviderContext context, NdStructuredTemplate template)
		throws NdTemplateException
	{
		// The names are checked again here because this overload can be called directly, without
		// the public entry point.
		String className = getClassName(context);
		if (className == null)
		{
			missingArgument(ARG_CLASS, context);
		}
		
		String propertyName = getPropertyName(context);
		if (propertyName == null)
		{
			missingArgument(ARG_PROPERTY, context);
		}
		
		//----------------------------------------------------------
		// First try to find the property type declaration in the
		// "srl" template section.
		//----------------------------------------------------------

		String result = null;

		// The section comes from a manager-wide cache, and this provider is passed to it along
		// with the template and the section name.
		DynamicSection dynamicSection =
			SectionCache
				.getInstance(template.getManager())
					.getSection(template, "srl", this);

		NdContentSection section = dynamicSection;
		
		/* 
		 * If "srl" section is dynamic, this means that the section
		 * might contain dependencies on other parts of the template,
		 * so try to resolve it in the instantiation context.
		 * If that operation fails, the static copy of "srl"
		 * is searched without throwing any exceptions.
		 */
		if (dynamicSection.getDynamic())
		{
			// Walks up from the current instantiation element to the nearest one built from this
			// same template. The loop body is empty because the for header does all the work.
			NdInstantiationElement instantiationElement;
			for
			(
				instantiationElement = context.getCurrentElement();
				instantiationElement != null && instantiationElement.getTemplate() != template;
				instantiationElement = instantiationElement.getParent()
			)
			{
				// nop
			}
			
			// When no ancestor belongs to this template, the static section from the cache is
			// searched as is.
			if (instantiationElement != null)
			{
				try
				{
					section = instantiationElement.resolveContentSection("srl", false, true);
				}
				catch (NdRecursiveResolveException ex)
				{
					// keep the static section
				}
				catch (NdTemplateResolveException ex)
				{
					// keep the static section
				}
			}
		}
		
		// className is reused as the loop cursor. It moves from the requested class to its
		// declared superclass until the property is found, the class is not declared in the
		// section, or no superclass is given.
		if (section != null)
		{
			//-------------------------------------
			// Keep looking for property in all
			// superclasses of class declared
			// in template model "srl"
			//-------------------------------------
			while(className != null)
			{
				//--------------------------------
				// Find a class named <className>
				//--------------------------------
				NdNamedContentVisitor contentVisitor = new NdNamedContentVisitor();
				// Finds the first "class" element whose "name" equals the current class name.
				NdNamedContent classChunk = contentVisitor.findFirst
				(
					section,
					"class",
					"name",
					className
				);
				
				// A class missing from the section stops the climb while leaving className set, so
				// that class is then looked up as an external class.
				if (classChunk == null)
				{
					break;
				}
				
				//--------------------------------------------
				// Find propertyName defined in the obtained class or
				// any of its parent classes, parents are located
				// in "type" sections of each 'class' element
				//--------------------------------------------
				contentVisitor.findAll(classChunk, "property");
				// Only properties declared directly in the current class are searched. Inherited
				// ones are found by later passes of the loop.
				NdNamedContent property  = contentVisitor.findFirst
					(
						classChunk,
						"property",
						"name",
						propertyName
					);
					
				if (property != null)
				{
					// Type forms are tried in a fixed order: a plain "type" outside array and
					// association, then "array", then "association". The first element found in
					// the first form that has any is used.
					NdNamedContent[] typesSetContents = contentVisitor.findAllExcluding
						(
							property,
							"type",
							new String[] {"array", "association"}
						);
					if (typesSetContents.length != 0)
					{
						result = TypeSpecs.getTypeName(typesSetContents[0]);
					}
					
					if (typesSetContents.length == 0)
					{
						typesSetContents = contentVisitor.findAll
											(
												property,
												"array"
											);

						if (typesSetContents.length != 0)
						{
							result = TypeSpecs.getTypeName(typesSetContents[0]);
						}
					}

					if (typesSetContents.length == 0)
					{
						typesSetContents = contentVisitor.findAll
											(
												property,
												"association"
											);

						if (typesSetContents.length != 0)
						{
							result = TypeSpecs.getTypeName(typesSetContents[0]);
						}
					}
					
					// Reached only when the property exists but none of the three forms is
					// present; this is reported separately from an undeclared property.
					if (typesSetContents.length == 0)
					{
						//--------------------------------------
						// Property is declared, but its type
						// is in an invalid format.
						//--------------------------------------
						
						throw new NdTemplateException
							(
								NdStrings.formatWithTwo
									(
										"CannotDetermineType",
										propertyName,
										className
									)
							);
					}
					
					break;
				}
				
				// The first "type" element of the class names its superclass. For example, if
				// class B has no property p and its type names A, the next pass searches A.
				NdNamedContent[] inheritsContents = contentVisitor.findAll
					(
						classChunk,
						"type"
					);
				
				// Without a type element, className becomes null, the search ends, and the
				// external-class fallback is skipped.
				if (inheritsContents.length != 0)
				{
					className = TypeSpecs.getTypeName(inheritsContents[0]);
				}
				else
				{
					className = null;
				}
			}
		}
		
		//------------------------------------------
		// If the information was not located in the
		// template, then query the external class.
		//------------------------------------------

		if (result == null && className != null)
		{
			// Runs only when the template gave no answer and the climb stopped at a class not
			// declared in "srl". The resolver maps that name through the template, and the
			// property's type is converted to a type name.
			NdExternalClass externalClass = classLookup.resolveExternalClass(template, className);
			if (externalClass != null)
			{
				NdExternalProperty property = externalClass.lookupProperty(propertyName);
				if (property != null)
				{
					result = TypeNames.toTypeName(property.getPropertyType());
				}
			}
		}
		
		//---------------------------------
		// Ultimately fail
		//---------------------------------

		if (result == null)
		{
			// Raised when neither the template nor an external class yields a type. The message
			// carries the property name and the class name held at that point.
			throw new NdTemplateException
			(
				NdStrings.formatWithTwo
					(
						"UnableToDetermineClassPropertyType",
						propertyName,
						className
					)
			);
		}
		
		return result;
	}
	
	private
	String
	findCustomizationValue
	(
		String className,
		String propertyName
	)
	{
		// Scans the groups in insertion order and returns the first match's type. With no groups,
		// or no match, it returns null and the computed value is kept.
		String result = null;
		int size = customizations.size();
		if (size == 0)
		{
			return result;
		}
		
		for (int index = 0; index < size; index++)
		{
			Customization customization = (Customization) customizations.elementAt(index);
			if (customization.matches(className, propertyName))
			{
				return customization.getPropertyType();
			}
		}
		
		return result;
	}
	
	//--------------------------------------
	// DynamicObjectModelChecker.isObjectModelDynamic
	//--------------------------------------
	
	public
	boolean
	isObjectModelDynamic(NdPlaceholder placeholder)
	{
		// Checks whether a placeholder sits where it could change the object model: in a class
		// name, a property name, or a class-level type.
		NdNamedContent namedContent = getNamedContentAncestor(placeholder);
		if (namedContent == null)
		{
			return false;
		}
		
		// All tests below compare the nearest named ancestors, so unnamed elements in between do
		// not count.
		String elementName = namedContent.getName();
		// A "name" element is tested first as the name of a class, then as the name of a
		// property of a class.
		if (elementName.equals("name"))
		{
			// Placeholder in the name of a class
			NdNamedContent classContent = getNamedContentAncestor(namedContent);
			// A "name" directly under "class" is a class name.
			if (classContent != null && classContent.getName().equals("class"))
			{
				return true;
			}
		}
		if (elementName.equals("name"))
		{
			// Placeholder in the name of a property of a class
			NdNamedContent propertyContent = getNamedContentAncestor(namedContent);
			// A property name must sit in the chain name, property, properties, class, with each
			// step being the next named ancestor.
			if (propertyContent != null && propertyContent.getName().equals("property"))
			{
				NdNamedContent propertiesContent = getNamedContentAncestor(propertyContent);
				if (propertiesContent != null && propertiesContent.getName().equals("properties"))
				{
					NdNamedContent classContent = getNamedContentAncestor(propertiesContent);
					if (classContent != null && classContent.getName().equals("class"))
					{
						return true;
					}
				}
			}
			
		}
		else if (elementName.equals("type") || elementName.equals("array") || elementName.equals("association"))
		{
			// Placeholder in a type of a class, possibly nested in
			// array or association elements

			NdNamedContent elementTypeContent = getNamedContentAncestor(namedContent);
			// Array, association, assoc-from and assoc-to wrappers are skipped upward. The result
			// is true only if the first other named ancestor is "class", as in class > array >
			// type. A type under "property" therefore returns false.
			while
				(
					elementTypeContent != null &&
						(
							elementTypeContent.getName().equals("array") ||
							elementTypeContent.getName().equals("association") ||
							elementTypeContent.getName().equals("assoc-from") ||
							elementTypeContent.getName().equals("assoc-to")
						)
				)
			{
				elementTypeContent = getNamedContentAncestor(elementTypeContent);
			}
			if (elementTypeContent != null && elementTypeContent.getName().equals("class"))
			{
				return true;
			}
		}
		
		return false;
	}
	
	private
	NdNamedContent
	getNamedContentAncestor(NdContentElement element)
	{
		// Always moves up at least one level, so the element passed in is never returned itself.
		// The result is the nearest named ancestor, or null at the root or for null input.
		do
		{
			if (element == null)
			{
				return null;
			}
			
			element = element.getParent();
		} 
		while (element != null && !element.isNamedContent());
		
		return (NdNamedContent) element;
	}


	/**
	* This method returns true if the specified container
	* contains any "class" element.
	*/

	public
	boolean
	isObjectModelDynamic(NdContentContainer contentContainer)
	{
		// Searches the whole container for "class" elements. Any single one makes the model count
		// as dynamic.
		NdNamedContentVisitor contentVisitor = new NdNamedContentVisitor();
		NdNamedContent[] classes = contentVisitor.findAll
			(
				contentContainer,
				"class"
			);
		
		if (classes.length == 0)
		{
			return false;
		}
		
		return true;
	}

	//--------------------------------------------
	// NdTemplateLogicalValueProvider.getDeterminatorType
	//--------------------------------------------
	
	public
	Object
	getDeterminatorType()
	{
		// The same shared key built from null is returned for every instance.
		return determinatorType;
	}
	
	//----------------------------------------------------------------
	// NdTemplateValueProvider.getDisplayValue implementation
	//----------------------------------------------------------------
	
	public
	Object
	getDisplayValue(NdProviderContext context)
		throws NdTemplateException
	{
		// Runs the full instantiation lookup, customizations included, and then converts the
		// result to its display form.
		return convertToDisplayValue(context, getInstantiationValue(context)).toString();
	}
	

	//-----------------------------------------------------------------
	// NdDesignProvider.getDisplayName implementation
	//-----------------------------------------------------------------

	public
	String
	getDisplayName(NdProviderContext context)
		throws NdTemplateException
	{
		return NdStrings.getText("ClassPropertyTypeProviderDisplayName");
	}

	public
	String
	getDescription(NdProviderContext context)
		throws NdTemplateException
	{
		return NdStrings.getText("ClassPropertyTypeProviderDescription");
	}

	public
	String
	getDisplayKey(NdProviderContext context)
		throws NdTemplateException
	{
		return "ClassPropertyTypeProvider";
	}

	//-----------------------------------------------------------------
	// NdDesignProvider.getArgumentDescriptors implementation
	//-----------------------------------------------------------------

	public
	NdDesignProviderArg[]
	getArgumentDescriptors(NdProviderContext context)
		throws NdTemplateException
	{
		// The design-time template argument is mandatory and accepts global, local and imported
		// templates. It is limited by the allowed and disallowed family lists below.
		NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg("template");
		templateArg.setDisplayName(NdStrings.getText("ClassPropertyTypeTemplateArgDisplayName"));
		templateArg.setDescription(NdStrings.getText("ClassPropertyTypeTemplateArgDescription"));

		templateArg.setGlobalTemplateAllowed(true);
		templateArg.setLocalTemplateAllowed(true);
		templateArg.setTemplateImported(true);
		templateArg.setMandatory(true);
		String [] allowedTemplateFamilies = { "Project Items Template" };
		String [] disallowedTemplateFamilies = { "Decision Table Template" };
		templateArg.setAllowedTemplateFamilies(allowedTemplateFamilies);
		templateArg.setDisallowedTemplateFamilies(disallowedTemplateFamilies);
		
		// The class choice depends on the template argument, so choices can be drawn from the
		// chosen template.
		NdDesignProviderSrlTypeArg clazz = new NdDesignProviderSrlTypeArg("class");
		clazz.setDisplayName(NdStrings.getText("ClassPropertyTypeClassArgDisplayName"));
		clazz.setDescription(NdStrings.getText("ClassPropertyTypeClassArgDescription"));
		clazz.setTypeFlags(26);
		clazz.setDependentArgName("template");
		clazz.setMandatory(true);
		
		
		// The property choice is limited to "property" entities and depends on both the template
		// and the class.
		NdDesignProviderSrlEntityArg property = new NdDesignProviderSrlEntityArg("property");
		property.setDisplayName(NdStrings.getText("ClassPropertyTypePropertyArgDisplayName"));
		property.setDescription(NdStrings.getText("ClassPropertyTypePropertyArgDescription"));
		property.setTypes(new String[] { "property" });
		property.setDependentArgNames(new String[] { "template", "class" });
		property.setMandatory(true);
		
		
		// The customization sub-arguments use the names "class", "property" and "property type",
		// which are exactly the names the Customization constructor reads.
		NdDesignProviderSrlTypeArg customClass = new NdDesignProviderSrlTypeArg("class");
		customClass.setDisplayName(NdStrings.getText("ClassPropertyTypeClassArgDisplayName"));
		customClass.setDescription(NdStrings.getText("ClassPropertyTypeClassArgDescription" ));
		customClass.setTypeFlags(26);
		customClass.setMandatory(true);
		
		NdDesignProviderTypedArg customProperty = new NdDesignProviderTypedArg("property");
		customProperty.setDisplayName(NdStrings.getText("ClassPropertyTypePropertyArgDisplayName"));
		customProperty.setDescription(NdStrings.getText("ClassPropertyTypePropertyArgDescription" ));
		customProperty.setType(5);
		customProperty.setMandatory(true);
		
		NdDesignProviderTypedArg customPropertyType = new NdDesignProviderTypedArg("property type");
		customPropertyType.setDisplayName(NdStrings.getText("ClassPropertyTypeTypeArgDisplayName"));
		customPropertyType.setDescription(NdStrings.getText("ClassPropertyTypeTypeArgDescription" ));
		customPropertyType.setType(5);
		customPropertyType.setMandatory(true);
		
		NdDesignProviderArg[] customArgs = new NdDesignProviderArg[] {customClass, customProperty, customPropertyType};
		
		// An optional, repeatable group. Each instance reaches setArgs as one multi-value
		// customization argument.
		NdDesignProviderMultiArg customization = new NdDesignProviderMultiArg("customization");
		customization.setDisplayName(NdStrings.getText("ClassPropertyTypeCustomizationArgDisplayName"));
		customization.setNewCmdName(NdStrings.getText("NewClassPropertyTypeCustomizationArgDisplayName"));
		customization.setDescription(NdStrings.getText("ClassPropertyTypeCustomizationArgDescription" ));
		customization.setArgumentDescriptors(customArgs);
		customization.setMultiple(true);
		customization.setGroup(NdStrings.getText("Customizations"));
		customization.setMandatory(false);

		NdDesignProviderArg [] args =
		{
			templateArg,
			clazz,
			property,
			customization};
			
		return args;
	}
}
