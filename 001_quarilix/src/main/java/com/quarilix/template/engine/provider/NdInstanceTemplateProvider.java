package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.util.Hashtable;

/**
 * <code>NdInstanceTemplateProvider</code> is an element provider to return
 * the location of an instantiation's template.
 */
public class NdInstanceTemplateProvider extends NdTemplateListProvider {
    /**
    * <code>source</code> is the name of the required primary argument which identifies
    * the instance whose template location will be returned. This
    * argument contains a string value which is a repository location such as "/Expenses Template",
    * optionally followed by '.' and the path of an element within the instance.
    */
    public static final String ARG_SOURCE = "source";
    /**
     * Only "source" is registered here, so getDescriptor rejects every other name.
     */
    private static Hashtable argDescriptors6;
    // Initialize the set of argument descriptors.
    static {
        argDescriptors6 = new Hashtable(11, 1f);
        argDescriptors6.put(ARG_SOURCE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, true));
    }
    // Runtime state.
    private String source;


    public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)argDescriptors6.get(name);
        if (descriptor == null)
            throw new NdUnsupportedProviderArgException(
                    NdStrings.formatTwo("InvalidArgumentName", name, getClass().getName()));
        return descriptor;
    }

    public String getProviderType(NdProviderContext context) {
        return "Instance Template Provider";
    }

    /**
     * Clearing source makes value resolution fail with the "NoSource" error until setArgs supplies
     * a non-empty one.
     */
    public void reset(NdProviderContext context) throws NdTemplateException {
        // Reset all arguments.
        super.reset(context);
        source = null;
    }

    /**
     * Null or empty values are skipped. When several source arguments are given, the last
     * non-empty one wins.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] theArgs) throws NdTemplateException {
        for (int i = 0; i < theArgs.length; i++) {
            String argName = theArgs[i].getName();
            String argValue = theArgs[i].getValue();
            if (argValue == null || argValue.length() == 0)
                continue;
            // Extract the source argument.
            if (argName.equals(ARG_SOURCE)) {
                source = argValue;
            }
        }
    }

    public Object convertToDisplayValue(NdProviderContext context, String instantiationValue) throws NdTemplateException {
        // Straight forward pass through.
        return instantiationValue;
    }

    /**
     * All three value methods return the same single location, so display and instantiation values
     * are identical and convertFromDisplayValue ignores its input. Each call loads the source
     * again.
     */
    public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException {
        // The only allowed value is the template location of the source.
        return new String[] { resolveSourceLocation(context) };
    }

    public Object[] getAllowedDisplayValues(NdProviderContext context) throws NdTemplateException {
        // The only display value is the template location of the source.
        return new Object[] { resolveSourceLocation(context) };
    }

    public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException {
        // The value is always the template location of the source.
        return resolveSourceLocation(context);
    }

    /**
     * Example: "/Expenses Template.Employee ID" gives the repository location of the template of
     * element "Employee ID". A null source, element or template ends with the "NoSource" error.
     * Link and template errors are re-thrown with the source named in the message.
     */
    private String resolveSourceLocation(NdProviderContext context) throws NdTemplateException {
        if (source != null) {
            try {
                NdInstantiationElement element = loadSourceElement(context, source);
                if (element != null) {
                    NdTemplate template = element.getTemplate();
                    if (template != null) {
                        return template.getRepositoryLocation().toString();
                    }
                }
            } catch (NdTemplateLinkException e) {
                throw new NdTemplateException(NdStrings.formatOne("CouldNotLinkInstance", source));
            } catch (NdInvalidTemplateException e) {
                throw new NdTemplateException(NdStrings.formatOne("InvalidTemplateForInstance", source));
            }
        }
        throw new NdTemplateException(NdStrings.getString("NoSource"));
    }

    /**
     * The part after the first '.' is looked up as an element path within the loaded
     * instantiation.
     */
    private static NdInstantiationElement loadSourceElement(NdProviderContext context, String locString) throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
        int dotPos = locString.indexOf('.');
        String instanceLoc = (dotPos != -1) ? locString.substring(0, dotPos) : locString;
        NdInstantiationElement instance = context.getTemplateManager().loadInstantiation(NdLocationFactory.createLocation(instanceLoc));
        // Check for a instance path referring to a child element.
        if (dotPos != -1) {
            instance = instance.lookup(locString.substring(dotPos + 1));
        }
        return instance;
    }

    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("InstanceTemplateProviderDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("InstanceTemplateProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "InstanceTemplateProvider";
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        //
        // Create the UI item for the descriptor name of the required
        // "source" argument. The properties of the argument are the name,
        // display name, description, type and an empty default value.
        //
        NdDesignProviderTypedArg argSource = new NdDesignProviderTypedArg(ARG_SOURCE);
        // The display name is obtained from the string resources.
        argSource.setDisplayName(
                NdStrings.getString("SourceArgDisplayName"));
        // The description is obtained from the string resources.
        argSource.setDescription(
                NdStrings.getString("SourceArgDescription"));
        argSource.setType(5);
        argSource.setDefaultValue("");
        argSource.setMandatory(true);
        //
        // Return an array of UI item descriptors that will collectively appear
        // in the UI for the provider's feature instance UI.
        //
        return new NdDesignProviderArg[] { argSource };
    }
}
