package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Generates the output sections of an <code>NdDeployment</code>, like SRL or
 * Ruleflows. The instantiations transformed from the descriptors of the
 * deployment are cached.
 */
public class NdDeploymentSrlFactory {

  /* the deployment used by this instantiation */
  private NdDeployment deployment;

  /* the generated instantiations */
  private NdInstantiation[] instantiations;

  /* the instantiations for all descriptors */
  private NdInstantiation[] descriptorInstantiations;

  /**
   * Read once when the class loads, and only the exact value "true" turns dumping on. Later
   * changes to the property have no effect.
   */
  private static boolean dumpSrl;

  static {
    /* check whether system property is set */
    String propValue = System
        .getProperty("com.quarilix.template.engine.dumpDeploymentSrl");
    if ((propValue != null) && (propValue.equals("true"))) {
      dumpSrl = true;
    } else {
      dumpSrl = false;
    }
  }

  /**
   * Creates a new NdDeploymentSrlFactory for the given deployment.
   * @param deployment the deployment which this factory should map
   * in to SRL.
   */
  public NdDeploymentSrlFactory(NdDeployment deployment) {
    this.deployment = deployment;
  }

  /**
   * Writes the content generated for the given section to System.err. To
   * enable these dumps, set the Java system property
   * <code>"com.quarilix.template.engine.dumpDeploymentSrl"</code>.
   * 
   * @param sectionName
   *          the name of the generated section.
   * @param incorrectSrl
   *          the content that was created during generation.
   */
  private void dumpSection(String sectionName, String incorrectSrl) {
    System.err.println("\n\n\n\n------------------------------------------");
    System.err
        .println("----- Section: " + sectionName + " -----------------\n\n");
    System.err.println("\n\n\n\n------------------------------------------");
    System.err.println(incorrectSrl);
  }

  /**
   * Generates the content of the given section.
   * 
   * @param sectionName
   *          the name of the section to generate.
   * @return the section; the empty string if the section is empty.
   * @throws NdTemplateException
   *           if the generation fails.
   * @throws NdInvalidTemplateException
   *           if the generation fails.
   * @throws NdTemplateLinkException
   *           if the generation fails.
   * @throws NdTemplateResolveException
   *           if the generation fails.
   */
  public String generate(String sectionName) throws NdTemplateException,
      NdInvalidTemplateException, NdTemplateLinkException,
      NdTemplateResolveException {

    /*
     * generate the instantiations if not be done before. In other words: cache
     * the instantiations.
     */
    if (instantiations == null) {
      // This cache is built once and never reset, so descriptors changed after the first call are
      // not reflected. Only descriptors marked for use in generation are transformed.
      NdDeploymentDescriptor[] descriptors = deployment.getDescriptors();

      /* create an array of instantiation */
      Vector insts = new Vector();
      for (int i = 0; i < descriptors.length; i++) {
        if (descriptors[i].useInGeneration()) {
          insts.addElement(deployment.transform(descriptors[i]));
        }
      }

      /* create array from vector */
      instantiations = new NdInstantiation[insts.size()];
      insts.copyInto(instantiations);
    }

    /* generate the resource */
    /*
     * some sections are not allowed to occur in more than one instance - the
     * "srl" and "flow" sections will be stringed together separated by new
     * lines.
     */

    boolean manyInstancesAllowed = false;
    // Only srl and flow may be built from several instantiations. For any other section, a second
    // non-empty result raises DuplicatedContentSection.
    if (sectionName.equals("srl") || sectionName.equals("flow")) {
      manyInstancesAllowed = true;
    }

    /*
     * for special cases i.e. the advisor we return immediately after we found
     * the first section - if there is any
     */
    boolean checkForNull = false;
    // If project settings exist and produce output, that output is returned alone and no
    // instantiation is consulted. Without project settings, the first non-empty instantiation
    // section is used instead. If settings exist but produce nothing, the normal duplicate check
    // applies.
    if (sectionName.equals("adv")) {
      NdContentSection advisors = deployment.getProjectSettings();
      if (advisors != null) {
        String advSrl = new NdAdvisorResourceGenerator().generate(advisors,
            null);
        if ((advSrl != null) && (advSrl.length() != 0)) {
          /* dump the created advisors if requested */
          if (dumpSrl) {
            dumpSection(sectionName, advSrl);
          }
          return advSrl;
        }
      } else {
        checkForNull = true;
      }
    }

    String singleResult = null;
    StringBuffer result = new StringBuffer();

    for (int i = 0; i < instantiations.length; i++) {
      String currentSection = instantiations[i].generateSection(sectionName);

      if (manyInstancesAllowed) {
        if ((currentSection != null) && (currentSection.length() != 0)) {
 
          /*
           * force each generated resource to start on a new line.
           */
          int resultLen = result.length();
          // A separator is added only where needed: "a" followed by "b" gives "a\nb", and "a\n"
          // followed by "b" gives the same.
          if ((resultLen != 0) && (result.charAt(resultLen - 1) != '\n')) {
            result.append('\n');
          }
          result.append(currentSection);
        }
      } else {
        if ((currentSection != null) && (currentSection.length() != 0)) {
          if (singleResult != null) {
            throw new NdTemplateException(NdStrings.formatThree(
                "DuplicatedContentSection", sectionName, instantiations[i]
                    .getName(), deployment.getName()));
          }
          /* save the result - we may have one */
          singleResult = currentSection;
          result.append(currentSection);
        }
      }
      /*
       * if there are no project settings and we found the first result, get
       * out immediately.
       */
      if (checkForNull && (result.length() != 0)) {
        // Since adv is a single-instance section, stopping here means a later duplicate is never
        // reported.
        break;
      }
    }

    // The empty string when no instantiation produced this section.
    String resString = result.toString();

    /* dump the created SRL if requested */
    if (dumpSrl) {
      dumpSection(sectionName, resString);
    }

    return resString;
  }

  /**
   * Generates the global SRL section for the projects settings.
   * 
   * @return the generated section or <code>null</code> if there are no
   *         project settings.
   * @throws NdTemplateException
   *           if the generation fails.
   */
  public String generateGlobalProjectSettings() throws NdTemplateException {

    String result = null;
    NdContentSection advisors = deployment.getProjectSettings();

    if (advisors != null) {
      result = new NdAdvisorResourceGenerator().generate(advisors, null);

      /* dump the created advisors if requested */
      if ((dumpSrl) && (result != null) && (result.length() != 0)) {
        dumpSection("adv", result);
      }
    }
    return result;
  }

  /**
   * Generates the content of the given section for the specified descriptor.
   * 
   * @param sectionName
   *          the name of the section to generate.
   * @param descriptorIndex
   *          the index of the descriptor to generate.
   * @return the section or <code>null</code> if the descriptor is not used in
   *         generation.
   * @throws NdTemplateException
   *           if the generation fails.
   * @throws NdInvalidTemplateException
   *           if the generation fails.
   * @throws NdTemplateLinkException
   *           if the generation fails.
   * @throws NdTemplateResolveException
   *           if the generation fails.
   */
  public String generate(String sectionName, int descriptorIndex)
      throws NdTemplateException, NdInvalidTemplateException,
      NdTemplateLinkException, NdTemplateResolveException {

    String result = null;
    NdDeploymentDescriptor[] descriptors = deployment.getDescriptors();

    /*
     * generate the descriptor-related array if not be done before. In other
     * words: cache the instantiations.
     */
    if (descriptorInstantiations == null) {
      // Sized from the descriptor count at the first call and kept afterwards. An index outside
      // that range throws ArrayIndexOutOfBoundsException.
      descriptorInstantiations = new NdInstantiation[descriptors.length];
    }

    /* do we need to generate the instantiation first? */
    if (descriptors[descriptorIndex].useInGeneration()
        && (descriptorInstantiations[descriptorIndex] == null))
      descriptorInstantiations[descriptorIndex] = deployment
          .transform(descriptors[descriptorIndex]);

    /* try to generate the resource if a valid instance exists */
    if (descriptorInstantiations[descriptorIndex] != null)
      result = descriptorInstantiations[descriptorIndex]
          .generateSection(sectionName);
    // null when the descriptor is not used in generation, or when generateSection itself returns
    // null.
    return result;
  }

  /**
   * Parses the given content to extract all contained Ruleflows.
   * 
   * @param content
   *          the content to scan for Ruleflows.
   * @return an array with the different Ruleflows, or the empty array.
   * @throws NdTemplateException
   *           if an end tag is missing.
   */
  public static String[] generateRuleflows(String content)
      throws NdTemplateException {
    Vector rulefList = new Vector();
    String tagStart = "<ruleflow";
    String tagEnd = "</ruleflow>";

    int tagStartPos = content.indexOf(tagStart);
    while (tagStartPos >= 0) {
      /* add the current ruleflow to the list */
      int tagEndPos = content.indexOf(tagEnd);
      if (tagEndPos < 0) {
        throw new NdTemplateException(NdStrings.getString("InvalidRuleflow"));
      }
      // Each ruleflow becomes a standalone XML document. For
      // "<ruleflow>A</ruleflow><ruleflow>B</ruleflow>" the result is two entries, each holding the
      // declaration line followed by one element.
      String ruleflow = "<?xml version=\"1.0\"?>\n"
          + content.substring(tagStartPos, tagEndPos + tagEnd.length());
      rulefList.addElement(ruleflow);
      /* move the reference area and continue with next */
      content = content.substring(tagEndPos + tagEnd.length());
      tagStartPos = content.indexOf(tagStart);
    }

    /* now generate an array from that */
    String[] rulefArray = new String[rulefList.size()];
    rulefList.copyInto(rulefArray);

    return rulefArray;
  }
}
