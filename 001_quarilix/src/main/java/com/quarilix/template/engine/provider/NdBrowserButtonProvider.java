/*
 * Produces an HTML button input whose label and onmousedown handler come from provider arguments.
 * setArgs stores the non-empty arguments and reset clears them. getInstantiationValue builds a
 * name suffix from the index in the parent element's display path, localizes the label through an
 * optional resource bundle, and returns "<!-- -->" instead of the button when the button's
 * visibility type does not match the context's "rma.type" property. getDisplayValue returns the
 * same markup, and getArgumentDescriptors describes the four arguments for design tools.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.util.NdStringsLoader;

import java.util.Hashtable;

public class NdBrowserButtonProvider
    extends NdDefaultTemplateValueProvider
    implements NdTemplateLogicalValueProvider, NdDesignProvider
{
    private static final String ARG_JAVA_METHOD =
                                              "javaMethod";
    private static final String ARG_BUTTON_VISIBLE_TYPE =
                                              "buttonVisibleType";
    private static final String ARG_BUTTON_VALUE =
                                              "buttonValue";
    /**
     * Static table shared by all instances, holding the four accepted argument names, including
     * "resource-bundle".
     */
    private static Hashtable argDescriptors =
                                              new Hashtable(11, 1.0f);
    private static final String VISIBLE_TYPE_RMA = "RMA";
    private static final String VISIBLE_TYPE_IDE = "IDE";
    private static final String VISIBLE_TYPE_BOTH = "BOTH";

    /**
     * Set by setArgs and cleared by reset. getInstantiationValue reads them, so setArgs must run
     * before rendering.
     */
    private String javaMethod;
    private String buttonVisibleType;
    private String buttonValue;
    private String resourceBundle;

    static
    {
        argDescriptors.put (ARG_JAVA_METHOD, new NdProviderArgDescriptor (NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put (ARG_BUTTON_VISIBLE_TYPE, new NdProviderArgDescriptor (NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put (ARG_BUTTON_VALUE, new NdProviderArgDescriptor (NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put ("resource-bundle", new NdProviderArgDescriptor (NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    /**
     * The suffix keeps button names distinct when the element repeats inside an indexed parent.
     */
    public String getInstantiationValue(NdProviderContext context) throws NdTemplateException
    {
        String buttonNum = "";	// include some number so it can be used in a repeating table

        NdInstantiationElement parent = context.getCurrentElement().getParent();
        if (parent != null)
        {
            String p = parent.getDisplayPath();
            // The last bracketed index becomes a one-based suffix: a parent path "rows[2]" gives
            // "2", then "_3", so the name is "ideRmaButton_3". A non-numeric index, or brackets
            // whose order makes substring fail, is caught and leaves no suffix.
            if (p.indexOf('[') > -1)
            {
                try
                {
                    int pos1 = p.lastIndexOf('[');
                    int pos2 = p.lastIndexOf(']');
                    p = p.substring(pos1 + 1, pos2);

                    int num = Integer.parseInt(p);
                    buttonNum = "_" + String.valueOf(num + 1);
                }
                catch (Exception e)
                {
                    buttonNum = "";
                }
            }
        }

        // The label is localized first, and the handler passes through replaceDynVariables before
        // both are put into the tag.
        String btnHTML = "<input type=\"button\" name=\"ideRmaButton" + buttonNum + "\" value=\"" +
                     localizeButtonValue (context, buttonValue) + "\" onmousedown=\"" +
                     replaceDynVariables (context, javaMethod) + "\" >";

        if (context != null)
        {
            // If "rma.type" is "ide", RMA-only buttons are hidden. If it is absent or
            // "standalone", IDE-only buttons are hidden. BOTH, an unset visibility type, or any
            // other rma.type value shows the button.
            Object rmaType = context.getProperty("rma.type");
            if ((rmaType !=null) && (rmaType.equals("ide")) &&
                (VISIBLE_TYPE_RMA.equals(buttonVisibleType)))
                return "<!-- -->";
            else if (((rmaType == null) || ("standalone".equals(rmaType))) &&
                     (VISIBLE_TYPE_IDE.equals(buttonVisibleType)))
                    return "<!-- -->";
        }
        return btnHTML;
    }

    /**
     * Returns the command unchanged; getInstantiationValue sends javaMethod through this method.
     */
    public String replaceDynVariables (NdProviderContext context,
                                       String cmdArg)
    {
        return cmdArg;
    }

    public Object getDisplayValue(NdProviderContext context) throws NdTemplateException
    {
        return getInstantiationValue (context);
    }

    public String getDisplayName (NdProviderContext context) throws NdTemplateException
    {
         return NdStrings.getString ("BrowserDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException
    {
         return NdStrings.getString ("BrowserDescription");
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException
    {
        // No display key is provided for this provider.
        return null;
    }

    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
    {
        NdProviderArgDescriptor descriptor=(NdProviderArgDescriptor)(argDescriptors.get(argName));
        if (descriptor==null)
            throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName",
                                                                            argName, this.getClass().getName()));
        return descriptor;
    }

    public String getProviderType(NdProviderContext context)
    {
        return NdStrings.getString("BrowserButtonProvider");
    }

    /**
     * Clears all four argument fields; the static descriptor table is left as it is.
     */
    public void reset(NdProviderContext context) throws NdTemplateException
    {
        javaMethod = null;
        buttonVisibleType = null;
        buttonValue = null;
		resourceBundle = null;
    }


    public void setArgs(NdProviderContext context, NdProviderStaticArg[] arguments)
    {
        for (int n1 = 0; n1 < arguments.length; n1++)
        {
            String name = arguments[n1].getName();
            String value = arguments[n1].getValue();

            // A null or empty value is skipped, so that field keeps its previous value, which is
            // null after reset. Unknown names are also ignored.
            if (value == null || value.length() == 0)
            {
                // so far, none of these are defaulted
            }
            else
            {
                if (name.equals(ARG_JAVA_METHOD))
                    javaMethod = value;
                else if (name.equals(ARG_BUTTON_VISIBLE_TYPE))
                    buttonVisibleType = value;
                else if (name.equals(ARG_BUTTON_VALUE))
                    buttonValue = value;
				else if (name.equals("resource-bundle"))
					resourceBundle = value;
            }
        }
    }


    /**
     * The java method, visibility and button value arguments are mandatory; the resource bundle
     * argument is left optional.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
        throws com.quarilix.template.engine.NdTemplateException
    {
        NdDesignProviderSingleArg javaMethodArg =
            new NdDesignProviderSingleArg(ARG_JAVA_METHOD);

        javaMethodArg.setDisplayName(NdStrings.getString("ButtonJavaMethodArgDisplayName"));
        javaMethodArg.setDescription(NdStrings.getString("ButtonJavaMethodArgDescription"));
        javaMethodArg.setMandatory(true);

        NdDesignProviderSelectableArg visibleArg =
            new NdDesignProviderSelectableArg(ARG_BUTTON_VISIBLE_TYPE);

        visibleArg.setDisplayName(NdStrings.getString("ButtonVisibleTypeArgDisplayName"));
        visibleArg.setDescription(NdStrings.getString("ButtonVisibleTypeArgDescription"));
        visibleArg.setMandatory(true);

        // Choices and display choices pair up by index, so both arrays must keep the same order.
        visibleArg.setChoices(
            new String []
            {
                VISIBLE_TYPE_RMA,
                VISIBLE_TYPE_IDE,
                VISIBLE_TYPE_BOTH,
            });
        visibleArg.setDisplayChoices(
            new String []
            {
                NdStrings.getString("ButtonInRma"),
                NdStrings.getString("ButtonInIde"),
                NdStrings.getString("ButtonInBoth"),
            });

        NdDesignProviderSingleArg buttonValueArg =
            new NdDesignProviderSingleArg(ARG_BUTTON_VALUE);

        buttonValueArg.setDisplayName(NdStrings.getString("ButtonValueArgDisplayName"));
        buttonValueArg.setDescription(NdStrings.getString("ButtonValueArgDescription"));
        buttonValueArg.setMandatory(true);

		NdDesignProviderSingleArg resourceBundleArg =
			new NdDesignProviderSingleArg("resource-bundle");
		resourceBundleArg.setDisplayName(NdStrings.getString("ResourceBundleArgDisplayName"));
		resourceBundleArg.setDescription(NdStrings.getString("ResourceBundleArgDescription"));

        return new NdDesignProviderArg[] {javaMethodArg, visibleArg, buttonValueArg, resourceBundleArg};
    }

    /**
     * An empty or null title gives "". With no bundle name, or a blank one, the raw title is
     * returned. Otherwise the title is used as the lookup key in the bundle's strings loader, and
     * any exception from that lookup falls back to the original value.
     */
    private String localizeButtonValue(NdProviderContext context, String value) {
        String buttonTitle = (value==null)?"":value.toString();
    if (buttonTitle.length()==0) return buttonTitle;
	String resBundleName = resourceBundle;
	if ((resBundleName == null) || (resBundleName.trim().length() == 0))
		return buttonTitle;
	NdStringsLoader stringsLoader =
		NdLocalizedProviderSupport.getStringsLoader(context, resBundleName);

	try {
	   buttonTitle = stringsLoader.get(buttonTitle);
	} catch (Exception e) {
	   buttonTitle = value;
	}
	return buttonTitle;
    }

}
