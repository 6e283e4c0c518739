/*
 * Builds the list of templates a parameter may take from two kinds of static argument: "element"
 * arguments naming single templates, and "list" arguments naming valued templates whose own
 * provider is another NdTemplateListProvider. setArgs parses the arguments into parallel arrays,
 * where a null element slot marks the place for the next list reference's templates.
 * generateTemplateList walks those slots in argument order, looks each template up through the
 * context and splices nested lists in by calling their providers. getTemplateList wraps that walk
 * with a re-entry guard kept in the context, and validation, display conversion and parameter
 * lookup all work from the list it returns.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesTemplateReference;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateNotFoundException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Hashtable;
import java.util.Vector;

public class NdTemplateListProvider extends NdDefaultConstrainedListProvider
    implements NdTemplateDefItemTypes, NdDesignProvider, NdProviderArgInfo,
               NdProvidesTemplateReference
{
    public static final String ARG_ELEMENT = "element";
    public static final String ARG_LIST = "list";

    /**
     * Key passed with this provider to the context's invoker calls, marking that this instance is
     * generating its list.
     */
    public static final int GENERATE_TEMPLATE_LIST = -969172231;

    /**
     * Shared by all instances and filled once in the static block; only the two names put there
     * are accepted by getDescriptor.
     */
    private static Hashtable argDescriptors = new Hashtable(11, 1.0F);

    static
    {
        argDescriptors.put(ARG_ELEMENT,
                           new NdProviderArgDescriptor(
                                   NdProviderArgDescriptor.SINGLE_VALUE, true));
        argDescriptors.put(ARG_LIST,
            new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
                                        true));
    }

    /**
     * One slot per non-empty element or list argument, in argument order; a null slot means
     * "insert the next list reference's templates here".
     */
    private NdRepositoryItemReference[] elementReferences;
    /**
     * Parallel to elementReferences: the static argument for each element slot, null where the
     * slot belongs to a list argument.
     */
    private NdProviderStaticArg[] elementArgs;
    /**
     * Only the list arguments, in order; left null when none was given, which sends
     * generateTemplateList down its element-only branch.
     */
    private NdRepositoryItemReference[] listReferences;
    private NdProviderStaticArg[] listArgs;
    /**
     * Cleared by reset and set by initialize, which generateTemplateList calls lazily before its
     * first walk.
     */
    private boolean initialized;

    /**
     * Unknown names raise NdUnsupportedProviderArgException, with a message built from the name
     * and the runtime class name.
     */
    public NdProviderArgDescriptor getDescriptor(String name)
        throws NdTemplateException
    {
        NdProviderArgDescriptor desc = (NdProviderArgDescriptor) argDescriptors
                                       .get(name);

        if (desc == null)
        {
            throw new NdUnsupportedProviderArgException(
                NdStrings.formatTwo("InvalidArgumentName", name,
                                    getClass().getName()));
        }

        return desc;
    }

    public String getProviderType(NdProviderContext ctx)
    {
        return "Template list provider";
    }

    public int getValueType(NdProviderContext ctx)
    {
        return 1;
    }

    /**
     * After reset, setArgs must run again before a list is generated, because generateTemplateList
     * reads elementReferences without a null check.
     */
    public void reset(NdProviderContext ctx)
        throws NdTemplateException
    {
        elementReferences = null;
        elementArgs = null;
        listReferences = null;
        listArgs = null;
        initialized = false;
    }

    /**
     * Null or empty values are dropped and unknown names ignored. For example, element=A, list=L,
     * element=B gives elementReferences [A, null, B], elementArgs [argA, null, argB],
     * listReferences [L] and listArgs [argL].
     */
    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
        Vector refs = new Vector();
        Vector elemArgs = new Vector();
        Vector listRefs = new Vector();
        // This local shadows the listArgs field, so the field is written through this.listArgs
        // below.
        Vector listArgs = new Vector();

        for (int i = 0; i < args.length; i++)
        {
            String name = args[i].getName();
            String value = args[i].getValue();

            if (value != null && value.length() != 0)
            {
                if (name.equals(ARG_ELEMENT))
                {
                    elemArgs.addElement(args[i]);
                    refs.addElement(createRepositoryItemReference(ctx, value));
                }
                else if (name.equals(ARG_LIST))
                {
                    listArgs.addElement(args[i]);
                    listRefs.addElement(createRepositoryItemReference(ctx,
                            value));
                    // Must keep counts in sync.
                    refs.addElement(null);
                    elemArgs.addElement(null);
                }
            }
        }

        // The element arrays are always replaced, and are empty when no usable argument was given.
        elementReferences = new NdRepositoryItemReference[refs.size()];
        refs.copyInto(elementReferences);
        this.elementArgs = new NdProviderStaticArg[elemArgs.size()];
        elemArgs.copyInto(this.elementArgs);

        // The list arrays are written only when a list argument exists; otherwise they keep their
        // previous contents, which are null after reset.
        if (listRefs.size() > 0)
        {
            this.listArgs = new NdProviderStaticArg[listArgs.size()];
            listArgs.copyInto(this.listArgs);
            this.listReferences = new NdRepositoryItemReference[listRefs.size()];
            listRefs.copyInto(this.listReferences);
        }
    }

    /**
     * Hook run once per construction or reset, before the first generated list; here it only marks
     * the provider ready.
     */
    protected void initialize(NdProviderContext ctx)
        throws NdTemplateException
    {
        initialized = true;
    }

    /**
     * Resolves a reference string with no static argument and turns NdInvalidTemplateException
     * into NdTemplateException, so callers handle one exception type.
     */
    protected NdTemplate locateTemplate(NdProviderContext ctx, String value)
        throws NdTemplateException
    {
        try
        {
            return ctx.lookupTemplate(value, null);
        }
        catch (NdInvalidTemplateException ex)
        {
            throw new NdTemplateException(ex);
        }
    }

    /**
     * Searches the generated templates in list order and returns the first non-null match, or null
     * when none matches. A RuntimeException from one template is swallowed and the search moves on
     * to the next.
     */
    public NdAbstractParameter lookupParameter(NdProviderContext ctx,
        NdParameterReference ref)
        throws NdTemplateException
    {
        NdAbstractParameter p = null;
        NdTemplate t = null;
        NdTemplate[] templates;

        try
        {
            templates = getTemplateList(ctx);
        }
        catch (NdInvalidTemplateException ex)
        {
            throw new NdTemplateException(ex);
        }

        if (templates != null)
        {
            for (int i = 0; i < templates.length; i++)
            {
                try
                {
                    p = templates[i].lookupParameter(ref);
                }
                catch (RuntimeException ex2)
                {
                    // We'll ignore here since we may search multiple
                    // templates here.
                }

                if (p != null)
                {
                    break;
                }
            }
        }

        return p;
    }


    /**
     * Lookup failures for the value propagate as NdTemplateException.
     */
    public Object convertToDisplayValue(NdProviderContext ctx, String value)
        throws NdTemplateException
    {
        return locateTemplate(ctx, value).getDisplayValue();
    }

    /**
     * Reverse of convertToDisplayValue: returns the reference string of the first template whose
     * display value equals the argument. refs is built from the same array, so index i names
     * templates[i]. If nothing matches, an exception names the display value and the current
     * valued template.
     */
    public String convertFromDisplayValue(NdProviderContext ctx,
                                          Object displayValue)
        throws NdTemplateException
    {
        try
        {
            NdTemplate[] templates = getTemplateList(ctx);
            String[] refs = getReferenceStrings(ctx, templates);

            for (int i = 0; i < refs.length; i++)
            {
                if (templates[i].getDisplayValue().equals(displayValue))
                {
                    return refs[i];
                }
            }
        }
        catch (NdInvalidTemplateException ex)
        {
            throw new NdTemplateException(ex);
        }

        throw new NdTemplateException(
            NdStrings.formatTwo("NotMatchingTemplateDisplayName",
                                displayValue,
                                TemplateLocationNames.describeTemplate(
                                        ctx.getValuedTemplate())));
    }

    /**
     * The context records (this, GENERATE_TEMPLATE_LIST) while a walk runs, so a nested list chain
     * that reaches this same instance again throws instead of recursing without end. The finally
     * clears the mark even when generation throws, so later calls are not rejected.
     */
    public NdTemplate[] getTemplateList(NdProviderContext ctx)
        throws NdTemplateException, NdInvalidTemplateException
    {
        if (ctx.isInvoked(this, GENERATE_TEMPLATE_LIST))
        {
            throw new NdProviderRecursiveInvocationException(this, ctx);
        }

        try
        {
            ctx.setInvoker(this, GENERATE_TEMPLATE_LIST);

            return generateTemplateList(ctx);
        }
        finally
        {
            ctx.removeInvoker(this, GENERATE_TEMPLATE_LIST);
        }
    }


    /**
     * NdTemplateNotFoundException for any single reference is swallowed and that entry skipped;
     * other exceptions propagate. The result goes through filterTemplates before it is returned.
     */
    protected NdTemplate[] generateTemplateList(NdProviderContext ctx)
        throws NdTemplateException, NdInvalidTemplateException
    {
        if (!initialized)
        {
            initialize(ctx);
        }

        Vector resultList = new Vector();

        if (listReferences != null)
        {
            int listIndex = 0;

            // Each null slot consumes the next list reference. With elementReferences [A, null, B,
            // null] and listReferences [L1, L2], slot 1 expands L1 and slot 3 expands L2.
            for (int i = 0; i < elementReferences.length; i++)
            {
                NdRepositoryItemReference r = elementReferences[i];

                if (r != null)
                {
                    try
                    {
                        resultList.addElement(ctx.lookupTemplate(r,
                            elementArgs[i]));
                    }
                    catch (NdTemplateNotFoundException ex)
                    {
                        // Ignore missing templates...
                    }
                }
                else
                {
                    try
                    {
                        NdTemplate lt = ctx.lookupTemplate(listReferences[listIndex],
                                                       listArgs[listIndex]);

                        // A list argument must name a valued template; any other template is
                        // rejected as not constrained.
                        if (lt.isValued())
                        {
                            NdTemplateValueProvider listProvider = null;

                            try
                            {
                                listProvider =
                                    ((NdValuedTemplate) lt).getProvider(false);
                                // Makes the list template the current valued template while the
                                // nested provider generates, so its work is done relative to that
                                // template.
                                ctx.pushValuedTemplate(((NdValuedTemplate) lt));
                                // Only another NdTemplateListProvider can supply a template list;
                                // any other provider kind is rejected.
                                if (listProvider instanceof NdTemplateListProvider)
                                {
                                    appendTemplateList((NdTemplateListProvider)
                                                       listProvider, ctx,
                                                       resultList);
                                }
                                else
                                {
                                    throw new NdTemplateException(
                                       NdStrings.formatOne(
                                          "DelegatedTemplateNotConstrained",
                                          TemplateLocationNames.describeReference(
                                            listReferences[listIndex],
                                            ctx.getTemplateManager().getRepository())));
                                }
                            }
                            finally
                            {
                                // Runs both on success and on the not-constrained error, so the
                                // valued-template stack and the borrowed provider are restored
                                // before the exception leaves.
                                if (listProvider != null)
                                {
                                    ctx.popValuedTemplate();
                                    ((NdValuedTemplate) lt).releaseProvider();
                                }
                            }
                        }
                        else
                        {
                            throw new NdTemplateException(
                               NdStrings.formatOne(
                                 "DelegatedTemplateNotConstrained",
                                 TemplateLocationNames.describeReference(listReferences[listIndex],
                                   ctx.getTemplateManager().getRepository())));
                        }
                    }
                    catch (NdTemplateNotFoundException ex)
                    {
                        // Ignore missing templates...
                    }
                    finally
                    {
                        // In finally so the index still advances when a missing list template is
                        // skipped, keeping later null slots matched to the right list reference.
                        listIndex += 1;
                    }
                }
            }
        }
        else
        {
            // Without list references, each non-null slot is looked up directly.
            for (int i = 0; i < elementReferences.length; i++)
            {
                NdRepositoryItemReference r = elementReferences[i];

                if (r != null)
                {
                    try
                    {
                        resultList.addElement(ctx.lookupTemplate(r,
                            elementArgs[i]));
                    }
                    catch (NdTemplateNotFoundException ex)
                    {
                        // Ignore missing templates...
                    }
                }
            }
        }

        NdTemplate[] results = new NdTemplate[resultList.size()];
        resultList.copyInto(results);

        return filterTemplates(ctx, results);
    }

    /**
     * Calls the nested provider's getTemplateList, so its own recursion guard applies, and appends
     * its templates in order. Nested lists are flattened, and duplicates are kept.
     */
    private void appendTemplateList(NdTemplateListProvider listProvider,
                                    NdProviderContext ctx,
                                    Vector resultList)
        throws NdTemplateException, NdInvalidTemplateException
    {
        NdTemplate[] list = listProvider.getTemplateList(ctx);

        for (int i = 0; i < list.length; i++)
        {
            resultList.addElement(list[i]);
        }
    }

    /**
     * Returns a string reference for each template, in the same order as the input. They are
     * relative to the parameter's containing template when the current instantiation element is a
     * list, and otherwise to the current valued template.
     */
    private static String[] getReferenceStrings(NdProviderContext ctx,
                                                NdTemplate[] templates)
        throws NdTemplateException
    {
        String[] results = new String[templates.length];
        NdInstantiationElement el = ctx.getCurrentElement();
        NdTemplate parent;

        if (el != null && el.isList())
        {
            parent = el.getParameter().getContainingTemplate();
        }
        else
        {
            parent = ctx.getValuedTemplate();
        }

        for (int i = 0; i < results.length; i++)
        {
            results[i] = templates[i].getReferenceFromTemplate(parent).toString();
        }

        return results;
    }

    /**
     * Hook applied to every generated list; this version returns the array unchanged.
     */
    protected NdTemplate[] filterTemplates(NdProviderContext ctx,
                                           NdTemplate[] list)
        throws NdTemplateException
    {
        return list;
    }

    /**
     * Null is rejected even when validation is off. When validation is off, any other value passes
     * without generating the list.
     */
    public boolean validateInstantiationValue(NdProviderContext ctx,
                                              String value)
        throws NdTemplateException
    {
        if (value == null)
        {
            return false;
        }

        if (!ctx.getValidate())
        {
            return true;
        }

        NdTemplate instValue = null;
        NdTemplate[] results;

        try
        {
            results = getTemplateList(ctx);
        }
        catch (NdInvalidTemplateException ex)
        {
            throw new NdTemplateException(ex);
        }

        // Short-circuit check.  If the results are empty and the value is
        // empty or null then the value is valid.
        if (results.length == 0 && (value == null || value.length() == 0))
        {
            return true;
        }

        try
        {
            instValue = locateTemplate(ctx, value);
        }
        catch (NdTemplateException ex)
        {
            // The template can't be located.  Therefore, the value
            // is invalid.
            return false;
        }

        boolean found = false;

        // Compares by identity, so a value is accepted only when locateTemplate returns the very
        // object held in the generated list.
        for (int i = 0; i < results.length; i++)
        {
            if (instValue == results[i])
            {
                // Found the template in the list.  Therefore, the value
                // is valid.
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * The strings come out in list order, so they pair by index with getAllowedDisplayValues when
     * the list does not change between calls.
     */
    public String[] getAllowedInstantiationValues(NdProviderContext ctx)
        throws NdTemplateException
    {
        try
        {
            return getReferenceStrings(ctx, getTemplateList(ctx));
        }
        catch (NdInvalidTemplateException ex)
        {
            throw new NdTemplateException(ex);
        }
    }

    /**
     * Display values of the generated list in list order, matching getAllowedInstantiationValues
     * index for index.
     */
    public Object[] getAllowedDisplayValues(NdProviderContext ctx)
        throws NdTemplateException
    {
        try
        {
            NdTemplate[] tlist = getTemplateList(ctx);
            String[] values = new String[tlist.length];

            for (int i = 0; i < values.length; i++)
            {
                values[i] = tlist[i].getDisplayValue();
            }

            return values;
        }
        catch (NdInvalidTemplateException ex)
        {
            throw new NdTemplateException(ex);
        }
    }

    public String getDisplayName(NdProviderContext ctx)
        throws NdTemplateException
    {
        return NdStrings.getString("TemplateListProviderDisplayName");
    }

    public String getDescription(NdProviderContext ctx)
        throws NdTemplateException
    {
        return NdStrings.getString("TemplateListProviderDescription");
    }

    public String getDisplayKey(NdProviderContext ctx)
        throws NdTemplateException
    {
        return "TemplateListProvider";
    }

    /**
     * Describes the two arguments for a design tool, in the order element then list, with names
     * matching ARG_ELEMENT and ARG_LIST. Both accept multiple values and carry the same two
     * exclusion filters.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
        throws NdTemplateException
    {
        NdDesignProviderStructuredTemplateArg elemArg =
            new NdDesignProviderStructuredTemplateArg(ARG_ELEMENT);

        elemArg.setDisplayKey("TemplateReference");
        elemArg.setDisplayName(NdStrings.getString("ListElementArgDisplayName"));
        elemArg.setNewCmdName(NdStrings.getString("NewListElementArgDisplayName"));
        elemArg.setDescription(NdStrings.getString("StructuredTemplateElementArgDescription"));
        // Element arguments are limited to these template families.
        elemArg.setAllowedTemplateFamilies(new String[] {
            "Code Template",
            "Information template",
            "Enumeration Items Template",
            "Name Template",
            "Properties Template",
            "Project Items Template",
            "Ruleset Items Template",
            "XML Template",
            "Filter Template"
        });
        elemArg.setGlobalTemplateAllowed(true);
        elemArg.setLocalTemplateAllowed(true);
        elemArg.setGroup(NdStrings.getString("Template"));
        elemArg.setMultiple(true);
        elemArg.setTemplateImported(false);
        elemArg.setExclusionFilters(new String[] {
            "parent-filter", "duplicate-template-filter"
        });

        NdDesignProviderValuedTemplateArg listArg =
            new NdDesignProviderValuedTemplateArg(ARG_LIST);

        listArg.setDisplayKey("TemplateListReference");
        listArg.setDisplayName(NdStrings.getString("ListListArgDisplayName"));
        listArg.setNewCmdName(NdStrings.getString("NewListListArgDisplayName"));
        listArg.setDescription(NdStrings.getString("StructuredTemplateListArgDescription"));
        listArg.setGlobalTemplateAllowed(true);
        listArg.setLocalTemplateAllowed(true);
        listArg.setGroup(NdStrings.getString("TemplateList"));
        listArg.setMultiple(true);
        listArg.setTemplateImported(false);
        // Only list-valued templates whose provider is this class are offered, matching the checks
        // in generateTemplateList, which throws for anything else.
        listArg.setListValuedTemplateAllowed(true);
        listArg.setNonListValuedTemplateAllowed(false);
        listArg.setAllowedProviderClassName("com.quarilix.template.engine.provider.NdTemplateListProvider");
        listArg.setExclusionFilters(new String[] {
            "parent-filter", "duplicate-template-filter"
        });

        return new NdDesignProviderArg[] { elemArg, listArg };
    }
}
