package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

/**
 * This provider accepts the path to a value holder and the name of a section
 * and when instantiated outputs the generated contents of that section,
 * optionally with line separators replaced by spaces.
 * <p/>
 * Arguments supported:
 * <p/>
 * <ul>
 * <li> template-valueholder-path
 * <li> template-section-name
 * <li> remove-line-separators
 * </ul>
 */

public class NdTemplateContentSectionStringProvider extends
    NdDefaultTemplateValueProvider implements NdTemplateDefItemTypes,
    NdTemplateLogicalValueProvider, NdProviderArgInfo, NdDesignProvider {

  // provider argument identifiers
  public final static String ARG_TEMPLATE_VALUEHOLDER_PATH = "template-valueholder-path";
  public final static String ARG_TEMPLATE_SECTION_NAME = "template-section-name";
  public final static String ARG_REMOVE_LINE_SEPARATORS = "remove-line-separators";
  
  // provider argument descriptor objects
  private static final NdProviderArgDescriptor TEMPLATE_VALUEHOLDER_PATH_ARG_DESCRIPTOR = new NdProviderArgDescriptor(
      NdProviderArgDescriptor.SINGLE_VALUE, false);
  private static final NdProviderArgDescriptor SECTION_NAME_ARG_DESCRIPTOR = new NdProviderArgDescriptor(
      NdProviderArgDescriptor.SINGLE_VALUE, false);
  private static final NdProviderArgDescriptor REMOVE_LINE_SEPARATORS_ARG_DESCRIPTOR = new NdProviderArgDescriptor(
      NdProviderArgDescriptor.SINGLE_VALUE, false);
  
  // instance data
  private String sectionName;
  private String valueHolderPath;
  /**
   * This is false unless setArgs receives exactly DEFAULT_TRUE_VALUE, although the design
   * descriptor offers true as the default choice.
   */
  private boolean removeLineSeparators = false;
  
  /**
   * @return the value of the section in the specified relative path.
   * @param context
   * @throws NdTemplateException
   */
  public String getInstantiationValue(NdProviderContext context)
      throws NdTemplateException {
    // Both this and getDisplayValue go through generateValue, so the display and instantiation
    // values come from the same string.
    return generateValue(context);
  }
  
  /**
   * @return the value of the section in the specified relative path.
   * @param context
   * @throws NdTemplateException
   */
  public Object getDisplayValue(NdProviderContext context)
      throws NdTemplateException {
    return convertToDisplayValue(context, generateValue(context));
  }
  
  /**
   * This clears all three arguments. setArgs skips blank values and never clears a field, so reset
   * is the only way a reused provider forgets an earlier path, section or flag.
   */
  public void reset(NdProviderContext instantiationContext)
      throws NdTemplateException {
    sectionName = null;
    valueHolderPath = null;
    removeLineSeparators = false;
  }
  
  /**
   * <code>getDescriptor</code> returns a descriptor for a provider argument
   * to aid the application in presenting it to the user.  The method accepts the
   * external argument names {@link #ARG_TEMPLATE_VALUEHOLDER_PATH},
   * {@link #ARG_TEMPLATE_SECTION_NAME} and {@link #ARG_REMOVE_LINE_SEPARATORS}
   *
   * @param argName a <code>String</code> value
   * @return a <code>NdProviderArgDescriptor</code> value for the provider
   * argument specified by <CODE>argName</CODE>
   * @exception NdTemplateException if <code>argName</code> does not
   * specify a valid provider argument
   */
  public NdProviderArgDescriptor getDescriptor(String argName)
      throws NdTemplateException {
    if (argName.equals(ARG_TEMPLATE_VALUEHOLDER_PATH)) {
      return TEMPLATE_VALUEHOLDER_PATH_ARG_DESCRIPTOR;
    } else if (argName.equals(ARG_TEMPLATE_SECTION_NAME)) {
      return SECTION_NAME_ARG_DESCRIPTOR;
    } else if (argName.equals(ARG_REMOVE_LINE_SEPARATORS)) {
      return REMOVE_LINE_SEPARATORS_ARG_DESCRIPTOR;
    } else {
      throw new NdUnsupportedProviderArgException(NdStrings.formatTwo(
          "InvalidArgumentName", argName, this.getClass().getName()));
    }
  }
  
  /**
   * <code>getDisplayName</code> returns the name to show the
   * user in a context where the provider name is meaningful.
   *
   * @param context a <code>NdProviderContext</code> value
   * @return a <code>String</code> value
   * @exception NdTemplateException if an error occurs
   */
  public String getDisplayName(NdProviderContext context)
      throws NdTemplateException {
    return (NdStrings.getString("TemplateContentSectionProviderDisplayName"));
  }
  
  /**
   * <code>getDescription</code> returns succinct text describing
   * this provider that the application can use to help the user configure
   * instances.
   *
   * @param context a <code>NdProviderContext</code> value
   * @return a <code>String</code> value
   * @exception NdTemplateException if an error occurs
   */
  public String getDescription(NdProviderContext context)
      throws NdTemplateException {
    return (NdStrings.getString("TemplateContentSectionProviderDescription"));
  }
  
  /**
   * <code>getDisplayKey</code> returns a string identifying an icon for this
   * provider.
   *
   * @param context a <code>NdProviderContext</code> value
   * @return a <code>String</code> value
   * @exception NdTemplateException if an error occurs
   */
  public String getDisplayKey(NdProviderContext context)
      throws NdTemplateException {
    return ("CustomProvider");
  }
  
  /**
   * <code>getProviderType</code> returns a string describing the
   * type of provider this provides an implementation of.
   *
   * @param context a <code>NdProviderContext</code> value
   * @return a <code>String</code> value
   * @exception NdTemplateException if an error occurs
   */
  public String getProviderType(NdProviderContext context)
      throws NdTemplateException {
    return "Template Content Section provider";
  }
  
  /**
   * Called by the engine to initialize this provider 
   * for use.  The arguments are set into instance data so that 
   * they can be referenced across successive calls to other
   * methods.
   *
   * @param context a <code>NdProviderContext</code> value
   * @param staticArgs a <code>NdProviderStaticArg[]</code> value
   * @exception NdTemplateException if an error occurs
   */
  public void setArgs(NdProviderContext context,
      NdProviderStaticArg staticArgs[]) throws NdTemplateException {
    for (int i = 0; i < staticArgs.length; i++) {
      String name = staticArgs[i].getName();
      String value = staticArgs[i].getValue();
      
      // A null name or empty value is skipped instead of stored, leaving the field as it was. A
      // whitespace-only value has length above zero, so it is kept.
      if (name == null || value == null || value.length() <= 0)
        continue;
      if (name.equals(ARG_TEMPLATE_SECTION_NAME)) {
        sectionName = value;
      } else if (name.equals(ARG_TEMPLATE_VALUEHOLDER_PATH)) {
        valueHolderPath = value;
      } else if (name.equals(ARG_REMOVE_LINE_SEPARATORS)) {
        // This is an exact, case-sensitive match. Any other value, including DEFAULT_FALSE_VALUE
        // or a differently cased true, turns removal off.
        removeLineSeparators = value
            .equals(NdBooleanProvider.DEFAULT_TRUE_VALUE);
      }
    }
  }
  
  /**
   * <code>getArgumentDescriptors</code> produces a list of descriptions of
   * each of the provider arguments for the provider.
   *
   * @param context a <code>NdProviderContext</code> value
   * @return a <code>NdDesignProviderArg[]</code> value
   * @exception NdTemplateException if an error occurs
   */
  public NdDesignProviderArg[] getArgumentDescriptors(
      NdProviderContext context) throws NdTemplateException {
    NdDesignProviderTypedArg templatePortArg = new NdDesignProviderTypedArg(
        ARG_TEMPLATE_VALUEHOLDER_PATH);
    templatePortArg.setDisplayName(NdStrings.getString("TemplateValueHolderPathArg"));
    templatePortArg.setDescription(NdStrings.getString("TemplateValueHolderPathArgDesc"));
    templatePortArg.setType(5);
    templatePortArg.setMandatory(true);

    NdDesignProviderTypedArg templateSectionPortArg = new NdDesignProviderTypedArg(
        ARG_TEMPLATE_SECTION_NAME);
    templateSectionPortArg.setDisplayName(NdStrings.getString("TemplateSectionNameArg"));
    templateSectionPortArg.setDescription(NdStrings.getString("TemplateSectionNameArgDesc"));
    templateSectionPortArg.setType(5);
    templateSectionPortArg.setMandatory(true);

    NdDesignProviderSelectableArg removeLineSeperatorsArg =
        new NdDesignProviderSelectableArg(ARG_REMOVE_LINE_SEPARATORS);
    removeLineSeperatorsArg.setDisplayName(NdStrings.getString("RemoveLineSeparatorsArg"));
    removeLineSeperatorsArg.setDescription(NdStrings.getString("RemoveLineSeparatorsArgDesc"));
    removeLineSeperatorsArg.setChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE, 
        NdBooleanProvider.DEFAULT_FALSE_VALUE});
    removeLineSeperatorsArg.setDisplayChoices(new String[] {NdBooleanProvider.DEFAULT_TRUE_VALUE, 
        NdBooleanProvider.DEFAULT_FALSE_VALUE});
    // The offered default is true, but when the argument is absent at run time the field stays
    // false.
    removeLineSeperatorsArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
    removeLineSeperatorsArg.setMandatory(false);

    return (new NdDesignProviderArg[] {
      templatePortArg,
      templateSectionPortArg,
      removeLineSeperatorsArg
    });
  }

  /**
   * Retrieve the value of the corresponding data holder's section in the passed in context.
   * 
   * @param context
   * @return the generated section contents, or an empty string when the
   * path or section name is blank or no element is found
   */
  private String generateValue(NdProviderContext context)
      throws NdTemplateException {
    // ensure argument value retrieved
    if (valueHolderPath == null) {
      missingArgument(ARG_TEMPLATE_VALUEHOLDER_PATH, context);
    }
    if (sectionName == null) {
      missingArgument(ARG_TEMPLATE_SECTION_NAME, context);
    }
    // A path or section name made only of whitespace is not reported as missing. It yields an
    // empty string without any lookup.
    if (valueHolderPath.trim().length() > 0
        && sectionName.trim().length() > 0) {
      String value = "";
      // look up the value holder from the parent of the current element
      NdInstantiationElement targetElement = context
          .getCurrentElement().getParent().lookup(valueHolderPath);
      if (targetElement != null) {
        try {
          
          // Every failure, even one that is already an NdTemplateException, is rethrown wrapped in
          // a new NdTemplateException, so the original cause sits one level down. A null result is
          // returned as null.
          value = targetElement.generateSection(sectionName, false, true, null);
        } catch (Exception e) {
          throw new NdTemplateException(e);
        }
        if (value != null && removeLineSeparators) {
          // Only '\n' is replaced, so "a\nb" becomes "a b" and "a\r\nb" becomes "a\r b". The value
          // keeps its length.
          value = value.replace('\n', ' ');
        }
      }
      return value;
    } else {
      return "";
    }
  }
}
