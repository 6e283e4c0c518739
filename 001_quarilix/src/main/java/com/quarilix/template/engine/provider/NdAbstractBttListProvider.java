package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Hashtable;

/**
 * A base class for list providers that accept a BTT template
 * as an argument. The template is selected from imported templates
 * and, for typed providers, determines the type hierarchy.
 */

public abstract class NdAbstractBttListProvider extends NdTemplateListProvider {
    /**
     * Argument name: the BTT template location.
     */
    public static final String ARG_TEMPLATE = "template";


    /**
     * Descriptors for arguments this class adds. Lookups that miss here fall through to the
     * superclass table.
     */
    private static Hashtable argDescriptors2 = new Hashtable(11, 1);
    static {
        argDescriptors2.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }
    /**
     * Retrieves an argument descriptor for an argument to the provider.
     *
     * @param argName The argument name.
     *
     * @return Appropriate provider argument descriptor.
     *
     * @exception NdTemplateException In case of error.
     */
    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
        // This table is checked first, so its "template" descriptor is used even if the superclass
        // also declares that name.
        NdProviderArgDescriptor result = (NdProviderArgDescriptor)argDescriptors2.get(argName);
        // Names not declared here are handed to the superclass, which decides whether they are
        // valid.
        if (result == null) result = super.getDescriptor(argName);
        return result;
    }

    /**
     * Resets the state of the provider to the state appropriate before
     * setArgs is called.
     *
     * @param providerContext The provider context.
     *
     * @exception NdTemplateException In case of error.
     */
    public void reset(NdProviderContext providerContext) throws NdTemplateException {
        // The superclass state is cleared first, then all four fields, so nothing resolved for
        // earlier arguments is reused.
        super.reset(providerContext);
        templateRef = null;
        templateArg = null;
        structuredTemplate = null;
        typeHierarchy = null;
    }

    /**
     * Processes the BTT template reference and passes all arguments
     * on to the super class.
     *
     * @param providerContext The provider context.
     * @param args The provider arguments.
     *
     * @exception NdTemplateException In case of error.
     */
    public void setArgs(NdProviderContext providerContext,
                        NdProviderStaticArg[] args) throws NdTemplateException {
        // If "template" appears more than once, the last occurrence wins.
        for (int n = 0; n < args.length; n++) {
            String argName = args[n].getName();
            String value = args[n].getValue();
            if (argName.equals(ARG_TEMPLATE)) {
                // The argument is kept even when its value is empty, because later template
                // lookups pass it along with the reference.
                templateArg = args[n];
                // A null or empty value leaves templateRef as it was, which is null after reset.
                // initialize then reports the argument as missing.
                if (value != null && value.length() != 0) {
                    templateRef = createRepositoryItemReference(providerContext, value);
                }
            }
        }
        // Every argument, including "template", is still passed to the superclass.
        super.setArgs(providerContext, args);
    }


    /**
     * Returns a repository reference to the template.
     */
    protected NdRepositoryItemReference getTemplateRef(NdProviderContext providerContext) {
        // The context is not used here. initialize calls this method rather than reading the
        // field, so subclasses can override it.
        return templateRef;
    }
    /**
     * Returns type hierarchy.
     */
    protected ObjectModelResolver getSrlTypeHierarchy() {
        return typeHierarchy;
    }

    /**
     * Loads the structured template and initializes type hierarchy if needed.
     */
    protected void initialize(NdProviderContext providerContext) throws NdTemplateException {
        super.initialize(providerContext);
        // Checked before the lookup so that an absent template is reported as a missing argument
        // instead of a failed lookup.
        if (getTemplateRef(providerContext) == null) missingArgument(ARG_TEMPLATE, providerContext);
        try {
            // The cast can fail. The ClassCastException handler below reports it as
            // "NotAStructuredTemplate". A null result is reported as "UnableToLocateTemplate".
            structuredTemplate = (NdStructuredTemplate)providerContext.lookupTemplate(
                getTemplateRef(providerContext), templateArg);
            if (structuredTemplate == null) throw new NdTemplateException(
                NdStrings.formatOne("UnableToLocateTemplate",
                TemplateLocationNames.describeReference(getTemplateRef(providerContext),
                providerContext.getTemplateManager().getRepository())));
        }
        catch (NdInvalidTemplateException e) {
            throw new NdTemplateException(e);
        }
        catch (ClassCastException e) {
            throw new NdTemplateException(
                NdStrings.formatOne("NotAStructuredTemplate",
                TemplateLocationNames.describeReference(getTemplateRef(providerContext),
                providerContext.getTemplateManager().getRepository())));
        }
        // The type hierarchy is built only for typed providers. Otherwise it stays null and
        // getSrlTypeHierarchy returns null.
        if (isTyped(providerContext)) {
            NdInstantiationElement thisElement = providerContext.getCurrentElement();
            // The template of the current element's instantiation is preferred. The root template
            // is used only when there is no current element.
            NdTemplate template = thisElement != null ? thisElement.getInstantiation().getTemplate() : structuredTemplate.getRootTemplate();
            typeHierarchy = TemplateStateCache.getInstance(
                providerContext.getTemplateManager()).getState(template);
            // A dynamic hierarchy is rebuilt from the current instantiation
            if (typeHierarchy.isDynamic() && thisElement != null) {
                // A new resolver is loaded, so the instance returned by TemplateStateCache is
                // never loaded with this instantiation.
                typeHierarchy = new ObjectModelResolver();
                typeHierarchy.loadInstantiation(thisElement.getInstantiation());
            }
        }
    }
    /**
     * Returns true if the typing constraint is supported.
     */
    abstract protected boolean isTyped(NdProviderContext providerContext) throws NdTemplateException;


    /**
     * Tries to a load a template given a location.
     *
     * @param providerContext The provider context.
     * @param canonicalPath The canonical path of the template to be looked up.
     *
     * @return The template.
     *
     * @exception NdTemplateException In case of error.
     */
    protected NdTemplate locateTemplate(NdProviderContext providerContext, String canonicalPath) throws NdTemplateException {
        try {
            // The template argument is passed with the path, as in initialize. An invalid template
            // is rethrown wrapped in NdTemplateException.
            return providerContext.lookupTemplate(canonicalPath, templateArg);
        }
        catch (NdInvalidTemplateException e) {
            throw new NdTemplateException(e);
        }
    }


    /**
     * Returns descriptors of arguments supplied to the provider instance.
     * The order of these descriptors is the same as the order of arguments
     * supplied at runtime.
     *
     * @param providerContext The provider context.
     *
     * @exception NdTemplateException In case of error.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext providerContext) throws NdTemplateException {
        // The superclass descriptors come first and the template descriptor last. This matches the
        // runtime argument order.
        NdDesignProviderArg[] args = super.getArgumentDescriptors(providerContext);
        int providerArgsLenght = args.length;
        NdDesignProviderArg[] result = new NdDesignProviderArg[providerArgsLenght + 1];
        System.arraycopy(args, 0, result, 0, providerArgsLenght);
        String argName = ARG_TEMPLATE;
        NdDesignProviderStructuredTemplateArg retval = new NdDesignProviderStructuredTemplateArg(argName);
        retval.setDisplayName(NdStrings.getString("AbstractBttTemplateArgDisplayName"));
        retval.setDescription(NdStrings.getString("AbstractBttTemplateArgDescription"));
        retval.setGlobalTemplateAllowed(true);
        retval.setLocalTemplateAllowed(true);
        retval.setTemplateImported(true);
        retval.setMandatory(true);
        // Only templates of this family can be chosen, and decision table templates are excluded.
        String[] allowedFamilies = {"Project Items Template"};
        String[] deniedFamilies = {"Decision Table Template"};
        retval.setAllowedTemplateFamilies(allowedFamilies);
        retval.setDisallowedTemplateFamilies(deniedFamilies);
        result[providerArgsLenght++] = retval;
        return result;
    }




    /**
     * A reference to the BTT template.
     */
    private NdRepositoryItemReference templateRef;
    /**
     * An argument that points to the BTT template.
     */
    private NdProviderStaticArg templateArg;
    /**
     * Structured template pointed to by the above reference.
     */
    private NdStructuredTemplate structuredTemplate;
    /**
     * Object model described by the above template.
     */
    private ObjectModelResolver typeHierarchy;
}
