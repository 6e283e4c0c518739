/*
 * Supplies the item values of one named enumeration taken from the "srl" section of a structured
 * template. setArgs records the template name and the enumeration name.
 * getAllowedInstantiationValues loads the template on its first call after reset and finds the
 * enumeration. When the template's section is dynamic, it looks first in the section resolved for
 * the enclosing instantiation element. It then renders every enum-item and keeps the non-empty
 * texts. The two isObjectModelDynamic overloads tell design tools where enumeration names and
 * items sit, and getArgumentDescriptors describes both arguments as mandatory.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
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
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdEnumerationItemsProvider extends NdDefaultConstrainedListProvider
	implements NdDesignProvider, NdTemplateDefItemTypes, NdInnovatorConstants, DynamicObjectModelChecker,
					NdProviderArgInfo
{
    /**
     * Argument names matched by setArgs and used as keys in the descriptor table.
     */
    public static final String ARG_TEMPLATE = "template"; // NON-NLS
    public static final String ARG_ENUMERATION = "enumeration"; // NON-NLS

    /**
     * One key shared by all instances and returned unchanged by getDeterminatorType.
     */
    private static final DeterminatorKey determinatorKey = new DeterminatorKey(null);

    /**
     * Maps each accepted argument name to a single-value descriptor; getDescriptor rejects any
     * name that is not a key here.
     */
    private static Hashtable argDescriptors2 = new Hashtable(11, (float) 1.0);
    static {
	    argDescriptors2.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	    argDescriptors2.put(ARG_ENUMERATION, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    /**
     * Parsed from the "template" argument against the repository; null until setArgs sees a
     * non-empty value.
     */
    private NdName templateName2;
    /**
     * The raw static argument is kept so loadTemplate can pass it to lookupTemplate together with
     * the parsed name.
     */
    private NdProviderStaticArg templateArg2;
    private String enumerationName;
    /**
     * Cached by loadTemplate and read by getAllowedInstantiationValues.
     */
    private NdStructuredTemplate template2;
    /**
     * Guards the lazy load; cleared by reset, so the next value request looks the template up
     * again.
     */
    private boolean templateLoaded2;


    /**
     * Known names return their descriptor; any other name, e.g. "type", throws an
     * InvalidArgumentName exception carrying the argument and class names.
     */
    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
    {
	    NdProviderArgDescriptor ad = (NdProviderArgDescriptor) argDescriptors2.get(argName);
	    if (ad == null)
		    throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
	    return ad;
    }

    public String getProviderType(NdProviderContext ctx) throws NdTemplateException
    {
	    return "Internal enumeration items provider";
    }

    /**
     * template2 is not cleared here, but with the flag false it is replaced on the next load.
     */
    public void reset(NdProviderContext ctx) throws NdTemplateException
    {
	    this.templateName2 = null;
	    this.templateArg2 = null;
	    this.enumerationName = null;
	    this.templateLoaded2 = false;
    }

    /**
     * Arguments with a null or empty value are skipped, so the matching field keeps its earlier
     * value (null after reset). Names other than the two known ones are ignored, and when a name
     * repeats the last non-empty value wins.
     */
    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args) throws NdTemplateException
    {
	    NdRepository repository = ctx.getTemplateManager().getRepository();

	    for (int i = 0; i < args.length; i++)
	    {
	        String argName = args[i].getName();
            String argValue = args[i].getValue();
            if (argValue == null || argValue.length() == 0)
                continue; // invalid or unresolvable argument

            if (argName.equals(ARG_TEMPLATE))
            {
			    this.templateArg2 = args[i];
			    this.templateName2 = NdName.createName(argValue, repository);
            }
		    else if (argName.equals(ARG_ENUMERATION))
		    {
			    this.enumerationName = argValue;
		    }
        }
    }

    /**
     * Reports a missing "template" argument through missingArgument before any lookup.
     */
    private void loadTemplate(NdProviderContext ctx) throws NdTemplateException
    {
        if (templateName2 == null)
            missingArgument(ARG_TEMPLATE, ctx);
        try
        {
            // Resolve the valued template before looking up the template
            ctx.getValuedTemplate();

            // A found template that is not structured fails this cast, and the ClassCastException
            // handler turns it into a NotAStructuredTemplate error.
            template2 = (NdStructuredTemplate)ctx.lookupTemplate(templateName2, templateArg2);
            if (template2 == null)
               throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate", templateName2.getName()));
            // Set only after a successful lookup, so a failed load leaves the flag false and the
            // next call tries again.
            templateLoaded2 = true;
        }
        catch (NdInvalidTemplateException e)
        {
            throw new NdTemplateException(e);
        }
        catch (ClassCastException e)
        {
            throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate", templateName2.getName()));
        }
    }

    public String[] getAllowedInstantiationValues(NdProviderContext ctx) throws NdTemplateException
    {
	    if (!templateLoaded2)
            loadTemplate(ctx);
        // The enumeration name is checked after loading, so a missing template is reported before
        // a missing enumeration.
        if  (enumerationName == null)
            missingArgument(ARG_ENUMERATION, ctx);

        SectionCache sectionCache = SectionCache.getInstance(template2.getManager());
        // The template's own "srl" section, fetched through the cache kept per template manager.
        DynamicSection cutSrlSection = sectionCache.lookupSection(template2, "srl", this, true);

        NdContentSection secondarySrlSection = null;
        if (cutSrlSection.getDynamic())
        {
            // If SRL is dynamic, try to locate resolved CIE and get its thread-dependent SRL
            NdInstantiationElement currentCIE = ctx.getCurrentElement();
            // Walks up from the current element to the nearest element, itself included, whose
            // template is the very same object as template2; it stops at null if there is none.
            while (currentCIE != null && currentCIE.getTemplate() != template2)
            {
                currentCIE = currentCIE.getParent();
            }
            if (currentCIE != null)
            {
                try
                {
                    // A resolve failure of either kind is swallowed, and the search below falls
                    // back to the template's own section.
                    secondarySrlSection = currentCIE.resolveContentSection("srl", false, true);
                }
                catch (NdRecursiveResolveException e)
                {
                }
                catch (NdTemplateResolveException e)
                {
                }
            }
        }

        NdNamedContentVisitor scanner = new NdNamedContentVisitor();
        NdNamedContent enumName = null;
        // The resolved section takes precedence; the template's section is searched only when it
        // yields no match.
        if (secondarySrlSection != null)
        {
            enumName = scanner.findFirst(secondarySrlSection, "enumeration", "name", enumerationName);
        }
        if (cutSrlSection != null && enumName == null)
        {
            // Use CUT's SRL
            enumName = scanner.findFirst(cutSrlSection, "enumeration", "name", enumerationName);
        }

        if (enumName != null)
        {
            // Each enum-item under the matched enumeration is rendered to text, and empty results
            // are dropped. For example, items rendering "red", "" and "blue" give {"red", "blue"}.
            NdNamedContent[] items = scanner.findAll(enumName, "enum-item");
            Vector itemvals = new Vector();
            for (int i = 0; i < items.length; i++)
            {
                String sval = scanner.renderContent(items[i]);
                if (sval.length() != 0)
                    itemvals.addElement(sval);
                
            }
            String[] valarr = new String[itemvals.size()];
            itemvals.copyInto(valarr);
            return valarr;
        }

	    // Null means no enumeration with that name was found. A found enumeration with no
	    // non-empty items gives an empty array instead.
	    return null;
    }

    /**
     * Returns true if the placeholder lies in the name of an enumeration, or in the
     * name of an enum-item inside the enum-items of an enumeration.
     */
    public boolean isObjectModelDynamic(NdPlaceholder placeholder)
    {
	// Check if placeholder is a name child of an enumeration
	NdNamedContent parentElement = parentNamedContent(placeholder);
	// The placeholder's nearest named ancestor must be "name". The check then climbs one named
	// level to the enumeration, or three levels through enum-item and enum-items.
	if (parentElement != null && parentElement.getName().equals("name"))
	{
		parentElement = parentNamedContent(parentElement);
		// An empty string stands in when there is no named grandparent, so the comparisons below
		// need no null check.
		String parentName = parentElement != null ? parentElement.getName() : "";
		if (parentName.equals("enumeration"))
			return true;
		if (parentName.equals("enum-item")) // Also for enum-item/name inside enumeration/enum-items
		{
			NdNamedContent enumItemsElement = parentNamedContent(parentElement);
			// Both conditions must hold: the enum-item's named parent is "enum-items", and that
			// element's own named parent is "enumeration".
			if (enumItemsElement != null && enumItemsElement.getName().equals("enum-items") && parentNamedContent(enumItemsElement) != null && parentNamedContent(enumItemsElement).getName().equals("enumeration"))
				return true;
		}
	}

	return false;
    }

    /**
     * Climbs getParent, skipping elements that are not named content. It returns the first named
     * ancestor, or null at the root, and never returns the element it starts from.
     */
    private NdNamedContent parentNamedContent(NdContentElement element)
    {
	while (true)
	{
	    if (element == null)
		return null;
	    element = element.getParent();
	    if (element != null && element.isNamedContent())
		return (NdNamedContent) element;
	}
    }

    /**
     * Returns true if the container contains one or more enum-item elements.
     */
    public boolean isObjectModelDynamic(NdContentContainer container)
    {
	NdNamedContentVisitor scanner = new NdNamedContentVisitor();
        // The search covers the whole container, so one enum-item anywhere under it is enough to
        // return true.
        NdNamedContent[] enumItems = scanner.findAll(container, "enum-item");
	if (enumItems.length == 0)
	    return false;
	return true;
    }

    public Object getDeterminatorType()
    {
        return determinatorKey;
    }

    public String getDisplayName(NdProviderContext ctx) throws NdTemplateException
    {
        return NdStrings.getText("EnumerationItemsProviderDisplayName");
    }

    public String getDescription(NdProviderContext ctx) throws NdTemplateException
    {
        return NdStrings.getText("EnumerationItemsProviderDescription");
    }

    public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException
    {
        return "EnumerationItemsProvider";
    }

    /**
     * Both arguments are mandatory, and the enumeration argument lists the template argument as
     * the one it depends on.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx) throws NdTemplateException
    {
        // Template arg
        NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        templateArg.setDisplayName(NdStrings.getText("EnumerationTemplateValueArgDisplayName"));
        templateArg.setDescription(NdStrings.getText("EnumerationItemsTemplateArgDescription"));
        // Allow selection of global and local templates
        templateArg.setGlobalTemplateAllowed(true);
        templateArg.setLocalTemplateAllowed(true);
        templateArg.setTemplateImported(true);
        templateArg.setMandatory(true);
        String[] allowedFamilies = {"Project Items Template"};
        String[] disallowedFamilies = {"Decision Table Template"};
        templateArg.setAllowedTemplateFamilies(allowedFamilies);
        templateArg.setDisallowedTemplateFamilies(disallowedFamilies);

        // Enumeration arg
        NdDesignProviderSrlEntityArg enumerationArg = new NdDesignProviderSrlEntityArg(ARG_ENUMERATION);
        enumerationArg.setDisplayName(NdStrings.getText("EnumerationValueArgDisplayName"));
        enumerationArg.setDescription(NdStrings.getText("EnumerationItemsEnumerationArgDescription"));
        // Restricts the enumeration choice to SRL entities of type "enumeration".
        enumerationArg.setTypes(new String[] { "enumeration" });
        enumerationArg.setDependentArgNames(new String[] { ARG_TEMPLATE });
        enumerationArg.setMandatory(true);

        return new NdDesignProviderArg[]
            {
                templateArg,
                enumerationArg
            };
    }

}
