package com.quarilix.template.deploy.java;

import com.quarilix.codegen.ClassGenerator;
import com.quarilix.codegen.JavaNameValidator;
import com.quarilix.objects.com.ComRegistrationInfo;
import com.quarilix.objects.com.ComSupport;
import com.quarilix.objects.com.NdCOMSupportException;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.template.deploy.NdInnovatorModelExporter;
import com.quarilix.template.deploy.TemplateBeanRegistry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.util.NdProductInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <code>NdInnovatorJavaModelExporter</code> generates Java source files and
 * build scripts for the classes of an exported data model.
 * <p>
 * A "valued" template is exported as a class extending
 * <code>NdValueNode</code> that delegates to an
 * <code>NdObjectValueNode</code> for its value and display value methods.
 * <p>
 * A "structured" template is exported as a class extending
 * <code>NdInstanceNode</code> (or <code>NdRootInstanceNode</code> for the
 * root template) with a <code>getX</code> method for each of its
 * parameters.
 * <p>
 * A "list" template is exported as a class extending
 * <code>NdStructuredListNode</code> or <code>NdValueListNode</code> that
 * delegates to a list node for getting, adding and removing elements.
 * <p>
 * The generation of COM support is enabled by calling
 * {@link #setCOMSupportEnabled} with <code>true</code>. If the Java Runtime
 * Environment does not support COM, enabling support results in an
 * {@link IllegalArgumentException}. The COM registration information for the
 * exported classes is supplied with {@link #setCOMRegistrationInfo}; new
 * identifiers are generated for classes without registration information.
 */
public class NdInnovatorJavaModelExporter extends NdInnovatorModelExporter {

    /**
     * Default maximum number of registration infos written into one generated
     * registration class. It can be overridden with the system property
     * "com.quarilix.template.deploy.java.maxInfoSize".
     */
    private static final int DEFAULT_MAX_INFO_SIZE = 40000;

    /**
     * Builds a path to the appropriate location in the file system given the
     * fully qualified package name for a Java class and the base output
     * directory.
     */
    private String packageToDirPath(String packageName) {

        StringBuffer buffer = new StringBuffer(getBaseOutputDirName());

        // The default package, an empty name, maps to the base output directory itself.
        if (packageName.length() > 0) {

            StringTokenizer tokenizer = new StringTokenizer(packageName, ".");

            while (tokenizer.hasMoreTokens()) {

                String token = tokenizer.nextToken();
                // Each package component becomes one directory level. For base directory out and
                // package a.b the result is out/a/b, joined with the platform separator.
                buffer.append(File.separator);
                buffer.append(token);
            }
        }

        return buffer.toString();
    }

    /**
     * If <code>name</code> is non empty, converts any "." characters in
     * <code>name</code> to <code>sep</code> and concatenates <code>sep</code>.
     * Returns the result of the conversion.
     */
    private String toSeparatedPrefix(String name, char sep) {

        String result = name;
        // Example: a.b with '/' gives a/b/. An empty name stays empty, so a caller can append a
        // pattern such as *.java without getting a leading separator.
        if (name.length() > 0) {
            String converted = name.replace('.', sep);
            result = new StringBuffer(converted).append(sep).toString();
        }

        return result;
    }

    /**
     * Converts <code>packageName</code> to a path relative to the directory
     * of the package <code>basePackage</code> using the specified path
     * separator character. A non-empty result ends with
     * <code>pathSeparator</code>.
     * <p>
     * For example, if the base package were <b>foo</b>, then the package path
     * for <b>foo.bar</b> would be bar/ and the package path for <b>bar</b>
     * would be ../bar/.
     *
     * @param packageName the package whose relative path to compute.
     * @param basePackage the base package that <code>packageName</code> is
     * relative to. This may be the empty string.
     * @param pathSeparator the path separator to use.
     */
    private String relativePathFrom(String packageName, String basePackage,
                                    char pathSeparator)
        throws IOException {

        String result = null;

        // Example with base package foo: foo.bar gives bar/, foo.bar.baz gives bar/baz/, and foo
        // itself gives the empty string.
        if (packageName.equals(basePackage) ||
            (basePackage.length() > 0 && packageName.startsWith(basePackage + "."))) {
            int baseLen = basePackage.length();
            String s = "";
            // The +1 skips the dot after the base package. A package equal to the base leaves s
            // empty, and the result is then an empty prefix.
            if (packageName.length() > (baseLen + 1)) {
                s = packageName.substring(baseLen + 1);
            }
            result = toSeparatedPrefix(s, pathSeparator);
        } else {
            
            if (basePackage.length() > 0) {

                // First, count the # of package tokens.
                int packageTokens = new StringTokenizer(basePackage, ".").
                                                             countTokens();

                // Write one instance of ../ for each token.
                StringBuffer buffer = new StringBuffer();

                // Example with base package foo.baz and package bar, using '/': two tokens give
                // ../../, and the result is ../../bar/.
                for (int i = 0; i < packageTokens; i++) {

                    buffer.append("..");
                    buffer.append(pathSeparator);
                }

                buffer.append(toSeparatedPrefix(packageName, pathSeparator));

                result = buffer.toString();

            } else {
                // The base package is the default (empty) package.
                result = toSeparatedPrefix(packageName, pathSeparator);
            }
        }

        return result;
    }

    /**
     * Ensures that the appropriate directory exists given the fully qualified
     * package name for a Java class and the base output directory. If the
     * directory does not exist, creates it.
     *
     * @exception SecurityException if a security manager exists and a file
     * management operation violates that manager's security policy.
     * @exception IOException if the path exists but is not a directory.
     */
    private void ensureOutputDir(String packageName) throws SecurityException,
                                                            IOException {
        
        String outputPathName = packageToDirPath(packageName);
        File outputPath = new File(outputPathName);

        // mkdirs also creates any missing parent directories of the package path.
        if (!outputPath.exists()) {            
            outputPath.mkdirs();
        } else if (!outputPath.isDirectory()) {

            // A plain file at the package path is reported instead of being written into.
            throw new IOException(NdStrings.formatWithTwoArgs("OutputPathNotDirectory", outputPathName,
                                                              packageName));
        }
    }

    /** Creates the class generator used to write the generated source. */
    protected ClassGenerator createClassGenerator() {
        return new DollarExcludingIdentifierFilter();
    }

    /**
     * Creates the directory, if necessary, and a <code>PrintWriter</code> for
     * the file <code>fileName</code> in the directory of the package
     * <code>packageName</code>.
     *
     * @ndsee createClassGeneratorPrintWriter
     */
    protected PrintWriter createFilePrintWriter(String packageName,
                                                String fileName)
        throws SecurityException, java.io.IOException {

        // The directory must exist before FileWriter opens the file, because FileWriter does not
        // create directories.
        ensureOutputDir(packageName);

        String dirName = packageToDirPath(packageName);
        String fileNamePath = new StringBuffer(dirName).append(File.separator).
                                                        append(fileName).
                                                        toString();

        // With append set to false an existing file is truncated, so each export overwrites
        // earlier output. The caller owns the writer and must close it.
        return new PrintWriter(new FileWriter(fileNamePath, false));
    }

    /**
     * Creates a <code>PrintWriter</code> for the Java source file of the class
     * <code>className</code> in the package <code>packageName</code>. The
     * file extension is .java.
     *
     * @param packageName the name of the package the file is a member of.
     * @param className the short name of the class.
     *
     * @ndsee createFilePrintWriter
     */
    protected PrintWriter createClassGeneratorPrintWriter(String packageName,
                                                          String className)
        throws SecurityException, java.io.IOException {

        return createFilePrintWriter(packageName, 
                               new StringBuffer(className).append(".java").
                                                               toString());
    }

    /**
    * Creates the short class name for the Java type that corresponds
    * to the exported template associated with 
    * the <code>ExportedTemplateInfo</code>
    * <code>templateInfo</code>.
    */
    protected String createShortClassName(ExportedTemplateInfo templateInfo) {

        return createShortClassName(templateInfo.getFullClassName());
    }

    /**
    * Creates the class name used in generated source for
    * <code>fullClassName</code>. Classes of the packages imported by the
    * generated source, and of java.lang, are given their short name.
    */
    protected String createShortClassName(String fullClassName) {

        String packageName = NdBeanInfo.getPackageName(fullClassName);

        // Only exact package matches are shortened; subpackages are not. Classes of any other
        // package keep their full name because the generated source does not import them. For
        // example java.lang.String becomes String, while java.util.Date is written in full.
        if (packageName.equals("com.quarilix.objects.java") ||
            packageName.equals("com.quarilix.template.engine") ||
            packageName.equals("com.quarilix.template.deploy") ||
            packageName.equals("com.quarilix.template.deploy.java") ||
            packageName.equals("java.lang")) {
            
            return NdBeanInfo.getShortClassName(fullClassName);
        } else {
            // The full class name is returned.
            return fullClassName;
        }
    }


    /** 
    * Constructs an <code>NdInnovatorJavaModelExporter</code>.
    * <p>
    * By default, COM support classes are not generated.
    */
    public NdInnovatorJavaModelExporter() {

        // The system property is read once per exporter. A value that is not a decimal integer
        // makes parseInt throw NumberFormatException from the constructor.
        String maxInfo =
            System.getProperty("com.quarilix.template.deploy.java." +
                                   "maxInfoSize");

        if (maxInfo != null) {
            maxInfoSize = Integer.parseInt(maxInfo);
        } else {
            maxInfoSize = DEFAULT_MAX_INFO_SIZE;
        }

        // The tables start empty, so lookups made before setCOMRegistrationInfo find nothing and
        // new identifiers are generated.
        comRegistrationInfos = new Hashtable();
        comInfoCache = new Hashtable();
    }

    /**
     * Sets whether or not to generate COM support. By default, COM support
     * is not enabled.
     * <p>
     * COM support is only available when the Java Runtime Environment (JRE)
     * provides support for it through the <code>com.ms.com</code> package.
     *
     * @param value whether or not COM support is to be generated.
     *
     * @exception IllegalArgumentException If <code>value</code> is
     * <code>true</code> and the Java Runtime Environment (JRE) does not
     * support COM.
     *
     * @ndsee #isCOMSupportEnabled
     * @ndsee #setCOMRegistrationInfo
     */
    public void setCOMSupportEnabled(boolean value) {
        // Disabling is always allowed; only enabling requires COM to be available.
        if (value && !ComSupport.isComAvailable()) {
            throw new IllegalArgumentException(NdStrings.getString("JviewRequiredForCOMSupport")); //$NON-NLS-1$
        }
        comSupportEnabled = value;
    }

    /** 
     * Returns whether the generation of COM support is enabled. COM
     * support is disabled by default.
     */
    public boolean isCOMSupportEnabled() {
        return comSupportEnabled;
    }

    /**
     * Sets the per class COM registration information, replacing any
     * previously set information.
     *
     * @param registrationInfos the registration information for the classes to
     * be exported.
     *
     * @exception IllegalArgumentException If the Java Runtime Environment
     * (JRE) does not support COM.
     */
    public void setCOMRegistrationInfo(ComRegistrationInfo[] registrationInfos) {

        // The check runs before the table is replaced, so a failing call keeps the earlier
        // registration infos.
        if (!ComSupport.isComAvailable()) {
            throw new IllegalArgumentException(NdStrings.getString("JviewRequiredForCOMSupport")); //$NON-NLS-1$
        }

        int count = registrationInfos.length; 

        // The initial capacity is kept at least 1 when the array is empty.
        comRegistrationInfos = new Hashtable(Math.max(1, count));

        for (int i = 0; i < count; i++) {
            // Entries are keyed by full class name, the key getComInfo uses. For duplicate class
            // names the later entry wins.
            comRegistrationInfos.put(registrationInfos[i].getClassName(),
                                     registrationInfos[i]);
        }
    }

    /** Resets the state of the exporter so it can be used again. */
    public void reset() {
        super.reset();
        // Clearing the shared typelib makes the next export take it again from the first class it
        // resolves. The COM info cache is kept.
        defaultTypelib = null;
    }

    /**
     * Sets the Java class name prefix after checking that it is a valid
     * Java class name prefix.
     *
     * @exception IllegalArgumentException if the prefix is not valid.
     *
     * @ndsee #getClassNamePrefix
     * @ndsee #setBasePackageName
     */
    public void setClassNamePrefix(String newClassNamePrefix) {

        // This one-element array is an out parameter: the validator stores the index of the first
        // invalid character, and that index goes into the message.
        int [] invalidCharIndexArray = new int[1];

        if (!JavaNameValidator.isValidClassNamePrefix(newClassNamePrefix,
                                              invalidCharIndexArray)) {
            throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("IllegalJavaClassNamePrefix", newClassNamePrefix,
                                                                          Integer.toString(invalidCharIndexArray[0])));
        }

        // Validation comes first, so an invalid prefix leaves the previous one in place.
        super.setClassNamePrefix(newClassNamePrefix);
    }

    /**
     * Sets the base Java package name after checking that it is a valid
     * Java package name, such as "com.xyz.product1.subpkg1.subpkg2".
     *
     * @exception IllegalArgumentException if the package name is not valid.
     *
     * @ndsee #getBasePackageName
     * @ndsee #setClassNamePrefix
     */
    public void setBasePackageName(String newBasePackageName) {

        int [] invalidCharIndexArray = new int[1];

        if (!JavaNameValidator.isValidPackageName(newBasePackageName,
                                               invalidCharIndexArray)) {
            throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("IllegalJavaPackageName", newBasePackageName,
                                                                          Integer.toString(invalidCharIndexArray[0])));
        }

        // Validation comes first, so an invalid package name leaves the previous one in place.
        super.setBasePackageName(newBasePackageName);
    }

    /** 
     * Generates the header comment of a generated source file with the
     * copyright, generation date, user and product information.
     */
    protected void generateCopyright(ClassGenerator classGen)
        throws java.io.IOException {

        NdProductInfo productInfo = new NdProductInfo("NdInnovator"); //$NON-NLS-1$
        Date rightNow = new Date();
        StringBuffer dateBuf = new StringBuffer();
        // The FieldPosition records where the year falls inside the formatted date. The year can
        // then be cut out whatever order the default locale's full format uses.
        FieldPosition dateFieldPos = new FieldPosition(DateFormat.YEAR_FIELD);

        DateFormat.getDateTimeInstance(DateFormat.FULL,
                                       DateFormat.FULL).
                                                     format(rightNow,
                                                            dateBuf,
                                                            dateFieldPos);

        String end = dateBuf.toString();
        String year = end.substring(dateFieldPos.getBeginIndex(),
                                    dateFieldPos.getEndIndex());

        classGen.writeLines(new String[] {"//", //$NON-NLS-1$
            "//", //$NON-NLS-1$
            new StringBuffer("// Copyright (c) 1997-").append(year).
                    append(" by Example Corp. All Rights Reserved.").toString(), //$NON-NLS-1$
            "//", //$NON-NLS-1$
            "// Do NOT modify the contents of this file.", //$NON-NLS-1$
            "// Modifications to this file are NOT supported.", //$NON-NLS-1$
            "// Any modifications to this file will be lost the next time it is generated.", //$NON-NLS-1$
            "// Create a sub class if you need to modify the behavior of this class.", //$NON-NLS-1$
            "//", //$NON-NLS-1$
            new StringBuffer("// Generated on: ").append(dateBuf).toString(), //$NON-NLS-1$
            new StringBuffer("// By user: ").append(System.getProperty("user.name")).toString(), //$NON-NLS-1$ //$NON-NLS-2$
            new StringBuffer("// Product: ").append(productInfo.getName()).toString(), //$NON-NLS-1$
            new StringBuffer("// Version: ").append(productInfo.getVersion()).toString(), //$NON-NLS-1$
            new StringBuffer("// Build number: ").append(productInfo.getBuildNumber()).toString(), //$NON-NLS-1$
            "//"}); //$NON-NLS-1$
    }

    /** Generates the package statement. */
    protected void generatePackageDeclaration(ClassGenerator classGen, String packageName)
        throws java.io.IOException {

        // The default package gets no package statement.
        if (packageName.length() > 0) {

            // Generate the package statement.
            classGen.writeBlankLines(1);
            classGen.writeLine(new StringBuffer("package ").append(packageName).append(";").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** Generates the import statements needed by all classes. */
    protected void generateImports(ClassGenerator classGen)
        throws java.io.IOException {

        classGen.writeBlankLines(1);
        classGen.writeLines(new String[] {"import com.quarilix.util.NdWrappedError;", //$NON-NLS-1$
            "import com.quarilix.objects.java.*;", //$NON-NLS-1$
            "import com.quarilix.template.engine.NdValuedInstance;", //$NON-NLS-1$
            "import com.quarilix.template.engine.NdStructuredInstance;", //$NON-NLS-1$
            "import com.quarilix.template.engine.NdInstantiationList;", //$NON-NLS-1$
            "import com.quarilix.template.engine.NdInstantiationElement;", //$NON-NLS-1$
            "import com.quarilix.template.engine.NdInstantiation;", //$NON-NLS-1$
            "import com.quarilix.template.deploy.*;", //$NON-NLS-1$
            "import com.quarilix.template.deploy.java.*;"} //$NON-NLS-1$
                    );
    }

    /**
     * Holds the COM registration information of an exported class.
     */
    private static class ComInfo {

        /** Constructs a <code>ComInfo</code>. */
        public ComInfo(String typelib, String clsid) {
            this.typelib = typelib;
            this.clsid = clsid;
        }

        /** Returns the CLSID of the registration class. */
        public String getClsid() {
            return clsid;
        }

        /** Returns the registration typelib. */
        public String getTypelib() {
            return typelib;
        }

        private String typelib;
        private String clsid;
    }

    /**
     * Obtains the COM registration info for the exported template object
     * represented by <code>templateInfo</code>.
     */
    private ComInfo getComInfoFor(ExportedTemplateInfo templateInfo)
        throws IOException {
        return getComInfo(templateInfo.getFullClassName());
    }

    /**
     * Obtains the COM registration info for the exported template object
     * whose full class name is <code>className</code>.
     */
    private ComInfo getComInfo(String className)
        throws IOException {

        // Results are cached per full class name. Every reference to a class, whether its own
        // registration attribute or a call from another generated class, then gets the same CLSID.
        // Without the cache each lookup would create a new one.
        ComInfo retInfo = (ComInfo) comInfoCache.get(className);

        if (retInfo == null) {

            ComRegistrationInfo registrationInfo =
                (ComRegistrationInfo) comRegistrationInfos.get(className);

            if (registrationInfo != null) {

                retInfo = new ComInfo(registrationInfo.getTypelib(),
                                      registrationInfo.getClsid());

                // The first supplied registration fixes the typelib that is shared by classes
                // without registration info.
                if (defaultTypelib == null) {
                    defaultTypelib = retInfo.getTypelib();
                }

            } else {
                // No registration info was supplied, so generate new identifiers.
                String typelib;
                String clsid;

                try {
                    // All classes without registration info share one typelib, created the first
                    // time one is needed. Only the CLSID is new for each class.
                    if (defaultTypelib == null) {
                        defaultTypelib = ComSupport.createGuid();
                    }
                    clsid = ComSupport.createGuid();
                    typelib = defaultTypelib;

                } catch (NdCOMSupportException e) {
                    // The failure is rethrown as IOException because the callers only declare
                    // IOException. Only the exception's text is kept.
                    throw new IOException(e.toString());
                }

                retInfo = new ComInfo(typelib, clsid);
            }

            comInfoCache.put(className, retInfo);

        } else if (defaultTypelib == null) {
            // The cache outlives reset(), which clears defaultTypelib. A cache hit then restores
            // the shared typelib from that cached entry.
            defaultTypelib = retInfo.getTypelib();
        }

        return retInfo;
    }

    /**
     * Returns the COM attribute string for the class with full name
     * <code>className</code>.
     */
    private String comRegistrationAttr(String className)
        throws IOException {

        StringBuffer retBuf = new StringBuffer();

        ComInfo info = getComInfo(className);

        String clsid = info.getClsid();
        String typelib = info.getTypelib();

        // The two leading line breaks put the attribute on its own line, after a blank line,
        // inside the generated comment.
        retBuf.append("\n "); //$NON-NLS-1$
        retBuf.append("\n@com.register(clsid="); //$NON-NLS-1$
        // The first and last characters of the CLSID and typelib strings are dropped before they
        // go into the attribute. A string shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException.
        retBuf.append(clsid.substring(1, clsid.length() - 1));
        retBuf.append(", typelib="); //$NON-NLS-1$
        retBuf.append(typelib.substring(1, typelib.length() - 1));
        retBuf.append(", progid=\""); //$NON-NLS-1$
        // The progid is the full Java class name, written in quotes.
        retBuf.append(className);
        retBuf.append("\")"); //$NON-NLS-1$

        return retBuf.toString();
    }

    /**
     * Returns the @com.method and @com.parameters tags for the indexing
     * method of the class generated for the list template
     * <code>templateInfo</code>.
     */
    private String indexerComment(ExportedListTemplateInfo templateInfo)
        throws IOException {

        StringBuffer retBuf = new StringBuffer("@com.method(dispid="); //$NON-NLS-1$
        // ITEM_DISPID is 0, the dispatch id COM reserves for an object's default member. The
        // indexer is thereby made the default property.
        retBuf.append(Integer.toString(ITEM_DISPID));
        retBuf.append(", type=PROPGET)"); //$NON-NLS-1$

        ExportedTemplateInfo elementInfo = 
            templateInfo.getListElementTemplateInfo();

        ComInfo elementInfoCom = getComInfoFor(elementInfo);
        
        retBuf.append("\n@com.parameters([in, name=\"index\"] index, [iid="); //$NON-NLS-1$
        String clsid = elementInfoCom.getClsid();
        // The element class's CLSID is written as the iid of the returned dispatch interface. Its
        // first and last characters are dropped, as in comRegistrationAttr.
        retBuf.append(clsid.substring(1, clsid.length() - 1));
        retBuf.append(", type=DISPATCH] return)"); //$NON-NLS-1$

        return retBuf.toString();
    }

    /**
     * Generates the opening declaration of the Java class generated from an
     * exported structured template, preceded by a comment holding the
     * template's description and comment and, if COM support is enabled, the
     * COM registration attribute.
     */
    protected void generateStructuredInstanceClassDeclaration(ClassGenerator classGen,
                                                              ExportedTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        classGen.writeBlankLines(1);

        String comment = templateInfo.getTemplate().getComment();
        String description = templateInfo.getTemplate().getDescription();
        
        // With COM enabled a comment is always written, because the registration attribute must
        // precede the class declaration even when there is no description or comment.
        if (description != null ||
            comment != null ||
            comSupportEnabled) {

            StringBuffer header = new StringBuffer();
            if (description != null) {
                header.append(description);
            }
            // When there is no description, the comment text starts with a line break.
            if (comment != null) {
                header.append("\n");
                header.append(comment);
            }
            if (comSupportEnabled) {
                header.append(comRegistrationAttr(templateInfo.getFullClassName()));
            }

            generateComment(classGen, header.toString());
        }

        String instanceNdSuperClassName;

        // The root template's class extends NdRootInstanceNode; every other class extends
        // NdInstanceNode.
        if (templateInfo.isRootTemplate()) {
            instanceNdSuperClassName = "NdRootInstanceNode"; //$NON-NLS-1$
        } else {
            instanceNdSuperClassName = "NdInstanceNode"; //$NON-NLS-1$
        }

        classGen.writeLine(new StringBuffer("public class ").append(templateInfo.getClassName()). //$NON-NLS-1$
                      append(" extends "). //$NON-NLS-1$
                      append(instanceNdSuperClassName).toString());
    }

    /**
     * Generates the constructors for the Java class generated from an
     * exported structured template.
     */
    protected void generateStructuredInstanceClassConstructors(ClassGenerator classGen,
                                                            ExportedTemplateInfo templateInfo,
                                                            String propName)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        String instanceClassName =
            createShortClassName(templateInfo.getInstanceClassName());

        // Generate the constructor taking a concrete instance.
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()).append("("). //$NON-NLS-1$ //$NON-NLS-2$
                      append(instanceClassName).append(" instance, boolean checkType)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("checkType(NODE_TYPE, instance, checkType);"); //$NON-NLS-1$
        classGen.writeLine("_instance = instance;"); //$NON-NLS-1$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()).append("("). //$NON-NLS-1$ //$NON-NLS-2$
                      append(instanceClassName).append(" instance)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        // The one-argument constructor always checks the type.
        classGen.writeLine("this(instance, true);"); //$NON-NLS-1$
        classGen.closeBlock();

        // Generate the constructor taking a delegate node.
        propName = NdBeanInfo.capitalize(propName);
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()). //$NON-NLS-1$
                      append("(NdInstanceNode delegateNode)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        // This calls the public setter generated by
        // generateStructuredInstanceClassDelegateProperty. Both capitalize propName, so they must
        // be given the same property name for the call to resolve.
        classGen.writeLine(new StringBuffer("set").append(propName). //$NON-NLS-1$
                      append("(delegateNode);").toString()); //$NON-NLS-1$
        classGen.closeBlock();

        // Generate the default constructor.
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()). //$NON-NLS-1$
                      append("()").toString()); //$NON-NLS-1$
        // The no-argument constructor leaves _instance unset until the setter is called.
        classGen.openBlock();
        classGen.closeBlock();
    }

    /**
     * Generates the getBLAZE_NodeType and toInstantiationElement methods for
     * the Java class generated from an exported structured template.
     */
    protected void generateStructuredInstanceClassMethods(ClassGenerator classGen,
                                                          ExportedTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        // Generate getBLAZE_NodeType() method.
        classGen.writeBlankLines(1);
        classGen.writeLine("public NdInstanceNodeType getBLAZE_NodeType()"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("return NODE_TYPE;"); //$NON-NLS-1$
        classGen.closeBlock();

        // Generate protected method toInstantiationElement.
        classGen.writeBlankLines(1);
        classGen.writeLine("protected NdInstantiationElement toInstantiationElement()"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("return _instance;"); //$NON-NLS-1$
        classGen.closeBlock();
    }

    /**
     * Generates the delegate property setters, named after
     * <code>propName</code>, for the Java class generated from the exported
     * structured template <code>templateInfo</code>.
     *
     * @param classGen the code generator to write the generated Java source to.
     */
    protected void generateStructuredInstanceClassDelegateProperty(ClassGenerator classGen,
                                                                   ExportedTemplateInfo templateInfo, 
                                                                   String propName)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        propName = NdBeanInfo.capitalize(propName);

        String instanceClassName =
            createShortClassName(templateInfo.getInstanceClassName());

        String internalSetPropName = new StringBuffer("set").append(propName). //$NON-NLS-1$
                                          toString();

        // Generate the check-type variant method.
        classGen.writeBlankLines(1);
        // This package-private variant takes the checkType flag. The public one-argument setter
        // below always passes true.
        classGen.writeLine(new StringBuffer("void ").append(internalSetPropName). //$NON-NLS-1$
                      append("(NdInstanceNode delegateNode, "). //$NON-NLS-1$
                      append("boolean checkType)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        // The generated statement spans two lines: the element returned by checkType is cast and
        // stored in _instance.
        classGen.writeLine(new StringBuffer("_instance = ("). //$NON-NLS-1$
                      append(instanceClassName).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.indent();
        classGen.writeLine("checkType(NODE_TYPE, NdInnovatorModelUtil.getInstantiationElement(delegateNode), checkType);"); //$NON-NLS-1$
        classGen.outdent();

        classGen.closeBlock();

        //
        // setFoo bridge method
        //
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public void ").append(internalSetPropName). //$NON-NLS-1$
                      append("(NdInstanceNode delegateNode)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer(internalSetPropName). //$NON-NLS-1$
                      append("(delegateNode, true);").toString()); //$NON-NLS-1$

        // If this is the root template, then delegate to super.
        if (templateInfo.isRootTemplate()) {
            classGen.writeLine("super.setBLAZE_DelegateNode(delegateNode);"); //$NON-NLS-1$
        }

        classGen.closeBlock();

    }

    /**
     * Generates the fields for the Java class generated from the
     * exported structured template <code>templateInfo</code>.
     *
     * @param classGen the code generator to write the generated Java source to.
     */
    protected void generateStructuredInstanceClassFields(ClassGenerator classGen,
                                                         ExportedTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {
    /*
     *     static final NdInstanceNodeType NODE_TYPE =
     *         new NdInstanceNodeType(FooNode.class,
     *             new Class[0]);
     *
     *     private FooInstance _instance;
     */

        String instanceClassName =
            createShortClassName(templateInfo.getInstanceClassName());

        classGen.writeBlankLines(1);
        classGen.writeLine("static final NdInstanceNodeType NODE_TYPE ="); //$NON-NLS-1$
        classGen.indent();
        // The class literal uses the full class name so NODE_TYPE resolves without an import. The
        // array of node classes is empty here, unlike in the valued and list node types.
        classGen.writeLine(new StringBuffer("new NdInstanceNodeType(").append(templateInfo.getFullClassName()). //$NON-NLS-1$
                      append(".class,").toString()); //$NON-NLS-1$
        classGen.indent();
        classGen.writeLine("new Class[0]);"); //$NON-NLS-1$
        classGen.outdent();
        classGen.outdent();

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("private ").append(instanceClassName). //$NON-NLS-1$
                      append(" _instance;").toString()); //$NON-NLS-1$

    }

    /**
     * Generates a getter for the parameter <code>property</code> of the
     * Java class generated from the exported structured template
     * <code>templateInfo</code>.
     *
     * @param classGen the code generator to write the generated Java source to.
     * @param property the parameter whose getter to generate.
     * @param templateInfo information about the exported template that the
     * property is a member of.
     * @param propName the name of the property.
     * @param mbrTemplateInfo information about the exported template of the
     * property's type.
     */
    protected void generateStructuredInstanceClassProperty(ClassGenerator classGen,
                                                           NdTemplateParameter property, 
                                                           ExportedTemplateInfo templateInfo,
                                                           String propName,
                                                           ExportedTemplateInfo mbrTemplateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {
    /*
     *    public BarNode getBar() {
     *        NdInstantiationElement propInstance = _instance.safeLookup("bar");
     *
     *        return new BarNode((BarInstance) propInstance, false);
     */

        propName = NdBeanInfo.capitalize(propName);

        //
        // Getter method.
        //
        classGen.writeBlankLines(1);     

        // The parameter's comment becomes the getter's comment.
        generateComment(classGen, property.getComment());
        
        String memberClassName = createShortClassName(mbrTemplateInfo);
        classGen.writeLine(new StringBuffer("public ").append(memberClassName).append(" get"). //$NON-NLS-1$
                      append(propName).append("()").toString()); //$NON-NLS-1$
        classGen.openBlock();

        String instanceClassName =
            createShortClassName(mbrTemplateInfo.getInstanceClassName());
        
        // The lookup uses the template parameter's own name, while the getter's name is built from
        // propName, so the two need not match. The element is passed on with checkType false.
        classGen.writeLines(new String[] {new StringBuffer("NdInstantiationElement propInstance = "). //$NON-NLS-1$
                                           append("_instance.safeLookup(\""). //$NON-NLS-1$
                                           append(property.getReference()).
                                           append("\");").toString(), //$NON-NLS-1$
            "", //$NON-NLS-1$
            new StringBuffer("return new ").append(memberClassName). //$NON-NLS-1$
                     append("((").append(instanceClassName).append( //$NON-NLS-1$
                            ") propInstance, false);").toString()}); //$NON-NLS-1$

        classGen.closeBlock();

    }

    /**
     * Generates the opening declaration of the Java class generated from an
     * exported list template, preceded by the COM registration attribute if
     * COM support is enabled.
     */
    protected void generateStructuredListClassDeclaration(ClassGenerator classGen,
                                                          ExportedListTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        classGen.writeBlankLines(1);
                
        if (comSupportEnabled) {
            String className = templateInfo.getFullClassName();
            generateComment(classGen, comRegistrationAttr(className));
        }
        
        classGen.writeLine(new StringBuffer("public class ").append(templateInfo.getClassName()).append //$NON-NLS-1$
                      (" extends NdStructuredListNode").toString()); //$NON-NLS-1$
    }

    /**
     * Returns the name of the list node class the class generated for the
     * list described by <code>templateInfo</code> delegates to.
     */
    private String listNodeClassName(ExportedListTemplateInfo templateInfo) {

        String containerClassName = "NdObjectModifiableListNode"; //$NON-NLS-1$

        ExportedTemplateInfo eElemTemplateInfo =
                templateInfo.getListElementTemplateInfo();

        String valueTypeName = eElemTemplateInfo.getValueClassName();

        // A non-null value class marks a list of valued elements. A valued selection list gets
        // NdObjectValueSelectionNode, any other valued list gets NdObjectValueListNode, and
        // everything else gets NdObjectModifiableListNode. The field, the constructors and the
        // setter all call this method, so they always agree on the type.
        if (valueTypeName != null) {
            // It must be a valued list.
            containerClassName = "NdObjectValueListNode"; //$NON-NLS-1$

            if (templateInfo.isSelection()) {
                containerClassName = "NdObjectValueSelectionNode"; //$NON-NLS-1$
            }
        }

        return containerClassName;
    }


    /**
     * Generates the constructors for the Java class generated from an
     * exported list template.
     */
    protected void generateStructuredListClassConstructors(ClassGenerator classGen,
                                                           ExportedListTemplateInfo templateInfo,
                                                           String propName)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        String containerClassName =
             listNodeClassName(templateInfo);

        String instanceClassName =
             createShortClassName(templateInfo.getInstanceClassName());

        // Generate the constructor taking a concrete instance.
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()).append("("). //$NON-NLS-1$ //$NON-NLS-2$
                      append(instanceClassName).append(" instance, boolean checkType)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("checkType(NODE_TYPE, instance, checkType);"); //$NON-NLS-1$

        classGen.writeBlankLines(1);
        // The list node is built with false because the instance was already checked on the
        // previous generated line.
        classGen.writeLine(new StringBuffer("_listNode = new ").append(containerClassName). //$NON-NLS-1$
                         append("(instance, false);").toString()); //$NON-NLS-1$
        classGen.closeBlock();

        // Generate the constructor taking a concrete instance.
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()).append("("). //$NON-NLS-1$ //$NON-NLS-2$
                      append(instanceClassName).append(" instance)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("this(instance, true);"); //$NON-NLS-1$
        classGen.closeBlock();

        // Generate the constructor taking a delegate node.
        propName = NdBeanInfo.capitalize(propName);
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()). //$NON-NLS-1$
                                  append("(NdInstanceNode delegateNode)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("set").append(propName). //$NON-NLS-1$
                      append("(delegateNode);").toString()); //$NON-NLS-1$
        classGen.closeBlock();

        // Generate the default constructor.
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()). //$NON-NLS-1$
                      append("()").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.closeBlock();
    }

    /**
     * Writes the com.ms.com specific get_NewEnum method for enumerating
     * the list elements.
     */
    private void writeGetNewEnum(ClassGenerator classGen)
        throws java.io.IOException {
        classGen.writeBlankLines(1);
        StringBuffer commentBuf = new StringBuffer("@com.method(dispid="); //$NON-NLS-1$
        // NEW_ENUM_DISPID is -4, the dispatch id COM reserves for the property through which
        // clients enumerate a collection.
        commentBuf.append(Integer.toString(NEW_ENUM_DISPID));
        commentBuf.append(", type=PROPGET)"); //$NON-NLS-1$
        generateComment(classGen, commentBuf.toString());

        classGen.writeLine("public com.ms.com.IUnknown get_NewEnum()"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("return new com.quarilix.template.deploy.com.ms").
                       append(".NdListNodeComEnumerator(_listNode);").toString()); //$NON-NLS-1$
        classGen.closeBlock();
    }

    /**
     * Generates the methods for the Java class generated from an exported
     * list template. Selection lists of values get methods for accessing
     * and adding elements by value and display value; other lists get add
     * and addAt methods.
     */
    protected void generateStructuredListClassMethods(ClassGenerator classGen,
                                                      ExportedListTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        boolean isListOfValues = false;
        // Only a selection list of valued elements counts as a list of values. It gets
        // remove-by-value parameters and actions from its superclass, plus value-based access.
        // Every other list gets the add and addAt parameters and index-based add methods.
        isListOfValues = (templateInfo.isSelection() && templateInfo.isValued());

        if (!isListOfValues) {

            classGen.writeBlankLines(1);
            classGen.writeLine("public String getPARAM_Add()"); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine("return _listNode.getPARAM_Add();"); //$NON-NLS-1$
            classGen.closeBlock();
            
            classGen.writeBlankLines(1);
            classGen.writeLine("public String getPARAM_AddAt()"); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine("return _listNode.getPARAM_AddAt();"); //$NON-NLS-1$
            classGen.closeBlock();
        } else {

            classGen.writeBlankLines(1);
            classGen.writeLine("public String getPARAM_RemoveDisplayValue()"); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine("return super.getPARAM_RemoveDisplayValue();"); //$NON-NLS-1$
            classGen.closeBlock();
            
            classGen.writeBlankLines(1);
            classGen.writeLine("public String getPARAM_RemoveValue()"); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine("return super.getPARAM_RemoveValue();"); //$NON-NLS-1$
            classGen.closeBlock();

            classGen.writeBlankLines(1);
            classGen.writeLine("public String getACTION_RemoveValue(String formName)"); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine("return super.getACTION_RemoveValue(formName);"); //$NON-NLS-1$
            classGen.closeBlock();
            
            classGen.writeBlankLines(1);
            classGen.writeLine("public String getACTION_RemoveDisplayValue(String formName)"); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine("return super.getACTION_RemoveDisplayValue(formName);"); //$NON-NLS-1$
            classGen.closeBlock();
        }

        // Get the concrete node type corresponding to the container type.
        String concreteNodeClassName =
            templateInfo.getListElementTemplateInfo().getClassName();


        // Delegate to structured list node for view manipulation methods.
        classGen.writeBlankLines(1);
        classGen.writeLine("public NdListView getView()"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("return _listNode.getView();"); //$NON-NLS-1$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeLine("public void setView(NdListView view)"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("_listNode.setView(view);"); //$NON-NLS-1$
        classGen.closeBlock();

        if (!isListOfValues) {
    
            // Valued elements come back from the list node as value nodes, which are wrapped in a
            // new element class. Structured elements are returned as they are and only cast.
            if (templateInfo.isValued()) {

                //
                //        public NdFooNode getItem(int index) {
                //            return new NdFooNode(_listNode.getItem(index));
                //
                classGen.writeBlankLines(1);     
                classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                              append(" getItem(int index)").toString()); //$NON-NLS-1$
                classGen.openBlock();
                classGen.writeLine(new StringBuffer("return new ").append(concreteNodeClassName). //$NON-NLS-1$
                              append("(_listNode.getItem(index));").toString()); //$NON-NLS-1$
                classGen.closeBlock();

                //
                //        public NdFooNode add() {
                //            return new NdFooNode(_listNode.add());
                //
                classGen.writeBlankLines(1);     
                classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                              append(" add()").toString()); //$NON-NLS-1$
                classGen.openBlock();
                classGen.writeLine(new StringBuffer("return new ").append(concreteNodeClassName). //$NON-NLS-1$
                              append("(_listNode.add());").toString()); //$NON-NLS-1$
                classGen.closeBlock();

                //
                //        public NdFooNode addAt(int index) {
                //            return new NdFooNode(_listNode.addAt(index));
                //
                classGen.writeBlankLines(1);     
                classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                              append(" addAt(int index)").toString()); //$NON-NLS-1$
                classGen.openBlock();
                classGen.writeLine(new StringBuffer("return new ").append(concreteNodeClassName). //$NON-NLS-1$
                              append("(_listNode.addAt(index));").toString()); //$NON-NLS-1$
                classGen.closeBlock();
            } else {
                //
                //        public FileNode getItem(int index) {
                //            return (FileNode) _listNode.getItem(index);
                //
                classGen.writeBlankLines(1);     
                classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                              append(" getItem(int index)").toString()); //$NON-NLS-1$
                classGen.openBlock();
                classGen.writeLine(new StringBuffer("return (").append(concreteNodeClassName). //$NON-NLS-1$
                              append(") _listNode.getItem(index);").toString()); //$NON-NLS-1$
                classGen.closeBlock();

                //
                //        public NdFooNode add() {
                //            return (NdFooNode) _listNode.add();
                //
                classGen.writeBlankLines(1);     
                classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                              append(" add()").toString()); //$NON-NLS-1$
                classGen.openBlock();
                classGen.writeLine(new StringBuffer("return (").append(concreteNodeClassName). //$NON-NLS-1$
                              append(") _listNode.add();").toString()); //$NON-NLS-1$
                classGen.closeBlock();

                //
                //        public NdFooNode addAt(int index) {
                //            return (NdFooNode) _listNode.addAt(index);
                //
                classGen.writeBlankLines(1);     
                classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                              append(" addAt(int index)").toString()); //$NON-NLS-1$
                classGen.openBlock();
                classGen.writeLine(new StringBuffer("return (").append(concreteNodeClassName). //$NON-NLS-1$
                              append(") _listNode.addAt(index);").toString()); //$NON-NLS-1$
                classGen.closeBlock();
            }

        } else {

            // Elements of a selection list of values are accessed by value
            // or by display value.
            String valueTypeName = 
                templateInfo.getListElementTemplateInfo().getValueClassName();
            String displayValueTypeName =
                templateInfo.getListElementTemplateInfo().getDisplayValueClassName();

            //
            //        public BarNode getItem(int index) {
            //            return new BarNode(_listNode.getItem(index));
            //
            classGen.writeBlankLines(1);             
            classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                          append(" getItem(int index)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return new ").append(concreteNodeClassName). //$NON-NLS-1$
                          append("(_listNode.getItem(index));").toString()); //$NON-NLS-1$
            classGen.closeBlock();

            //
            //        public BarNode getItemByValue(Value value) {
            //            return new BarNode(_listNode.getItemByValue(value));
            //
            classGen.writeBlankLines(1);     
            classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                                  append(" getItemByValue(").append(valueTypeName). //$NON-NLS-1$
                                  append(" value)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return new ").append(concreteNodeClassName). //$NON-NLS-1$
                           append("(_listNode.getItemByValue(value));").toString()); //$NON-NLS-1$
            classGen.closeBlock();


            //
            //        public BarNode tryGetItemByValue(Value value) {
            //            BarNode valueNode = null;
            //            NdObjectValueNode objectValueNode = _listNode.tryGetItemByValue(value);
            //            if (objectValueNode != null) {
            //                valueNode = new BarNode(objectValueNode);
            //            }
            //            return valueNode;
            //
            classGen.writeBlankLines(1);     
            classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                                  append(" tryGetItemByValue(").append(valueTypeName). //$NON-NLS-1$
                                  append(" value)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            // The try methods return null when no element matches, instead of wrapping a null
            // node. getItemByValue, by contrast, always wraps the result.
            classGen.writeLine(new StringBuffer(concreteNodeClassName).
                           append(" valueNode = null;").toString()); //$NON-NLS-1$
            classGen.writeLine("NdObjectValueNode objectValueNode = _listNode.tryGetItemByValue(value);"); //$NON-NLS-1$  
            classGen.writeLine("if (objectValueNode != null) {"); //$NON-NLS-1$
            classGen.indent();
            classGen.writeLine(new StringBuffer("valueNode = new ").append(concreteNodeClassName). //$NON-NLS-1$
                           append("(objectValueNode);").toString()); //$NON-NLS-1$
            classGen.outdent();
            classGen.writeLine("}"); //$NON-NLS-1$
            classGen.writeLine("return valueNode;"); //$NON-NLS-1$
            classGen.closeBlock();
 

            //
            //        public BarNode getItemByDisplayValue(DisplayValue displayValue) {
            //            return new BarNode(_listNode.getItemByDisplayValue(displayValue));
            //
            classGen.writeBlankLines(1);     
            classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                                  append(" getItemByDisplayValue(").append(displayValueTypeName). //$NON-NLS-1$
                                  append(" displayValue)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return new ").append(concreteNodeClassName). //$NON-NLS-1$
                           append("(_listNode.getItemByDisplayValue(displayValue));").toString()); //$NON-NLS-1$
            classGen.closeBlock();


            //
            //        public BarNode tryGetItemByDisplayValue(DisplayValue displayValue) {
            //            BarNode valueNode = null;
            //            NdObjectValueNode objectValueNode = _listNode.tryGetItemByDisplayValue(displayValue);
            //            if (objectValueNode != null) {
            //                valueNode = new BarNode(objectValueNode);
            //            }
            //            return valueNode;
            //
            classGen.writeBlankLines(1);     
            classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                                  append(" tryGetItemByDisplayValue(").append(displayValueTypeName). //$NON-NLS-1$
                                  append(" displayValue)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer(concreteNodeClassName).
                           append(" valueNode = null;").toString()); //$NON-NLS-1$
            classGen.writeLine("NdObjectValueNode objectValueNode = _listNode.tryGetItemByDisplayValue(displayValue);"); //$NON-NLS-1$
            classGen.writeLine("if (objectValueNode != null) {"); //$NON-NLS-1$
            classGen.indent();
            classGen.writeLine(new StringBuffer("valueNode = new ").append(concreteNodeClassName). //$NON-NLS-1$
                           append("(objectValueNode);").toString()); //$NON-NLS-1$
            classGen.outdent();
            classGen.writeLine("}"); //$NON-NLS-1$
            classGen.writeLine("return valueNode;"); //$NON-NLS-1$
            classGen.closeBlock();

            //
            //        public BarNode addValue(Value value) {
            //            return new BarNode(_listNode.addValue(value));
            //
            classGen.writeBlankLines(1);     
            classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                                  append(" addValue(").append(valueTypeName). //$NON-NLS-1$
                                  append(" value)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return new ").append(concreteNodeClassName). //$NON-NLS-1$
                           append("(_listNode.addValue(value));").toString()); //$NON-NLS-1$
            classGen.closeBlock();


            //
            //        public BarNode addValueAt(Value value, int index) {
            //            return new BarNode(_listNode.addValueAt(value, index));
            //
            classGen.writeBlankLines(1);     
            classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                                  append(" addValueAt(").append(valueTypeName). //$NON-NLS-1$
                                  append(" value, int index)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return new ").append(concreteNodeClassName). //$NON-NLS-1$
                           append("(_listNode.addValueAt(value, index));").toString()); //$NON-NLS-1$
            classGen.closeBlock();

            //
            //        public BarNode addDisplayValue(DisplayValue displayValue) {
            //            return new BarNode(_listNode.addDisplayValue(displayValue));
            //
            classGen.writeBlankLines(1);     
            classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                                  append(" addDisplayValue(").append(displayValueTypeName). //$NON-NLS-1$
                                  append(" displayValue)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return new ").append(concreteNodeClassName). //$NON-NLS-1$
                           append("(_listNode.addDisplayValue(displayValue));").toString()); //$NON-NLS-1$
            classGen.closeBlock();

            //
            //        public BarNode addDisplayValueAt(DisplayValue displayValue, int index) {
            //            return new BarNode(_listNode.addDisplayValueAt(displayValue, index));
            //
            classGen.writeBlankLines(1);     
            classGen.writeLine(new StringBuffer("public ").append(concreteNodeClassName). //$NON-NLS-1$
                                  append(" addDisplayValueAt(").append(displayValueTypeName). //$NON-NLS-1$
                                  append(" displayValue, int index)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return new ").append(concreteNodeClassName). //$NON-NLS-1$
                           append("(_listNode.addDisplayValueAt(displayValue, index));").toString()); //$NON-NLS-1$
            classGen.closeBlock();
        }

        //
        //        public void remove(BarNode itemToRemove) {
        //            _listNode.remove(itemToRemove);
        //
        classGen.writeBlankLines(1);     
        // Written for every kind of list: removal by element and by index.
        classGen.writeLine(new StringBuffer("public void remove(").append(concreteNodeClassName). //$NON-NLS-1$
                      append(" itemToRemove)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("_listNode.remove(itemToRemove);"); //$NON-NLS-1$
        classGen.closeBlock();

        //
        //        public void removeAt(int indexOfItemToRemove) {
        //            _listNode.removeAt(indexOfItemToRemove);
        //
        classGen.writeBlankLines(1);     
        classGen.writeLine("public void removeAt(int indexOfItemToRemove)"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("_listNode.removeAt(indexOfItemToRemove);"); //$NON-NLS-1$
        classGen.closeBlock();

        //
        //        public NdInstanceNodeType getBLAZE_NodeType() {
        //            return NODE_TYPE;
        //
        classGen.writeBlankLines(1);     
        classGen.writeLine("public NdInstanceNodeType getBLAZE_NodeType()"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("return NODE_TYPE;"); //$NON-NLS-1$
        classGen.closeBlock();

        // Generate protected method toInstantiationElement.
        classGen.writeBlankLines(1);
        classGen.writeLine("protected NdInstantiationElement toInstantiationElement()"); //$NON-NLS-1$
        classGen.openBlock();
        // Both methods return the list node's instantiation element. The second only casts it to
        // NdInstantiationList.
        classGen.writeLine("return NdInnovatorModelUtil.getInstantiationElement(_listNode);"); //$NON-NLS-1$
        classGen.closeBlock();

        // Generate protected convenience method getInstantiationList().
        classGen.writeBlankLines(1);
        classGen.writeLine("protected NdInstantiationList getInstantiationList()"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("return (NdInstantiationList) NdInnovatorModelUtil.getInstantiationElement(_listNode);"); //$NON-NLS-1$
        classGen.closeBlock();

    }

    /**
     * Generates the delegate property setters for the Java class
     * generated from an exported list template.
     *
     * @param classGen the code generator to write the generated Java source to.
     */
    protected void generateStructuredListClassDelegateProperty(ClassGenerator classGen,
                                                               ExportedListTemplateInfo templateInfo, 
                                                               String propName)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        propName = NdBeanInfo.capitalize(propName);

        String instanceClassName =
            createShortClassName(templateInfo.getInstanceClassName());

        String internalSetPropName = new StringBuffer("set").append(propName). //$NON-NLS-1$
                                           toString();

        // Generate the check-type variant method.
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("void ").append(internalSetPropName). //$NON-NLS-1$
                      append("(NdInstanceNode delegateNode, "). //$NON-NLS-1$
                      append("boolean checkType)").toString()); //$NON-NLS-1$
        classGen.openBlock();

        // The cast written here applies to the value returned by the checkType call on the next
        // generated line. This generated statement spans two lines.
        classGen.writeLine(new StringBuffer(instanceClassName).append(" instance = ("). //$NON-NLS-1$
                                            append(instanceClassName).append(")").toString()); //$NON-NLS-1$
        classGen.indent();
        classGen.writeLine("checkType(NODE_TYPE, NdInnovatorModelUtil.getInstantiationElement(delegateNode), checkType);"); //$NON-NLS-1$
        classGen.outdent();
        classGen.writeBlankLines(1);
        // A new list node is created on every call. It is passed false because the type was
        // already checked.
        classGen.writeLine(new StringBuffer("_listNode = new "). //$NON-NLS-1$
                           append(listNodeClassName(templateInfo)).append("(instance, false);"). //$NON-NLS-1$
                           toString());
        classGen.writeBlankLines(1);
        // When the delegate is itself a list node, its view is carried over to the new list node.
        // Any other delegate leaves the new node with its default view.
        classGen.writeLine("if (delegateNode instanceof NdListNode) {"); //$NON-NLS-1$
        classGen.indent();
        classGen.writeLine("_listNode.setView(((NdListNode) delegateNode).getView());"); //$NON-NLS-1$
        classGen.outdent();
        classGen.writeLine("}"); //$NON-NLS-1$
        classGen.closeBlock();

        //
        // setFoo bridge method
        //
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public void ").append(internalSetPropName). //$NON-NLS-1$
                               append("(NdInstanceNode delegateNode)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer(internalSetPropName).
                                  append("(delegateNode, true);").toString()); //$NON-NLS-1$
        classGen.closeBlock();
    }

    /**
     * Generates the fields for the Java class generated from the
     * exported structured list template <code>templateInfo</code>.
     *
     * @param classGen the code generator to write the generated Java source to.
     */
    protected void generateStructuredListClassFields(ClassGenerator classGen,
                                                     ExportedListTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {
    /*
     * static final NdInstanceNodeType NODE_TYPE =
     *    new NdInstanceNodeType(BarList.class,
     *        new Class[] { NdInstanceNode.objectModifiableListNodeClass },
     *        Foo.NODE_TYPE,
     *        false);
     *
     * private NdObjectModifiableListNode _listNode;
     */

        classGen.writeBlankLines(1);
        classGen.writeLine("static final NdInstanceNodeType NODE_TYPE ="); //$NON-NLS-1$
        classGen.indent();

        ExportedTemplateInfo listElementTemplateNodeInfo =
            templateInfo.getListElementTemplateInfo();

        // Selection lists register objectSelectionNodeClass and pass true as the last argument.
        // Other lists register objectModifiableListNodeClass and pass false. The element class's
        // NODE_TYPE is referenced, so the element class has to be generated too.
        if (templateInfo.isSelection()) {

            classGen.writeLine(new StringBuffer("new NdInstanceNodeType(").append(templateInfo.getFullClassName()).
                          append(".class,").toString()); //$NON-NLS-1$
            classGen.indent();
            classGen.writeLine("new Class[] { NdInstanceNode.objectSelectionNodeClass },"); //$NON-NLS-1$
            classGen.writeLine(new StringBuffer(listElementTemplateNodeInfo.getClassName()).
                          append(".NODE_TYPE,").toString()); //$NON-NLS-1$
            classGen.writeLine("true);"); //$NON-NLS-1$
            classGen.outdent();

        } else {

            classGen.writeLine(new StringBuffer("new NdInstanceNodeType(").append(templateInfo.getFullClassName()).
                                  append(".class,").toString()); //$NON-NLS-1$

            classGen.indent();
            classGen.writeLine("new Class[] { NdInstanceNode.objectModifiableListNodeClass },"); //$NON-NLS-1$
            classGen.writeLine(new StringBuffer(listElementTemplateNodeInfo.getClassName()).
                                  append(".NODE_TYPE,").toString()); //$NON-NLS-1$
            classGen.writeLine("false);"); //$NON-NLS-1$
            classGen.outdent();
        }
        classGen.outdent();

        classGen.writeBlankLines(1);
        // The field type comes from listNodeClassName, the same source as the constructor
        // expressions.
        classGen.writeLine(new StringBuffer("private ").append(listNodeClassName(templateInfo)).append(" _listNode;").toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Generates the opening declaration of the Java class generated from an
     * exported valued template, preceded by the COM registration attribute if
     * COM support is enabled.
     */
    protected void generateValuedClassDeclaration(ClassGenerator classGen,
                                                  ExportedTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        classGen.writeBlankLines(1);
        
        if (comSupportEnabled) {
            String className = templateInfo.getFullClassName();
            generateComment(classGen, comRegistrationAttr(className));
        }

        classGen.writeLine(new StringBuffer("public class ").append(templateInfo.getClassName()).append( //$NON-NLS-1$
                      " extends NdValueNode").toString()); //$NON-NLS-1$

    }

    /** 
     * Returns the name of the value node to use for the value node of
     * a valued template represented by <code>templateInfo</code>.
     */
    private String valueNodeClassName(ExportedTemplateInfo templateInfo) {

        // Every valued template uses NdObjectValueNode. The field and the setter both go through
        // this method, so they agree.
        String containerClassName = "NdObjectValueNode"; //$NON-NLS-1$

        return containerClassName;
    }

    /**
     * Generates the constructors for the Java class generated from an
     * exported valued template.
     */
    protected void generateValuedClassConstructors(ClassGenerator classGen,
                                                   ExportedTemplateInfo templateInfo,
                                                   String propName)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        String containerClassName =
             valueNodeClassName(templateInfo);

        String instanceClassName =
             createShortClassName(templateInfo.getInstanceClassName());

        // Generate the constructor taking a concrete instance.
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()).append("(").append(instanceClassName).append(" instance, boolean checkType)").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine("checkType(NODE_TYPE, instance, checkType);"); //$NON-NLS-1$

        classGen.writeBlankLines(1);
        // The value node is built with false because the instance was already checked on the
        // previous generated line.
        classGen.writeLine(new StringBuffer("_valueNode = new ").append(containerClassName).append("(instance, false);").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.closeBlock();

        // Generate the constructor taking a concrete instance.
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()).append("(").append(instanceClassName).append(" instance)").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine("this(instance, true);"); //$NON-NLS-1$
        classGen.closeBlock();

        // Generate the constructor taking a delegate node.
        propName = NdBeanInfo.capitalize(propName);
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()).
                                  append("(NdInstanceNode delegateNode)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("set").append(propName).append("(delegateNode);").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.closeBlock();

        // Generate the default constructor.
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getClassName()).append("()").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.closeBlock();
    }

    /**
     * Generates the value, display value, conversion and node methods for the
     * Java class generated from an exported valued template.
     */
    protected void generateValuedClassMethods(ClassGenerator classGen,
                                              ExportedTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        String displayValueTypeName = templateInfo.getDisplayValueClassName();

        // The comparison uses the full class name, so the display value class name must be fully
        // qualified for String to be recognised.
        if (!displayValueTypeName.equals("java.lang.String")) { //$NON-NLS-1$ 
            // Only display value types other than String need the override.
            classGen.writeBlankLines(1);
            classGen.writeLine("protected Class getDisplayValueClass()"); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return ").append(displayValueTypeName).
                                              append(".class;").toString()); //$NON-NLS-1$
            classGen.closeBlock();
        }


        // Access instance node name given to instance on construction.
        classGen.writeBlankLines(1);
        classGen.writeLine("public String getBLAZE_NodeName()"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("String nodeName = null;"); //$NON-NLS-1$
        // The default constructor leaves _valueNode null. getBLAZE_NodeName and toString check for
        // that and return null, while the other generated methods use _valueNode directly.
        classGen.writeLine("if (_valueNode != null) {"); //$NON-NLS-1$
        classGen.indent();
        classGen.writeLine("nodeName = _valueNode.getBLAZE_NodeName();"); //$NON-NLS-1$
        classGen.outdent();
        classGen.writeLine("}"); //$NON-NLS-1$
        classGen.writeBlankLines(1);
        classGen.writeLine("return nodeName;"); //$NON-NLS-1$
        classGen.closeBlock();
    

        classGen.writeBlankLines(1);
        // The value class name is written as given, while the display value class name goes
        // through createShortClassName.
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getValueClassName()).append(" getValue()").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("return (").append(templateInfo.getValueClassName()).append(") _valueNode.getValue();").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.closeBlock();
        
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public void setValue(").append(templateInfo.getValueClassName()).append(" value)").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine("_valueNode.setValue(value);"); //$NON-NLS-1$
        classGen.closeBlock();
        
        String displayValueName = 
                createShortClassName(templateInfo.getDisplayValueClassName());

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(displayValueName).append(" getDisplayValue()").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("return (").append(displayValueName).append(") _valueNode.getDisplayValue();").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public void setDisplayValue(").append(displayValueName).append(" value)").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine("_valueNode.setDisplayValue(value);"); //$NON-NLS-1$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getValueClassName()).append(" getDefaultValue()").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("return (").append(templateInfo.getValueClassName()).append(") _valueNode.getDefaultValue();").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(displayValueName).append(" getDefaultDisplayValue()").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("return (").append(displayValueName).append(") _valueNode.getDefaultDisplayValue();").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(displayValueName).append("[] getAllowedDisplayValues()").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("return (").append(displayValueName).append("[]) _valueNode.getAllowedDisplayValues();").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getValueClassName()).append("[] getAllowedValues()").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("return (").append(templateInfo.getValueClassName()).append("[]) _valueNode.getAllowedValues();").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        // Each conversion method gets its own doc comment, written line by line before the
        // signature.
        classGen.writeDocCommentLine("@ndinternal"); //$NON-NLS-1$
        classGen.writeDocCommentLine(""); //$NON-NLS-1$
        classGen.writeDocCommentLine("@see NdTemplateValueConverter#convertDisplayValueToString"); //$NON-NLS-1$
        classGen.writeDocCommentLine(""); //$NON-NLS-1$
        classGen.writeDocCommentLine("@exception NdInstantiationRuntimeException if there was an error"); //$NON-NLS-1$
        classGen.writeDocCommentLine("while converting the value."); //$NON-NLS-1$

        classGen.writeLine(new StringBuffer("public String convertDisplayValueToString(").append(displayValueName).append(" displayValue)").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine("return _valueNode.convertDisplayValueToString(displayValue);"); //$NON-NLS-1$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeDocCommentLine("@ndinternal"); //$NON-NLS-1$
        classGen.writeDocCommentLine(""); //$NON-NLS-1$
        classGen.writeDocCommentLine("@see NdTemplateValueConverter#convertDisplayValueToString"); //$NON-NLS-1$
        classGen.writeDocCommentLine(""); //$NON-NLS-1$
        classGen.writeDocCommentLine("@exception NdInstantiationRuntimeException if there was an error"); //$NON-NLS-1$
        classGen.writeDocCommentLine("while converting the value."); //$NON-NLS-1$

        classGen.writeLine(new StringBuffer("public ").append(displayValueName).append(" convertStringToDisplayValue(String stringValue)").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("return (").append(displayValueName).append(") _valueNode.convertStringToDisplayValue(stringValue);").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeDocCommentLine("@ndinternal"); //$NON-NLS-1$
        classGen.writeDocCommentLine(""); //$NON-NLS-1$
        classGen.writeDocCommentLine("@see NdTemplateValueConverter#convertDisplayValueToString"); //$NON-NLS-1$
        classGen.writeDocCommentLine(""); //$NON-NLS-1$
        classGen.writeDocCommentLine("@exception NdInstantiationRuntimeException if there was an error"); //$NON-NLS-1$
        classGen.writeDocCommentLine("while converting the value."); //$NON-NLS-1$

        classGen.writeLine(new StringBuffer("public String convertValueToString(").append(templateInfo.getValueClassName()).append(" value)").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.openBlock();
        classGen.writeLine("return _valueNode.convertValueToString(value);"); //$NON-NLS-1$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeDocCommentLine("@ndinternal"); //$NON-NLS-1$
        classGen.writeDocCommentLine(""); //$NON-NLS-1$
        classGen.writeDocCommentLine("@see NdTemplateValueConverter#convertDisplayValueToString"); //$NON-NLS-1$
        classGen.writeDocCommentLine(""); //$NON-NLS-1$
        classGen.writeDocCommentLine("@exception NdInstantiationRuntimeException if there was an error"); //$NON-NLS-1$
        classGen.writeDocCommentLine("while converting the value."); //$NON-NLS-1$

        classGen.writeLine(new StringBuffer("public ").append(templateInfo.getValueClassName()).append( //$NON-NLS-1$
                    " convertStringToValue(String stringValue)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("return (").append(templateInfo.getValueClassName()).append( //$NON-NLS-1$
                    ") _valueNode.convertStringToValue(stringValue);").toString()); //$NON-NLS-1$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeLine("public String toString()"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("String toStringValue = null;"); //$NON-NLS-1$
        classGen.writeBlankLines(1);
        classGen.writeLine("if (_valueNode != null) {"); //$NON-NLS-1$
        classGen.indent();
        classGen.writeLine("toStringValue = _valueNode.toString();"); //$NON-NLS-1$
        classGen.outdent();
        classGen.writeLine("}"); //$NON-NLS-1$
        classGen.writeBlankLines(1);
        classGen.writeLine("return toStringValue;"); //$NON-NLS-1$
        classGen.closeBlock();
        
        // Generate getBLAZE_NodeType() method.
        classGen.writeBlankLines(1);
        classGen.writeLine("public NdInstanceNodeType getBLAZE_NodeType()"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("return NODE_TYPE;"); //$NON-NLS-1$
        classGen.closeBlock();

        // Generate protected method toInstantiationElement.
        classGen.writeBlankLines(1);
        classGen.writeLine("protected NdInstantiationElement toInstantiationElement()"); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine("return NdInnovatorModelUtil.getInstantiationElement(_valueNode);"); //$NON-NLS-1$
        classGen.closeBlock();

    }

    /**
     * Generates the delegate property setters, named after
     * <code>propName</code>, for the Java class generated from the exported
     * valued template <code>templateInfo</code>.
     *
     * @param classGen the code generator to write the generated Java source to.
     */
    protected void generateValuedClassDelegateProperty(ClassGenerator classGen,
                                                       ExportedTemplateInfo templateInfo, 
                                                       String propName)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        propName = NdBeanInfo.capitalize(propName);

        String instanceClassName =
            createShortClassName(templateInfo.getInstanceClassName());

        String internalSetPropName = new StringBuffer("set").append(propName). //$NON-NLS-1$
                                          toString();

        // Generate the check-type variant method.
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("void ").append(internalSetPropName). //$NON-NLS-1$
                      append("(NdInstanceNode delegateNode, "). //$NON-NLS-1$
                      append("boolean checkType)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer(instanceClassName).append(" instance = ("). //$NON-NLS-1$
                      append(instanceClassName).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        classGen.indent();
        classGen.writeLine("checkType(NODE_TYPE, NdInnovatorModelUtil.getInstantiationElement(delegateNode), checkType);"); //$NON-NLS-1$
        classGen.outdent();

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("_valueNode = new "). //$NON-NLS-1$
                           append(valueNodeClassName(templateInfo)).append("(instance, false);"). //$NON-NLS-1$
                           toString());
                           
        classGen.closeBlock();

        //
        // setFoo bridge method
        //
        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("public void ").append(internalSetPropName). //$NON-NLS-1$
                               append("(NdInstanceNode delegateNode)").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.writeLine(new StringBuffer(internalSetPropName).
                                  append("(delegateNode, true);").toString()); //$NON-NLS-1$
        classGen.closeBlock();
    }

    /**
     * Generates the fields for the Java class generated from the
     * exported valued template <code>templateInfo</code>.
     *
     * @param classGen the code generator to write the generated Java source to.
     */
    protected void generateValuedClassFields(ClassGenerator classGen,
                                                         ExportedTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {
    /*
     *     static final NdInstanceNodeType NODE_TYPE =
     *         new NdInstanceNodeType(FooNode.class,
     *             new Class[] { NdInstanceNode.objectValueNodeClass });
     *
     *     private NdObjectValueNode _valueNode;
     */

        classGen.writeBlankLines(1);
        classGen.writeLine("static final NdInstanceNodeType NODE_TYPE ="); //$NON-NLS-1$
        classGen.indent();
        classGen.writeLine(new StringBuffer("new NdInstanceNodeType(").append(templateInfo.getFullClassName()). //$NON-NLS-1$
                      append(".class,").toString()); //$NON-NLS-1$
        classGen.indent();
        classGen.writeLine("new Class[] { NdInstanceNode.objectValueNodeClass });"); //$NON-NLS-1$
        classGen.outdent();
        classGen.outdent();

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("private ").append(valueNodeClassName(templateInfo)). //$NON-NLS-1$
                      append(" _valueNode;").toString()); //$NON-NLS-1$
    }

    /**
     * Generates the opening declaration of the Java class generated from an
     * exported valued list template, preceded by the COM registration
     * attribute if COM support is enabled.
     */
    protected void generateValuedListClassDeclaration(ClassGenerator classGen,
                                                      ExportedListTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        classGen.writeBlankLines(1);    
        if (comSupportEnabled) {
            String className = templateInfo.getFullClassName();
            generateComment(classGen, comRegistrationAttr(className));
        }
        classGen.writeLine(new StringBuffer("public class ").append(templateInfo.getClassName()). //$NON-NLS-1$
                      append(" extends NdValueListNode").toString()); //$NON-NLS-1$
    }

    /**
     * Generates the allowed value and conversion methods for the Java class
     * generated from an exported valued list template, followed by the
     * methods generated for all list classes.
     */
    protected void generateValuedListClassMethods(ClassGenerator classGen,
                                                  ExportedListTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

            // Only display value types other than String need the override.
            String displayValueTypeName =
                templateInfo.getDisplayValueClassName();         

            if (!displayValueTypeName.equals("java.lang.String")) { //$NON-NLS-1$
                classGen.writeBlankLines(1);
                classGen.writeLine("protected Class getDisplayValueClass()"); //$NON-NLS-1$
                classGen.openBlock();
                classGen.writeLine(new StringBuffer("return ").append(displayValueTypeName).
                                                  append(".class;").toString()); //$NON-NLS-1$
                classGen.closeBlock();
            }

            classGen.writeBlankLines(1);

            String displayValueClassName = 
                templateInfo.getDisplayValueClassName();
            
            String displayValueShortClassName =
                createShortClassName(displayValueClassName);

            classGen.writeLine(new StringBuffer("public "). //$NON-NLS-1$
                          append(displayValueShortClassName).
                          append("[] getAllowedDisplayValues()").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return ("). //$NON-NLS-1$
                           append(displayValueShortClassName).
                           append("[]) _listNode.getAllowedDisplayValues();").toString()); //$NON-NLS-1$
            classGen.closeBlock();

            // The value type comes from the element template, while the display value type comes
            // from the list template.
            String valueTypeName =
                templateInfo.getListElementTemplateInfo().getValueClassName();

            classGen.writeBlankLines(1);
            classGen.writeLine(new StringBuffer("public "). //$NON-NLS-1$
                          append(valueTypeName).
                          append("[] getAllowedValues()").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return ("). //$NON-NLS-1$
                           append(valueTypeName).
                           append("[]) _listNode.getAllowedValues();").toString()); //$NON-NLS-1$
            classGen.closeBlock();



            classGen.writeBlankLines(1);
            classGen.writeDocCommentLine("@ndinternal"); //$NON-NLS-1$
            classGen.writeDocCommentLine(""); //$NON-NLS-1$
            classGen.writeDocCommentLine("@see NdTemplateValueConverter#convertDisplayValueToString"); //$NON-NLS-1$
            classGen.writeDocCommentLine(""); //$NON-NLS-1$
            classGen.writeDocCommentLine("@exception NdInstantiationRuntimeException if there was an error"); //$NON-NLS-1$
            classGen.writeDocCommentLine("while converting the value."); //$NON-NLS-1$
            classGen.writeLine(new StringBuffer("public String convertDisplayValueToString("). //$NON-NLS-1$
                          append(displayValueShortClassName).append(" displayValue)").toString()); //$NON-NLS-1$
            classGen.openBlock();

            classGen.writeLine("return _listNode.convertDisplayValueToString(displayValue);"); //$NON-NLS-1$
            classGen.closeBlock();

            classGen.writeBlankLines(1);
            classGen.writeDocCommentLine("@ndinternal"); //$NON-NLS-1$
            classGen.writeDocCommentLine(""); //$NON-NLS-1$
            classGen.writeDocCommentLine("@see NdTemplateValueConverter#convertDisplayValueToString"); //$NON-NLS-1$
            classGen.writeDocCommentLine(""); //$NON-NLS-1$
            classGen.writeDocCommentLine("@exception NdInstantiationRuntimeException if there was an error"); //$NON-NLS-1$
            classGen.writeDocCommentLine("while converting the value."); //$NON-NLS-1$
            classGen.writeLine(new StringBuffer("public "). //$NON-NLS-1$
                          append(displayValueShortClassName).append(" convertStringToDisplayValue(String stringValue)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return ("). //$NON-NLS-1$
                           append(displayValueShortClassName).
                           append(") _listNode.convertStringToDisplayValue(stringValue);").toString()); //$NON-NLS-1$
            classGen.closeBlock();

            classGen.writeBlankLines(1);
            classGen.writeDocCommentLine("@ndinternal"); //$NON-NLS-1$
            classGen.writeDocCommentLine(""); //$NON-NLS-1$
            classGen.writeDocCommentLine("@see NdTemplateValueConverter#convertDisplayValueToString"); //$NON-NLS-1$
            classGen.writeDocCommentLine(""); //$NON-NLS-1$
            classGen.writeDocCommentLine("@exception NdInstantiationRuntimeException if there was an error"); //$NON-NLS-1$
            classGen.writeDocCommentLine("while converting the value."); //$NON-NLS-1$
            classGen.writeLine(new StringBuffer("public String convertValueToString(").append(valueTypeName).append(" value)").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            classGen.openBlock();
            classGen.writeLine("return _listNode.convertValueToString(value);"); //$NON-NLS-1$
            classGen.closeBlock();

            classGen.writeBlankLines(1);
            classGen.writeDocCommentLine("@ndinternal"); //$NON-NLS-1$
            classGen.writeDocCommentLine(""); //$NON-NLS-1$
            classGen.writeDocCommentLine("@see NdTemplateValueConverter#convertDisplayValueToString"); //$NON-NLS-1$
            classGen.writeDocCommentLine(""); //$NON-NLS-1$
            classGen.writeDocCommentLine("@exception NdInstantiationRuntimeException if there was an error"); //$NON-NLS-1$
            classGen.writeDocCommentLine("while converting the value."); //$NON-NLS-1$
            classGen.writeLine(new StringBuffer("public ").append(valueTypeName). //$NON-NLS-1$
                          append(" convertStringToValue(String stringValue)").toString()); //$NON-NLS-1$
            classGen.openBlock();
            classGen.writeLine(new StringBuffer("return ("). //$NON-NLS-1$
                           append(valueTypeName).
                           append(") _listNode.convertStringToValue(stringValue);").toString()); //$NON-NLS-1$
            classGen.closeBlock();

            // The methods shared with structured lists follow the value-specific ones, so a valued
            // list class gets both sets.
            generateStructuredListClassMethods(classGen, templateInfo);
    }

    /**
     * Generates the fields for the Java class generated from the
     * exported valued list template <code>templateInfo</code>.
     *
     * @param classGen the code generator to write the generated Java source to.
     * @param templateInfo information about the exported template.
     */
    protected void generateValuedListClassFields(ClassGenerator classGen,
                                                 ExportedListTemplateInfo templateInfo)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {
    /*
     * static final NdInstanceNodeType NODE_TYPE =
     *      new NdInstanceNodeType(ApplicationList.class,
     *          new Class[] { NdInstanceNode.objectValueListNodeClass,
     *                        NdInstanceNode.objectModifiableListNodeClass },
     *          Application.NODE_TYPE,
     *          false);
     *
     * private NdObjectValueListNode _listNode;
     */
        classGen.writeBlankLines(1);
        classGen.writeLine("static final NdInstanceNodeType NODE_TYPE ="); //$NON-NLS-1$
        classGen.indent();

        ExportedTemplateInfo listElementTemplateNodeInfo =
            templateInfo.getListElementTemplateInfo();

        // Valued selection lists register the value selection and selection node classes and pass
        // true. Other valued lists register the value list and modifiable list node classes and
        // pass false.
        if (templateInfo.isSelection()) {

            classGen.writeLine(new StringBuffer("new NdInstanceNodeType(").
                                append(templateInfo.getFullClassName()).append(".class,").toString()); //$NON-NLS-1$
            classGen.indent();
            classGen.writeLine("new Class[] { NdInstanceNode.objectValueSelectionNodeClass, NdInstanceNode.objectSelectionNodeClass },"); //$NON-NLS-1$
            classGen.writeLine(new StringBuffer(listElementTemplateNodeInfo.getClassName()).
                          append(".NODE_TYPE,").toString()); //$NON-NLS-1$
            classGen.writeLine("true);"); //$NON-NLS-1$
            classGen.outdent();

        } else {

            classGen.writeLine(new StringBuffer("new NdInstanceNodeType("). //$NON-NLS-1$
                                append(templateInfo.getFullClassName()).append(".class,").toString());//$NON-NLS-1$

            classGen.indent();
            classGen.writeLine("new Class[] { NdInstanceNode.objectValueListNodeClass, NdInstanceNode.objectModifiableListNodeClass },"); //$NON-NLS-1$
            classGen.writeLine(new StringBuffer(listElementTemplateNodeInfo.getClassName()).
                          append(".NODE_TYPE,").toString()); //$NON-NLS-1$
            classGen.writeLine("false);"); //$NON-NLS-1$
            classGen.outdent();
        }
        classGen.outdent();

        classGen.writeBlankLines(1);
        classGen.writeLine(new StringBuffer("private "). //$NON-NLS-1$
                      append(listNodeClassName(templateInfo)).
                      append(" _listNode;").toString()); //$NON-NLS-1$
    }

    /**
     * Generates the import statements for a template bean registration class.
     * Additional imports are generated when COM support is enabled.
     */
    protected void generateBeanRegistrationInfoClassImports(ClassGenerator
                                                            classGen)
        throws java.io.IOException {

        classGen.writeBlankLines(1);
        classGen.writeLines(new String[] {"import java.util.Vector;", //$NON-NLS-1$
            "import com.quarilix.template.deploy.NdInstantiationBeanRegistrationInfo;", //$NON-NLS-1$
            "import com.quarilix.template.deploy.NdInstantiationBeanRegistrationInfoList;"} //$NON-NLS-1$
                        );

        // These imports are needed only by the COM call that writeComPartialInfoCall writes.
        if (comSupportEnabled) {
            classGen.writeLine("import com.ms.com._Guid;"); //$NON-NLS-1$
            classGen.writeLine("import com.ms.com.IUnknown;"); //$NON-NLS-1$
            classGen.writeLine("import com.quarilix.objects.com.NdCOMSupportException;"); //$NON-NLS-1$
            classGen.writeLine("import com.quarilix.util.NdWrappedRuntimeException;"); //$NON-NLS-1$
        }
    }


    /**
     * Generates the class declaration of a template bean registration class.
     * <p>
     * The class comment comes from the resource string named
     * BeanRegistrationInfoClassComment, formatted with the external name of
     * the root template, followed by the COM registration attribute if COM
     * support is enabled.
     */
    protected void generateBeanRegistrationInfoClassDeclaration(ClassGenerator classGen,
                                                                NdStructuredTemplate rootTemplate,
                                                                String packageName, 
                                                                String className)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        classGen.writeBlankLines(1);

        StringBuffer comment = new StringBuffer(NdStrings.formatWithOneArg("BeanRegistrationInfoClassComment", //$NON-NLS-1$
            rootTemplate.getRepositoryLocation().toString()));

        if (comSupportEnabled) {
            // This full name must match the one the previous class in the chain passes to
            // getComInfo, so that both refer to the same cached CLSID.
            String fullClassName =
                TemplateBeanRegistry.joinQualifiedName(packageName, 
                                                       className);

            comment.append("\n");
            comment.append(comRegistrationAttr(fullClassName));
        }

        generateComment(classGen, comment.toString());

        // No opening brace is written here; generateBeanRegistrationInfoClassBody opens the class
        // body.
        classGen.writeLine(new StringBuffer("public class "). //$NON-NLS-1$
                      append(className).
                      append(" implements NdInstantiationBeanRegistrationInfoList").toString()); //$NON-NLS-1$
    }

    /**
     * Returns the local path to the template object whose exported template
     * info is <code>info</code>.
     */
    private NdLocation templatePath(ExportedTemplateInfo info) {
        NdLocation path;

        // A list template is registered under the path of the template that contains its parameter
        // list, not under a path of its own.
        if (info instanceof ExportedListTemplateInfo) {

            path = ((ExportedListTemplateInfo)info).getTemplateParameterList().
                       getContainingTemplate().getPath();

        } else {
            path = info.getTemplate().getPath();
        }

        return path;
    }

    /**
     * Returns a new string that consists of <code>s</code> with a '\'
     * character prepended to each '\' and '"' character.
     */
    private String escapeString(String s) {
        StringBuffer buf = new StringBuffer();

        for (int i = 0, stop = s.length(); i < stop; i++) {
            char c = s.charAt(i);

            // Example: the text a"b\c becomes a\"b\\c, ready to sit inside a Java string literal.
            switch(c) {
                case '\\':
                    buf.append('\\');
                    break;

                case '"':
                    buf.append('\\');
                    break;
                default:
                    break;
            }

            // The character itself is always appended, after its escape if it has one.
            buf.append(c);
        }

        return buf.toString();
    }

    /**
     * Generates Java source into <code>classGen</code> that adds a template
     * bean registration info for <code>templateInfo</code> to the vector
     * <code>partialInfos</code>.
     */
    private void writeBeanRegistrationInfo(ClassGenerator classGen, 
                                           ExportedTemplateInfo templateInfo)
        throws java.io.IOException {
        // The generated constructor arguments come in this order: the escaped external name, the
        // template path array, the parameter name (for list templates only), the class literal,
        // and then either the parameter names and bean property names or two nulls. Each argument
        // is written on a line of its own.
        classGen.writeLine("partialInfos.addElement(new NdInstantiationBeanRegistrationInfo("); //$NON-NLS-1$
        classGen.indent();

        StringBuffer value = new StringBuffer();

        // Write the escaped external template name.
        value.append("\""); //$NON-NLS-1$
        // The external name is the root template's, so every info of one export carries the same
        // name.
        value.append(escapeString(templateInfo.getRootTemplate().getRepositoryLocation().getSerializedLocation()));
        value.append("\""); //$NON-NLS-1$
        value.append(","); // ends line //$NON-NLS-1$
        classGen.writeLine(value.toString());

        // Write the template path.
        String [] templatePathElements = templatePath(templateInfo).getComponents();
        value.setLength(0);
        value.append("new String[] { "); //$NON-NLS-1$

        // Example: path elements a and b give new String[] { "a", "b" },. An empty path gives new
        // String[] {  },.
        for (int i = 0; i < templatePathElements.length; i++) {
            value.append("\""); //$NON-NLS-1$
            value.append(templatePathElements[i]);
            if (i != (templatePathElements.length - 1)) {
                // Place separator.
                value.append("\", "); //$NON-NLS-1$
            } else {
                // Place terminator.
                value.append("\""); //$NON-NLS-1$
            }
        }

        value.append(" },"); // ends line //$NON-NLS-1$
        classGen.writeLine(value.toString());

        // A list template is identified by the path of its containing template plus the name of
        // the parameter list. That name is therefore written only for lists.
        if (templateInfo instanceof ExportedListTemplateInfo) {

            // Write the parameter name.
            String parameterName = ((ExportedListTemplateInfo)templateInfo).
                                       getTemplateParameterList().getReference().toString();

            value.setLength(0);
            value.append("\""); //$NON-NLS-1$
            value.append(parameterName);
            value.append("\","); // ends line //$NON-NLS-1$
            classGen.writeLine(value.toString());
        }

        // Write the template Java class.
        value.setLength(0);
        value.append(templateInfo.getFullClassName());
        value.append(".class,"); // ends line //$NON-NLS-1$
        classGen.writeLine(value.toString());

        NdStructuredTemplate beanTemplate = null;

        if (!(templateInfo instanceof ExportedListTemplateInfo)) {

            NdTemplate rootTemplate = templateInfo.getTemplate();

            if (rootTemplate instanceof NdStructuredTemplate) {
                beanTemplate = (NdStructuredTemplate)rootTemplate;
            }
        }

        ExportedTemplateParameterInfo tmpParmInfo =
            templateInfo.getParameterInfo();

        if (tmpParmInfo != null) {
            
            // Write the parameter names.
            String [] propertyNames = tmpParmInfo.getParameterNames();

            value.setLength(0);
            value.append("new String[] { "); //$NON-NLS-1$

            for (int i = 0; i < propertyNames.length; i++) {
                value.append("\""); //$NON-NLS-1$
                value.append(propertyNames[i]);
                
                if (i != (propertyNames.length - 1)) {
                    // Place separator.
                    value.append("\", "); //$NON-NLS-1$
                } else {
                    // Place terminator.
                    value.append("\""); //$NON-NLS-1$
                }
            }

            value.append(" },"); // ends line //$NON-NLS-1$
            classGen.writeLine(value.toString());

            // Write the bean property names.
            String [] beanPropertyNames = tmpParmInfo.
                                                      getBeanClassPropertyNames();

            value.setLength(0);
            value.append("new String[] { "); //$NON-NLS-1$

            for (int i = 0; i < beanPropertyNames.length; i++) {
                value.append("\""); //$NON-NLS-1$
                value.append(beanPropertyNames[i]);
                
                if (i != (beanPropertyNames.length - 1)) {
                    // Place separator.
                    value.append("\", "); //$NON-NLS-1$
                } else {
                    // Place terminator.
                    value.append("\""); //$NON-NLS-1$
                }
            }

            // No trailing comma here, because the bean property names are the last constructor
            // argument.
            value.append(" }"); // ends line //$NON-NLS-1$
            classGen.writeLine(value.toString());

        } else {
            
            value.setLength(0);
            value.append("null,"); //$NON-NLS-1$
            classGen.writeLine(value.toString());

            // Write a second null without the trailing comma.
            value.setLength(value.length() - 1); // Remove the trailing comma.
            classGen.writeLine(value.toString());
        }

        classGen.outdent();
        
        value.setLength(0);
        // This closes both the constructor call and the addElement call.
        value.append("));"); //$NON-NLS-1$
        classGen.writeLine(value.toString());
    }

    /**
     * Generates the constructor and methods of the template bean registration
     * info class <code>className</code>. At most <code>maxInfoSize</code>
     * registration infos are written into one class; <code>infoCounter</code>
     * records where writing stopped, and the remaining infos are obtained
     * from a follow-up class named <code>className_N</code>.
     */
    protected void generateBeanRegistrationInfoClassBody(ClassGenerator classGen,
                                                         String packageName,
                                                         String className,
                                                         ExportedTemplateInfo[] valuedTemplateInfos,
                                                         ExportedTemplateInfo[] structuredTemplateInfos,
                                                         ExportedListTemplateInfo[] listTemplateInfos,
                                                         ExportInfoCounter infoCounter)
        throws com.quarilix.template.engine.NdTemplateException,
               java.io.IOException {

        boolean hasNextClass = false;

        int currInfoCtr = 0;

        // This opens the class body. The declaration written by
        // generateBeanRegistrationInfoClassDeclaration ends without a brace.
        classGen.openBlock();
        classGen.writeLine(new StringBuffer("public ").append(className).
                                   append("()").toString()); //$NON-NLS-1$
        classGen.openBlock();
        classGen.closeBlock();

        classGen.writeBlankLines(1);

        classGen.writeLine("public void getPartialTemplateBeanRegistrationInfos(Vector partialInfos)"); //$NON-NLS-1$
        classGen.openBlock();

        // Write out the valued info if any are left.
        if (infoCounter.valueNum != -1) {
            // Each counter in infoCounter holds one of two things: the index of the first info of
            // its kind not yet written, or -1 once every info of that kind has been written. A
            // follow-up class resumes from these indexes.
            int startValueNum = infoCounter.valueNum;
            // currInfoCtr adds up the infos still pending for every kind handled so far in this
            // class. It can therefore exceed maxInfoSize before anything is written.
            currInfoCtr += (valuedTemplateInfos.length - infoCounter.valueNum);

            int endValueNum;
            // Everything left of this kind fits, so all of it is written and the kind is marked
            // finished with -1.
            if ((currInfoCtr) < maxInfoSize) {
                endValueNum = valuedTemplateInfos.length;
                infoCounter.valueNum = -1;
            } else {
                // Worked example with maxInfoSize 100 and 150 valued infos starting at index 0:
                // currInfoCtr becomes 150, so endValueNum is 100 - 150 + 150 = 100. Indexes 0 to
                // 99 are written into this class and 100 is saved as the next start. If exactly
                // maxInfoSize infos remain, this branch is still taken: all of them are written,
                // and the follow-up class starts with none of this kind left.
                endValueNum = maxInfoSize - currInfoCtr + valuedTemplateInfos.length;
                infoCounter.valueNum = endValueNum;
                hasNextClass = true;
                // classNum numbers the follow-up classes. It is raised once per split, and the
                // next class is named after the base class name, an underscore and classNum.
                infoCounter.classNum++;
            }


            for (int i = startValueNum; i < endValueNum; i++) {
                writeBeanRegistrationInfo(classGen, valuedTemplateInfos[i]);
            }

        }

        // Write out the structured info if any are left, as long as we
        // haven't created a new class yet.
        if (!hasNextClass && infoCounter.strucNum != -1) {
            // Structured infos are written only when the valued infos did not already fill this
            // class. The count carries on from currInfoCtr, so the limit covers valued and
            // structured infos together.
            int startStrucNum = infoCounter.strucNum;
            currInfoCtr += (structuredTemplateInfos.length - infoCounter.strucNum);

            int endStrucNum;

            if (currInfoCtr < maxInfoSize) {
                endStrucNum = structuredTemplateInfos.length;
                infoCounter.strucNum = -1;
            } else {
                // Example with maxInfoSize 100, 30 valued infos already written above, and 120
                // structured infos starting at index 0. currInfoCtr is 150, so endStrucNum is 100
                // - 150 + 120 = 70. Indexes 0 to 69 fill this class to 100 infos, and the next
                // class resumes at 70.
                endStrucNum = maxInfoSize - currInfoCtr + structuredTemplateInfos.length;
                infoCounter.strucNum = endStrucNum;
                hasNextClass = true;
                infoCounter.classNum++;
            }


            for (int i = startStrucNum; i < endStrucNum; i++) {
                writeBeanRegistrationInfo(classGen,
                                          structuredTemplateInfos[i]);
            }
        }

        // Write out the list info if any are left, as long as we
        // haven't created a new class yet.
        if (!hasNextClass && infoCounter.listNum != -1) {
            boolean hasMoreListClass = true;

            int startListNum = infoCounter.listNum;
            currInfoCtr += (listTemplateInfos.length - infoCounter.listNum);

            int endListNum;

            // A list section that brings the total to exactly maxInfoSize is written in full here
            // and finishes the lists.
            if (currInfoCtr <= maxInfoSize) {
                endListNum = listTemplateInfos.length;
                infoCounter.listNum = -1;
            } else {
                // Splitting the lists does not set hasNextClass. The follow-up call below is
                // decided from the counters alone.
                endListNum = maxInfoSize - currInfoCtr + listTemplateInfos.length;
                infoCounter.listNum = endListNum;
                infoCounter.classNum++;
            }

            for (int i = startListNum; i < endListNum; i++) {
                writeBeanRegistrationInfo(classGen, listTemplateInfos[i]);
            }
        }

        classGen.writeBlankLines(1);

        // A follow-up call is written whenever any kind still has a start index, whichever section
        // stopped writing.
        if (infoCounter.valueNum != -1 ||
                infoCounter.strucNum != -1 ||
                infoCounter.listNum != -1) {

            // className may already carry a suffix from an earlier split. For example Reg_2 is cut
            // back to Reg, so the next class becomes Reg_3 rather than Reg_2_3.
            int underScoreIndex = className.lastIndexOf('_');

            if (underScoreIndex != -1) {
                className = className.substring(0, underScoreIndex);
            }
            
            // If not all infos have been generated, call the follow-up class.
            String nestedClassName = className + "_" + //$NON-NLS-1$
                                     String.valueOf(infoCounter.classNum);

            // This full name is the key under which the follow-up class's COM identifiers are
            // looked up. It has to equal the name used when that class's own declaration is
            // generated.
            String fullClassName = packageName + "." + nestedClassName; //$NON-NLS-1$

            if (!comSupportEnabled) {
                // Without COM the follow-up class is created directly and appends its infos to the
                // same vector. A chain of classes therefore fills one vector in order.
                classGen.writeLine(new StringBuffer("new "). //$NON-NLS-1$
                           append(nestedClassName).
                           append("().getPartialTemplateBeanRegistrationInfos(partialInfos);"). //$NON-NLS-1$
                           toString());
            } else {
                // With COM the follow-up class is reached through its CLSID. getComInfo caches
                // identifiers per class name, so the CLSID used here matches the one in that
                // class's registration attribute, whichever of the two is generated first.
                String componentID = getComInfo(fullClassName).getClsid();
                writeComPartialInfoCall(classGen, componentID);
            }
        }

        classGen.closeBlock();
        classGen.writeBlankLines(1);
        classGen.writeLine("public NdInstantiationBeanRegistrationInfo[] getTemplateBeanRegistrationInfos()"); //$NON-NLS-1$
        classGen.openBlock();
        // Each call collects into a fresh vector and replaces the static array, so the array
        // always reflects the latest call.
        classGen.writeLine("Vector partialInfos = new Vector(1);"); //$NON-NLS-1$
        classGen.writeLine("getPartialTemplateBeanRegistrationInfos(partialInfos);"); //$NON-NLS-1$
        writeBeanRegInfoCollection(classGen);
        classGen.writeLine("return _beanRegInfos;"); //$NON-NLS-1$
        classGen.closeBlock();

        classGen.writeBlankLines(1);
        classGen.writeLine("private static NdInstantiationBeanRegistrationInfo[] _beanRegInfos;"); //$NON-NLS-1$
        classGen.closeBlock();
    }

    /**
     * Writes a call that creates the COM object with the CLSID
     * <code>partialInfoClsId</code> and calls its
     * getPartialTemplateBeanRegistrationInfos method.
     */
    private void writeComPartialInfoCall(ClassGenerator classGen, 
                                         String partialInfoClsId)
    {

        classGen.writeLine("try"); //$NON-NLS-1$
        classGen.openBlock();

        // The CLSID is passed to _Guid whole, unlike in the registration attribute, where its
        // first and last characters are dropped.
        StringBuffer tmpBuf = new StringBuffer("IUnknown partialInfoObj = "); //$NON-NLS-1$
        tmpBuf.append("com.quarilix.objects.com.ms.NdComTypes.");
        tmpBuf.append("createComInstance(new _Guid(\"");
        tmpBuf.append(partialInfoClsId);
        tmpBuf.append("\"));");

        classGen.writeLine(tmpBuf.toString());
        // The follow-up object's method is called by name and receives the same vector, so its
        // infos join the ones collected so far.
        classGen.writeLine("com.ms.com.Dispatch." + "callSub(partialInfoObj, " +
                                "\"getPartialTemplateBeanRegistrationInfos\", partialInfos);");
        classGen.closeBlock();
        // The generated method declares no checked exceptions, so NdCOMSupportException is
        // rethrown wrapped in a runtime exception.
        classGen.writeLine("catch (NdCOMSupportException e)");
        classGen.openBlock();
        classGen.writeLine("throw new NdWrappedRuntimeException(e);");
        classGen.closeBlock();
        classGen.writeBlankLines(1);
    }

    /** Writes the copying of the collected infos into _beanRegInfos. */
    private void writeBeanRegInfoCollection(ClassGenerator classGen) {
        classGen.writeLine(" _beanRegInfos = new NdInstantiationBeanRegistrationInfo[partialInfos.size()];");
        classGen.writeLine("for (int i = 0; i < partialInfos.size(); i++)");
        classGen.openBlock();
        classGen.writeLine("_beanRegInfos[i] = (NdInstantiationBeanRegistrationInfo)partialInfos.elementAt(i);");
        classGen.closeBlock();
    }

    /**
     * Wraps the file errors in NdTemplateException, the only checked exception
     * generateBuildScripts declares.
     */
    private PrintWriter createWriterOrThrow(String packageName, String fileName)
        throws NdTemplateException {
        PrintWriter result;

        try {
            result = createFilePrintWriter(packageName, fileName);
        } catch (SecurityException e) {
            throw new NdTemplateException(e);
        } catch (IOException e) {
            throw new NdTemplateException(e);
        }

        return result;
    }

    /**
     * Returns an array of unique Strings where each element denotes the name of
     * a distinct package referenced by a template model class represented by
     * <code>exportInfo</code>.
     */
    private String [] collectPackageNames(ExportInfo exportInfo) {

        Hashtable packages = new Hashtable();


        for (int i = 0; i < exportInfo.structuredTemplateInfos.length; i++) {

            String nextPackageName =
                exportInfo.structuredTemplateInfos[i].getPackageName();

            // The table only removes duplicate package names. keys() returns them in no set order,
            // so the order of packages on the generated command lines may vary between runs.
            if (!packages.containsKey(nextPackageName)) {
                packages.put(nextPackageName, nextPackageName);
            }
        }

        for (int i = 0; i < exportInfo.valuedTemplateInfos.length; i++) {

            String nextPackageName =
                exportInfo.valuedTemplateInfos[i].getPackageName();

            if (!packages.containsKey(nextPackageName)) {
                packages.put(nextPackageName, nextPackageName);
            }
        }

        for (int i = 0; i < exportInfo.listTemplateInfos.length; i++) {

            String nextPackageName = 
                exportInfo.listTemplateInfos[i].getPackageName();

            if (!packages.containsKey(nextPackageName)) {
                packages.put(nextPackageName, nextPackageName);
            }
        }

        // With no templates the array is empty, and the compile and register lines name no files.
        String[] retArr = new String[packages.size()];

        Enumeration pkgs = packages.keys();

        for (int i = 0; pkgs.hasMoreElements(); i++) {
            retArr[i] = (String) pkgs.nextElement();
        }

        return retArr;
    }

    /**
     * Generates the build scripts for compiling the generated Java source
     * code into the directory of the package of <code>info</code>.
     * <p>
     * With COM support enabled, the Windows batch files build_com,
     * compile_com (Visual J++ JVC compiler), register and unregister are
     * generated. Otherwise the JDK build scripts build_jdk.bat and
     * build_jdk.sh are generated. The scripts set the CLASSPATH relative to
     * the generated directory before invoking the compiler and restore it
     * afterwards.
     *
     * @param info the primary template for which the scripts are being
     * generated.
     * @param exportInfo information for the templates that are exported.
     *
     * @exception NdTemplateException if an I/O error or runtime error
     * occurs creating the scripts.
     */
    protected void generateBuildScripts(ExportedTemplateInfo info,
                                        ExportInfo exportInfo)
                                                throws NdTemplateException {
        String packageName = info.getPackageName();
        String [] allPackageNames = collectPackageNames(exportInfo);
        ClassGenerator classGen = createClassGenerator();

        try {
            // Count the base package parts to find the number of ".." needed
            // to reach the root of the generated classes.

            int packageCount = 0;

            String basePackageName = 
                getBasePackageName();

            // A null or empty base package leaves packageCount at 0.
            if ((basePackageName != null) &&
                    (basePackageName.length() > 0)) {
                packageCount = 
                    (new StringTokenizer(basePackageName, ".")).countTokens(); //$NON-NLS-1$
            }

            // Example: base package a.b gives ..\..\.. (one .. plus one more per package token),
            // and the default package gives just .. . Appending %CLASSPATH% keeps the caller's
            // classpath after the generated root.
            StringBuffer classpathOption = new StringBuffer(".."); //$NON-NLS-1$

            for (int i = 0; i < packageCount; i++) {
                classpathOption.append("\\..");  //$NON-NLS-1$
            }

            // Append the previous classpath too.
            classpathOption.append(";%CLASSPATH%");  //$NON-NLS-1$

            if (comSupportEnabled) {


                // Create JVC build script.
                String fileName = "build_com.bat"; //$NON-NLS-1$

                classGen.setWriter(createWriterOrThrow(packageName, fileName));
                
                // Every batch script starts with BAT_HEADER_LINES and ends with BAT_FOOTER_LINES.
                // When ADVISOR_COMMON_HOME is unset, the header jumps to the :exit label that the
                // footer supplies.
                classGen.writeLines(BAT_HEADER_LINES);
                classGen.writeBlankLines(1);
                classGen.writeLine("@call compile_com"); //$NON-NLS-1$
                classGen.writeLine("@call register"); //$NON-NLS-1$
                classGen.writeLines(BAT_FOOTER_LINES);
                classGen.getWriter().close();


                // Create JVC compile script.
                fileName = "compile_com.bat"; //$NON-NLS-1$

                classGen.setWriter(createWriterOrThrow(packageName, fileName));

                classGen.writeLines(BAT_HEADER_LINES);
                classGen.writeBlankLines(1);
                // The caller's CLASSPATH is saved before it is changed. At the end of the script
                // it is restored and the temporary variable is cleared.
                classGen.writeLine("@set OLD_CLASSPATH=%CLASSPATH%"); //$NON-NLS-1$
                classGen.writeLine("@set CLASSPATH=" + classpathOption.toString()); //$NON-NLS-1$
                classGen.writeBlankLines(1);

                StringBuffer compileLine = new StringBuffer("jvc /nomessage /x-"); //$NON-NLS-1$

                for (int i = 0; i < allPackageNames.length; i++) {
                    // The scripts are written into the directory of info's package, and each
                    // source pattern is relative to it. Example with scripts in foo: packages
                    // foo.bar and bar give bar\*.java and ..\bar\*.java, and foo itself gives
                    // *.java.
                    String jvcClassName = 
                        relativePathFrom(allPackageNames[i], packageName, '\\');

                    compileLine.append(" " + jvcClassName + "*.java");
                }

                classGen.writeLine(compileLine.toString());

                classGen.writeBlankLines(1);
                classGen.writeLine("@set CLASSPATH=%OLD_CLASSPATH%"); //$NON-NLS-1$
                classGen.writeLine("@set OLD_CLASSPATH="); //$NON-NLS-1$
                classGen.writeLines(BAT_FOOTER_LINES);
                classGen.getWriter().close();


                // Create JVC register script.
                fileName = "register.bat"; //$NON-NLS-1$
                classGen.setWriter(createWriterOrThrow(packageName, fileName));

                classGen.writeLines(BAT_HEADER_LINES);
                classGen.writeBlankLines(1);

                classGen.writeLine("@set OLD_CLASSPATH=%CLASSPATH%"); //$NON-NLS-1$
                classGen.writeLine("@set CLASSPATH=" + classpathOption.toString()); //$NON-NLS-1$

                classGen.writeBlankLines(1);

                ExportedTemplateInfo rootTemplateInfo = info;

                // The type library is named after the class name without
                // its "Node" suffix.
                String tlbName = rootTemplateInfo.getClassName();
                // The last four characters, the Node suffix, are cut off, so OrderNode gives
                // Order.tlb and Order.vbr. A name shorter than four characters makes substring
                // throw, and that exception is rethrown below as NdTemplateException.
                tlbName = tlbName.substring(0, tlbName.length() -
                                               "Node".length()); //$NON-NLS-1$


                StringBuffer regCommand = new StringBuffer("%ADVISOR_COMMON_HOME%\\bin\\vjreg /nowarn /typelib "); //$NON-NLS-1$
                regCommand.append(tlbName);
                regCommand.append(".tlb /name \"");
                regCommand.append(tlbName);
                regCommand.append("\" /description \"");
                regCommand.append(tlbName);
                regCommand.append(" Innovator COM Components\" /vbr ");
                regCommand.append(tlbName);
                regCommand.append(".vbr");

                StringBuffer regLine = new StringBuffer();

                // regLine lists the class files of every package. It is reused by the unregister
                // script, so both scripts cover the same classes.
                for (int i = 0; i < allPackageNames.length; i++) {
                    String jvcClassName =
                        relativePathFrom(allPackageNames[i], packageName, '\\');

                    regLine.append(" " + jvcClassName + "*.class");
                }

                regCommand.append(regLine.toString());

                classGen.writeLine(regCommand.toString());

                classGen.writeBlankLines(1);
                classGen.writeLine("@set CLASSPATH=%OLD_CLASSPATH%"); //$NON-NLS-1$
                classGen.writeLine("@set OLD_CLASSPATH="); //$NON-NLS-1$
                classGen.writeLines(BAT_FOOTER_LINES);
                classGen.getWriter().close();


                // Create JVC unregister script.
                fileName = "unregister.bat"; //$NON-NLS-1$
                classGen.setWriter(createWriterOrThrow(packageName, fileName));

                classGen.writeLines(BAT_HEADER_LINES);
                classGen.writeBlankLines(1);

                classGen.writeLine("@set OLD_CLASSPATH=%CLASSPATH%"); //$NON-NLS-1$
                classGen.writeLine("@set CLASSPATH=" + classpathOption.toString()); //$NON-NLS-1$

                classGen.writeBlankLines(1);

                StringBuffer unregCommand = new StringBuffer("%ADVISOR_COMMON_HOME%\\bin\\vjreg /nowarn /unreg"); //$NON-NLS-1$


                unregCommand.append(regLine.toString());

                classGen.writeLine(unregCommand.toString());

                classGen.writeBlankLines(1);
                classGen.writeLine("@set CLASSPATH=%OLD_CLASSPATH%"); //$NON-NLS-1$
                classGen.writeLine("@set OLD_CLASSPATH="); //$NON-NLS-1$
                classGen.writeLines(BAT_FOOTER_LINES);
                classGen.getWriter().close();

            } else {
                
                // Create JDK build script.
                String fileName = "build_jdk.bat"; //$NON-NLS-1$
                classGen.setWriter(createWriterOrThrow(packageName, fileName));
                
                classGen.writeLines(BAT_HEADER_LINES);
                classGen.writeBlankLines(1);

                classGen.writeLine("@set OLD_CLASSPATH=%CLASSPATH%"); //$NON-NLS-1$

                classGen.writeLine("@set CLASSPATH=" +
                                 classpathOption.toString());
                
                classGen.writeBlankLines(1);

                StringBuffer compileLine = new StringBuffer("javac"); //$NON-NLS-1$

                for (int i = 0; i < allPackageNames.length; i++) {
                    String jvcClassName =
                        relativePathFrom(allPackageNames[i], packageName, '\\');

                    compileLine.append(" " + jvcClassName + "*.java");
                }

                classGen.writeLine(compileLine.toString());
                
                classGen.writeBlankLines(1);
                classGen.writeLine("@set CLASSPATH=%OLD_CLASSPATH%"); //$NON-NLS-1$
                classGen.writeLine("@set OLD_CLASSPATH="); //$NON-NLS-1$
                classGen.writeLines(BAT_FOOTER_LINES);
                classGen.getWriter().close();


                /* Example for a base package with one part:
                 *
                 * OLD_CLASSPATH=$CLASSPATH
                 * CLASSPATH=../..:$CLASSPATH
                 * export CLASSPATH
                 *
                 * javac *.java
                 *
                 * CLASSPATH=$OLD_CLASSPATH
                 * export CLASSPATH
                 */

                // Create JDK shell build script.
                fileName = "build_jdk.sh"; //$NON-NLS-1$
                classGen.setWriter(createWriterOrThrow(packageName, fileName));

                // The shell script uses '/' and ':' where the batch scripts use '\' and ';'. Its
                // header exits by itself, so no footer follows.
                classGen.writeLines(SH_HEADER_LINES);

                classGen.writeBlankLines(1);
                classGen.writeLine("OLD_CLASSPATH=$CLASSPATH"); //$NON-NLS-1$

                // Same depth as classpathOption: one .. plus one more per base package token.
                StringBuffer classPathBuf = new StringBuffer(".."); //$NON-NLS-1$

                for (int i = 0; i < packageCount; i++) {
                    classPathBuf.append("/.."); //$NON-NLS-1$
                }

                classPathBuf.append(":$CLASSPATH"); //$NON-NLS-1$

                classGen.writeLine("CLASSPATH=" +
                                 classPathBuf.toString());
                
                classGen.writeLine("export CLASSPATH"); //$NON-NLS-1$
                classGen.writeBlankLines(1);
                
                StringBuffer compileLineBuf = new StringBuffer("javac"); //$NON-NLS-1$

                for (int i = 0; i < allPackageNames.length; i++) {
                    String jvcClassName = 
                        relativePathFrom(allPackageNames[i], packageName, '/');

                    compileLineBuf.append(" " + jvcClassName + "*.java");
                }


                classGen.writeLine(compileLineBuf.toString());
                classGen.writeBlankLines(1);
                classGen.writeLine("CLASSPATH=$OLD_CLASSPATH"); //$NON-NLS-1$
                classGen.writeLine("export CLASSPATH"); //$NON-NLS-1$
                classGen.getWriter().close();
            }
        } catch (IOException e) {
            throw new NdTemplateException(e);
        } catch (RuntimeException e) {
            // Runtime failures, such as a class name too short to drop its suffix, are also
            // rethrown as NdTemplateException.
            throw new NdTemplateException(e);
        }
    }

    private static final String[] BAT_HEADER_LINES = new String[] {"@rem Copyright (c) 1996-2000 Example Corp.  All Rights Reserved.", //$NON-NLS-1$
        "", //$NON-NLS-1$
        "@if not \"%ADVISOR_COMMON_HOME%\" == \"\" goto start", //$NON-NLS-1$
        "@echo You must run the environment setup script AdvisorInstallDir\\bin\\setenv.bat", //$NON-NLS-1$
        "@echo before running this script.", //$NON-NLS-1$
        "@goto exit", //$NON-NLS-1$
        ":start"}; //$NON-NLS-1$

    /**
     * The :exit label is the jump target of the batch header.
     */
    private static final String[] BAT_FOOTER_LINES = new String[] {":exit"}; //$NON-NLS-1$


    private static final String[] SH_HEADER_LINES = new String[] {"#!/bin/sh", //$NON-NLS-1$
        "# Copyright (c) 1996-2000 Example Corp.  All Rights Reserved.", //$NON-NLS-1$
        "", //$NON-NLS-1$
        "if [ $ADVISOR_COMMON_HOME = \"\" ]", //$NON-NLS-1$
        "then", //$NON-NLS-1$
        "echo You must run the environment setup script AdvisorInstallDir/bin/setenv.sh", //$NON-NLS-1$
        "echo before running this script.", //$NON-NLS-1$
        "exit", //$NON-NLS-1$
        "fi"}; //$NON-NLS-1$

    /**
     * The most registration infos written into one generated registration class.
     */
    private int maxInfoSize;
    private boolean comSupportEnabled;
    /**
     * The supplied ComRegistrationInfo for each full class name.
     */
    private Hashtable comRegistrationInfos;
    /**
     * The ComInfo for each full class name. getComInfo fills it, and it is kept across reset().
     */
    private Hashtable comInfoCache;
    /**
     * The typelib shared by classes that have no supplied registration info. It is null until the
     * first lookup.
     */
    private String defaultTypelib;

    /** The item dispid */
    private static final int ITEM_DISPID = 0;

    /** The newEnum dispid */
    private static final int NEW_ENUM_DISPID = -4;
}
