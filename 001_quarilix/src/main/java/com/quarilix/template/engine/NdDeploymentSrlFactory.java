package com.quarilix.template.engine;

import com.quarilix.util.NdSystemProperties;

import java.util.Vector;

/**
 * Transforms a deployment into the results of its section generation.
 */
public class NdDeploymentSrlFactory {

	// Instance fields
	private NdDeployment deployment;
	/**
	 * Built once, on the first generate(String). It holds only descriptors used in generation, so
	 * its indexes differ from descriptor indexes.
	 */
	private NdInstantiation[] sectionInstantiations;
	/**
	 * Cache for generate(String, int), indexed like the descriptors. It is kept separate from
	 * sectionInstantiations, so one descriptor may be transformed once by each method.
	 */
	private NdInstantiation[] descriptorInstantiations;

	// Static fields
	private static boolean dumpEnabled = false;

	/*
	 * Initialize dumpEnabled by looking for the Java property,
	 * com.quarilix.template.engine.dumpDeploymentSrl. If the property is not
	 * present or it is not set to "true", dumpEnabled will be false. Otherwise,
	 * dumpEnabled will be true.
	 */
	static {
		// Read once at class load. Changing the property afterwards has no effect.
		String propValue = NdSystemProperties.getSystemProperty(
			"com.quarilix.template.engine.dumpDeploymentSrl");
		if (propValue != null && propValue.equals("true")) {
			dumpEnabled = true;
		}
		else {
			dumpEnabled = false;
		}
	}

	/**
	 * Constructs a deployment instantiation section result factory.
	 * 
	 * @param deployment
	 *            The deployment to generate section results for.
	 */
	public NdDeploymentSrlFactory(NdDeployment deployment) {
		this.deployment = deployment;
	}

	private void dumpSection(String sectionType, String sectionData) {

		// This function is used for debugging purposes only

		System.err.println("\n\n\n\n------------------------------------------");
		System.err.println(new StringBuffer()
			.append("----- Section: ")
			.append(sectionType)
			.append(" -----------------\n\n")
			.toString());

		System.err.println("\n\n\n\n------------------------------------------");

		System.err.println(sectionData);
	}

	/**
	 * Generates some section results. The results of all descriptors used in
	 * generation are concatenated.
	 * 
	 * @param sectionType
	 *            The type of the section to generate.
	 * @return The generated SRL.
	 * @throws NdTemplateException
	 *             The deployment could not be expanded.
	 * @throws NdInvalidTemplateException
	 *             A template is invalid.
	 * @throws NdTemplateLinkException
	 *             A template link is not unique.
	 * @throws NdTemplateResolveException
	 *             A template could not be resolved.
	 */
	public String generate(String sectionType)	throws
		NdTemplateException,
		NdInvalidTemplateException,
		NdTemplateLinkException,
		NdTemplateResolveException
	{
		// Later changes to the deployment's descriptors are not seen by this method once the array
		// exists.
		if (sectionInstantiations == null) {
			NdDeploymentDescriptor[] descriptors =
				deployment.getDescriptors();

			Vector instantiations = new Vector();

			for (int i = 0; i < descriptors.length; i++) {
				if (descriptors[i].useInGeneration()) {
					instantiations.addElement(
						deployment.transform(descriptors[i]));
				}
			}

			sectionInstantiations =
				new NdInstantiation[instantiations.size()];
			instantiations.copyInto(sectionInstantiations);
		}

		// Can we have more than one section of this type?
		boolean onlyOneSectionAllowed = true;
		// Only srl and flow sections from several instantiations are concatenated. Any other type
		// may be non-empty in at most one instantiation.
		if (sectionType.equals("srl") || sectionType.equals("flow")) {
			// Do not throw exception if there is more than one SRL or RULEFLOW
			// section.
			onlyOneSectionAllowed = false;
		}

		// See if it is a resource file (advisor)
		boolean useFirstSectionOnly = false;
		// For adv, a non-empty settings result replaces the instantiations' sections entirely. If
		// settings exist but produce nothing, the loop below runs with the one-section rule. If
		// there are no settings, the first non-empty result is taken.
		if (sectionType.equals("adv")) {

			// Get the global settings
			NdContentSection projectSettings =
				deployment.getProjectSettings();
			if (projectSettings != null) {
				// Create the generator
				NdAdvisorResourceGenerator generator =
					new NdAdvisorResourceGenerator();

				// Use a generator to get the results.
				String resourceData =
					generator.generate(projectSettings, null);
				if (resourceData != null && resourceData.length() != 0) {
					// Dump section if requested to
					if (dumpEnabled) {
						dumpSection(sectionType, resourceData);
					}

					return resourceData;
				}
			}
			else {
				// we will only use the first section result for resource files
				useFirstSectionOnly = true;
			}
		}

		// Create a string buffer to hold our section results.
		String firstSection = null;
		StringBuffer buffer = new StringBuffer();

		// Bind the items from the deployment and catenate the results.
		for (int i = 0; i < sectionInstantiations.length; ++i) {
			// Generate the section.
			String sectionResults =
				sectionInstantiations[i].generateSection(sectionType);
			// Null or empty results never count as a duplicate. The exception names the second
			// instantiation that produced content.
			if (onlyOneSectionAllowed) {
				// Is there anything we care about to handle?
				if (sectionResults != null && sectionResults.length() != 0) {
					// If we already have section results, we have a problem
					if (firstSection != null) {
						throw new NdTemplateException(NdStrings.format3(
							"DuplicatedContentSection",
							sectionType,
							sectionInstantiations[i].getName(),
							deployment.getName()));
					}
					// Save the section result for future reference
					buffer.append(sectionResults);
					firstSection = sectionResults;
				}
			}
			else {
				// Results we care about?
				if (sectionResults != null && sectionResults.length() != 0) {
					// Last character a carriage return?
					int bufferLength = buffer.length();
					// A newline is added between pieces only if the buffer lacks one. For example,
					// "a" then "b" gives "a\nb", and "a\n" then "b" also gives "a\nb".
					if (bufferLength != 0
						&& buffer.charAt(bufferLength - 1) != '\n')
					{
						buffer.append('\n');
					}

					// Catenate this section result to the others
					buffer.append(sectionResults);
				}
			}

			// Are we only supposed to grab the first section result?
			if (useFirstSectionOnly && buffer.length() != 0) {
				// Stops before later instantiations are generated at all.
				break;
			}
		}

		// Generate the results
		String results = buffer.toString();

		// Dump section if requested to
		if (dumpEnabled) {
			dumpSection(sectionType, results);
		}

		return results;
	}

	/**
	 * Generates the global project settings from the deployment.
	 * 
	 * @return The generated SRL data for the project settings section.
	 * @throws NdTemplateException
	 *             The deployment could not be expanded.
	 */
	public String generateGlobalProjectSettings() throws NdTemplateException {
		// Create string we will return;
		String results = null;

		// Get the global settings
		NdContentSection projectSettings = deployment.getProjectSettings();
		// Returns null when the deployment has no project settings.
		if (projectSettings != null) {
			// Create the generator
			NdAdvisorResourceGenerator generator =
				new NdAdvisorResourceGenerator();

			// Use a generator to get the results.
			results = generator.generate(projectSettings, null);

			// Dump section if debugging
			if (dumpEnabled && results != null && results.length() != 0) {
				dumpSection("adv", results);
			}
		}

		return results;
	}

	/**
	 * Generates section results from a single instantiation in the deployment.
	 * 
	 * @param sectionType
	 *            The type of section to generate.
	 * @param instantiationNumber
	 *            The index of the descriptor in the deployment.
	 * @return The generated section data, or null if the descriptor is not
	 *         used in generation.
	 * @throws NdTemplateException
	 *             The deployment could not be expanded.
	 * @throws NdInvalidTemplateException
	 *             The deployment contained an invalid template.
	 * @throws NdTemplateLinkException
	 *             A template's link is not unique.
	 * @throws NdTemplateResolveException
	 *             A template could not be resolved.
	 */
	public String generate(String sectionType, int instantiationNumber)
		throws
			NdTemplateException,
			NdInvalidTemplateException,
			NdTemplateLinkException,
			NdTemplateResolveException
	{
		// Get the section data.
		String sectionData = null;

		// Get a list of all the instantiations referenced by the deployment.
		NdDeploymentDescriptor[] descriptors = deployment.getDescriptors();

		// Sized from the descriptor count on the first call. The index counts all descriptors,
		// including skipped ones, and an index out of range throws ArrayIndexOutOfBoundsException.
		if (descriptorInstantiations == null) {
			descriptorInstantiations =
				new NdInstantiation[descriptors.length];
		}

		// Generate the instantiation if needed
		if (descriptors[instantiationNumber].useInGeneration()
			&& descriptorInstantiations[instantiationNumber] == null)
		{
			descriptorInstantiations[instantiationNumber] =
				deployment.transform(descriptors[instantiationNumber]);
		}

		// Get the section results and return them.
		if (descriptorInstantiations[instantiationNumber] != null) {
			sectionData =
				descriptorInstantiations[instantiationNumber]
					.generateSection(sectionType);
		}

		return sectionData;
	}

	/**
	 * Generates the ruleflow strings from the SRL.
	 * 
	 * @param srl
	 *            SRL to extract ruleflows from.
	 * @return An array of XML ruleflow documents.
	 * @throws NdTemplateException
	 *             Invalid ruleflow format found in SRL string.
	 */
	public static String[] generateRuleflows(String srl)
		throws NdTemplateException
	{
		Vector results = new Vector();

		// No closing '>' so start tags with attributes also match.
		String startRuleflow = "<ruleflow";
		String endRuleflow = "</ruleflow>";

		// Find the first ruleflow
		int startIndex = srl.indexOf(startRuleflow);
		while (startIndex >= 0) {
			// Find the end of the ruleflow
			int endIndex = srl.indexOf(endRuleflow);
			if (endIndex < 0) {
				// A start tag with no closing tag anywhere after it fails the whole extraction.
				throw new NdTemplateException(NdStrings.getString(
					"InvalidRuleflow"));
			}

			// Copy the ruleflow string to the results
			results.addElement(
				new StringBuffer()
					.append("<?xml version=\"1.0\"?>\n")
					.append(
						srl.substring(
							startIndex,
							endIndex + endRuleflow.length()))
					.toString());

			// Shorten the string so we can get the next one
			srl = srl.substring(endIndex + endRuleflow.length());

			// Find the next ruleflow
			startIndex = srl.indexOf(startRuleflow);
		}

		// Convert the results to an array of strings
		String[] ruleflows = new String[results.size()];
		results.copyInto(ruleflows);

		return ruleflows;
	}
}
