/*
 * Extends the inherited type-values handling with an optional "template" argument that names a
 * structured template whose enumerations give the values for the current type. setArgs lets the
 * superclass process the arguments first, then records the type, the template reference and any
 * customizations through its own fields and setters. getTypeValuesProviderForEnums looks up the
 * template on first use, keeps it, and builds an enumeration-items provider for the current type
 * name. reset clears all template state. getArgumentDescriptors puts the template argument ahead
 * of the inherited ones.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Hashtable;
import java.util.Vector;

public class NdTypeValuesProvider extends NdAbstractTypeValuesProvider
{
/**
 * Holds only the descriptor this class adds; getDescriptor asks the superclass for every other
 * name.
 */
private static Hashtable argDescriptors8 = new Hashtable(11, (float) 1.0);

static {
    argDescriptors8.put("template", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
}

private NdRepositoryItemReference templateReference;
private NdProviderStaticArg templateArg;
/**
 * Filled on first use in getTypeValuesProviderForEnums and kept after that; setArgs never clears
 * it, so only reset forces a new lookup.
 */
private NdTemplate template;
private boolean templateNotAvailable;
private NdTemplateException templateNotAvailableReason;

/**
 * get argument descriptors.
 *
 * @param arg_name
 * @exception NdTemplateException
 */
public NdProviderArgDescriptor getDescriptor(String arg_name) throws NdTemplateException
{
    // The local table is checked first, so "template" is answered here, and the superclass decides
    // what happens with any other name, including unknown ones.
    NdProviderArgDescriptor desc = (NdProviderArgDescriptor) argDescriptors8.get(arg_name);
    if (desc == null) {
        desc = super.getDescriptor(arg_name);
    }
    return desc;
}

/**
 * Reset provider state.
 *
 * @param ctx Provider context.
 * @exception NdTemplateException On error
 */
public void reset(NdProviderContext ctx) throws NdTemplateException {
    // The superclass is reset first so inherited state is cleared together with the template
    // fields below.
    super.reset(ctx);
    templateReference = null;
    templateArg = null;
    template = null;
    templateNotAvailable = false;
    templateNotAvailableReason = null;
}

/**
 * set static arguments
 *
 * @param ctx Provider context
 * @param args Static arguments
 * @exception NdTemplateException On error
 */
public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args) throws NdTemplateException {
    // The superclass sees every argument first; the loop then handles type, template and
    // customization through this class's own fields and setters.
    super.setArgs(ctx, args);
    for (int i = 0; i < args.length; i++) {
        String name = args[i].getName();
        if (name.equals("type")) {
            String value = args[i].getValue();
            // A null or empty type leaves the stored type unchanged and records the not-available
            // flag and reason, which are false and whatever the argument reports when it is not
            // flagged.
            if ((value == null) || (value.length() == 0)) {
                //argument is in 'Not Available' state.
                setTypeNotAvailable(args[i].isNotAvailable());
                setTypeNotAvailableReason(args[i].getNotAvailableReason());
            }
            else {
                //store type
                this.setType(value);
            }
        }
        else if (name.equals("template")) {
            templateArg = args[i];
            String value = args[i].getValue();
            // An empty template value keeps any earlier reference and records the not-available
            // state; a missing-argument error follows later only if no reference exists and the
            // flag is set.
            if ((value == null) || (value.length() == 0)) {
                //argument is in 'Not Available' state.
                templateNotAvailable = templateArg.isNotAvailable();
                templateNotAvailableReason = templateArg.getNotAvailableReason();
            }
            else {
                templateReference = createRepositoryItemReference(ctx, value);
            }
        }
        else if (name.equals("customization")) {
            NdProviderStaticSingleArg[] multi_arg_struct = args[i].getMultiValue();
            String typeString = null;
            NdRepositoryItemReference ref = null;
            for (int k = 0; k < multi_arg_struct.length; k++) {
                String arg_name = multi_arg_struct[k].getName();
                String arg_value = multi_arg_struct[k].getValue();
                // Empty entries are skipped, so a customization without a type or template passes
                // null for it to updateCustomization; a repeated name keeps its last non-empty
                // value.
                if ((arg_value != null) && (arg_value.length() != 0)) {
                    if (arg_name.equals("type")) {
                        typeString = arg_value;
                    }
                    else if (arg_name.equals("template")) {
                        ref = createRepositoryItemReference(ctx, arg_value);
                    }
                }
            }
            this.updateCustomization(ref, typeString, args[i]);
        }
    }
}

/**
 * Returns template provider that is setup to display "Type Values" enumeration item,
 * or null if the type is not found in the template during validation.
 *
 * @param ctx        Provider context
 * @param staticType if false, the type is first checked against the names in the template
 * @exception NdTemplateException On error
 */
protected NdTemplateValueProvider getTypeValuesProviderForEnums(NdProviderContext ctx,
                                                                boolean staticType)
        throws NdTemplateException
{
    NdTemplateValueProvider typeValuesProvider = null;
    String type = this.getType();
    // With no reference and no not-available flag, the method returns null without error.
    if (templateReference != null) {
        try {
            // The lookup happens only once, and a null result is turned into an error that
            // describes the reference within the repository.
            if (template == null) {
                template = ctx.lookupTemplate(templateReference, templateArg);
                if (template == null) {
                    throw new NdTemplateException(
                        NdStrings.formatOne("UnableToLocateTemplate",
                            TemplateLocationNames.describeReference(templateReference,
                                ctx.getTemplateManager().getRepository())));
                }
            }
        }
        catch (NdInvalidTemplateException iex) {
            throw new NdTemplateException(iex);
        }
        // Example: type "Color" with template names {"Size", "Color"} matches the second name and
        // builds a provider, while type "Shape" matches nothing and null is returned to signal the
        // type was not found.
        if (!staticType) {
            //just validation...
            String[] names = new EnumerationProvider().listNames(ctx, template);
            for (int i = 0; i < names.length; i++) {
                if (type.equals(names[i])) {
                    typeValuesProvider = createEnumerationProvider(ctx, type);
                    break;
                }
            }
        }
        else {
            // Static types skip the name check and always get a provider, even if the template has
            // no such enumeration.
            typeValuesProvider = createEnumerationProvider(ctx, type);
        }
    }
    else if (templateNotAvailable) {
        missingDynamicArgument("template", ctx, templateNotAvailableReason);
    }
    return typeValuesProvider;
}

private NdTemplateValueProvider createEnumerationProvider(NdProviderContext ctx, String enumeration) throws NdTemplateException
{
    NdTemplateValueProvider typeValuesProvider;
    typeValuesProvider = NdValuedTemplate.loadProvider(ctx, "NdEnumerationItemsProvider");
    // The two static arguments pass the template reference as a string and the enumeration name,
    // in the same form setArgs receives.
    NdProviderStaticArg[] pargs = new NdProviderStaticArg[2];
    pargs[0] = new NdProviderStaticSingleArg("template",
            templateReference.toString());
    pargs[1] = new NdProviderStaticSingleArg("enumeration",
            enumeration);
    typeValuesProvider.setArgs(ctx, pargs);
    return typeValuesProvider;
}

/**
 * retrieve argument descriptors that describe template provider's arguments
 *
 * @param ctx Provider context
 * @exception NdTemplateException On error
 */
public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
        throws NdTemplateException
{
    // The inherited list may be null; then only the template descriptor is returned.
    NdDesignProviderArg[] base_desc_list = super.getArgumentDescriptors(ctx);
    Vector desc_list = new Vector();
    NdDesignProviderStructuredTemplateArg typeTemplate = new NdDesignProviderStructuredTemplateArg("template");
    typeTemplate.setDisplayName(NdStrings.getString("TypeValuesEnumTemplateArgDisplayName"));
    typeTemplate.setDescription(NdStrings.getString("TypeValuesEnumTemplateArgDescription"));
    typeTemplate.setGlobalTemplateAllowed(true);
    typeTemplate.setLocalTemplateAllowed(true);
    typeTemplate.setTemplateImported(true);
    typeTemplate.setMandatory(false);
    String[] allowedFamilies = new String[]{"Project Items Template"};
    String[] disallowedFamilies = new String[]{"Decision Table Template"};
    typeTemplate.setAllowedTemplateFamilies(allowedFamilies);
    typeTemplate.setDisallowedTemplateFamilies(disallowedFamilies);

    // Added first so design tools list the template before the inherited arguments.
    desc_list.addElement(typeTemplate);
    if (base_desc_list != null) {
        for (int i = 0; i < base_desc_list.length; i++) {
            desc_list.addElement(base_desc_list[i]);
        }
    }

    // copyInto fills an array sized exactly to the collected descriptors.
    NdDesignProviderArg[] arg_descrs = new NdDesignProviderArg[desc_list.size()];
    desc_list.copyInto(arg_descrs);
    return arg_descrs;
}

}
