/*
 * Holds one named top-level section of a template, plus static tables keyed by section name that
 * the engine looks up: generator classes, resource class names for file, URL, string and tag
 * forms, file extensions, namespace URIs and class-provider classes. The static initializer fills
 * every table once at class load, and it adds the "ncp" class-provider and tag entries only when
 * NdDotNETLib reports .NET support enabled. An instance takes its whitespace rules from its name
 * when constructed and pushes its preserve flag onto each text added through addElement. It
 * produces output by creating the generator class registered for its name and passing itself to
 * it. Calls to registerContentGenerator change the shared table for every section.
 */
package com.quarilix.template.engine;

import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;

/**
 * A NdContentSection represents one of the top level sections of a template.
 * Each section represents a particular type of content (such as srl or flow) which
 * uses a NdContentGenerator to generate resulting contents.  Some properties are
 * section specific such as whitespace significance.
 */
public class NdContentSection extends NdContentContainer implements NdInnovatorConstants
{
	/**
	 * Default name and per-section file extensions; resourceLocationExtensions maps each resource
	 * section to one of these, so getResourceLocationExtension("srl") returns "rb" and
	 * getResourceLocationExtension("flow") returns "flow".
	 */
	public static final String RESOURCE_LOCATION_DEFAULT_NAME = "untitled";
	public static final String RESOURCE_LOCATION_EXTENSION_PROJECT = "adv";
	public static final String RESOURCE_LOCATION_EXTENSION_RULEBASE = "rb";
	public static final String RESOURCE_LOCATION_EXTENSION_JAVA_CLASS_PROVIDER = "jcp";
	public static final String RESOURCE_LOCATION_EXTENSION_JDBC_CLASS_PROVIDER = "dbcp";
	public static final String RESOURCE_LOCATION_EXTENSION_COM_CLASS_PROVIDER = "ccp";
	public static final String RESOURCE_LOCATION_EXTENSION_DOTNET_CLASS_PROVIDER = "ncp";
	public static final String RESOURCE_LOCATION_EXTENSION_RULEFLOW = "flow";
	public static final String RESOURCE_LOCATION_EXTENSION_XML_CLASS_PROVIDER = "xcp";
	public static final String RESOURCE_LOCATION_EXTENSION_COBOL_XML_CLASS_PROVIDER = "bcp";
	public static final String RESOURCE_LOCATION_EXTENSION_CPC_CLASS_PROVIDER = "cpc";
	public static final String RESOURCE_LOCATION_EXTENSION_AAI = "aai";

	/**
	 * Resource implementation names, held as strings rather than Class objects, so none of these
	 * classes is loaded here; each is placed into one of the string, file, URL or tag maps in the
	 * static block.
	 */
	private static final String stringRuleBaseResourceClass="com.quarilix.engines.rules.NdStringRuleBaseResource";
	private static final String ruleBaseResourceClass="com.quarilix.engines.rules.NdRuleBaseResource";
	private static final String stringRuleflowResourceClass="com.quarilix.engines.flow.NdStringRuleflowResource";
	private static final String ruleflowResourceClass="com.quarilix.engines.flow.NdRuleflowResource";
	private static final String stringProjectResourceClass="com.quarilix.engines.rules.NdStringProjectResource";
	private static final String projectResourceClass="com.quarilix.engines.rules.NdProjectResource";
	private static final String fileProjectResourceClass="com.quarilix.engines.rules.NdFileProjectResource";
	private static final String fileRuleBaseResourceClass="com.quarilix.engines.rules.NdFileRuleBaseResource";
	private static final String fileRuleflowResourceClass="com.quarilix.engines.flow.NdFileRuleflowResource";
	private static final String fileJavaClassProviderResourceClass="com.quarilix.engines.rules.java.NdFileJavaClassProviderResource";
	private static final String fileDotNETClassProviderResourceClass="com.quarilix.engines.rules.dotnet.NdFileDotNETClassProviderResource";
	private static final String fileJDBCClassProviderResourceClass="com.quarilix.engines.rules.jdbc.NdFileJDBCClassProviderResource";
	private static final String fileComClassProviderResourceClass="com.quarilix.engines.rules.com.NdFileComClassProviderResource";
	private static final String fileClassProviderContainerResourceClass="com.quarilix.engines.rules.NdFileClassProviderContainerResource";
	private static final String fileXmlClassProviderResourceClass="com.quarilix.engines.rules.xml.NdFileXmlClassProviderResource";
	private static final String fileCobolXmlClassProviderResourceClass="com.quarilix.engines.rules.cobol.NdCobolFileXmlClassProviderResource";
    private static final String fileSrlInterfaceResourceClass="com.quarilix.engines.rules.interf.NdFileSrlInterfaceResource";
	private static final String urlProjectResourceClass="com.quarilix.engines.rules.NdURLProjectResource";
	private static final String urlRuleBaseResourceClass="com.quarilix.engines.rules.NdURLRuleBaseResource";
	private static final String urlRuleflowResourceClass="com.quarilix.engines.flow.NdURLRuleflowResource";
	private static final String urlJavaClassProviderResourceClass="com.quarilix.engines.rules.java.NdURLJavaClassProviderResource";
	private static final String urlDotNETClassProviderResourceClass="com.quarilix.engines.rules.dotnet.NdURLDotNETClassProviderResource";
	private static final String urlJDBCClassProviderResourceClass="com.quarilix.engines.rules.jdbc.NdURLJDBCClassProviderResource";
	private static final String urlComClassProviderResourceClass="com.quarilix.engines.rules.com.NdURLComClassProviderResource";
	private static final String urlClassProviderContainerResourceClass="com.quarilix.engines.rules.NdURLClassProviderContainerResource";
	private static final String urlXmlClassProviderResourceClass="com.quarilix.engines.rules.xml.NdURLXmlClassProviderResource";
    private static final String urlSrlInterfaceResourceClass="com.quarilix.engines.rules.interf.NdURLSrlInterfaceResource";
	private static final String stringJavaClassProviderResourceClass="com.quarilix.engines.rules.java.NdStringJavaClassProviderResource";
	private static final String javaClassProviderResourceClass="com.quarilix.engines.rules.java.NdJavaClassProviderResource";
	private static final String stringDotNETClassProviderResourceClass="com.quarilix.engines.rules.dotnet.NdStringDotNETClassProviderResource";
	private static final String dotNETClassProviderResourceClass="com.quarilix.engines.rules.dotnet.NdDotNETClassProviderResource";
	private static final String stringJDBCClassProviderResourceClass="com.quarilix.engines.rules.jdbc.NdStringJDBCClassProviderResource";
	private static final String jdbcClassProviderResourceClass="com.quarilix.engines.rules.jdbc.NdJDBCClassProviderResource";
	private static final String stringComClassProviderResourceClass="com.quarilix.engines.rules.com.NdStringComClassProviderResource";
	private static final String comClassProviderResourceClass="com.quarilix.engines.rules.com.NdComClassProviderResource";
	private static final String stringClassProviderContainerResourceClass="com.quarilix.engines.rules.NdStringClassProviderContainerResource";
	private static final String defClassProviderContainerResourceClass="com.quarilix.engines.rules.NdDefClassProviderContainerResource";
	private static final String stringXmlClassProviderResourceClass="com.quarilix.engines.rules.xml.NdStringXmlClassProviderResource";
	private static final String xmlClassProviderResourceClass="com.quarilix.engines.rules.xml.NdXmlClassProviderResource";
	private static final String cobolStringXmlClassProviderResourceClass="com.quarilix.engines.rules.cobol.NdCobolStringXmlClassProviderResource";
	private static final String cobolXmlClassProviderResourceClass="com.quarilix.engines.rules.cobol.NdCobolXmlClassProviderResource";
    private static final String stringSrlInterfaceResourceClass="com.quarilix.engines.rules.interf.NdStringSrlInterfaceResource";
    private static final String srlInterfaceResourceClass="com.quarilix.engines.rules.interf.NdSrlInterfaceResource";
	/**
	 * resolveClassProviderClass compares each resolved class with this interface and rejects an
	 * exact match, so every registered provider must be a class other than the tag interface
	 * itself.
	 */
	private static final Class externalClassProviderTagInterface = NdExternalClassProvider.class;

	/**
	 * These names are resolved eagerly with Class.forName in the static block; a missing class
	 * raises NdTemplateRuntimeException there, which aborts class initialization and reaches
	 * callers as an ExceptionInInitializerError.
	 */
	private static final String externalComClassProviderClass = "com.quarilix.objects.com.NdExternalComClassProvider";
	private static final String externalDotNETClassProviderClass = "com.quarilix.objects.dotnet.netonly.NdExternalDotNETClassProvider";
	private static final String externalJavaClassProviderClass = "com.quarilix.objects.java.NdExternalJavaClassProvider";
	private static final String externalJDBCClassProviderClass = "com.quarilix.objects.jdbc.NdExternalJDBCClassProvider";
	private static final String externalXmlClassProviderClass = "com.quarilix.objects.xml.NdExternalXmlClassProvider";
	private static final String externalCobolXmlClassProviderClass = "com.quarilix.objects.cobol.NdExternalCobolXmlClassProvider";

	/**
	 * Checked in registerContentGenerator so that only NdContentGenerator implementations enter
	 * the generator table.
	 */
	private static final Class contentGeneratorInterface = NdContentGenerator.class;

	/**
	 * Maps a section name to a generator Class; createGenerator makes a fresh object from it on
	 * each call, and registerContentGenerator may add or replace entries at run time.
	 */
	private static NdHashMap generatorClassBySection;
	/**
	 * One map per location kind: string (code 2 in getResourceClassName), file (0) and URL (1);
	 * the URL map has no "bcp" entry while the other two do.
	 */
	private static NdHashMap stringResourceClassNames;
	private static NdHashMap fileResourceClassNames;
	private static NdHashMap urlResourceClassNames;
	/**
	 * Maps a section name to the file extension for that resource kind.
	 */
	private static NdHashMap resourceLocationExtensions;
	/**
	 * Maps a section name to the class name for the tag form; "ncp" is present only when .NET
	 * support was enabled at class load.
	 */
	private static NdHashMap tagResourceClassNames;
	/**
	 * Returned by getResourceProviderSectionNames; "sf" and "xml" are listed here but have no
	 * entry in the resource class or extension maps, so those getters throw
	 * IllegalArgumentException for them.
	 */
	private static final String[] resourceProviderSectionNames =
	{"adv", "jcp", "dbcp", "ccp", "xcp", "cpc", "srl", "flow", "aai", "ncp", "bcp", "sf", "xml"};
	/**
	 * "cpc" is listed here but is never registered in classProviderSectionNamesByClass, so
	 * getClassProviderTagFromSectionName("cpc") returns null.
	 */
	private static final String[] classProviderSectionNames =
	{"jcp", "ncp", "dbcp", "ccp", "xcp", "cpc", "bcp"};
	/**
	 * Maps a provider Class to its section name; it is created in its declaration so that it
	 * exists before the static block starts putting entries into it.
	 */
	private static NdHashMap classProviderSectionNamesByClass = new NdHashMap(11, 1.0f);

    /**
     * Each of these is assigned exactly once in the static block and is read only through the
     * package-level lookups below, which return null on a miss.
     */
    private static final NdHashMap flowStructuredSectionNames;
	private static final NdHashMap knownNamespaceUris;
    private static final NdHashMap sectionNamespaceUris;
    private static final NdHashMap backupSectionNames;

	static
	{
		classProviderSectionNamesByClass.put(resolveClassProviderClass(externalJavaClassProviderClass), "jcp");
		classProviderSectionNamesByClass.put(resolveClassProviderClass(externalJDBCClassProviderClass), "dbcp");
		classProviderSectionNamesByClass.put(resolveClassProviderClass(externalComClassProviderClass), "ccp");
		classProviderSectionNamesByClass.put(resolveClassProviderClass(externalXmlClassProviderClass), "xcp");
		// "ncp" is registered only when .NET support is enabled; without it, lookups for "ncp" find
		// no provider class.
		if (NdDotNETLib.isDotNETSupportEnabledForceInitialization()) classProviderSectionNamesByClass.put(resolveClassProviderClass(externalDotNETClassProviderClass), "ncp");
		classProviderSectionNamesByClass.put(resolveClassProviderClass(externalCobolXmlClassProviderClass), "bcp");

		// Each generator is constructed once here only to obtain its Class, so every listed
		// generator's no-argument constructor runs during class initialization; eight sections
		// (jcp, ncp, dbcp, ccp, cpc, xcp, bcp, adv) share NdAdvisorResourceGenerator, and "ncp" is
		// registered here whatever the .NET setting.
		generatorClassBySection = new NdHashMap(11, 1.0f);
		generatorClassBySection.put("srl", new RuleSourceGenerator().getClass());
		generatorClassBySection.put("flow", new RuleflowXmlWriter().getClass());
		generatorClassBySection.put("sf", new SmartFormContentGenerator().getClass());
		generatorClassBySection.put("jcp", new NdAdvisorResourceGenerator().getClass());
		generatorClassBySection.put("ncp", new NdAdvisorResourceGenerator().getClass());
		generatorClassBySection.put("dbcp", new NdAdvisorResourceGenerator().getClass());
		generatorClassBySection.put("ccp", new NdAdvisorResourceGenerator().getClass());
		generatorClassBySection.put("cpc", new NdAdvisorResourceGenerator().getClass());
		generatorClassBySection.put("xcp", new NdAdvisorResourceGenerator().getClass());
		generatorClassBySection.put("bcp", new NdAdvisorResourceGenerator().getClass());
		generatorClassBySection.put("aai", new XmlContentGenerator().getClass());
		generatorClassBySection.put("adv", new NdAdvisorResourceGenerator().getClass());
		generatorClassBySection.put("display", new XmlTemplateWriter().getClass());
		generatorClassBySection.put("dectable", new DecTableTemplate().getClass());
		generatorClassBySection.put("dectree", new DecisionTreeContentGenerator().getClass());
		generatorClassBySection.put("decgraph", new DecgraphElement().getClass());
		generatorClassBySection.put("scoremodel", new ScoreModelContentGenerator().getClass());
		generatorClassBySection.put("xml", new XmlElementContentGenerator().getClass());
		generatorClassBySection.put("entity-name", new TextContentGenerator().getClass());

		stringResourceClassNames = new NdHashMap();
		stringResourceClassNames.put("srl", stringRuleBaseResourceClass);
		stringResourceClassNames.put("flow", stringRuleflowResourceClass);
		stringResourceClassNames.put("adv", stringProjectResourceClass);
		stringResourceClassNames.put("jcp", stringJavaClassProviderResourceClass);
		stringResourceClassNames.put("ncp", stringDotNETClassProviderResourceClass);
		stringResourceClassNames.put("dbcp", stringJDBCClassProviderResourceClass);
		stringResourceClassNames.put("ccp", stringComClassProviderResourceClass);
		stringResourceClassNames.put("cpc", stringClassProviderContainerResourceClass);
		stringResourceClassNames.put("xcp", stringXmlClassProviderResourceClass);
		stringResourceClassNames.put("bcp", cobolStringXmlClassProviderResourceClass);
        stringResourceClassNames.put("aai", stringSrlInterfaceResourceClass);

		fileResourceClassNames = new NdHashMap();
		fileResourceClassNames.put("srl", fileRuleBaseResourceClass);
		fileResourceClassNames.put("flow", fileRuleflowResourceClass);
		fileResourceClassNames.put("adv", fileProjectResourceClass);
		fileResourceClassNames.put("jcp", fileJavaClassProviderResourceClass);
		fileResourceClassNames.put("ncp", fileDotNETClassProviderResourceClass);
		fileResourceClassNames.put("dbcp", fileJDBCClassProviderResourceClass);
		fileResourceClassNames.put("ccp", fileComClassProviderResourceClass);
		fileResourceClassNames.put("cpc", fileClassProviderContainerResourceClass);
		fileResourceClassNames.put("xcp", fileXmlClassProviderResourceClass);
		fileResourceClassNames.put("bcp", fileCobolXmlClassProviderResourceClass);
        fileResourceClassNames.put("aai", fileSrlInterfaceResourceClass);

		urlResourceClassNames = new NdHashMap();
		urlResourceClassNames.put("srl", urlRuleBaseResourceClass);
		urlResourceClassNames.put("flow", urlRuleflowResourceClass);
		urlResourceClassNames.put("adv", urlProjectResourceClass);
		urlResourceClassNames.put("jcp", urlJavaClassProviderResourceClass);
		urlResourceClassNames.put("ncp", urlDotNETClassProviderResourceClass);
		urlResourceClassNames.put("dbcp", urlJDBCClassProviderResourceClass);
		urlResourceClassNames.put("ccp", urlComClassProviderResourceClass);
		urlResourceClassNames.put("cpc", urlClassProviderContainerResourceClass);
		urlResourceClassNames.put("xcp", urlXmlClassProviderResourceClass);
        urlResourceClassNames.put("aai", urlSrlInterfaceResourceClass);

        resourceLocationExtensions = new NdHashMap();
        resourceLocationExtensions.put("srl", RESOURCE_LOCATION_EXTENSION_RULEBASE);
        resourceLocationExtensions.put("flow", RESOURCE_LOCATION_EXTENSION_RULEFLOW);
        resourceLocationExtensions.put("adv", RESOURCE_LOCATION_EXTENSION_PROJECT);
        resourceLocationExtensions.put("jcp", RESOURCE_LOCATION_EXTENSION_JAVA_CLASS_PROVIDER);
        resourceLocationExtensions.put("ncp", RESOURCE_LOCATION_EXTENSION_DOTNET_CLASS_PROVIDER);
        resourceLocationExtensions.put("dbcp", RESOURCE_LOCATION_EXTENSION_JDBC_CLASS_PROVIDER);
        resourceLocationExtensions.put("ccp", RESOURCE_LOCATION_EXTENSION_COM_CLASS_PROVIDER);
        resourceLocationExtensions.put("cpc", RESOURCE_LOCATION_EXTENSION_CPC_CLASS_PROVIDER);
        resourceLocationExtensions.put("xcp", RESOURCE_LOCATION_EXTENSION_XML_CLASS_PROVIDER);
        resourceLocationExtensions.put("bcp", RESOURCE_LOCATION_EXTENSION_COBOL_XML_CLASS_PROVIDER);
        resourceLocationExtensions.put("aai", RESOURCE_LOCATION_EXTENSION_AAI);

		tagResourceClassNames = new NdHashMap();
		tagResourceClassNames.put("srl", ruleBaseResourceClass);
		tagResourceClassNames.put("flow", ruleflowResourceClass);
		tagResourceClassNames.put("adv", projectResourceClass);
		tagResourceClassNames.put("jcp", javaClassProviderResourceClass);
		if (NdDotNETLib.isDotNETSupportEnabledForceInitialization()) tagResourceClassNames.put("ncp", dotNETClassProviderResourceClass);
		tagResourceClassNames.put("dbcp", jdbcClassProviderResourceClass);
		tagResourceClassNames.put("ccp", comClassProviderResourceClass);
		tagResourceClassNames.put("cpc", defClassProviderContainerResourceClass);
		tagResourceClassNames.put("xcp", xmlClassProviderResourceClass);
		tagResourceClassNames.put("bcp", cobolXmlClassProviderResourceClass);
        tagResourceClassNames.put("aai", srlInterfaceResourceClass);

        // Structured flow tags whose bodies are treated as "srl" content;
        // flowStructuredSectionName returns null for any other tag.
        flowStructuredSectionNames = new NdHashMap();
        flowStructuredSectionNames.put("flow-structured-abort", "srl");
        flowStructuredSectionNames.put("flow-structured-type", "srl");
        flowStructuredSectionNames.put("flow-structured-value", "srl");
        flowStructuredSectionNames.put("flow-structured-condition", "srl");
        flowStructuredSectionNames.put("flow-structured-assignment-body", "srl");
        flowStructuredSectionNames.put("flow-structured-return-type", "srl");
        flowStructuredSectionNames.put("flow-structured-parameter", "srl");
        flowStructuredSectionNames.put("flow-structured-input", "srl");
        flowStructuredSectionNames.put("flow-structured-test", "srl");

        // Used as a set: each URI maps to itself, so a non-null get means the URI is known.
        knownNamespaceUris = new NdHashMap();
        knownNamespaceUris.put("http://www.quarilix.com/srl", "http://www.quarilix.com/srl");
        knownNamespaceUris.put("http://www.quarilix.com/flow", "http://www.quarilix.com/flow");
        knownNamespaceUris.put("http://www.quarilix.com/sf", "http://www.quarilix.com/sf");
        knownNamespaceUris.put("http://www.quarilix.com/resource", "http://www.quarilix.com/resource");
        knownNamespaceUris.put("http://www.quarilix.com/aai", "http://www.quarilix.com/aai");
        knownNamespaceUris.put("http://www.quarilix.com/display", "http://www.quarilix.com/display");
        knownNamespaceUris.put("http://www.quarilix.com/dectable", "http://www.quarilix.com/dectable");
        knownNamespaceUris.put("http://www.quarilix.com/dectree", "http://www.quarilix.com/dectree");
        knownNamespaceUris.put("http://www.quarilix.com/decgraph", "http://www.quarilix.com/decgraph");
        knownNamespaceUris.put("http://www.quarilix.com/scoremodel", "http://www.quarilix.com/scoremodel");

        // Many sections share the single resource namespace; "xml" and "entity-name" have
        // generators but no entry here, so getSectionNamespaceUri returns null for them.
        sectionNamespaceUris = new NdHashMap();
        sectionNamespaceUris.put("srl", "http://www.quarilix.com/srl");
        sectionNamespaceUris.put("flow", "http://www.quarilix.com/flow");
        sectionNamespaceUris.put("sf", "http://www.quarilix.com/sf");
        sectionNamespaceUris.put("jcp", "http://www.quarilix.com/resource");
        sectionNamespaceUris.put("ncp", "http://www.quarilix.com/resource");
        sectionNamespaceUris.put("dbcp", "http://www.quarilix.com/resource");
        sectionNamespaceUris.put("ccp", "http://www.quarilix.com/resource");
        sectionNamespaceUris.put("cpc", "http://www.quarilix.com/resource");
        sectionNamespaceUris.put("xcp", "http://www.quarilix.com/resource");
        sectionNamespaceUris.put("bcp", "http://www.quarilix.com/resource");
        sectionNamespaceUris.put("aai", "http://www.quarilix.com/aai");
        sectionNamespaceUris.put("adv", "http://www.quarilix.com/resource");
        sectionNamespaceUris.put("display", "http://www.quarilix.com/display");
        sectionNamespaceUris.put("dectable", "http://www.quarilix.com/dectable");
        sectionNamespaceUris.put("dectree", "http://www.quarilix.com/dectree");
        sectionNamespaceUris.put("decgraph", "http://www.quarilix.com/decgraph");
        sectionNamespaceUris.put("scoremodel", "http://www.quarilix.com/scoremodel");

        // Only "flow" has a fallback, to "srl"; getBackupSectionName returns null for every other
        // name.
        backupSectionNames = new NdHashMap();
        backupSectionNames.put("flow", "srl");
	}

	/**
	 * A missing class becomes NdTemplateRuntimeException wrapping the ClassNotFoundException, and
	 * a name that resolves to the tag interface itself is rejected with the
	 * "IllegalClassProviderTagInterface" message.
	 */
	private static Class resolveClassProviderClass(String className)
	{
		try { Class rj = Class.forName(className);
			  if (rj.equals(externalClassProviderTagInterface)) throw new NdTemplateRuntimeException(NdStrings.format1("IllegalClassProviderTagInterface", externalClassProviderTagInterface.getName()));
			  return rj;
			}
		catch (ClassNotFoundException cnf) { throw new NdTemplateRuntimeException(cnf); }
	}

	/**
	 * Unlike the package-level lookups further down, these public getters throw
	 * IllegalArgumentException with "UnknownContentSectionName" when there is no entry; for
	 * example, "sf" has no string resource and throws.
	 */
	public static String getStringResourceClassName(String sectionName)
	{
		String rs = (String)stringResourceClassNames.get(sectionName);
		if (rs != null) return rs;
		throw new IllegalArgumentException(NdStrings.format1("UnknownContentSectionName", sectionName));
	}

	public static String getFileResourceClassName(String sectionName)
	{
		String rs = (String)fileResourceClassNames.get(sectionName);
		if (rs != null) return rs;
		throw new IllegalArgumentException(NdStrings.format1("UnknownContentSectionName", sectionName));
	}

	/**
	 * "bcp" fails here, because the URL map was never given that entry, although the file and
	 * string getters accept it.
	 */
	public static String getUrlResourceClassName(String sectionName)
	{
		String rs = (String)urlResourceClassNames.get(sectionName);
		if (rs != null) return rs;
		throw new IllegalArgumentException(NdStrings.format1("UnknownContentSectionName", sectionName));
	}

	// locationType: 0 = file, 1 = url, 2 = string
	public static String getResourceClassName(int locationType, String sectionName)
	{
        // Any other locationType returns null instead of throwing, while a valid type with an
        // unknown section still throws; e.g. (1, "srl") gives the URL rule base class and (3,
        // "srl") gives null.
        if (locationType == 0) return getFileResourceClassName(sectionName);
        else if (locationType == 2) return getStringResourceClassName(sectionName);
        else if (locationType == 1) return getUrlResourceClassName(sectionName);
		else return null;
	}

    /**
     * Follows the same throwing rule; e.g. "jcp" gives "jcp" and "cpc" gives "cpc", while "sf"
     * throws.
     */
    public static String getResourceLocationExtension(String sectionName)
    {
        String rs = (String)resourceLocationExtensions.get(sectionName);
        if (rs != null) return rs;
        throw new IllegalArgumentException(NdStrings.format1("UnknownContentSectionName", sectionName));
    }    

	/**
	 * Throws for "ncp" when .NET support was off at class load, since that entry is then never
	 * added.
	 */
	public static String getTagResourceClassName(String sectionName)
	{
		String rs = (String)tagResourceClassNames.get(sectionName);
		if (rs != null) return rs;
		throw new IllegalArgumentException(NdStrings.format1("UnknownContentSectionName", sectionName));
	}
	
	/**
	 * Returns the shared static array itself, not a copy, so callers must treat it as read-only.
	 */
	public static String[] getClassProviderSectionNames() { return classProviderSectionNames; }

	/**
	 * Reverse lookup by exact Class key; a subclass of a registered provider, or the .NET provider
	 * when .NET support is off, gives null.
	 */
	public static String getClassProviderSectionName(Class providerClass) { return (String)classProviderSectionNamesByClass.get(providerClass); }

	/**
	 * Scans the provider map for a class whose section equals sectionName and returns null when
	 * none matches; a null sectionName throws NullPointerException on the first entry.
	 */
	public static Class getClassProviderTagFromSectionName(String sectionName)
	{
		Enumeration keys = classProviderSectionNamesByClass.keys();
		while (keys.hasMoreElements())
		{
			Class currentClass = (Class)keys.nextElement();
			if (sectionName.equals((String)classProviderSectionNamesByClass.get(currentClass))) return currentClass;
		}
		return null;
	}

	/**
	 * Also returns the shared array, so callers must not write into it.
	 */
	public static String[] getResourceProviderSectionNames() { return resourceProviderSectionNames; }

    static String flowStructuredSectionName(String tagName)
    {
        return (String)flowStructuredSectionNames.get(tagName);
    }

	/**
	 * True only for URIs registered in knownNamespaceUris.
	 */
	static boolean isKnownNamespaceUri(String ns) { return knownNamespaceUris.get(ns) != null; }

    static String getSectionNamespaceUri(String sectionName)
    {
        return (String)sectionNamespaceUris.get(sectionName);
    }

	public static String getBackupSectionName(String sectionName)
	{
		return (String)backupSectionNames.get(sectionName);
	}

	/**
	 * Fixed at construction; it is the key getGenerator uses in generatorClassBySection.
	 */
	private String sectionName;
	/**
	 * Copied onto each NdText added through addElement; no setter exists, so it stays fixed for
	 * the life of the section.
	 */
	private boolean whitespacePreserved;
	/**
	 * Defaults from the section name and can be changed with setIsWhistespaceSignificant; unlike
	 * whitespacePreserved, it is never pushed into texts.
	 */
	private boolean whitespaceSignificant;
	/**
	 * May be null; set by attachToTemplate, copied by the twin constructor and cleared by
	 * createNonAnnotatedCopy.
	 */
	private NdStructuredTemplate template;
	private NdInstantiationElement associatedElement;
	/**
	 * Becomes true only through attachToTemplate with detachedFromOtherTemplates set; constructors
	 * and clone leave it false, and nothing here sets it back to false on an existing section.
	 */
	private boolean attachedToTemplate;
	/**
	 * Set by package code through setResolvedFilterIdentifier; the twin constructor does not copy
	 * it.
	 */
	private Object resolvedFilterIdentifier;
	
	public NdContentSection(String name, boolean whitespacePreserved)
	{
		this.sectionName = name;
		this.whitespacePreserved = whitespacePreserved;
		// Whitespace is insignificant only for "srl" and "display"; e.g. "flow" or "sf" gives
		// true. A null name throws NullPointerException here.
		this.whitespaceSignificant = (!name.equals("srl")) && (!name.equals("display"));
		this.attachedToTemplate = false;
	}

	public NdContentSection(String name)
	{
        this(name, true);
	}	

	// This constructor is to create annotated/non-annotated twin section
	NdContentSection(NdContentSection section, boolean isAnnotated)
	{
		// Keeps the name, template and both whitespace flags, but not associatedElement or
		// resolvedFilterIdentifier, and always starts unattached even when the source section is
		// attached.
		super(section, isAnnotated);
		this.sectionName = section.sectionName;
		this.template = section.template;
		this.whitespacePreserved = section.whitespacePreserved;
		this.whitespaceSignificant = section.whitespaceSignificant;
		this.attachedToTemplate = false;
	}

	NdContentSection(String name, NdContentElement firstElement)
	{
		// Goes through this class's addElement, so the first element's texts receive the preserve
		// flag, which is true here.
		this(name, true); addElement(firstElement);
	}
	
	void setAssociatedElement(NdInstantiationElement associatedElement) { this.associatedElement = associatedElement; }
	public NdInstantiationElement getAssociatedElement() { return associatedElement; }
	public Object getResolvedFilterIdentifier() { return resolvedFilterIdentifier; }
	void setResolvedFilterIdentifier(Object resolvedFilterIdentifier) { this.resolvedFilterIdentifier = resolvedFilterIdentifier; }

	public static void registerContentGenerator(String name, Class contentGeneratorClass)
	{
		// Any class assignable to NdContentGenerator is accepted and replaces an existing entry of
		// the same name, built-in ones such as "srl" included; whether it has a usable no-argument
		// constructor is found out only later, in createGenerator.
		if (NdBaseObject.isAssignableFrom(contentGeneratorInterface, contentGeneratorClass)) generatorClassBySection.put(name, contentGeneratorClass);
		else throw new NdTemplateRuntimeException(NdStrings.format1("DoesNotImplementNdContentGenerator", contentGeneratorClass.getName()));
	}

	public String getSectionName() { return sectionName; }
	public boolean isWhitespacePreserved() { return whitespacePreserved; }
	public boolean isWhitespaceSignificant() { return whitespaceSignificant; }
	/** 
	 * Sets whether whitespace is significant in this section.
	**/
	public void setIsWhistespaceSignificant(boolean whitespaceSignificant) { this.whitespaceSignificant = whitespaceSignificant; }

	// THIS IS THE ONLY METHOD THAT SHOULD BE USED TO ADD CONTENT TO A SECTION.
	public void addElement(NdContentElement element)
	{
		// The superclass adds the element first and then the flag is applied, so the element stays
		// in the section even if the visit fails.
		super.addElement(element);
		applyWhitespaceToTexts(element);
	}

	void addElement(NdContentElement element, boolean isAnnotatedNode)
	{
		// Passes the annotated flag only to the superclass; whether texts are changed still
		// depends on whether this section itself is annotated.
		super.addElement(element, isAnnotatedNode);
		applyWhitespaceToTexts(element);
	}

	/**
	 * Walks the element with a visitor whose only override sets whitespacePreserved on each NdText
	 * it reaches; an NdTemplateException from the walk is swallowed, so texts already reached keep
	 * the new flag and the remaining ones are left unchanged.
	 */
	private void applyWhitespaceToTexts(NdContentElement element)
	{
		// do not modify texts of annotated nodes
		try { if (!isAnnotatedNode()) element.accept(
			new NdDefaultContentVisitor() { public void visit(NdText textElement) { textElement.setWhitespacePreserved(NdContentSection.this.isWhitespacePreserved()); } }); }
		catch (NdTemplateException x) { }
	}
	
	public boolean isContentSection() { return true; }
	/**
	 * Every section reports the tag "content", whatever its sectionName.
	 */
	public String getTagName() { return "content"; }
	/**
	 * setTemplate always marks the section attached, whereas attachToTemplate with false only
	 * records the template and leaves attachedToTemplate as it was.
	 */
	void setTemplate(NdStructuredTemplate template) { attachToTemplate(template, true); }
	void attachToTemplate(NdStructuredTemplate template, boolean detachedFromOtherTemplates)
	{
		this.template = template;
		if (detachedFromOtherTemplates) attachedToTemplate = true;
	}
	public boolean isAttachedToTemplate() { return attachedToTemplate; }
	public NdStructuredTemplate getTemplate() { return template; } // may be null

	/**
	 * Generate contents of this section with the default generator instance.
	**/
	public String generate() throws NdTemplateException { return generate((NdContentGenerator)null); }

	/**
	 * Generate contents of this section with the specific generator instance.
	**/
	public String generate(NdContentGenerator generator) throws NdTemplateException
	{
		// A null generator is replaced with a new instance from the registry, and the handler
		// passed on is null.
		if (generator == null) generator = getGenerator();
		return generator.generate(this, null);	
	}

	/**
	 * Generate contents of this section with the default generator instance,
	 * passing the given handler for unresolved content.
	**/
	public String generate(NdUnresolvedContentHandler callbackHandler) throws NdTemplateException
	{
		// Always uses a newly created registered generator; no overload takes both a generator and
		// a handler.
		NdContentGenerator generator = getGenerator();
		return generator.generate(this, callbackHandler);
	}
	
	/**
	 * Creates an instance of content generator that generates this section.
	**/
	public NdContentGenerator getGenerator() throws NdTemplateException { return createGenerator(this.sectionName); }
	/**
	 * An unregistered name makes get return null, and calling newInstance on it throws
	 * NullPointerException, reported as "NoGeneratorRegistered"; other failures, such as an
	 * abstract class or a missing no-argument constructor, are wrapped with
	 * "CouldNotCreateGenerator" and the cause. Each call returns a new instance, so calls never
	 * share generator state.
	 */
	static NdContentGenerator createGenerator(String sectionName) throws NdTemplateException
	{
		try { return (NdContentGenerator)((Class)generatorClassBySection.get(sectionName)).newInstance(); }
		catch(NullPointerException npe) { throw new NdTemplateException(NdStrings.format1("NoGeneratorRegistered", sectionName)); }		
		catch(Exception x) { throw new NdTemplateException(x, NdStrings.format1("CouldNotCreateGenerator", sectionName)); }
	}

	public AnnotatedElement createAnnotatedCopy()
	{
		// The annotated twin is built from this section by AnnotatedContentSection's constructor.
		return new AnnotatedContentSection(this);
	}

	public NdContentElement createNonAnnotatedCopy()
	{
		// Uses the twin constructor with isAnnotated false, then clears the template that
		// constructor copied, so the copy belongs to no template.
		NdContentSection newSection = new NdContentSection(this, false);
		newSection.template = null;
		return newSection;
	}
	
	public NdContentContainer cloneElements()
	{
		// The result is a plain NdContentContainer, not a section, so it has no section name or
		// whitespace settings and no preserve flag is applied; each child must be an
		// NdAbstractContentElement or the cast throws ClassCastException.
		NdContentContainer container = new NdContentContainer();
		for (int i = 0, end = getElementCount(); i < end; i++)
			container.addElement((NdContentElement)((NdAbstractContentElement)getElementAt(i)).clone());
		return container;
	}
	
	/**
	 * Hands only the section itself to the visitor; going into the elements is up to the visitor.
	 */
	public void accept(NdContentVisitor visitor) throws NdTemplateException { visitor.visit(this); }

	/**
	 * Clones this content section; the clone is not attached to a template.
	**/
	public Object clone()
	{
		// Only attachedToTemplate is reset here; the template and other fields are whatever the
		// superclass clone produces.
		NdContentSection newSection = (NdContentSection)super.clone();
		newSection.attachedToTemplate = false;
		return newSection;
	}
}
