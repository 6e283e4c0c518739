/*
 * Builds XML Schema text from the "srl" sections of a deployment or of an instantiation, both
 * loaded through a template manager. Each public generation method creates a fresh
 * NdXmlSchemaGenerator, calls initialize, visits one or more resolved sections, calls terminate,
 * and only then reads the generated text. The template manager is either supplied by the caller or
 * built here and connected to a repository with the given properties. The main method turns
 * command-line options into locations and repository properties, then prints the generated schema.
 */
package com.quarilix.template.engine;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactoryException;

import java.util.Hashtable;

/**
 * Provides an XML Schema generator for SRLs in the deployment and SRLs
 * with instantiations.
 */

public class NdDeploymentXmlSchemaGenerator implements NdInnovatorConstants {

	/**
	 * Shared by every generation method for loading. It must already be connected to a repository
	 * before those methods run.
	 */
	private NdTemplateManager templateManager;

	public NdDeploymentXmlSchemaGenerator(Hashtable properties)
			throws NdRepositoryException, NdRepositoryFactoryException {
		// Pairs the current thread with this class's loader to build the manager. The manager is
		// then connected with the caller's properties, so repository failures surface from this
		// constructor.
		templateManager = new NdTemplateManager(
				new NdDefaultClassLoadingContext(Thread.currentThread(), this
						.getClass().getClassLoader()));
		templateManager.connectToRepository(properties);
	}

	/**
	 * Uses the supplied manager as it is; no repository connection is made here.
	 */
	public NdDeploymentXmlSchemaGenerator(NdTemplateManager templateManager)
			throws NdRepositoryException, NdRepositoryFactoryException {
		this.templateManager = templateManager;
	}

	private NdDeployment loadDeployment(String location)
			throws NdTemplateException {
		return (templateManager.loadDeployment(location));
	}

	private NdInstantiation loadInstantiation(String location)
			throws NdTemplateException, NdInvalidTemplateException,
			NdTemplateLinkException, NdInvalidInstantiationException {
		return (templateManager.loadInstantiation(location));
	}

	public String generateXmlSchemaForDeployment(String deploymentLocation)
			throws NdTemplateException, NdInvalidTemplateException,
			NdTemplateLinkException, NdTemplateResolveException {
		NdXmlSchemaGenerator generator = new NdXmlSchemaGenerator();
		generator.initialize();

		NdDeployment deployment = loadDeployment(deploymentLocation);
		NdDeploymentDescriptor descriptors[] = deployment.getDescriptors();
		// Only descriptors whose useInGeneration returns true contribute. Each one is transformed
		// by the deployment, and its "srl" section is visited into the same generator, so all of
		// them add to one schema text.
		for (int i = 0; i < descriptors.length; i++)
			if (descriptors[i].useInGeneration()) {
				generator.visit(deployment.transform(descriptors[i])
						.resolveSection("srl"));
			}
		generator.terminate();
		return (generator.getGeneratedText());
	}

	public String generateXmlSchemaForInstance(String instantiationLocation)
			throws NdTemplateException, NdInvalidTemplateException,
			NdTemplateLinkException, NdTemplateResolveException {
		NdXmlSchemaGenerator generator = new NdXmlSchemaGenerator();
		generator.initialize();
		generator.visit(loadInstantiation(instantiationLocation)
				.resolveSection("srl"));
		generator.terminate();
		return (generator.getGeneratedText());
	}

	public String generateXmlSchemaForInstance(
			NdInstantiation inputInstantiation) throws NdTemplateException,
			NdInvalidTemplateException, NdTemplateLinkException,
			NdTemplateResolveException {
		NdXmlSchemaGenerator generator = new NdXmlSchemaGenerator();
		generator.initialize();
		generator.visit(inputInstantiation
				.resolveSection("srl"));
		generator.terminate();
		return (generator.getGeneratedText());
	}

	public static void main(String[] args) throws NdRepositoryException,
			NdTemplateException, NdInvalidTemplateException,
			NdTemplateLinkException, NdTemplateResolveException {
		String deploymentLocation = null;
		String instanceLocation = null;

		Hashtable properties = new Hashtable();
		int argsLength = args.length;
		for (int i = 0; i < argsLength; i++) {
			if (!args[i].startsWith("-")) {
				System.err.println(NdStrings.format1("UnknownOption", args[i]));
				return;
			}

			String param = args[i].substring(1);
			// Each option takes the next argument as its value. For example, "-deployment loc"
			// sets deploymentLocation to "loc". Any other option name goes into the repository
			// properties.
			String paramValue = args[++i];

			if ("deployment".equals(param))
				deploymentLocation = paramValue;
			else {
				if ("instance".equals(param))
					instanceLocation = paramValue;
				else if (paramValue != null)
					properties.put(param, paramValue);
			}
		}

		if (deploymentLocation == null && instanceLocation == null) {
			System.err.println("Missing Location");
			return;
		}

		NdDeploymentXmlSchemaGenerator generator = new NdDeploymentXmlSchemaGenerator(
				properties);
		// When both locations are given, the deployment is used and the instance location is
		// ignored.
		if (deploymentLocation != null) {
			String schemaGenerated = generator
					.generateXmlSchemaForDeployment(deploymentLocation);
			System.err.println(schemaGenerated);
		} else if (instanceLocation != null) {
			String schemaGenerated = generator
					.generateXmlSchemaForInstance(instanceLocation);
			System.err.println(schemaGenerated);
		}
	}
}
