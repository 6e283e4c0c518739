package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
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
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;

/**
 * <p>A value provider for automation. This provider returns the value of a property of a named object
 * specified in an automation template item using the simple rule language.</p>
 */
public class NdNamedObjectPropertyValueProvider extends NdDefaultTemplateValueProvider
	implements NdTemplateLogicalValueProvider, NdTemplateDefItemTypes, NdInnovatorConstants,
		NdDesignProvider, DynamicEntityProvider, NdProviderArgInfo
{

	/**
	 * The four argument names are the keys in argDescriptors and the names matched in setArgs. The
	 * member argument is named "property", and the property of that member is
	 * "property-of-property".
	 */
	public static final String ARG_TEMPLATE = "template";
	public static final String ARG_OBJECT = "object";
	public static final String ARG_MEMBER = "property";
	public static final String ARG_PROPERTY = "property-of-property";

    private static final DeterminatorKey determinatorType = new DeterminatorKey(null);

	/**
	 * Capacity 11 with load factor 1.0 holds the four descriptors without a rehash. A rehash would
	 * only come after more than 11 entries.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1.0f);
	static
	{
		argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_MEMBER, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_OBJECT, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		// Only the property-of-property argument takes multiple values. When several are given,
		// setArgs keeps the last non-empty one.
		argDescriptors.put(ARG_PROPERTY, new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true));
	}


	/**
	 * Name of the named object
	 */
	private String objectName;

	/**
	 * Reference to the repository item template of an automation template item used by this argument provider
	 */
	private NdRepositoryItemReference templateRef;

	/**
	 * Reference to the template used to provide named objects 
	 */
	private NdStructuredTemplate template;

	/**
	 * Reference to the template argument
	 */
	private NdProviderStaticArg templateArg;

	/**
	 * Reference to the simple rule object property name
	 */
	private String memberName;

	/**
	 * Name of the property of the member property
	 */
	private String propertyName;

	/**
	 * Flag indicating if the template parameter has been resolved already
	 */
	private boolean templateResolved;


	/**
	 * Get the descriptor of the named argument
     *
     * @param argumentName name of the argument
     * @return template argument descriptor
     * @throws NdTemplateException if the argument is not supported
     */
	public NdProviderArgDescriptor getDescriptor(String argumentName) throws NdTemplateException
	{
		// find the argument
		NdProviderArgDescriptor d = (NdProviderArgDescriptor)argDescriptors.get(argumentName);
		if (d == null)
		{
			throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argumentName, getClass().getName()));
		}
		return d;
	}

	/**
	 * Get the type of this content value provider. The type is a human-readable string identifying the provider
	 * in messages
     *
     * @param context automation template engine context used in evaluation of the value
     * @return template value provider identity type
     */
	public String getProviderType(NdProviderContext context)
	{
		return "Named Object properties value provider";
	}

	/**
	 * Reset the argument provider to a blank state. Allows re-use of an argument provider for the next tag
     *
     * @param  context processing context
     */
	public void reset(NdProviderContext context)
	{
		templateRef = null;
		template = null;
		memberName = null;
		propertyName = null;
		objectName = null;
		templateResolved = false;
	}

	/**
	 * Set the value provider processing arguments.
     *
     * @param context automation template engine context used in evaluation of the value
     * @param args     arguments specified in the automation template item
     * @throws NdTemplateException
     */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException
	{
		// A later argument with the same name overwrites an earlier one. A null or empty value
		// leaves the field as it was, so reset must run before reuse.
		for (int a = 0; a < args.length; ++a)
		{
			String argName	= args[a].getName();

			if (argName.equals(ARG_TEMPLATE))
			{
				// process the item type definition argument
				String templateStr = args[a].getValue();
				// The static argument is kept even when its value is empty, because it is passed
				// to lookupTemplate alongside the reference.
				templateArg = args[a];

				if (templateStr != null && templateStr.length() != 0)
				{
					// create a reference from the path
					templateRef = createRepositoryItemReference(context, templateStr);
				}
			}
			else if (argName.equals(ARG_MEMBER))
			{
				String memberStr = args[a].getValue();

				if (memberStr != null && memberStr.length() != 0)
				{
					memberName = memberStr;
				}
			}
			else if (argName.equals(ARG_OBJECT))
			{
				String objectStr = args[a].getValue();

				if (objectStr != null && objectStr.length() != 0)
				{
					objectName = objectStr;
				}
			}
			else if (argName.equals(ARG_PROPERTY))
			{
				String propertyStr = args[a].getValue();

				if (propertyStr != null && propertyStr.length() != 0)
				{
					propertyName = propertyStr;
				}
			}
		}
	}

	/**
	 * Convert the content value argument to a string compatible with the content value. This provider
	 * returns the value unchanged.
	 *
     * @param  context processing context
     * @param  value   value received from the front-end environment
     * @return value to be stored in the context argument
     * @throws NdTemplateException if there was an error with the conversion
     */
	public String convertToContentValue(NdProviderContext context, String value) throws NdTemplateException
	{
		return value;
	}

    /**
	 * Resolve and load the template argument from the repository.
     *
     * @param context processing context
     * @throws NdTemplateException
     */
	private void resolveTemplate(NdProviderContext context) throws NdTemplateException
	{
		// The reference is read through getTemplateRef so that subclasses overriding it control
		// which template is looked up.
		if (getTemplateRef(context) == null)
		{
			missingArgument(ARG_TEMPLATE, context);
		}

		// resolve the template arguments
		try
		{
			template = (NdStructuredTemplate) context.lookupTemplate(getTemplateRef(context), templateArg);
			if (template == null)
			{
				throw new NdTemplateException(NdStrings.formatOne("UnableToLocateTemplate",
					TemplateLocationNames.describeReference(getTemplateRef(context), context.getTemplateManager().getRepository())));
			}

			// Set only after a non-null lookup. A failed lookup is retried on the next call until
			// reset clears the state.
			templateResolved = true;
		}
		catch (NdInvalidTemplateException e)
		{
			throw new NdTemplateException(e);
		}
		catch (ClassCastException e)
		{
			throw new NdTemplateException(NdStrings.formatOne("NotAStructuredTemplate",
				TemplateLocationNames.describeReference(getTemplateRef(context), context.getTemplateManager().getRepository())));
		}
	}

	/**
	 * Retrieve the template reference
     *
     * @param  context processing context
     * @return template item reference
     */
	protected NdRepositoryItemReference getTemplateRef(NdProviderContext context)
	{
		return templateRef;
	}

	/**
	 * Get the named object name
     *
     * @return named object name
     */
	protected String getObjectName()
	{
		return objectName;
	}

	/**
	 * Set the named object name
     *
     * @param function named object name
     */
	protected void setObjectName(String function)
	{
		objectName = function;
	}

    /**
	 * Get member class field
     *
     * @return member class field
     */
	 protected String getMemberName()
	 {
		 return memberName;
	 }

	/**
	 * Set the name of the member class field
     *
     * @param member name of the member class field
     */
	protected void setMemberName(String member)
	{
		memberName = member;
	}

	/**
	 * Get name of the property of the member property
     *
     * @return name of the property of the member property
     */
	protected String getPropertyName()
	{
		return propertyName;
	}

	/**
	 * Set name of the property of the member property
     *
     * @param property name of the property of the member property
     */
	protected void setPropertyName(String property)
	{
		propertyName = property;
	}

	/**
	 * Retrieves the front-end value for the design item. This method must be quick as it is called often
     *
     * @param  context processing context for the instantiation
     * @return value to be set in the instantiation
     * @throws NdTemplateException
     */
	public String getInstantiationValue(NdProviderContext context) throws NdTemplateException
	{
		// resolve template parameters if not yet resolved
		if (!templateResolved) resolveTemplate(context);
		// An unset object or member yields an empty value rather than an error. The template is
		// still resolved first, so a missing template argument fails before this point.
		String objectName = getObjectName();

		if (objectName == null) return "";

		String memberName = getMemberName();

		if (memberName == null) return "";

		String propertyName = getPropertyName();

		// find if the selected member name is allowed
		NdNamedObjectPropertiesProvider objectProvider = new NdNamedObjectPropertiesProvider();
		// The provider gets only the template and the object, and lists the members allowed for
		// that object.
		NdProviderStaticArg[] args = new NdProviderStaticArg[2];
		args[0] = new NdProviderStaticSingleArg(ARG_TEMPLATE, templateRef.toString());
		args[1] = new NdProviderStaticSingleArg(ARG_OBJECT, objectName);

		objectProvider.reset(context);
		objectProvider.setArgs(context, args);

		String[] allowedInstantiationValues = objectProvider.getAllowedInstantiationValues(context);
		boolean memberFound = false;

		for (int i = 0; i < allowedInstantiationValues.length; i++)
		{
			if (allowedInstantiationValues[i].equals(memberName))
			{
				memberFound = true;
				break;
			}
		}

		// An unknown member is rejected only when a property of the member was also requested.
		// Without one, the value is looked up under the member name as given.
		if (!memberFound && propertyName != null)
		{
			throw new NdTemplateException(NdStrings.formatTwo("InvalidArgumentName", memberName, getClass().getName()));
		}


		// tplSection is the stored content of the template, taken from the cache kept per template
		// manager under "srl". It is always the fallback for the lookups below.
		DynamicContentSection tplSection = SectionCache.getInstance(
			template.getManager(), "srl").getSection(template, this);
		NdContentSection contentSection = tplSection;

		if (tplSection.isDynamic())
		{
			// object model is dynamic. Compute the expected value
			NdInstantiationElement e = context.getCurrentElement();

			// The elements are walked upward to find the instantiation of this exact template,
			// compared by identity. Without one, the stored content is used.
			while (e != null && e.getTemplate() != template)
			{
				e = e.getParent();
			}
			if (e != null)
			{
				try
				{
					contentSection = e.resolveContentSection(
						"srl", false, true, null );
				}
				catch (NdRecursiveResolveException exc)
				{
				}
				catch (NdTemplateResolveException exc)
				{
					// On other resolve failures, whatever content the exception carries is used.
					// It may be null, which the check below allows for.
					contentSection = exc.getContentSection();
				}
			}
		}

		NamedContentExtractor extractor = new NamedContentExtractor();

		//search for the named object in actual resolved content
		NdNamedContent extractorSection = null;
		// The resolved content is searched first, so a named object created at instantiation wins
		// over the stored one of the same name.
		if(contentSection != null)
		{
			extractorSection = extractor.findSection(contentSection, "named-object", "name", objectName);
		}

		//if not in actual resolved content, search in stored content
		if(extractorSection == null)
		{
			extractorSection = extractor.findSection(tplSection, "named-object", "name", objectName);
		}

		if (extractorSection == null)
		{
			throw new NdTemplateException(NdStrings.formatTwo("UnableToLocateNamedObjectInTemplate", objectName,
					TemplateLocationNames.describeReference(getTemplateRef(context), context.getTemplateManager().getRepository())));
		}

		// get the "initializer" section in the named object section
		NdNamedContent initSection = extractor.findSection(extractorSection, "initializer", null, null);

		// extract the initializer text
		if (initSection != null)
		{
			// The initializer text is passed on as the class name of the named object.
			String className = extractor.extractText(initSection);

			return NdNamedObjectInitializerSupport.getNamedObjectPropertyValue(className, objectName, memberName, propertyName);
		}
		else
		{
			throw new NdTemplateException(NdStrings.formatOne("UnableToFindInitialSection", objectName));
		}
	}

	/**
	 * The search starts at the parent, so the element itself is never returned, even when it is
	 * named content.
	 */
	private NdNamedContent findParentNamedContent(NdContentElement element)
	{
		while (element != null)
		{
			element = element.getParent();
			if (element != null && element.isNamedContent())
			{
				return (NdNamedContent)element;
			}
		}
		return null;
	}

	/**
	 * Returns true when the placeholder is the name of a named-object or ruleset. It also returns
	 * true when the placeholder sits in a type, array or association whose nearest ancestor
	 * outside array, association, assoc-to and assoc-from containers is a named-object.
	 */
	public boolean isObjectModelDynamic(NdPlaceholder placeholder)
	{
		NdNamedContent cnt = findParentNamedContent(placeholder);
		if (cnt == null)
			return false;
		String n = cnt.getName();

		// check if the placeholder is the name of a named object or ruleset
		if (n.equals("name")) {
			// get parent
			cnt = findParentNamedContent(cnt);
			if (cnt != null)
			{
				n = cnt.getName();
				if (n.equals("named-object") ||
					n.equals("ruleset")) {
					return true;
				}
			}
		} else if (n.equals("type") ||
			n.equals("array") ||
			n.equals("association")) {
			// check up to the properties container, this should be a named object
			do {
				// For example, a type inside an array inside an association inside a named-object
				// passes both containers and returns true. Any other ancestor name stops the walk.
				cnt = findParentNamedContent(cnt);
				if (cnt == null)
					break;
				n = cnt.getName();
			} while ((n.equals("array") ||
				n.equals("association") ||
				n.equals("assoc-to") ||
				n.equals("assoc-from")));

			if (cnt != null && cnt.getName().equals("named-object")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any named-object section in the container makes the whole object model dynamic.
	 */
	public boolean isObjectModelDynamic(NdContentContainer container)
	{
		NamedContentExtractor ex = new NamedContentExtractor();
		// findNamedContents is taken to return an empty array, not null, when nothing is found.
		NdNamedContent classes[] = ex.findNamedContents(container, "named-object");

		return (classes.length != 0);
	}

    /**
	 * Get determinator type
     *
     * @return determinator key reference
     */
    public Object getDeterminatorType()
    {
        return determinatorType;
    }

	/**
	 * The same array is returned to every caller, so callers must not change it.
	 */
	private static String[] dynamicEntityNames = new String[] {
		"named-object",
		"properties",
		"property"
	};

    /**
	 * Get an array of system names supported by this provider. System names can be static content
     * section names or entities.
     *
     * @return  list of public content section index names handled by the provider
     */
     public String[] getDynamicEntityNames()
	 {
		 return dynamicEntityNames;
	 }

	/**
	 * Retrieve the front-end display value for the design item. The method must be quick as it is often called
     *
     * @param  context processing context for the instantiation
     * @return value to be displayed in the front end
     * @throws NdTemplateException
     */
    public Object getDisplayValue(NdProviderContext context) throws NdTemplateException
    {
        // The display value is derived from the instantiation value, so every error from
        // getInstantiationValue also reaches here.
        return convertToDisplayValue(context, getInstantiationValue(context)).toString();
    }

	/**
	 * Get the display name of the content provider. Used in the activity templates
     *
     * @param  context processing context
     * @return a human-readable (and optionally localizable) short name of this provider
     * @throws NdTemplateException
     */
    public String getDisplayName(NdProviderContext context) throws NdTemplateException
    {
		return NdStrings.getString("NamedObjectPropertiesValueProviderDisplayName");
    }

	/**
	 * Get a detailed description of this provider
     *
     * @param  context processing context
     * @return Description of this value provider in a detailed textual form
     * @throws NdTemplateException in case of problems
     */
    public String getDescription(NdProviderContext context) throws NdTemplateException
    {
		return NdStrings.getString("NamedObjectPropertiesValueProviderDescription");
    }

	/**
	 * Return a human-readable key associated with the provider in terms of the value. Use this key when
     * similar providers have to be grouped for the value selection purposes. The field cannot be localized.
     *
     * @param  context processing context
     * @return grouping key of this provider
     * @throws NdTemplateException
     */
    public String getDisplayKey(NdProviderContext context) throws NdTemplateException
    {
        // This key groups the provider with similar ones for value selection and must stay
        // unlocalized.
        return "NamedObjectTypeProvider";
    }

	/**
	 * Describe the arguments required by this provider. An array of provider argument descriptors is retrieved.
     * Descriptors are used to render the argument editor UI and to convert the arguments back to the static
     * values.
     *
     * @param  context processing context
     * @return  array of descriptors for arguments
     * @throws NdTemplateException
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
    {
		NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
		templateArg.setDisplayName(NdStrings.getString("NamedObjectsTemplateArgDisplayName"));
		templateArg.setDescription(NdStrings.getString("NamedObjectsTemplateArgDescription"));
		templateArg.setGlobalTemplateAllowed(true);
		templateArg.setLocalTemplateAllowed(true);
		templateArg.setTemplateImported(true);
		templateArg.setMandatory(true);
		// Only project items templates are offered, and decision table templates are excluded.
		String allowedTemplates[] = new String[] { "Project Items Template" };
		String disallowedTemplates[] = new String[] { "Decision Table Template" };
		templateArg.setAllowedTemplateFamilies(allowedTemplates);
		templateArg.setDisallowedTemplateFamilies(disallowedTemplates);

		NdDesignProviderSrlEntityArg classArg = new NdDesignProviderSrlEntityArg(ARG_OBJECT);
		classArg.setDisplayName(NdStrings.getString("NamedObjectPropertiesClassArgDisplayName"));
		classArg.setDescription(NdStrings.getString("NamedObjectPropertiesClassArgDescription"));
		classArg.setTypes(new String[] { "object" });
		// Each argument depends on the ones before it: object on template, member on template and
		// object, and the property on all three. The editor order follows this chain.
		classArg.setDependentArgNames(new String[] { ARG_TEMPLATE });
		classArg.setMandatory(true);

		NdDesignProviderSrlEntityArg memberArg = new NdDesignProviderSrlEntityArg(ARG_MEMBER);
		memberArg.setDisplayName(NdStrings.getString("NamedObjectMemberClassArgDisplayName"));
		memberArg.setDescription(NdStrings.getString("NamedObjectMemberClassArgDescription"));
		memberArg.setTypes(new String[] { "property" });
		memberArg.setDependentArgNames(new String[] { ARG_TEMPLATE, ARG_OBJECT });
		memberArg.setMandatory(true);

		NdDesignProviderSrlEntityArg propertyArg = new NdDesignProviderSrlEntityArg(ARG_PROPERTY);
		propertyArg.setDisplayName(NdStrings.getString("ClassPropertyTypePropertyArgDisplayName"));
		propertyArg.setDescription(NdStrings.getString("ClassPropertyTypePropertyArgDescription"));
		propertyArg.setTypes(new String[] { "property" });
		propertyArg.setDependentArgNames(new String[] { ARG_TEMPLATE, ARG_OBJECT, ARG_MEMBER });
		propertyArg.setMandatory(true);

		return new NdDesignProviderArg[] { templateArg, classArg, memberArg, propertyArg };
    }
}
