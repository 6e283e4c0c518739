/*
 * Supplies the item names of an enumeration as allowed values, taking them from a structured
 * template's "srl" section or, when the section has no matching enumeration, from an external
 * enumeration class. setArgs records the enumeration name and the template reference, reset clears
 * the template state and fetches the external class resolver, and the template is looked up lazily
 * on the first request for values. The isObjectModelDynamic methods tell callers which
 * placeholders and containers belong to the enumeration structure: a "name" inside an
 * "enumeration", or an "enum-item" inside "enum-items" inside an "enumeration".
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.objects.base.NdExternalEnumerationItem;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdEnumerationItemsProvider extends NdAbstractEnumerationItemsProvider implements NdInnovatorConstants, DynamicEntityProvider
{
	public static final String ARG_TEMPLATE = "template";

	/**
	 * One shared key, so getDeterminatorType returns the same instance for every provider of this
	 * class.
	 */
	private static final DeterminatorKey DETERMINATOR_KEY = new DeterminatorKey(null);

	private static Hashtable ARG_DESCRIPTORS = new Hashtable(11, 1);
	static
	{
		ARG_DESCRIPTORS.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	/**
	 * Returned by getDynamicEntityNames; these match the element names that isObjectModelDynamic
	 * checks.
	 */
	private static String[] DYNAMIC_ENTITY_NAMES = {"enumeration", "enum-items"};

	private NdRepositoryItemReference templateReference;
	private NdProviderStaticArg templateArg;
	private NdStructuredTemplate template;
	private boolean templateLoaded;
	private ExternalClassResolver classResolver;

	/**
	 * Looks in this class's table first and otherwise returns whatever the superclass gives; this
	 * method adds no error for unknown names.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
	{
		NdProviderArgDescriptor desc = (NdProviderArgDescriptor) ARG_DESCRIPTORS.get(argName);
		if (desc == null)
		{
			desc = super.getDescriptor(argName);
		}
		return desc;
	}

	/**
	 * reset must run before getAllowedInstantiationValues because classResolver is assigned only
	 * here. The template field itself is kept, but templateLoaded false forces a fresh lookup.
	 */
	public void reset(NdProviderContext ctxt) throws NdTemplateException
	{
		super.reset(ctxt);
		this.templateReference = null;
		this.templateArg = null;
		this.templateLoaded = false;
		this.classResolver = ExternalClassResolver.getInstance(ctxt.getTemplateManager());
	}

	/**
	 * Does not call super.setArgs, and reads args.length directly, so a null array throws
	 * NullPointerException. Empty values are skipped, and a later argument with the same name
	 * overwrites an earlier one.
	 */
	public void setArgs(NdProviderContext ctxt, NdProviderStaticArg[] args) throws NdTemplateException
	{
		for (int i = 0; i < args.length; i++)
		{
			String argName = args[i].getName();
			String argValue = args[i].getValue();
			// process all non-null instances of the optional parameters
			if (argValue != null && argValue.length() != 0)
			{
				if (argName.equals("enumeration"))
				{
					setEnumArgument(argValue);
				}
				else if (argName.equals(ARG_TEMPLATE))
				{
					this.templateArg = args[i];
					this.templateReference = createRepositoryItemReference(ctxt, argValue);
				}
			}
		}
	}

	/**
	 * Turns a null lookup result and a non-structured template into template errors that name the
	 * reference.
	 */
	private void loadTemplate(NdProviderContext ctxt) throws NdTemplateException
	{
		if (this.templateReference == null)
		{
			missingArgument(ARG_TEMPLATE, ctxt);
		}
		try
		{
			this.template = (NdStructuredTemplate) ctxt.lookupTemplate(this.templateReference, this.templateArg);
			if (this.template == null)
			{
				throw new NdTemplateException(NdStrings.formatOne("UnableToLocateTemplate", TemplateLocationNames.describeReference(this.templateReference, ctxt.getTemplateManager().getRepository())));
			}
			this.templateLoaded = true;
		}
		catch (NdInvalidTemplateException ex)
		{
			throw new NdTemplateException(ex);
		}
		catch (ClassCastException ex)
		{
			throw new NdTemplateException(NdStrings.formatOne("NotAStructuredTemplate", TemplateLocationNames.describeReference(this.templateReference, ctxt.getTemplateManager().getRepository())));
		}
	}

	/**
	 * Steps: load the template if needed, check the enumeration name, and resolve the inherited
	 * "srl" section through the cache. If that section is dynamic, it walks up from the current
	 * instantiation element to the node of this template and resolves that node's live section. A
	 * recursive-resolve error leaves no live section, and a resolve error still yields its partial
	 * section.
	 */
	public String[] getAllowedInstantiationValues(NdProviderContext ctxt) throws NdTemplateException
	{
		if (!this.templateLoaded)
		{
			loadTemplate(ctxt);
		}

		checkEnumArgument(ctxt);
		SectionCache cache = SectionCache.getInstance(this.template.getManager(), "srl");
		DynamicContentSection inheritedSection = cache.resolveSection(this.template, this, true);
		NdContentSection currentSection = null;
		if (inheritedSection.isDynamic())
		{
			NdInstantiationElement node = ctxt.getCurrentElement();
			while (node != null && node.getTemplate() != this.template)
			{
				node = node.getParent();
			}
			if (node != null)
			{
				try {
					currentSection = node.resolveContentSection("srl", false, true, null);
				} catch (NdRecursiveResolveException ex) {
					// ignored
				} catch (NdTemplateResolveException ex) {
					currentSection = ex.getContentSection();
				}
			}
		}
		NamedContentExtractor extractor = new NamedContentExtractor();
		NdNamedContent enumerationContent = null;
		if (currentSection != null)
		{
			// The live section takes precedence; the inherited section is searched only when the
			// live one has no enumeration whose "name" equals the enumeration argument.
			enumerationContent = extractor.findSection(currentSection, "enumeration", "name", getEnumArgument());
		}
		if (inheritedSection != null && enumerationContent == null)
		{
			enumerationContent = extractor.findSection(inheritedSection, "enumeration", "name", getEnumArgument());
		}
		if (enumerationContent != null)
		{
			// Items with empty text are dropped; for example, three enum-item elements with one
			// blank give two values.
			NdNamedContent[] itemContents = extractor.findNamedContents(enumerationContent, "enum-item");

			Vector items = new Vector();
			for (int i = 0; i < itemContents.length; i++)
			{
				String text = extractor.extractText(itemContents[i]);
				if (text.length() != 0)
				{
					items.addElement(text);
				}
			}
			String[] allowedValues = new String[items.size()];
			items.copyInto(allowedValues);
			return allowedValues;
		}

		// Fallback when no section defines the enumeration: a class that is not an external
		// enumeration gives null.
		NdExternalClass eClass = this.classResolver.resolveExternalClass(this.template.getRootTemplate(), getEnumArgument());
		if (eClass instanceof NdExternalEnumeration)
		{
			NdExternalProperty[] props;
			try
			{
				props = NdExternalClassBase.getAllAccessibleStaticProperties(eClass);
			}
			catch (NdInconsistentPropertySignatureException ex)
			{
				throw new NdTemplateException(ex, NdStrings.formatOne("CouldNotListEnumItemsForEnum", eClass.getName()));
			}
			// count enumeration items
			int count = 0;
			for (int i = 0; i < props.length; i++)
			{
				if (props[i] instanceof NdExternalEnumerationItem)
				{
					count++;
				}
			}
			String[] allowedValues = new String[count];
			int newIndex = 0;
			for (int i = 0; i < props.length; i++)
			{
				if (props[i] instanceof NdExternalEnumerationItem)
				{
					allowedValues[newIndex] = props[i].getName();
					newIndex++;
				}
			}
			return allowedValues;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Uses the nearest named ancestor at each level, so unnamed elements in between are skipped.
	 * Any other "name" or "enum-item" placement returns false.
	 */
	public boolean isObjectModelDynamic(NdPlaceholder placeholder)
	{
		NdNamedContent parentElement = findEnclosingNamedContent(placeholder);
		if (parentElement == null)
		{
			return false;
		}

		String elementName = parentElement.getName();
		if (elementName.equals("name"))
		{
			NdNamedContent enumElement = findEnclosingNamedContent(parentElement);
			return enumElement != null && enumElement.getName().equals("enumeration");
		}
		if (elementName.equals("enum-item"))
		{
			NdNamedContent enumItemsElement = findEnclosingNamedContent(parentElement);
			if (enumItemsElement != null && enumItemsElement.getName().equals("enum-items"))
			{
				NdNamedContent enumElement = findEnclosingNamedContent(enumItemsElement);
				return enumElement != null && enumElement.getName().equals("enumeration");
			}
		}
		return false;
	}

	/**
	 * Starts from the parent, so elem itself is never returned even when it is named content.
	 */
	private NdNamedContent findEnclosingNamedContent(NdContentElement elem)
	{
		NdContentElement parent = elem;
		while (parent != null)
		{
			parent = parent.getParent();
			if (parent != null && parent.isNamedContent())
			{
				return (NdNamedContent) parent;
			}
		}
		return null;
	}

	/**
	 * A container counts as dynamic when the extractor finds at least one "enum-item" in it.
	 */
	public boolean isObjectModelDynamic(NdContentContainer container)
	{
		NamedContentExtractor extractor = new NamedContentExtractor();
		NdNamedContent[] enumItemNodes = extractor.findNamedContents(container, "enum-item");
		return enumItemNodes.length != 0;
	}

	public Object getDeterminatorType()
	{
		return DETERMINATOR_KEY;
	}

	public String[] getDynamicEntityNames()
	{
		return DYNAMIC_ENTITY_NAMES;
	}

	/**
	 * The template argument is placed first and the superclass arguments follow. If the first
	 * superclass argument is an SRL entity argument, it is made dependent on the template
	 * argument, so its enumeration name choices follow the chosen template.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctxt) throws NdTemplateException
	{
		NdDesignProviderArg[] superArgs = super.getArgumentDescriptors(ctxt);

		Vector typeTemplateVector = new Vector();
		NdDesignProviderStructuredTemplateArg typeTemplate = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
		typeTemplate.setDisplayName(NdStrings.getString("EnumerationTemplateValueArgDisplayName"));
		typeTemplate.setDescription(NdStrings.getString("EnumerationItemsTemplateArgDescription"));
		typeTemplate.setGlobalTemplateAllowed(true);
		typeTemplate.setLocalTemplateAllowed(true);
		typeTemplate.setTemplateImported(true);
		typeTemplate.setMandatory(true);
		String[] allowedTemplateFamilies = {"Project Items Template"};
		String[] restrictedTemplateFamilies = {"Decision Table Template"};
		typeTemplate.setAllowedTemplateFamilies(allowedTemplateFamilies);
		typeTemplate.setDisallowedTemplateFamilies(restrictedTemplateFamilies);
		typeTemplateVector.addElement(typeTemplate);

		if (superArgs != null)
		{
			for (int i = 0; i < superArgs.length; i++)
			{
				if (i == 0 && superArgs[0] instanceof NdDesignProviderSrlEntityArg)
				{
					// dynamic Enum name entry arg is dependent on the ARG_TEMPLATE argument
					((NdDesignProviderSrlEntityArg) superArgs[0]).setDependentArgNames(new String[] {ARG_TEMPLATE});
				}
				typeTemplateVector.addElement(superArgs[i]);
			}
		}
		NdDesignProviderArg[] combinedArgs = new NdDesignProviderArg[typeTemplateVector.size()];
		typeTemplateVector.copyInto(combinedArgs);
		return combinedArgs;
	}
}
