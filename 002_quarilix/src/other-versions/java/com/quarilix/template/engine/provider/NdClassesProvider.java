/*
 * Supplies the class names that a template instantiation may take, drawn from a structured
 * template named by the "template" argument. reset clears the argument state and fetches
 * per-manager caches, setArgs records the template name, and getAllowedInstantiationValues then
 * looks up that template, collects names from its "srl" section's class nodes and adds visible
 * classes from external class providers. Results are cached per template unless the section is
 * dynamic. The isObjectModelDynamic methods tell whether content sits inside class definitions,
 * and the remaining methods describe the provider and its single argument at design time.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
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
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdClassesProvider extends NdDefaultConstrainedListProvider
    implements NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants, DynamicObjectModelChecker, NdProviderArgInfo
{
    public static final String ARG_TEMPLATE = "template";

    /**
     * One key shared by every instance, built once with a null argument and handed out by
     * getDeterminatorType.
     */
    private static final com.quarilix.util.DeterminatorKey determinator;

    /**
     * Maps accepted argument names to descriptors; only "template" is registered, so getDescriptor
     * rejects every other name.
     */
    private static Hashtable argDescriptors;

    /**
     * Set by setArgs and cleared by reset; stays null until a non-empty "template" argument is
     * supplied.
     */
    private NdName templateName;

    private NdProviderStaticArg staticArg;

    /**
     * Obtained in reset from the context's template manager, so reset must run before any
     * allowed-values lookup or this field is null.
     */
    private TemplateStringArrayCache allowedValuesCache;

    private ExternalClassResolver classProviderLocator;

    static {
        determinator = new com.quarilix.util.DeterminatorKey(null);
        argDescriptors = new Hashtable(11, (float) 1.0);
        argDescriptors.put("template",
            new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    public String getProviderType(NdProviderContext context)
        throws NdTemplateException
    {
        return "Classes provider";
    }

    /**
     * Unknown names throw an exception whose message carries the name and this class's name
     * instead of returning null.
     */
    public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
        NdProviderArgDescriptor result = (NdProviderArgDescriptor) argDescriptors.get(name);
        if (result == null) {
            throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", name,
                getClass().getName()));
        }
        return (result);
    }

    /**
     * Must be called before setArgs for each use, since it wipes the previous template choice and
     * rebinds both caches to the current manager.
     */
    public void reset(NdProviderContext context) throws NdTemplateException {
        templateName = null;
        staticArg = null;
        NdTemplateManager tmgr = context.getTemplateManager();
        allowedValuesCache = TemplateStringArrayCache.getInstance(tmgr);
        classProviderLocator = ExternalClassResolver.getInstance(tmgr);
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
        final NdRepository repos = context.getTemplateManager().getRepository();
        for (int idx = 0; idx < args.length; idx++) {
            String argName = args[idx].getName();
            String argValue = args[idx].getValue();
            // Null or empty values are skipped, so they leave any earlier template choice
            // unchanged; if "template" appears twice with values, the last one wins.
            if ((argValue != null) && (argValue.length() != 0)) {
                if (!argName.equals("template")) {
                    continue;
                }
                staticArg = args[idx];
                templateName = NdName.createName(argValue, repos);
            }
        }
    }

    /**
     * Ignores the context and returns the name from setArgs; subclasses may override it to pick
     * the template another way.
     */
    protected NdName getTemplateName(NdProviderContext context) {
        return (templateName);
    }

    /**
     * Appends to classes the names offered by the external class provider for the given section of
     * the root template, leaving out support, hidden, expert, builtin and system classes.
     */
    protected void updateClasses(NdTemplate forTemplate, String protoSectionName, Vector classes)
        throws NdTemplateException
    {
        NdExternalClassProvider classProvider = null;
        try {
            classProvider = classProviderLocator.findProvider(forTemplate.getRootTemplate(),
                protoSectionName, false);
        } catch (NdNoContentSectionException e) {
            // It is OK if the section is missing. Just skip if it is not present.
        }
        // A missing section leaves classProvider null, which also fails this test, so both that
        // case and non-design providers add nothing.
        if (!(classProvider instanceof NdDesignExternalClassProvider)) {
            return;
        }
        NdDesignExternalClassProvider cp = (NdDesignExternalClassProvider) classProvider;
        Enumeration items = cp.getExternalClasses();
        while (items.hasMoreElements()) {
            NdExternalClass nextValue = (NdExternalClass) items.nextElement();
            if (!cp.isSupportClass(nextValue) && !cp.isHiddenClass(nextValue) &&
                !cp.isExpertClass(nextValue) && !cp.isBuiltinClass(nextValue) &&
                !cp.isSystemClass(nextValue)) {
                    classes.addElement(nextValue.getName());
            }
        }
	}

    public String[] getAllowedInstantiationValues(NdProviderContext context)
        throws NdTemplateException
    {
        NdTemplate template;

        try {
            // make sure we have the values template at this point
            context.getValuedTemplate();

            // With no template argument set, missingArgument is called to report the absent
            // mandatory argument before any lookup.
            if (getTemplateName(context) == null) {
                missingArgument(ARG_TEMPLATE, context);
            }
            template = context.lookupTemplate(getTemplateName(context), staticArg);
            if (template == null) {
                throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate",
                    getTemplateName(context).getName()));
            }
        } catch (NdInvalidTemplateException e) {
            throw new NdTemplateException(e);
        } catch (ClassCastException cce) {
            throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate",
                getTemplateName(context).getName()));
        }

        // see if a cached value is available
        boolean dynamic = SectionCache.getInstance(template.getManager()).
            getSection(template, "srl", this).getDynamic();
        String[] result = dynamic ? null : allowedValuesCache.getStrings(template);
        // The cache is keyed by the template alone, so it is bypassed when the class list section
        // is dynamic and the values depend on the current element.
        if (result == null) {
            // cache miss --- calculate the array of allowed values and store it in the cache
            result = getAllowedInstantiationValues(context, template);
            // For a static section the first call computes and stores the array, and later calls
            // for the same template return the stored array without rescanning.
            if (!dynamic) {
                allowedValuesCache.putStrings(template, result);
            }
        }
        return (result);
    }

    /**
     * Builds the array uncached: class names from the "srl" section, then provider classes for
     * each class-provider section name, in that order.
     */
    protected String[] getAllowedInstantiationValues(NdProviderContext context,
        NdTemplate template) throws NdTemplateException
    {
        NdInstantiationElement tempCurrentElement = null;
        Vector pairs = new Vector();
        String[] result;
        NdNamedContent[] classListNodes;
        NdNamedContent[] namenode;
        String datatypeName;

        CachedSection classList = SectionCache.getInstance(template.getManager()).
            getSection(template, "srl", this);

        NdContentSection contentSection = classList;
        // A dynamic section's content depends on where the template is instantiated, so the
        // section resolved on the matching element replaces the shared cached one.
        if (classList.getDynamic()) {
            tempCurrentElement = context.getCurrentElement();
            // navigate up the context to find the current class list section for the
            // template in question
            while (tempCurrentElement != null) {
                // Compares by reference, so only an element built from this exact template object
                // stops the walk up the parents.
                if (tempCurrentElement.getTemplate() != template) {
                    tempCurrentElement = tempCurrentElement.getParent();
                    continue;
                }
                break;
            }
            // If no ancestor matches, or resolving throws one of the two ignored exceptions,
            // contentSection keeps the cached section.
            if (tempCurrentElement != null) {
                try {
                    contentSection = tempCurrentElement.resolveContentSection("srl", false, true);
                } catch (NdRecursiveResolveException e) {
                    // ignore here
                } catch (NdTemplateResolveException e) {
                    // ignore here
                }
            }
        }

        // Null here only comes from resolveContentSection, and then no listed class names are
        // added.
        if (contentSection != null) {
            NdNamedContentVisitor visitor = new NdNamedContentVisitor();
            // find all class nodes in the class list
            classListNodes = visitor.findAll(contentSection, "class");
            for (int i = 0; i < classListNodes.length; i++) {
                // Only the first name node of each class counts, and classes whose rendered name
                // is empty are dropped; duplicates are kept, so a class both listed and
                // provider-supplied appears twice.
                namenode = visitor.findAll(classListNodes[i], "name");
                if (namenode.length != 0) {
                    datatypeName = visitor.renderContent(namenode[0]);
                    if (datatypeName.length() != 0) {
                        pairs.addElement(datatypeName);
                    }
                }
            }
        }

        // Provider classes go after the listed ones, in the order of the section names returned
        // here.
        final String[] protoSectionNames = NdContentSection.getClassProviderSectionNames();
        for (int i = 0; i < protoSectionNames.length; i++) {
            updateClasses(template, protoSectionNames[i], pairs);
        }

        result = new String[pairs.size()];
        pairs.copyInto(result);

        return (result);
    }

    /**
     * Walks up from the placeholder itself; the first named content met must be "name" and the
     * next named content above it must be "class" for a true result. Example: placeholder in name
     * in class gives true, while a placeholder directly in class gives false because the first
     * named element is not "name".
     */
    public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
        boolean result = false;
        boolean inside = false;
        NdContentElement e = placeholder;
        while (e != null) {
            if (e.isNamedContent()) {
                String name = ((NdNamedContent) e).getName();
                if (inside) {
                    if (name.equals("class")) {
                        result = true;
                    }
                    break;
                }
                // ignore the first name element above the placeholder
                inside = name.equals("name");
                if (!inside) {
                    break;
                }
            }
            e = e.getParent();
        }

        return (result);
    }

    /**
     * True when any "class" node exists anywhere the visitor searches within the container.
     */
    public boolean isObjectModelDynamic(NdContentContainer container) {
        NdNamedContentVisitor visitor = new NdNamedContentVisitor();
        return (visitor.findAll(container, "class").length != 0);
    }

    public Object getDeterminatorType() {
        return (determinator);
    }

    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return (NdStrings.getText("ClassesProviderDisplayName"));
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return (NdStrings.getText("ClassesProviderDescription"));
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return ("ClassesProvider");
    }

    /**
     * Describes the single mandatory template argument, which may name a global, local or imported
     * template of the allowed family but not of the disallowed one.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
        throws NdTemplateException
    {
        NdDesignProviderStructuredTemplateArg arg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        arg.setDisplayName(NdStrings.getText("ClassesTemplateArgDisplayName"));
        arg.setDescription(NdStrings.getText("ClassesTemplateArgDescription"));
        arg.setGlobalTemplateAllowed(true);
        arg.setLocalTemplateAllowed(true);
        arg.setTemplateImported(true);
        arg.setMandatory(true);

        String[] allowedFamilies = new String[] {
            "Project Items Template",
        };
        String[] disallowedFamilies = new String[] {
            "Decision Table Template",
        };
        arg.setAllowedTemplateFamilies(allowedFamilies);
        arg.setDisallowedTemplateFamilies(disallowedFamilies);

        return (new NdDesignProviderArg[] {
            arg,
        });
    }
}
