/*
 * Provides, as the allowed values of a placeholder, the ruleset names found in the "srl" section
 * of the structured template named by the "template" argument. setArgs records that argument, the
 * template is looked up lazily on the first call to getAllowedInstantiationValues and reused until
 * reset clears the flag. When that section is marked dynamic, the section resolved on the matching
 * instantiation element is read instead. The two isObjectModelDynamic overloads tell whether a
 * placeholder sits in a name directly inside a ruleset, or whether a container holds any ruleset.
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

public class NdRulesetsProvider extends NdDefaultConstrainedListProvider implements
    NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants, DynamicObjectModelChecker, NdProviderArgInfo {

  public static final String ARG_TEMPLATE = "template";
  /**
   * One shared key for every instance, handed out by getDeterminatorType.
   */
  private static final DeterminatorKey determinator = new DeterminatorKey(null);
  private static Hashtable argDescriptors = new Hashtable(11, 1.000000f);
  private NdName templateName;
  private NdProviderStaticArg templateArg;
  private NdStructuredTemplate template;
  /**
   * Guards the lazy lookup in getAllowedInstantiationValues; true only after a lookup returned a
   * structured template.
   */
  private boolean templateResolved;
  private Hashtable templateArgs;

  static {
    // The only accepted argument name; getDescriptor rejects every other name.
    argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
  }

  public NdProviderArgDescriptor getDescriptor(String pvArgName) throws NdTemplateException {
    NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(pvArgName);

    if (descriptor == null) {
      throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", pvArgName, getClass().getName()));
    }

    return descriptor;
  }

  public String getProviderType(NdProviderContext pvContext) throws NdTemplateException {
    return "Rulesets provider";
  }

  /**
   * Only the name, argument and flag are cleared; the old template object stays referenced, but
   * the cleared flag forces a fresh lookup on next use.
   */
  public void reset(NdProviderContext pvContext) {
    templateName = null;
    templateArg = null;
    templateResolved = false;
  }

  public void setArgs(NdProviderContext pvContext, NdProviderStaticArg[] pvArgsArr) throws NdTemplateException {
    NdRepository repository = pvContext.getTemplateManager().getRepository();

    for (int i = 0; i < pvArgsArr.length; i++) {
      String argName = pvArgsArr[i].getName();
      String argValue = pvArgsArr[i].getValue();

      // Null or empty values are skipped, so a blank entry never replaces a template name set
      // earlier in the same array; with several non-empty "template" entries the last one wins.
      if (argValue == null || argValue.length() == 0) {
        continue;
      }

      // Argument names other than "template" are ignored without error.
      if (argName.equals(ARG_TEMPLATE)) {
        templateArg = pvArgsArr[i];
        templateName = NdName.createName(argValue, repository);
      }
    }
  }

  private void resolveTemplate(NdProviderContext pvContext) throws NdTemplateException {
    // The name is checked before any lookup so a missing argument is reported through
    // missingArgument rather than as a failed lookup.
    if (getTemplateName(pvContext) == null) {
      missingArgument(ARG_TEMPLATE, pvContext);
    }

    // Find the template
    try {
      pvContext.getValuedTemplate();

      // The cast throws ClassCastException when the found template is not structured, which is
      // turned into the NotAStructuredTemplate error below.
      template = (NdStructuredTemplate) pvContext.lookupTemplate(getTemplateName(pvContext), templateArg);

      if (template == null) {
        throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate", getTemplateName(pvContext).getName()));
      }

      // Set only after a successful lookup, so any failure leaves the flag false and the next call
      // tries again.
      templateResolved = true;
    }
    catch (NdInvalidTemplateException e) {
      throw new NdTemplateException(e);
    }
    catch (java.lang.ClassCastException e) {
      throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate", getTemplateName(pvContext).getName()));
    }
  }

  protected NdName getTemplateName(NdProviderContext pvContext) {
    return templateName;
  }

  public String[] getAllowedInstantiationValues(NdProviderContext pvContext) throws NdTemplateException {
    if (!templateResolved) {
      resolveTemplate(pvContext);
    }

    NdContentSection section = null;
    Vector rulesetNamesVector = new Vector();

    // Find the rulesets srl section, and add all the rulesets to the list that we return.

    DynamicSection dynamicSection = SectionCache.getInstance(template.getManager()).getSection(template, "srl", this);
    // Defaults to the section shared through the cache; it is replaced below only when that
    // section is dynamic and a matching element resolves.
    section = dynamicSection;
    if (dynamicSection.getDynamic()) {
      // The section is dynamic, so use the one resolved for the matching instantiation element.
      NdInstantiationElement instElement = pvContext.getCurrentElement();
      // Walks up from the current element to the nearest ancestor built from this exact template
      // object (identity comparison); if none exists the cached section is kept.
      while ((instElement != null) && (instElement.getTemplate() != template)) {
        instElement = instElement.getParent();
      }
      if (instElement != null) {
        try {
          // Resolve failures are swallowed so the cached section still yields names.
          section = instElement.resolveContentSection("srl", false, true);
        }
        catch (NdRecursiveResolveException e) {
          // Keep the template's section
        }
        catch (NdTemplateResolveException e) {
          // Keep the template's section
        }
      }
    }
    // Can only become null through resolveContentSection; then an empty array is returned.
    if (section != null) {
      // Iterate through the rulesets
      NdNamedContentVisitor nv = new NdNamedContentVisitor();
      NdNamedContent[] rulesetArr = nv.findAll(section, "ruleset");
      for (int i = 0; i < rulesetArr.length; i++) {
        // Iterate through the name elements within this ruleset
        NdNamedContent[] rulesetNames = nv.findAll(rulesetArr[i], "name");
        // Only the first name element of each ruleset counts and empty names are dropped;
        // duplicates are kept. For a ruleset holding names "A" and "B", only "A" is listed.
        if (rulesetNames.length != 0) {
          String rulesetName = nv.renderContent(rulesetNames[0]);

          if (rulesetName.length() != 0) {
            rulesetNamesVector.addElement(rulesetName);
          }
        }
      }
    }

    // Convert the vector of rulesetNames into a string array
    String[] rulesetNamesArr = new String[rulesetNamesVector.size()];
    rulesetNamesVector.copyInto(rulesetNamesArr);
    return rulesetNamesArr;
  }

  /**
   * True only for a placeholder whose nearest named ancestor is "name" and whose next named
   * ancestor is "ruleset"; a placeholder directly inside a ruleset gives false.
   */
  public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
    NdNamedContent enclosingContainer = findEnclosingNamedContent(placeholder);
    if (enclosingContainer == null) {
      return false;
    }

    if (enclosingContainer.getName().equals("name")) {
      NdNamedContent grandParentContainer = findEnclosingNamedContent(enclosingContainer);
      if (grandParentContainer != null && grandParentContainer.getName().equals("ruleset")) {
        return true;
      }
    }

    return false;
  }

  /**
   * Search starts at the parent, so the element itself is never returned; reaching the root
   * without a named ancestor gives null, and a null start also gives null.
   */
  private NdNamedContent findEnclosingNamedContent(NdContentElement element) {
    do {
      if (element == null) {
        return null;
      }
      element = element.getParent();
    }
    while (element != null && !element.isNamedContent());
    return (NdNamedContent) element;
  }

  /**
   * True as soon as the container holds at least one ruleset, at any depth findAll searches.
   */
  public boolean isObjectModelDynamic(NdContentContainer container) {
    NdNamedContentVisitor nv = new NdNamedContentVisitor();
    NdNamedContent[] rulesetArr = nv.findAll(container, "ruleset");
    if (rulesetArr.length == 0) {
      return false;
    }

    return true;
  }

  public Object getDeterminatorType() {
    return determinator;
  }

  public String getDisplayName(NdProviderContext pvContext) throws NdTemplateException {
    return NdStrings.getText("RulesetsProviderDisplayName");
  }

  public String getDescription(NdProviderContext pvContext) throws NdTemplateException {
    return NdStrings.getText("RulesetsProviderDescription");
  }

  public String getDisplayKey(NdProviderContext pvContext) throws NdTemplateException {
    return "RulesetsProvider";
  }

  /**
   * Describes the single mandatory template argument for design tools; global, local and imported
   * templates are accepted, limited to the one listed family.
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext pvContext) throws NdTemplateException {
    NdDesignProviderStructuredTemplateArg allowedTemplateArg =
        new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
    allowedTemplateArg.setDisplayName(NdStrings.getText("RulesetsTemplateArgDisplayName"));
    allowedTemplateArg.setDescription(NdStrings.getText("RulesetsTemplateArgDescription"));
    allowedTemplateArg.setGlobalTemplateAllowed(true);
    allowedTemplateArg.setLocalTemplateAllowed(true);
    allowedTemplateArg.setTemplateImported(true);
    allowedTemplateArg.setMandatory(true);
    allowedTemplateArg.setAllowedTemplateFamilies(new String[] {"Project Items Template"});

    NdDesignProviderArg[] argsArr = new NdDesignProviderArg[1];
    argsArr[0] = allowedTemplateArg;
    return argsArr;
  }
} // End class NdRulesetsProvider
