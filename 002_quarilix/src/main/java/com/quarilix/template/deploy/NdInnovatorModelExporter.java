package com.quarilix.template.deploy;

import com.quarilix.codegen.ClassGenerator;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ValueProviderInfo;
import com.quarilix.util.NdBaseObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Exports a template hierarchy to generated source classes.
 * 
 * Export details such as output directory can be controlled using properties of
 * this class.
 * 
 * A NdInnovatorModelExporter may be used to export many hierarchies.
 * 
 */
public abstract class NdInnovatorModelExporter {
    /**
     * Information about an exported structured template.
     */
    public static class ExportedTemplateInfo {
        /**
         * Initial call common to all constructors.
         */
        ExportedTemplateInfo(NdTemplate template, String packageName,
                String className, String instanceClassName)
                throws NdTemplateException {
            this.template = template;
            this.packageName = packageName;
            this.className = className;
            // fullClassName is computed once here. It is the key in infosByClassName and in
            // listInfos.
            this.fullClassName = TemplateBeanRegistry.joinQualifiedName(
                    packageName, className);
            this.instanceClassName = instanceClassName;
        }

        /**
         * Determines the name of the instance base class for the template.
         */
        private static String resolveInstanceName(NdTemplate template)
                throws NdTemplateException {
            // Plain structured and valued infos extend the instance base class. Root and leaf-root
            // infos use the root bean base class instead.
            return TemplateBeanRegistry.getInstanceBaseClass(template)
                    .getName();
        }

        /**
         * Determines the root bean base class name for the specified template.
         * 
         * @param template
         *            model template to get type name for
         * 
         * @return the root bean base for the specified template
         */
        private static String resolveInstanceTypeName(NdTemplate template)
                throws NdTemplateException {
            return TemplateBeanRegistry.findBeanClassRoot(template)
                    .getName();
        }

        /**
         * Create info object about the specified structured template.
         * 
         * @param template
         *            model template to export
         * @param packageName
         *            Java package for exported class.
         * @param className
         *            exported class name.
         */
        public ExportedTemplateInfo(NdTemplate template, String packageName,
                String className) throws NdTemplateException {
            this(template, packageName, className,
                    resolveInstanceName(template));
        }

        /**
         * Create info object about the specified structured template. The
         * trailing "Node" of the class name is replaced with "RootNode".
         * 
         * @param template
         *            model template to export
         * @param packageName
         *            Java package for exported class.
         * @param className
         *            exported class name.
         * @param leaf
         *            true for root class of a leaf node hierarchy.
         */
        public ExportedTemplateInfo(NdTemplate template, String packageName,
                String className, boolean leaf) throws NdTemplateException {
            // Assumes the name ends in the four characters "Node", e.g. "OrderNode" becomes
            // "Order" + "RootNode" = "OrderRootNode". A name shorter than four characters throws
            // StringIndexOutOfBoundsException. A numbered name such as "OrderNode1" loses "ode1"
            // instead.
            this(template, packageName, className
                    .substring(0, className.length() - 4).concat("RootNode"),
                    resolveInstanceTypeName(template));

            // Field initializers ran inside the delegated constructor, so this assignment
            // overrides the default of true.
            this.leaf = leaf;
        }

        /**
         * Create info object about the specified structured template.
         * 
         * @param template
         *            model template to export
         * @param packageName
         *            Java package for exported class.
         * @param className
         *            exported class name for the extension class.
         * @param leaf
         *            true for root class of a leaf node hierarchy.
         * @param rootTemplate
         *            ignored.
         */
        public ExportedTemplateInfo(NdTemplate template, String packageName,
                String className, boolean leaf, boolean rootTemplate)
                throws NdTemplateException {
            // Unlike the four-argument constructor, the class name is kept as given. The info
            // still extends the root bean base class.
            this(template, packageName, className,
                    resolveInstanceTypeName(template));

            this.leaf = leaf;
        }

        /**
         * Create info object about the specified valued template.
         * 
         * @param template
         *            model template to export
         * @param valueClassName
         *            Java class for exported instance value type
         * @param displayValueClassName
         *            Java class for the display value type
         * @param packageName
         *            Java package for exported class.
         * @param className
         *            exported class name.
         */
        public ExportedTemplateInfo(NdValuedTemplate template,
                String valueClassName, String displayValueClassName,
                String packageName, String className)
                throws NdTemplateException {
            this(template, packageName, className,
                    resolveInstanceName(template));

            this.valueClassName = valueClassName;
            this.displayValueClassName = displayValueClassName;
        }

        /**
         * Gets the model template for this exported class. May be a sub
         * template of root template.
         */
        public NdTemplate getTemplate() {
            return template;
        }

        /**
         * Gets the root model template.
         */
        public NdStructuredTemplate getRootTemplate() {
            // The root template is resolved once and cached. List infos resolve it from their
            // parameter list, all others from their own template.
            if (rootTemplate == null) {
                if (this instanceof ExportedListTemplateInfo)
                    rootTemplate = NdInnovatorModelUtil
                            .getRootTemplate(((ExportedListTemplateInfo) this)
                                    .getTemplateParameterList());
                else
                    rootTemplate = NdInnovatorModelUtil.getRootTemplate(template);
            }
            return rootTemplate;
        }

        /**
         * Gets the Java package name for the exported class.
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * Gets the Java class name of the exported class.
         */
        public String getClassName() {
            return className;
        }

        /**
         * Gets the fully qualified Java class name, built with
         * TemplateBeanRegistry.joinQualifiedName(packageName, className).
         */
        public String getFullClassName() {
            return fullClassName;
        }

        /**
         * Gets the user value Java class name this template supports. If this
         * is not a valued template, then this returns null.
         */
        public String getValueClassName() {
            return valueClassName;
        }

        /**
         * Null unless this info was built with the valued constructor.
         */
        public String getDisplayValueClassName() {
            return displayValueClassName;
        }

        /**
         * Returns true if the exported class lives in the built-in
         * com.quarilix.template.deploy package.
         */
        public boolean isBuiltInTemplate() {
            boolean isBuiltIn = false;

            // packageName must not be null. Only exact equality with the built-in package counts,
            // not its subpackages.
            if (packageName.equals("com.quarilix.template.deploy"))
                isBuiltIn = true;

            return isBuiltIn;
        }

        /**
         * Gets the fully qualified instance class (bean base class) name this
         * template instances extends.
         */
        public String getInstanceClassName() {
            return instanceClassName;
        }

        /**
         * Returns false here; root template infos override this.
         */
        public boolean isRootTemplate() {
            return false;
        }

        public boolean isValued() {
            boolean isValued = false;

            // An info is valued only if it was built with the valued constructor. List infos
            // override this and follow their element type.
            if (valueClassName != null) {
                isValued = true;
            }

            return isValued;
        }

        public void setParameterInfo(ExportedTemplateParameterInfo parameterInfo) {
            this.parameterInfo = parameterInfo;
        }

        public ExportedTemplateParameterInfo getParameterInfo() {
            return parameterInfo;
        }

        /**
         * fullClassName stays as computed in the constructor. Lookups keyed by full class name are
         * unaffected by this setter.
         */
        public void setClassName(String className) {
            this.className = className;
        }

        public boolean isLeaf() {
            return leaf;
        }

        private String packageName;

        private String className;

        private String fullClassName;

        private NdStructuredTemplate rootTemplate;

        private NdTemplate template;

        private String valueClassName;

        private String displayValueClassName;

        private String instanceClassName;

        private ExportedTemplateParameterInfo parameterInfo;

        /**
         * True unless a leaf-taking constructor sets it. buildExportInfo uses it to choose which
         * top-level infos get a root wrapper.
         */
        private boolean leaf = true;
    }

    /**
     * Information about a template parameter. This contains naming information.
     */
    public static class ExportedTemplateParameterInfo {
        /**
         * Constructor.
         * 
         * @param declaringTemplate
         *            template that declares the parameters.
         * @param parameterNames
         *            names of the parameters of the specified template.
         * @param beanClassPropertyNames
         *            bean property names of the parameters, in the same order.
         */
        public ExportedTemplateParameterInfo(
                NdStructuredTemplate declaringTemplate, String[] parameterNames,
                String[] beanClassPropertyNames) {
            // The arrays are stored as given. Both must have one entry per parameter, at the same
            // index.
            this.declaringTemplate = declaringTemplate;
            this.parameterNames = parameterNames;
            this.beanClassPropertyNames = beanClassPropertyNames;
        }

        /**
         * Get the template declaring exported parameters.
         */
        public NdStructuredTemplate getDeclaringTemplate() {
            return declaringTemplate;
        }

        /**
         * Gets names of parameters in this template.
         */
        public String[] getParameterNames() {
            return parameterNames;
        }

        /**
         * Gets the bean property names for the parameters of this template.
         */
        public String[] getBeanClassPropertyNames() {
            return beanClassPropertyNames;
        }

        private NdStructuredTemplate declaringTemplate;

        private String[] parameterNames;

        private String[] beanClassPropertyNames;
    }

    /**
     * Information about an exported template list.
     */
    public static class ExportedListTemplateInfo extends ExportedTemplateInfo {
        /**
         * Create info object about the specified template list.
         */
        public ExportedListTemplateInfo(NdTemplateParameterList parameterList,
                String className, ExportedTemplateInfo elementTypeInfo)
                throws NdTemplateException {
            // A list class lives in its element type's package and always extends
            // NdInstantiationList.
            super(parameterList.getTemplate(), elementTypeInfo.getPackageName(),
                    className,
                    "com.quarilix.template.engine.NdInstantiationList");

            this.listElementTemplateInfo = elementTypeInfo;
            this.templateParameterList = parameterList;
        }

        /**
         * Gets the info of the list's element type.
         */
        public ExportedTemplateInfo getListElementTemplateInfo() {
            return listElementTemplateInfo;
        }

        /**
         * Gets the template parameter list that this template list was exported
         * from.
         */
        public NdTemplateParameterList getTemplateParameterList() {
            return templateParameterList;
        }

        public boolean isSelection() {
            return templateParameterList.isSelection();
        }

        public boolean isValued() {
            // A list is valued when its element type is valued, whatever the list's own template
            // reports.
            return listElementTemplateInfo.isValued();
        }

        private ExportedTemplateInfo listElementTemplateInfo;

        private NdTemplateParameterList templateParameterList;
    }

    /**
     * Information about an exported root template, wrapping the info of the
     * template it was created from.
     */
    public static class ExportedRootTemplateInfo extends ExportedTemplateInfo {
        /**
         * Create info object about the specified template.
         */
        public ExportedRootTemplateInfo(ExportedTemplateInfo info)
                throws NdTemplateException {
            // The leaf-taking constructor renames "XNode" to "XRootNode" and sets leaf to false.
            // The wrapper therefore has its own class name and is not wrapped again.
            super(info.getTemplate(), info.getPackageName(), info.getClassName(), 
            		false );

            this.wrappedTemplateInfo = info;
            setParameterInfo(info.getParameterInfo());
        }

        public ExportedRootTemplateInfo(ExportedTemplateInfo info, boolean root)
                throws NdTemplateException {
            // The class name is kept unchanged. The boolean only selects this overload.
            super(info.getTemplate(), info.getPackageName(), info.getClassName(), 
            		false, root );

            this.wrappedTemplateInfo = info;
            setParameterInfo(info.getParameterInfo());
        }

        public boolean isRootTemplate() {
            // Only a template without a containing template counts as root, even though any info
            // can be wrapped.
            if (getTemplate().getContainingTemplate() == null)
                return true;
            else
                return false;
        }

        private ExportedTemplateInfo wrappedTemplateInfo;
    }

    /**
     * Contains all exported templates.
     */
    public static final class ExportInfo {
        /**
         * Class bean infos for exported structured templates.
         */
        public ExportedTemplateInfo[] structuredTemplateInfos;

        /**
         * Class bean infos for exported value templates.
         */
        public ExportedTemplateInfo[] valuedTemplateInfos;

        /**
         * Class bean infos for exported template lists.
         */
        public ExportedListTemplateInfo[] listTemplateInfos;

        /**
         * Constructor.
         */
        public ExportInfo(ExportedTemplateInfo[] structuredTemplateInfos,
                ExportedTemplateInfo[] valuedTemplateInfos,
                ExportedListTemplateInfo[] listTemplateInfos) {
            this.structuredTemplateInfos = structuredTemplateInfos;
            this.valuedTemplateInfos = valuedTemplateInfos;
            this.listTemplateInfos = listTemplateInfos;
        }
    }

    /**
     * Counters consulted when exporting bean registration info classes.
     */
    public static class ExportInfoCounter {
        /**
         * This class only reads the counters. generateBeanRegistrationInfoClassBody receives the
         * single shared object and may change them. A positive classNum combined with any other
         * counter other than -1 causes another registration info class.
         */
        public int classNum;

        public int valueNum;

        public int strucNum;

        public int listNum;
    }

    /**
     * Organize the ExportedTemplateInfos registered.
     * 
     * @return the ExportInfo contains all ExportedTemplateInfos, organized by
     *         types.
     */
    private ExportInfo buildExportInfo() throws NdTemplateException {
        // Structured templates hashtable.
        Enumeration e = structuredInfos.elements();
        ExportedTemplateInfo info = null;
        Vector vtemp = new Vector();
        while (e.hasMoreElements()) {
            info = (ExportedTemplateInfo) e.nextElement();
            // Infos in the built-in package are registered so they can be looked up, but they
            // never reach the registration info class or the build scripts.
            if (!info.isBuiltInTemplate()) {
                // Root infos are built with leaf false, so only plain top-level infos get a root
                // wrapper. The wrapper's class name has "Node" replaced with "RootNode", and both
                // go into the array.
                vtemp.addElement(info);
                // A leaf top-level template also gets a root info.
                if (info.isLeaf()
                        && info.getTemplate().getContainingTemplate() == null)
                    vtemp.addElement(new ExportedRootTemplateInfo(info));
            }
        }
        // Hashtable enumeration order is unspecified, so the arrays do not follow registration
        // order.
        ExportedTemplateInfo[] structuredTemplateInfos = new ExportedTemplateInfo[vtemp
                .size()];
        vtemp.copyInto(structuredTemplateInfos);

        // Value templates hashtable.
        e = valuedInfos.elements();
        vtemp = new Vector();
        while (e.hasMoreElements()) {
            info = (ExportedTemplateInfo) e.nextElement();
            if (!info.isBuiltInTemplate()) {
                vtemp.addElement(info);
            }
        }
        ExportedTemplateInfo[] valuedTemplateInfos = new ExportedTemplateInfo[vtemp
                .size()];
        vtemp.copyInto(valuedTemplateInfos);

        // List templates hashtable.
        e = listInfos.elements();
        vtemp = new Vector();
        while (e.hasMoreElements()) {
            // listInfos only ever holds ExportedListTemplateInfo values, so this cast holds.
            info = (ExportedListTemplateInfo) e.nextElement();
            if (!info.isBuiltInTemplate()) {
                vtemp.addElement(info);
            }
        }
        ExportedListTemplateInfo[] listTemplateInfos = new ExportedListTemplateInfo[vtemp
                .size()];
        vtemp.copyInto(listTemplateInfos);

        return new ExportInfo(structuredTemplateInfos, valuedTemplateInfos,
                listTemplateInfos);
    }

    //-------------------------------------------------------

    /**
     * Register an exported structured template info.
     * 
     * @param structuredTemplate
     * @param packageName
     * @param className
     * @param exportCount
     *            exporting times of this template. 0 the first time; 1 the
     *            second;......
     * @return the ExportedTemplateInfo that is actually registered.
     */
    private ExportedTemplateInfo registerStructuredInfo(
            NdStructuredTemplate structuredTemplate, String packageName,
            String className, int exportCount) throws NdTemplateException {
        ExportedTemplateInfo toReturn = new ExportedTemplateInfo(
                structuredTemplate, packageName, className);

        if (this.compatibleMode
                && structuredTemplate.getFullName().equals(rootTemplateName)) {
            // In compatible mode the exported root template is registered as a
            // root info.
            toReturn = new ExportedRootTemplateInfo(toReturn, true);
            this.structuredInfos.put(structuredTemplate, toReturn);
        } else if (exportCount == 0
                && structuredTemplate instanceof NdStructuredTemplate
                && structuredTemplate
                        .getContainingTemplate() == null) {
            // First pass of a top-level template. The root info replaces "Node" with "RootNode" in
            // the class name, e.g. "OrderNode" becomes "OrderRootNode", so the two passes write
            // two different files.
            toReturn = new ExportedRootTemplateInfo(toReturn);

            // Only registered when the class name is the root name plus "Node".
            if (className.equals(new StringBuffer(String.valueOf(rootTemplateName)).append(
                    "Node").toString())) {
                this.structuredInfos.put(structuredTemplate, toReturn);
            }
        } else {
            // Typical case
            this.structuredInfos.put(structuredTemplate, toReturn);
        }

        // Keep a hashtable with all unique class names in the model so you can
        // tell if there is a name collision.
        String fullClassName = toReturn.getFullClassName();
        // The name is recorded in every branch, including the root info that was not put into
        // structuredInfos. Its RootNode name still counts when later names are checked for
        // uniqueness.
        if (!infosByClassName.containsKey(fullClassName)) {
            infosByClassName.put(fullClassName, toReturn);
        } else {
            throw new IllegalArgumentException(NdStrings.formatWithTwo(
                    "ClassNameNotUnique", fullClassName,
                    NdInnovatorModelUtil.getTemplateName(structuredTemplate)));
        }
        return toReturn;
    }

    /**
     * Unregister an exported structured template.
     * 
     * @param structuredTemplate
     *            model
     */
    private void unregisterStructuredInfo(
            NdStructuredTemplate structuredTemplate) {
        // Remove from structured infos table.
        ExportedTemplateInfo etInfo = (ExportedTemplateInfo) this.structuredInfos
                .remove(structuredTemplate);
        // Remove from class name table if info exists.
        if (etInfo != null)
            infosByClassName.remove(etInfo.getFullClassName());
    }

    /**
     * Register an exported list template info.
     * 
     * @exception IllegalArgumentException
     *                if class name is not unique in template model.
     */
    private ExportedListTemplateInfo registerListInfo(
            NdTemplateParameterList parameterList, String className,
            ExportedTemplateInfo elementTemplateInfo)
            throws NdTemplateException {
    	ExportedListTemplateInfo listTemplateInfo = new ExportedListTemplateInfo(
    		parameterList, className, elementTemplateInfo);

        // Keep a hashtable with all unique class names in the model so you can
        // tell if there is a name collision.
        String fullClassName = listTemplateInfo.getFullClassName();
        if (!infosByClassName.containsKey(fullClassName)) {
            infosByClassName.put(fullClassName, listTemplateInfo);
            this.listInfos.put(fullClassName, listTemplateInfo);
        } else {
            throw new IllegalArgumentException(NdStrings.formatWithTwo(
                    "ClassNameNotUnique", fullClassName, NdInnovatorModelUtil
                            .getTemplateName(parameterList)));
        }

        return listTemplateInfo;
    }

    /**
     * Unregister an exported list.
     * 
     * @param fullyQualifiedClassName
     *            full class name corresponding to the class generated for the
     *            list template.
     */
    private void unregisterListInfo(String fullyQualifiedClassName) {
        // Remove from list infos table.
        ExportedTemplateInfo etInfo = (ExportedListTemplateInfo) this.listInfos
                .remove(fullyQualifiedClassName);
        // Remove from class name table if info exists.
        if (etInfo != null)
            infosByClassName.remove(etInfo.getFullClassName());
    }

    /**
     * Register an exported valued template info.
     * 
     * @exception IllegalArgumentException
     *                if class name is not unique in template model.
     */
    private ExportedTemplateInfo registerValuedInfo(
            NdValuedTemplate valuedTemplate, String valueClassName,
            String displayValueClassName, String packageName, String className)
            throws NdTemplateException {
        ExportedTemplateInfo toReturn = new ExportedTemplateInfo(valuedTemplate,
                valueClassName, displayValueClassName, packageName, className);

        // Keep a hashtable with all unique class names in the model so you can
        // tell if there is a name collision.
        String fullClassName = toReturn.getFullClassName();
        if (!infosByClassName.containsKey(fullClassName)) {
            infosByClassName.put(fullClassName, toReturn);
            this.valuedInfos.put(valueClassName, toReturn);
        } else {
            throw new IllegalArgumentException(NdStrings.formatWithTwo(
                    "ClassNameNotUnique", fullClassName, NdInnovatorModelUtil
                            .getTemplateName(valuedTemplate)));
        }

        return toReturn;
    }

    /**
     * Unregister an exported valued template.
     * 
     * @param valueClassName
     *            value class name the template was registered under.
     */
    private void unregisterValuedInfo(String valueClassName) {
        // Remove from valued infos table.
        ExportedTemplateInfo etInfo = (ExportedTemplateInfo) this.valuedInfos
                .remove(valueClassName);
        // Remove from class name table if info exists.
        if (etInfo != null)
            infosByClassName.remove(etInfo.getFullClassName());
    }

    // -------------------------------------------------------

    /**
     * Creates a class generator. Exporter calls this method each time a class
     * generator is needed.
     */
    protected abstract ClassGenerator createClassGenerator();

    /**
     * Create a PrintWriter for the class generator of the specified class.
     * 
     * @param packageName
     *            Java package name for a class.
     * @param className
     *            Java class name.
     */
    protected abstract PrintWriter createClassGeneratorPrintWriter(
            String packageName, String className) throws SecurityException,
            IOException;

    /**
     * Create a PrintWriter for the given file name and directory.
     * 
     * @param directoryName
     *            directory to create file in.
     * @param fileName
     *            file name.
     */
    protected abstract PrintWriter createFilePrintWriter(String directoryName,
            String fileName) throws SecurityException, IOException;

    /**
     * Generates copyright header for a file.
     * 
     * @param classGenerator
     *            generator to write source to.
     */
    protected abstract void generateCopyright(ClassGenerator classGenerator)
            throws IOException;

    /**
     * Generates package declaration for a generated class. Package name may be
     * an empty string or a valid package name.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param packageName
     *            package name to generate.
     */
    protected abstract void generatePackageDeclaration(
            ClassGenerator classGenerator, String packageName)
            throws IOException;

    /**
     * Generate import statements for generated classes. This method is called
     * immediately after generatePackageDeclaration() is called.
     * 
     * @param classGenerator
     *            generator to write source to.
     */
    protected abstract void generateImports(ClassGenerator classGenerator)
            throws IOException;

    /**
     * Generates class declaration for a template instance bean.
     * 
     * @param generator
     *            generator to write source to.
     * @param templateInfo
     *            exported template info object.
     */
    protected abstract void generateStructuredInstanceClassDeclaration(
            ClassGenerator generator, ExportedTemplateInfo templateInfo)
            throws NdTemplateException, IOException;

    /**
     * Generates class constructors for a template instance bean.
     * 
     * @param generator
     *            generator to write source to.
     * @param templateInfo
     *            exported template info object.
     * @param instancePropertyName
     *            bean property name used to hold the delegate node.
     */
    protected abstract void generateStructuredInstanceClassConstructors(
            ClassGenerator generator, ExportedTemplateInfo templateInfo,
            String instancePropertyName) throws NdTemplateException,
            IOException;

    /**
     * Generates class methods for a template instance bean.
     * 
     * @param generator
     *            generator to write source to.
     * @param templateInfo
     *            exported template info object.
     */
    protected abstract void generateStructuredInstanceClassMethods(
            ClassGenerator generator, ExportedTemplateInfo templateInfo)
            throws NdTemplateException, IOException;

    /**
     * Generates class fields for a template instance bean.
     * 
     * @param generator
     *            generator to write source to.
     * @param templateInfo
     *            exported template info object.
     */
    protected abstract void generateStructuredInstanceClassFields(
            ClassGenerator generator, ExportedTemplateInfo templateInfo)
            throws NdTemplateException, IOException;

    /**
     * Generates a bean property for a parameter of a structured template.
     * 
     * @param generator
     *            generator to write source to.
     * @param property
     *            parameter the property is generated for.
     * @param parentTemplateInfo
     *            info of the class the property belongs to.
     * @param propertyName
     *            unique bean property name to use.
     * @param childTemplateTypeInfo
     *            info of the parameter's type.
     */
    protected abstract void generateStructuredInstanceClassProperty(
            ClassGenerator generator, NdTemplateParameter property,
            ExportedTemplateInfo parentTemplateInfo, String propertyName,
            ExportedTemplateInfo childTemplateTypeInfo)
            throws NdTemplateException, IOException;

    /**
     * Generates the delegate property of a template instance bean.
     * 
     * @param generator
     *            generator to write into.
     * @param templateInfo
     *            exported template info object.
     * @param delegatePropertyName
     *            name of the delegate property.
     */
    protected abstract void generateStructuredInstanceClassDelegateProperty(
            ClassGenerator generator, ExportedTemplateInfo templateInfo,
            String delegatePropertyName) throws NdTemplateException,
            IOException;

    /**
     * Generates class declaration for a list of structured template instances.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param listTemplateInfo
     *            info of the list being generated.
     */
    protected abstract void generateStructuredListClassDeclaration(
            ClassGenerator classGenerator,
            ExportedListTemplateInfo listTemplateInfo)
            throws NdTemplateException, IOException;

    /**
     * Generates class constructors for a list bean.
     * 
     * @param generator
     *            generator to write source to.
     * @param listTemplateInfo
     *            info of the list being generated.
     * @param delegatePropertyName
     *            bean property name used to hold the delegate node.
     */
    protected abstract void generateStructuredListClassConstructors(
            ClassGenerator generator,
            ExportedListTemplateInfo listTemplateInfo,
            String delegatePropertyName) throws NdTemplateException, IOException;

    /**
     * Generates class methods for a structured list bean.
     * 
     * @param generator
     *            generator to write source to.
     * @param listTemplateInfo
     *            info of the list being generated.
     */
    protected abstract void generateStructuredListClassMethods(
            ClassGenerator generator, ExportedListTemplateInfo listTemplateInfo)
            throws NdTemplateException, IOException;

    /**
     * Generates class fields for a structured list bean.
     * 
     * @param generator
     *            generator to write source to.
     * @param listTemplateInfo
     *            info of the list being generated.
     */
    protected abstract void generateStructuredListClassFields(
            ClassGenerator generator, ExportedListTemplateInfo listTemplateInfo)
            throws NdTemplateException, IOException;

    /**
     * Generates the delegate property of a list bean.
     * 
     * @param generator
     *            generator to write into.
     * @param listTemplateInfo
     *            info of the list being generated.
     * @param delegatePropertyName
     *            name of the delegate property.
     */
    protected abstract void generateStructuredListClassDelegateProperty(
            ClassGenerator generator, ExportedListTemplateInfo listTemplateInfo,
            String delegatePropertyName) throws NdTemplateException,
            IOException;

    /**
     * Generates class declaration for a valued list bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param templateInfo
     *            info of the list being generated.
     */
    protected abstract void generateValuedListClassDeclaration(
            ClassGenerator classGenerator,
            ExportedListTemplateInfo templateInfo) throws NdTemplateException,
            IOException;

    /**
     * Generates class methods for a valued list bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param templateInfo
     *            info of the list being generated.
     */
    protected abstract void generateValuedListClassMethods(
            ClassGenerator classGenerator,
            ExportedListTemplateInfo templateInfo) throws NdTemplateException,
            IOException;

    /**
     * Generates class fields for a valued list bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param templateInfo
     *            info of the list being generated.
     */
    protected abstract void generateValuedListClassFields(
            ClassGenerator classGenerator,
            ExportedListTemplateInfo templateInfo) throws NdTemplateException,
            IOException;

    /**
     * Generates class declaration for a valued template bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param templateInfo
     *            info of the valued template being generated.
     */
    protected abstract void generateValuedClassDeclaration(
            ClassGenerator classGenerator, ExportedTemplateInfo templateInfo)
            throws NdTemplateException, IOException;

    /**
     * Generates class constructors for a valued template bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param info
     *            info of the valued template being generated.
     * @param delegatePropertyName
     *            bean property name used to hold the delegate node.
     */
    protected abstract void generateValuedClassConstructors(
            ClassGenerator classGenerator, ExportedTemplateInfo info,
            String delegatePropertyName) throws NdTemplateException, IOException;

    /**
     * Generates class methods for a valued template bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param templateInfo
     *            info of the valued template being generated.
     */
    protected abstract void generateValuedClassMethods(
            ClassGenerator classGenerator, ExportedTemplateInfo templateInfo)
            throws NdTemplateException, IOException;

    /**
     * Generates class fields for a valued template bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param templateInfo
     *            info of the valued template being generated.
     */
    protected abstract void generateValuedClassFields(
            ClassGenerator classGenerator, ExportedTemplateInfo templateInfo)
            throws NdTemplateException, IOException;

    /**
     * Generates the delegate property of a valued template bean.
     * 
     * @param generator
     *            generator to write into.
     * @param templateInfo
     *            info of the valued template being generated.
     * @param delegatePropertyName
     *            name of the delegate property.
     */
    protected abstract void generateValuedClassDelegateProperty(
            ClassGenerator generator, ExportedTemplateInfo templateInfo,
            String delegatePropertyName) throws NdTemplateException,
            IOException;

    /**
     * Generates imports for bean registration info class.
     * 
     * @param generator
     *            generator to write source to.
     */
    protected abstract void generateBeanRegistrationInfoClassImports(
            ClassGenerator generator) throws IOException;

    /**
     * Generates class declaration for the bean registration info class.
     * 
     * @param generator
     *            generator to write source to.
     * @param rootTemplate
     *            exported root template.
     * @param packageName
     *            package of the registration info class.
     * @param className
     *            name of the registration info class.
     */
    protected abstract void generateBeanRegistrationInfoClassDeclaration(
            ClassGenerator generator, NdStructuredTemplate rootTemplate,
            String packageName, String className) throws NdTemplateException,
            IOException;

    /**
     * Generates class body for the bean registration info class.
     * 
     * @param generator
     *            generator to write source to.
     * @param packageName
     *            package of the registration info class.
     * @param className
     *            name of the registration info class.
     * @param valuedTemplateInfos
     *            valued templates in the model.
     * @param structuredTemplateInfos
     *            structured templates in the model.
     * @param listTemplateInfos
     *            list templates in the model.
     * @param exportCounter
     *            export counters.
     */
    protected abstract void generateBeanRegistrationInfoClassBody(
            ClassGenerator generator, String packageName, String className,
            ExportedTemplateInfo[] valuedTemplateInfos,
            ExportedTemplateInfo[] structuredTemplateInfos,
            ExportedListTemplateInfo[] listTemplateInfos,
            ExportInfoCounter exportCounter) throws NdTemplateException,
            IOException;

    /**
     * Generates scripts for building the exported classes.
     * 
     * @param rootInfo
     *            info of the exported root template.
     * @param exportInfo
     *            contains all exported template infos.
     */
    protected abstract void generateBuildScripts(ExportedTemplateInfo rootInfo,
            ExportInfo exportInfo) throws NdTemplateException;

    // -------------------------------------------------------

    // Package segment infos by top-level template.
    private Hashtable infosByTemplate;

    // Top-level templates by package segment.
    private Hashtable templatesByShortName;

    // Exported structured, list and valued template infos.
    private Hashtable structuredInfos;

    private Hashtable listInfos;

    private Hashtable valuedInfos;

    // All generated class names, used to verify uniqueness of class names.
    private Hashtable infosByClassName;

    // Manager lets exporter access repository and load templates.
    private NdTemplateManager templateManager;

    // Main directory and sub package information to use for generated files.
    private String baseOutputDirName;

    private String classNamePrefix;

    private String basePackageName;

    //the single exported info counting object
    private ExportInfoCounter exportCounter = new ExportInfoCounter();

    // Full name of the root template of the hierarchy being exported.
    private String rootTemplateName;

    /**
     * Whether the exporter runs in compatible mode.
     */
    private boolean compatibleMode = false;

    // -------------------------------------------------------

    /**
     * Repository class used when none is given.
     */
    private static final String defaultRepositoryClass = "com.quarilix.repository.file.NdFileRepository";

    /**
     * Property name holding the instance node delegate reference.
     */
    private static final String delegatePropertyName = "BLAZE_DelegateNode";

    private static final String nodeTypePropertyName = "BLAZE_NodeType";

    private static final String nodeNamePropertyName = "BLAZE_NodeName";

    private static final String namePropertyName = "BLAZE_Name";

    private static final String commentPropertyName = "BLAZE_Comment";

    private static final String sectionContentGeneratorPropertyName = "BLAZE_SectionContentGenerator";

    private static final String displaySectionContentGeneratorPropertyName = "BLAZE_DisplaySectionContentGenerator";

    private static final String sectionPropertyName = "BLAZE_Section";

    private static final String displaySectionPropertyName = "BLAZE_DisplaySection";

    /**
     * The name is used as leaf node name's suffix.
     */
    private static final String leafNodeSuffix = "LeafNode";

    // Reserved property names that generated properties must not use.
    private static final String[] blazeReservedNames = { delegatePropertyName,
            nodeTypePropertyName, nodeNamePropertyName, namePropertyName,
            commentPropertyName, sectionContentGeneratorPropertyName,
            displaySectionContentGeneratorPropertyName, sectionPropertyName,
            displaySectionPropertyName, };

    /**
     * Reserved names, used to detect clashes with generated property names.
     */
    private static final Hashtable reservedNameTable = new Hashtable();
    static {
        reservedNameTable.put("class", "class"); //reserved in Java
        // The Java word "class" and every BLAZE_ property name are reserved. A generated parameter
        // property can never shadow the delegate or other fixed properties.
        for (int i = 0; i < blazeReservedNames.length; i++)
            reservedNameTable.put(blazeReservedNames[i], blazeReservedNames[i]);
    }

    // --------------------------------------------------------------

    /*
     * protected so that can only be subclassed.
     */
    protected NdInnovatorModelExporter() {
        // The info tables are not created here. They exist only after reset(), which
        // openRepository and exportTemplateHierarchy call. Lookups made before then throw
        // NullPointerException. The empty prefix and base package mean "none", and "." means the
        // current directory.
        this.classNamePrefix = "";
        this.basePackageName = "";
        this.baseOutputDirName = ".";
        this.rootTemplateName = "";
    }

    /**
     * Get the information about an exported value type based on value type.
     */
    protected ExportedTemplateInfo getExportedValuedTemplateInfo(
            String valueClassName) {
        // Valued infos are keyed by value class name, not by template.
        return (ExportedTemplateInfo) this.valuedInfos.get(valueClassName);
    }

    /**
     * Get the information about an exported structured template based on model
     * template.
     */
    protected ExportedTemplateInfo getExportedTemplateInfo(NdTemplate template) {
        return (ExportedTemplateInfo) this.structuredInfos.get(template);
    }

    /**
     * Get the information about an exported template based on Java class name.
     */
    protected ExportedTemplateInfo getExportedTemplateInfo(String className) {
        // The key is the fully qualified class name and covers all three kinds of info.
        return (ExportedTemplateInfo) this.infosByClassName.get(className);
    }

    /**
     * Get information about an exported list template based on Java class name.
     */
    protected ExportedListTemplateInfo getExportedListTemplateInfo(
            String className) {
        return (ExportedListTemplateInfo) this.listInfos.get(className);
    }

    /**
     * Get list information about an exported list template based on model
     * template of list.
     */
    protected ExportedListTemplateInfo getExportedListTemplateInfo(
            NdTemplateParameterList parameterList) throws NdTemplateException {
        ExportedListTemplateInfo listInfo = null;

        ExportedTemplateInfo elementTypeInfo = getExportedListElementTemplateInfo(parameterList);

        // This is null while the element type is not exported yet. Callers export the element type
        // and then look again.
        if (elementTypeInfo == null) {
            return listInfo;
        }

        String listClassName = TemplateBeanRegistry.getListNodeClassName(
                parameterList, elementTypeInfo.getFullClassName());

        listInfo = getExportedListTemplateInfo(listClassName);

        // Lists of built-in element types are registered without being
        // generated.
        if (listInfo == null) {
            // Only built-in element types get a list info registered here. Any other list info
            // that is still missing stays null, so that exportTemplateForParameterListType
            // generates its class.
            if (elementTypeInfo.isBuiltInTemplate()) {
                listInfo = registerListInfo(parameterList, NdBeanInfo
                        .getShortClassName(listClassName), elementTypeInfo);
            }
        }

        return listInfo;
    }

    /**
     * Get information about the element type of a parameter list. For a
     * template list, the NdInstanceNode value type is registered if needed.
     */
    protected ExportedTemplateInfo getExportedListElementTemplateInfo(
            NdTemplateParameterList parameterList) throws NdTemplateException {
        ExportedTemplateInfo elementTypeInfo = null;

        if (NdInnovatorModelUtil.isTemplateList(parameterList)) {
            // The NdInstanceNode class name serves as both the table key and the value class name.
            // "java.lang.String" is passed as the display value class. This path only registers an
            // info and writes no class.
            String instanceNodeClassName = "com.quarilix.template.deploy.NdInstanceNode";
            String valueClassName = "java.lang.String";

            elementTypeInfo = getExportedValuedTemplateInfo(instanceNodeClassName);

            if (elementTypeInfo == null) {
                String packageName = NdBeanInfo
                        .getPackageName(instanceNodeClassName);
                String className = NdBeanInfo
                        .getShortClassName(instanceNodeClassName);

                elementTypeInfo = registerValuedInfo(
                        (NdValuedTemplate) parameterList.getTemplate(),
                        instanceNodeClassName, valueClassName, packageName,
                        className);
            }
        } else {
            if (!parameterList.isValued()) {
                NdTemplate parameterTemplate = parameterList.getTemplate();

                if (parameterTemplate instanceof NdStructuredTemplate) {
                    elementTypeInfo = getExportedTemplateInfo((NdStructuredTemplate) parameterTemplate);
                } else {
                    // A parameter list that is neither a template list nor valued must hold a
                    // structured template. Anything else is rejected with the list, the containing
                    // template and the template type named.
                    throw new NdTemplateException(NdStrings.formatWithFour(
                            "UnsupportedTemplateParameterType", parameterList.getReference(), parameterList
                                    .getContainingTemplate()
                                    .getStorageName(),
                            parameterTemplate.getStorageName(),
                            parameterTemplate.getTemplateTypeInfo()));
                }
            } else {
                elementTypeInfo = getExportedValuedTemplateInfo(parameterList
                        .getResolvedTypeInfo());
            }
        }

        return elementTypeInfo;
    }

    protected NdTemplateManager getTemplateManager() {
        return templateManager;
    }

    /**
     * Opens a repository. If no repository class is given, the file
     * repository is used.
     * 
     * @param repositoryInfo
     *            name/value pairs used to access the repository.
     * 
     * @exception NdRepositoryException
     *                if the repository cannot be connected.
     */
    protected void openRepository(Hashtable repositoryInfo)
            throws NdRepositoryException {
        String repositoryClass = (String) repositoryInfo
                .get("com.quarilix.repository.base.repositoryclass");

        // The default class is written into the caller's table, so the caller sees the added entry
        // afterwards.
        if (repositoryClass == null) {
            repositoryInfo.put("com.quarilix.repository.base.repositoryclass",
                    defaultRepositoryClass);
        }

        // If you already have a template manager, close it
        if (templateManager != null) {
            // Reconnecting drops the previous connection and, through reset() below, all export
            // information.
            closeRepository();
        }

        templateManager = new NdTemplateManager();
        templateManager.connectToRepository(repositoryInfo, 0);

        // Reset all variables holding export information
        reset();
    }

    /**
     * Gets the package segment for a template from its internal name.
     */
    private String packageSegmentOf(ClassGenerator classGenerator,
            NdTemplate template) {
        return classGenerator.toPackageSegment(template.getStorageName());
    }

    /**
     * Gets a unique package segment for a top-level template, derived from its
     * external short name. The segment is registered on first use.
     */
    private String resolvePackageSegment(ClassGenerator classGenerator,
            NdTemplate template) throws NdTemplateException {
        // Lookup.
        ExportedTemplateInfo exportedInfo = (ExportedTemplateInfo) this.infosByTemplate
                .get(template);

        String suggestedSegment;
        //We check to see if we already registered this template.
        if (exportedInfo == null) {
            // Initialize suggestion.
            try {
                suggestedSegment = classGenerator
                        .toPackageSegment(template.getRepositoryLocation().lastExternalComponent());
            } catch (NdRepositoryException e) {
                throw new NdTemplateException(e);
            }

            // Make segment unique.
            int iCopyCount = 1;
            // Numbers accumulate as in createBeanClassName. "order" taken gives "order1", then
            // "order12", then "order123".
            while (this.templatesByShortName.containsKey(suggestedSegment)) {
                suggestedSegment = new StringBuffer(String.valueOf(suggestedSegment)).append(
                        Integer.toString(iCopyCount)).toString();

                iCopyCount++;
            }

            // The name is made unique against "segment.ClassName". This is not the full package
            // built by createBeanPackageName.
            String suggestedClassName = createBeanClassName(classGenerator,
                    template, suggestedSegment);
            // This info only remembers the chosen segment for the template. Its package name is
            // the bare segment, and it is kept only in infosByTemplate, not in the export tables.
            ExportedTemplateInfo templateInfo = new ExportedTemplateInfo(
                    template, suggestedSegment, suggestedClassName);

            // Both tables must be updated together. infosByTemplate makes repeated calls return
            // the same segment, and templatesByShortName makes the next template pick another one.
            this.infosByTemplate.put(template, templateInfo);
            this.templatesByShortName.put(suggestedSegment, template);

            return suggestedSegment;
        } else {
            return exportedInfo.getPackageName();
        }
    }

    /**
     * Creates the complete package name for a template from the segments of its
     * containing templates, prefixed with the base package name.
     */
    protected String createBeanPackageName(ClassGenerator classGenerator,
            NdTemplate template) throws NdTemplateException {
        StringBuffer sbPackageNameBuilder = new StringBuffer();

        // Emit segment names in outer parent first order.
        NdTemplate outerTemplate = template;
        // Worked example for T inside P inside top-level G. The parent segments come from internal
        // names, outermost first, giving "g.p". G's unique segment from its external short name,
        // say "gs", goes in front, giving "gs.g.p". With base package "base" the result is
        // "base.gs.g.p". A top-level template itself gets just "base.gs".
        NdStructuredTemplate parentTemplate = template.getContainingTemplate();

        if (parentTemplate != null) {
            sbPackageNameBuilder.append(packageSegmentOf(classGenerator,
                    parentTemplate));

            outerTemplate = parentTemplate;
            parentTemplate = outerTemplate.getContainingTemplate();
            while (parentTemplate != null) {
                sbPackageNameBuilder.insert(0, '.');
                // The loop also reaches the outermost template, so its internal-name segment stays
                // in the builder. Its unique segment is added once more below.
                sbPackageNameBuilder.insert(0, packageSegmentOf(classGenerator,
                        parentTemplate));

                outerTemplate = parentTemplate;
                parentTemplate = parentTemplate.getContainingTemplate();
            }
        }

        // The dot before the parent segments is added only if there are parent segments.
        if (sbPackageNameBuilder.length() > 0) {
            sbPackageNameBuilder.insert(0, '.');
        }

        // The outermost template gets a unique segment.
        String rootSegment = resolvePackageSegment(classGenerator, outerTemplate);
        sbPackageNameBuilder.insert(0, rootSegment);

        String packagePrefix = getBasePackageName();
        // An empty base package adds no prefix and no leading dot.
        if (packagePrefix.length() > 0) {
            if (sbPackageNameBuilder.length() > 0) {
                sbPackageNameBuilder.insert(0, '.');
            }

            sbPackageNameBuilder.insert(0, packagePrefix);
        }

        return sbPackageNameBuilder.toString();
    }

    /**
     * Creates a class name for an exported template that is unique among the
     * class names already generated in the given package.
     */
    protected String createBeanClassName(ClassGenerator classGenerator,
            NdTemplate template, String classNamePrefix)
            throws NdTemplateException {
        // Get a nice class name (without package part).
        String baseClassName = classGenerator.toClassName(template
                .getStorageName());

        // The configured prefix goes before the name derived from the template, e.g. prefix "My"
        // and "Order" give "MyOrderNode".
        String generatedPrefix = getClassNamePrefix();
        if (generatedPrefix.length() > 0) {
            baseClassName = new StringBuffer(generatedPrefix).append(
                    baseClassName).toString();
        }

        // Append numbers until the full class name is unique.
        String className = new StringBuffer(String.valueOf(baseClassName)).append("Node")
                .toString();
        String packageName = TemplateBeanRegistry.joinQualifiedName(
                classNamePrefix, className);
        int iCopyCount = 1;
        // Each number is appended to the previous attempt, not to the base name. "OrderNode" taken
        // gives "OrderNode1", and then "OrderNode12". After any collision the name ends in digits
        // rather than "Node".
        while (this.infosByClassName.containsKey(packageName)) {
            className = new StringBuffer(className).append(
                    Integer.toString(iCopyCount)).toString();

            packageName = TemplateBeanRegistry.joinQualifiedName(
                    classNamePrefix, className);

            iCopyCount++;
        }

        return className;
    }

    /**
     * Gets the relative path used as name of a parameter.
     */
    protected String getRelativePath(NdTemplateParameter parameter) {
        return parameter.getReference().toString();
    }

    /**
     * Creates the name used to get/set a particular property in a generated
     * template class.
     */
    protected String createPropertyName(ClassGenerator classGenerator,
            NdTemplateParameter parameter) {
        String relativePath = getRelativePath(parameter);

        String referencePropertyName = classGenerator
                .toPropertyName(relativePath);

        return referencePropertyName;
    }

    /**
     * Generates a unique property name for all instantiable parameters of a
     * template.
     * 
     * @param classGenerator
     *            generator used to create property names.
     * @param structuredTemplate
     *            template that parameters should get property names for.
     * 
     * @return array of properties for parameters of the template.
     */
    protected String[] createUniquePropertyNames(ClassGenerator classGenerator,
            NdStructuredTemplate structuredTemplate) {
        NdTemplateParameter[] parentParameters = structuredTemplate
                .getInstantiableParameters();

        int parameterCount = parentParameters.length;
        String[] resultPropertyNames = new String[parameterCount];

        // Property names in use, to enforce uniqueness.
        Hashtable uniquePropertyNames = new Hashtable(Math.max(1,
                parameterCount));

        for (int iParamCount = 0; iParamCount < parameterCount; iParamCount++) {
            String proposedMember = createPropertyName(classGenerator,
                    parentParameters[iParamCount]);

            // Append a number while the name clashes with a reserved or
            // already used name; numbering starts at 2.
            int callCount = 1;
            String uniquePropertyName = proposedMember;

            // Numbering starts at 2 and is always built from the proposed name. Two parameters
            // mapping to "name" give "name" and "name2", and a third gives "name3". A parameter
            // mapping to "class" or a reserved name becomes "class2".
            while (reservedNameTable.containsKey(uniquePropertyName)
                    || uniquePropertyNames.containsKey(uniquePropertyName)) {
                callCount++;

                uniquePropertyName = new StringBuffer(String.valueOf(proposedMember)).append(
                        Integer.toString(callCount)).toString();
            }

            // The table only records which names are taken within this template. The stored
            // parameter is never read back.
            uniquePropertyNames.put(uniquePropertyName,
                    parentParameters[iParamCount]);

            resultPropertyNames[iParamCount] = uniquePropertyName;
        }

        return resultPropertyNames;
    }

    // -------------------------------------------------------

    /**
     * Opens a file repository.
     * 
     * @see NdInnovatorModelExporter#openRepository(Hashtable)
     */
    public void openFileRepository(Hashtable repositoryInfo)
            throws NdRepositoryException {
        // Any repository class already in the table is overwritten.
        repositoryInfo.put("com.quarilix.repository.base.repositoryclass",
                defaultRepositoryClass);

        openRepository(repositoryInfo);
    }

    /**
     * Convenience version of openRepository(Hashtable repositoryInfo), using
     * the specified class and name as repository properties.
     * 
     * @param repositoryClassName
     *            Java class of repository.
     * @param repositoryName
     *            name of repository to open.
     * 
     * @see NdInnovatorModelExporter#openRepository( Hashtable )
     */
    public void openRepository(String repositoryClassName, String repositoryName)
            throws NdRepositoryException {
        Hashtable repositoryInfo = new Hashtable();

        repositoryInfo.put("com.quarilix.repository.base.repositoryclass",
                repositoryClassName);

        repositoryInfo.put("com.quarilix.repository.base.repositoryname", repositoryName);

        openRepository(repositoryInfo);
    }

    /**
     * Close a repository. This method ends the repository connection opened with
     * openRepository().
     * 
     * @exception NdRepositoryException
     *                if error occurs while disconnecting.
     */
    public void closeRepository() throws NdRepositoryException {
        // Requires an open connection. templateManager is null before openRepository and after
        // this call.
        this.templateManager.disconnectFromRepository();
        this.templateManager = null;
    }

    /**
     * Clears all export information. Output directory, class name prefix,
     * base package name and repository connection are kept.
     */
    public void reset() {
        // Only export results are cleared. exportCounter, compatibleMode, the output directory,
        // the class name prefix, the base package and the repository connection survive.
        this.structuredInfos = new Hashtable();
        this.valuedInfos = new Hashtable();
        this.listInfos = new Hashtable();

        this.infosByTemplate = new Hashtable();
        this.templatesByShortName = new Hashtable();

        this.infosByClassName = new Hashtable();

        this.rootTemplateName = "";
    }

    /**
     * Gets the repository to use as export source.
     */
    public NdRepository getRepository() {
        return this.templateManager.getRepository();
    }

    /**
     * Directory where all generated code gets stored.
     */
    public String getBaseOutputDirName() {
        return this.baseOutputDirName;
    }

    /**
     * Base directory for source code generated.
     */
    public void setBaseOutputDirName(String baseOutDir) {
        this.baseOutputDirName = baseOutDir;
    }

    /**
     * Prefix used for generated class names.
     */
    public String getClassNamePrefix() {
        return this.classNamePrefix;
    }

    /**
     * Prefix used for generated class names.
     */
    public void setClassNamePrefix(String namePrefix) {
        this.classNamePrefix = namePrefix;
    }

    /**
     * Package name used as prefix for generated classes.
     */
    public String getBasePackageName() {
        return this.basePackageName;
    }

    /**
     * Package name used as prefix for generated classes. Package name build using
     * template segments are prefixed with this package.
     */
    public void setBasePackageName(String packageName) {
        this.basePackageName = packageName;
    }

    /**
     * Sets the exporter to compatible mode.
     * 
     * @param compat
     */
    public void setCompatible(boolean compat) {
        this.compatibleMode = compat;
    }

    /**
     * Export a template hierarchy using this exporter. The full hierarchy
     * containment of this template is exported, except for built-in templates.
     * 
     * @param rootTemplateName
     *            name of the model structured template to export
     * 
     * @exception NdTemplateException
     *                if the template is not a structured root template or could
     *                not be exported.
     * 
     * @exception NdInvalidTemplateException
     *                if the template could not be loaded.
     */
    public void exportTemplateHierarchy(NdLocation rootTemplateName)
            throws NdTemplateException, NdInvalidTemplateException {
        // Get the top object we're about to export
        NdTemplate template = getTemplateManager().loadTemplate(
                rootTemplateName);

        // Has to be a structured template.
        if (!(template instanceof NdStructuredTemplate)) {
            throw new NdTemplateException(NdStrings.formatWithTwo(
                    "CannotExportTemplate", NdInnovatorModelUtil
                            .getTemplateName(template), rootTemplateName));
        }

        NdStructuredTemplate structuredTemplate = (NdStructuredTemplate) template;
        if (structuredTemplate.getContainingTemplate() != null) {
            // Only root templates can be exported.
            throw new NdTemplateException(NdStrings.formatWithTwo(
                    "CannotExportNonRootTemplate", NdInnovatorModelUtil
                            .getTemplateName(template), rootTemplateName));
        }

        // Clear all environment before export of anything.
        reset();
        // The root name is set after reset(), because reset() clears it. registerStructuredInfo
        // and exportTemplate compare against it during the export below.
        this.rootTemplateName = structuredTemplate.getFullName();

        exportTemplateHierarchy(structuredTemplate);

        //Organize the exported info to get all exported templates, classified by types.
        ExportInfo exportInfo = buildExportInfo();

        // Generate a bean registration info class, registering all generated
        // classes.
        ExportedTemplateInfo templateInfo = getExportedTemplateInfo(structuredTemplate);
        exportBeanRegistrationInfoClass(templateInfo, exportInfo);

        // Generate build scripts.
        generateBuildScripts(templateInfo, exportInfo);
    }

    /**
     * Exports a class that registers all other exported classes.
     */
    protected void exportBeanRegistrationInfoClass(ExportedTemplateInfo rootInfo,
            ExportInfo exportInfo) throws NdTemplateException {
        String rootPackageName = rootInfo.getPackageName();
        String rootClassName = rootInfo.getClassName();

        // Drops the last four characters whatever they are, e.g. "OrderNode" becomes "Order" and
        // then "OrderRegistrationInfo". A class name shorter than four characters throws
        // StringIndexOutOfBoundsException.
        String rootRegistraionClassName = rootClassName.substring(0,
                rootClassName.length() - "Node".length());

        rootRegistraionClassName = new StringBuffer(rootRegistraionClassName)
                .append("RegistrationInfo").toString();

        // A numbered suffix is added when the counters call for another
        // registration info class.
        if (exportCounter.classNum > 0
                && (exportCounter.valueNum != -1 || exportCounter.strucNum != -1 || exportCounter.listNum != -1)) {
            rootRegistraionClassName = new StringBuffer(
                    rootRegistraionClassName).append("_").append(
                    String.valueOf(exportCounter.classNum)).toString();
        }

        // Get a generator we can use to generate code into file.
        ClassGenerator classGenerator = createClassGenerator();
        try {
            // Creates an output stream that holds code generated for a class.
            PrintWriter outPw = null;
            try {
                outPw = createClassGeneratorPrintWriter(rootPackageName,
                        rootRegistraionClassName);
            } catch (SecurityException ex) {
                throw new NdTemplateException(ex);
            } catch (IOException ex) {
                throw new NdTemplateException(ex);
            }

            // Let generator use the source output stream.
            classGenerator.setWriter(outPw);

            try {
                generateBeanRegistrationInfoClass(classGenerator, rootInfo,
                        rootPackageName, rootRegistraionClassName, exportInfo);
            } catch (IOException ex) {
                throw new NdTemplateException(ex);
            }

            // Close the output stream.
            classGenerator.getWriter().close();
        } catch (RuntimeException ex) {
            throw new NdTemplateException(ex);
        }
    }

    /**
     * Exports a hierarchy of templates, recursing into the structured child
     * templates.
     */
    protected void exportTemplateHierarchy(NdStructuredTemplate structuredTemplate)
            throws NdTemplateException {
        // Skip templates that were already exported.
        if (getExportedTemplateInfo(structuredTemplate) != null) {
            // Also stops recursion when a parameter type leads back to a template still being
            // exported, as long as its info was already put into structuredInfos.
            return;
        }

        // Create a class file for this structured node.
        exportTemplate(structuredTemplate);

        try {
            NdTemplate[] childTemplates = structuredTemplate.getTemplates();

            int iMax = childTemplates.length;
            for (int iExportCount = 0; iExportCount < iMax; iExportCount++) {
                if (childTemplates[iExportCount] instanceof NdStructuredTemplate) {
                    exportTemplateHierarchy((NdStructuredTemplate) childTemplates[iExportCount]);
                }
            }
        } catch (NdTemplateException ex) {
            // Only this template's info is removed. Children exported before the failure keep
            // their infos and files.
            unregisterStructuredInfo(structuredTemplate);

            throw ex;
        } catch (RuntimeException ex) {
            unregisterStructuredInfo(structuredTemplate);

            throw new NdTemplateException(ex);
        }
    }

    /**
     * Exports a structured template's class into a file. A top-level template
     * may be exported twice.
     */
    protected ExportedTemplateInfo exportTemplate(
            NdStructuredTemplate template)
            throws NdTemplateException {
        ClassGenerator classGenerator = createClassGenerator();

        int classCount = 0;

        // Computing the package registers the outermost template's segment as a side effect. This
        // happens even when the early return below is taken.
        String packageName = createBeanPackageName(classGenerator, template);

        String className = createBeanClassName(classGenerator, template,
                packageName);

        // Don't export templates that are already exported.
        ExportedTemplateInfo templateInfo = getExportedTemplateInfo(template);
        if (templateInfo != null) {
            return templateInfo;
        }

        do {
            // The info is registered before its file is written. Parameter types exported while
            // the properties are generated can then look it up instead of exporting this template
            // again. A duplicate class name throws IllegalArgumentException from here, outside the
            // try, so it is not wrapped.
            templateInfo = registerStructuredInfo(template, packageName,
                    className, classCount);

            try {
                // Creates an output stream that holds code generated for a
                // class.
                PrintWriter outWriter = null;
                try {
                    outWriter = createClassGeneratorPrintWriter(packageName,
                            templateInfo.getClassName());
                } catch (SecurityException ex) {
                    throw new NdTemplateException(ex);
                } catch (IOException ex) {
                    throw new NdTemplateException(ex);
                }

                // Let generator use the source output stream.
                classGenerator.setWriter(outWriter);

                try {
                    generateStructuredInstanceClass(classGenerator, template,
                            templateInfo);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw new NdTemplateException(ex);
                }

                // Close the output stream.
                classGenerator.getWriter().close();
            } catch (NdTemplateException ex) {
                // Only the info of this pass is removed. Files already written stay on disk, and
                // so does a first-pass info of a top-level template.
                unregisterStructuredInfo(template);
                throw ex;
            } catch (RuntimeException ex) {
                unregisterStructuredInfo(template);

                throw new NdTemplateException(ex);
            }

            classCount++;

            // Top-level templates are exported a second time, unless in
            // compatible mode the class name matches the root template name.
        } while (template.getContainingTemplate() == null
                && classCount < 2
                && (!this.compatibleMode || !className.substring(0,
                        className.length() - 4).equals(this.rootTemplateName)));

        return templateInfo;
    }

    /**
     * Generates comments by invoking the ClassGenerator methods beginComment(),
     * writeCommentLines(String[]), and endComment(). The string is divided into
     * comment lines by splitting the string on newlines ('\n').
     */
    protected void generateComment(ClassGenerator generator, String docString) {
        if (docString == null)
            return;

        if (docString.length() < 1)
            return;

        // Divide string into multiple single lines for comment usage.
        StringTokenizer stk = new StringTokenizer(docString, "\n");
        Vector vLines = new Vector();

        while (stk.hasMoreTokens()) {
            vLines.addElement(stk.nextToken());
        }

        // Now generate the array as our single comment.
        if (vLines.size() > 0) {
            String[] commentLines = new String[vLines.size()];
            vLines.copyInto(commentLines);

            generator.beginComment();
            generator.writeCommentLines(commentLines);
            generator.endComment();
        }
    }

    /**
     * Generates the class for a structured template instance bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param structuredTemplate
     *            template instances are generated for.
     * @param templateInfo
     *            export information for the template.
     */
    protected void generateStructuredInstanceClass(ClassGenerator classGenerator,
            NdStructuredTemplate structuredTemplate,
            ExportedTemplateInfo templateInfo) throws NdTemplateException,
            IOException {
        // Generate standard copyright header
        generateCopyright(classGenerator);

        // Generate the package declaration for this class file.
        generatePackageDeclaration(classGenerator, templateInfo
                .getPackageName());

        // Generate standard class package imports.
        generateImports(classGenerator);

        // Class declaration for a structured class.
        generateStructuredInstanceClassDeclaration(classGenerator, templateInfo);

        generateStructuredInstanceClassBody(classGenerator, structuredTemplate,
                templateInfo);
    }

    /**
     * Generates the class body for a structured template instance bean.
     * 
     * @param generator
     *            generator to write source to.
     * @param structuredTemplate
     *            template instances are generated for.
     * @param templateInfo
     *            export information for the template.
     */
    protected void generateStructuredInstanceClassBody(ClassGenerator generator,
            NdStructuredTemplate structuredTemplate,
            ExportedTemplateInfo templateInfo) throws NdTemplateException,
            IOException {
        generator.beginClassBody();

        // Every generated bean kind uses this same name for its delegate property. Because it is
        // reserved, no parameter property can take it.
        String delegatePropertyName = NdInnovatorModelExporter.delegatePropertyName;

        generateStructuredInstanceClassConstructors(generator, templateInfo,
                delegatePropertyName);

        generateStructuredInstanceClassDelegateProperty(generator, templateInfo,
                delegatePropertyName);

        // Properties come after constructors and the delegate property but before methods and
        // fields. The properties step sets the parameter info, so only the method and field
        // generators see it on templateInfo.
        generateStructuredInstanceClassProperties(generator, structuredTemplate,
                templateInfo);

        generateStructuredInstanceClassMethods(generator, templateInfo);

        generateStructuredInstanceClassFields(generator, templateInfo);

        generator.endClassBody();
    }

    /**
     * Registers the parameter info of a structured template and generates a
     * property for each instantiable parameter, exporting the parameter types.
     * 
     * @param generator
     *            generator to write source to.
     * @param structuredTemplate
     *            template instances are generated for.
     * @param templateInfo
     *            export information for the template.
     */
    protected void generateStructuredInstanceClassProperties(
            ClassGenerator generator, NdStructuredTemplate structuredTemplate,
            ExportedTemplateInfo templateInfo) throws NdTemplateException,
            IOException {
        NdTemplateParameter[] parentParameters = structuredTemplate
                .getInstantiableParameters();

        int parameterCount = parentParameters.length;

        String[] fullParameterPathNames = new String[parameterCount];

        for (int iParamCount = 0; iParamCount < parameterCount; iParamCount++) {
            fullParameterPathNames[iParamCount] = getRelativePath(parentParameters[iParamCount]);
        }

        String[] propertyPathNames = createUniquePropertyNames(generator,
                structuredTemplate);

        // parameterNames and beanClassPropertyNames are parallel arrays with one entry per
        // instantiable parameter, in the order getInstantiableParameters() returns.
        templateInfo.setParameterInfo(new ExportedTemplateParameterInfo(
                structuredTemplate, fullParameterPathNames, propertyPathNames));

        for (int iParamCount = 0; iParamCount < parameterCount; iParamCount++) {
            // Exporting a parameter's type may write other classes here, each with its own
            // ClassGenerator, while this class's writer remains open.
            ExportedTemplateInfo childTypeInfo = exportTemplateHierarchyForParameterType(parentParameters[iParamCount]);

            generateStructuredInstanceClassProperty(generator,
                    parentParameters[iParamCount], templateInfo,
                    propertyPathNames[iParamCount], childTypeInfo);
        }
    }

    /**
     * Exports the element type and the class of a parameter list. For template
     * lists, all allowed templates are exported too.
     */
    protected ExportedListTemplateInfo exportTemplateHierarchyForParameterListType(
            NdTemplateParameterList parameterList) throws NdTemplateException {
        // Determine the list type.
        ExportedTemplateInfo elementTypeInfo = getExportedListElementTemplateInfo(parameterList);

        if (elementTypeInfo == null) {
            if (parameterList.isValued())
                elementTypeInfo = exportTemplateHierarchyForParameterValueType(parameterList);
            else
                elementTypeInfo = exportTemplateHierarchyForStructuredParameterType(parameterList);
        }

        if (NdInnovatorModelUtil.isTemplateList(parameterList)) {
            // For a template list the parameter template is a valued template. Its allowed
            // instantiation values name the templates an entry may hold.
            NdValuedTemplate instanceListParameterTemplate = (NdValuedTemplate) parameterList
                    .getTemplate();
            String[] allowedValues = instanceListParameterTemplate
                    .getAllowedInstantiationValues();

            for (int iParamCount = 0; iParamCount < allowedValues.length; iParamCount++) {
                // Each allowed value is resolved as a template reference; an unknown one gives
                // null.
                NdTemplate reachableTemplate = instanceListParameterTemplate
                        .tryLookup(this.templateManager.getReferenceFactory()
                                .createRepositoryItemReference(allowedValues[iParamCount]));

                // Every allowed value must name a structured template, or this cast throws
                // ClassCastException. Already exported templates return at once.
                exportTemplateHierarchy((NdStructuredTemplate) reachableTemplate);
            }
        }

        NdBaseObject.assert_(elementTypeInfo != null);

        // Gets a list info type for this parameter list.
        ExportedListTemplateInfo listInfo = getExportedListTemplateInfo(parameterList);
        if (listInfo == null) {
            // Register & export list info.
            listInfo = exportTemplateForParameterListType(parameterList,
                    elementTypeInfo);
        }

        return listInfo;
    }

    /**
     * Registers and generates the class for a parameter list, unless it is
     * already registered.
     */
    protected ExportedListTemplateInfo exportTemplateForParameterListType(
            NdTemplateParameterList parameterList,
            ExportedTemplateInfo elementTypeInfo) throws NdTemplateException {
        // Both the package and the short class name are split from the list class name supplied by
        // TemplateBeanRegistry. List classes therefore do not use createBeanPackageName.
        String listNodeClassName = TemplateBeanRegistry.getListNodeClassName(
                parameterList, elementTypeInfo.getFullClassName());

        ExportedListTemplateInfo listInfo = null;

        listInfo = getExportedListTemplateInfo(listNodeClassName);
        // Parameters with the same list type share one generated class.
        if (listInfo != null) {
            return listInfo;
        }

        String packageName = NdBeanInfo.getPackageName(listNodeClassName);
        String className = NdBeanInfo.getShortClassName(listNodeClassName);

        // The list info is registered before generation and removed again if writing or generating
        // fails.
        listInfo = registerListInfo(parameterList, className, elementTypeInfo);

        ClassGenerator classGenerator = createClassGenerator();

        try {
            // Creates an output stream that holds code generated for a class.
            PrintWriter outFile = null;
            try {
                outFile = createClassGeneratorPrintWriter(packageName, className);
            } catch (SecurityException ex) {
                throw new NdTemplateException(ex);
            } catch (IOException ex) {
                throw new NdTemplateException(ex);
            }

            // Let generator use the source output stream.
            classGenerator.setWriter(outFile);

            try {
                generateListClass(classGenerator, listInfo);
            } catch (IOException ex) {
                throw new NdTemplateException(ex);
            }

            // Close the output stream.
            classGenerator.getWriter().close();
        } catch (NdTemplateException ex) {
            unregisterListInfo(listInfo.getFullClassName());

            throw ex;
        } catch (RuntimeException ex) {
            unregisterListInfo(listInfo.getFullClassName());

            throw new NdTemplateException(ex);
        }

        return listInfo;
    }

    /**
     * Gets the info of an exported value type. Value types that have a value
     * node class are registered without being generated.
     */
    protected ExportedTemplateInfo getExportedValuedTemplateInfo(
            ValueProviderInfo valueProvider) throws NdTemplateException {
        // The lookup key is the name of the class returned by toPrimitiveType. The same converted
        // name is used for the registration below.
        Class valueClass = TemplateBeanRegistry.toPrimitiveType(valueProvider
                .getServiceClass());
        String valueClassName = valueClass.getName();

        ExportedTemplateInfo valueTypeInfo = getExportedValuedTemplateInfo(valueClassName);

        if (valueTypeInfo == null) {
            String instanceNodeClassName = TemplateBeanRegistry
                    .getValueNodeClassName(valueClass);

            // Value types without a value node class return null here, so
            // exportTemplateForParameterValueType generates a class for them.
            if (instanceNodeClassName != null) {
                String packageName = NdBeanInfo
                        .getPackageName(instanceNodeClassName);

                String className = NdBeanInfo
                        .getShortClassName(instanceNodeClassName);

                valueTypeInfo = registerValuedInfo(valueProvider.getTemplate(),
                        valueClassName, valueProvider.getItemClass()
                                .getName(), packageName, className);
            } else {
                // A generated value class is registered under the unconverted name.
                valueTypeInfo = getExportedValuedTemplateInfo(valueProvider
                        .getServiceClass().getName());
            }
        }
        return valueTypeInfo;
    }

    /**
     * Exports the value type of a parameter.
     */
    protected ExportedTemplateInfo exportTemplateHierarchyForParameterValueType(
            NdTemplateParameter parameter) throws NdTemplateException {
        ExportedTemplateInfo valueTypeInfo = exportTemplateForParameterValueType(parameter
                .getResolvedTypeInfo());

        return valueTypeInfo;
    }

    /**
     * Registers and generates the class for a value type, unless it is already
     * registered.
     */
    protected ExportedTemplateInfo exportTemplateForParameterValueType(
            ValueProviderInfo valueProvider) throws NdTemplateException {
        ExportedTemplateInfo valueTypeInfo = getExportedValuedTemplateInfo(valueProvider);
        if (valueTypeInfo != null) {
            return valueTypeInfo;
        }
        
        NdValuedTemplate valuedTemplate = valueProvider.getTemplate();
        
        ClassGenerator classGenerator = createClassGenerator();
        // Valued templates get package and class names the same way structured ones do, unique
        // against every exported class name.
        String packageName = createBeanPackageName(classGenerator,
                valuedTemplate);
        String className = createBeanClassName(classGenerator, valuedTemplate,
                packageName);
        
        // The info is registered under the unconverted value class name, which the
        // generated class declares; getExportedValuedTemplateInfo(ValueProviderInfo)
        // falls back to that name.
        String jvalue = valueProvider.getServiceClass().getName();
        // Registers a valued node into the object info tables
        valueTypeInfo = registerValuedInfo(valuedTemplate, jvalue,
        valueProvider.getItemClass().getName(), packageName, className);
        
        try {
            // Creates an output stream that holds code generated for a class.
            PrintWriter outFile = null;
            try {
                outFile = createClassGeneratorPrintWriter(packageName, className);
            } catch (SecurityException ex) {
                throw new NdTemplateException(ex);
            } catch (IOException ex) {
                throw new NdTemplateException(ex);
            }
            
            // Let generator use the source output stream.
            classGenerator.setWriter(outFile);
            
            try {
                generateValuedClass(classGenerator, valueTypeInfo);
            } catch (IOException ex) {
                throw new NdTemplateException(ex);
            }
            
            // Close the output stream.
            classGenerator.getWriter().close();
        } catch (NdTemplateException ex) {
            // Unregistering by value class name also frees the generated class name for a later
            // attempt.
            unregisterValuedInfo(jvalue);
            
            throw ex;
        } catch (RuntimeException ex) {
            unregisterValuedInfo(jvalue);
            
            throw new NdTemplateException(ex);
        }
        
        return valueTypeInfo;
    }

    /**
     * Exports the structured template of a parameter.
     */
    protected ExportedTemplateInfo exportTemplateHierarchyForStructuredParameterType(
            NdTemplateParameter parameter) throws NdTemplateException {
        ExportedTemplateInfo templateInfo = null;

        NdTemplate template = parameter.getTemplate();
        if (template instanceof NdStructuredTemplate) {
            NdStructuredTemplate structuredTemplate = (NdStructuredTemplate) template;

            //Don't repeat work if the template is already registered.
            templateInfo = getExportedTemplateInfo(structuredTemplate);
            if (templateInfo == null) {
                exportTemplateHierarchy(structuredTemplate);

                // exportTemplateHierarchy returns nothing, so the info is read back from the
                // table.
                templateInfo = getExportedTemplateInfo(structuredTemplate);
            }
        } else {
            throw new NdTemplateException(NdStrings.formatWithFour(
                    "UnsupportedTemplateParameterType", parameter.getReference(),
                    parameter.getContainingTemplate().getStorageName(), template.getStorageName(),
                    template.getTemplateTypeInfo()));
        }

        return templateInfo;
    }

    /**
     * Exports the type of a parameter: a list, a value type or a structured
     * template.
     * 
     * @param parameter
     *            template parameter (or list) to export the type for.
     */
    protected ExportedTemplateInfo exportTemplateHierarchyForParameterType(
            NdTemplateParameter parameter) throws NdTemplateException {
        ExportedTemplateInfo templateInfo = null;

        // The list case is tested first because a list is itself a parameter and may also report
        // isValued().
        if (parameter instanceof NdTemplateParameterList) {
            templateInfo = exportTemplateHierarchyForParameterListType((NdTemplateParameterList) parameter);
        } else if (parameter.isValued()) {
            templateInfo = exportTemplateHierarchyForParameterValueType(parameter);
        } else {
            templateInfo = exportTemplateHierarchyForStructuredParameterType(parameter);
        }

        return templateInfo;
    }

    /**
     * Generates the class for a list bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param listTemplateInfo
     *            list information for list to generate code for.
     */
    protected void generateListClass(ClassGenerator classGenerator,
            ExportedListTemplateInfo listTemplateInfo)
            throws NdTemplateException, IOException {
        // Generate standard copyright header
        generateCopyright(classGenerator);

        // Generate the package declaration for this class file.
        generatePackageDeclaration(classGenerator, listTemplateInfo
                .getPackageName());

        // Generate standard class package imports.
        generateImports(classGenerator);

        // A list counts as valued exactly when its element info has a value class name.
        if (listTemplateInfo.getListElementTemplateInfo().getValueClassName() != null) {
            // Value list.
            generateValuedListClassDeclaration(classGenerator, listTemplateInfo);

            generateValuedListClassBody(classGenerator, listTemplateInfo);
        } else {
            // Structured list.
            generateStructuredListClassDeclaration(classGenerator,
                    listTemplateInfo);

            generateStructuredListClassBody(classGenerator, listTemplateInfo);
        }
    }

    /**
     * Generates the class body for a structured list bean.
     * 
     * @param generator
     *            generator to write source to.
     * @param listTemplateInfo
     *            list information for list to generate code for.
     */
    protected void generateStructuredListClassBody(ClassGenerator generator,
            ExportedListTemplateInfo listTemplateInfo)
            throws NdTemplateException, IOException {
        generator.beginClassBody();

        String delegatePropertyName = NdInnovatorModelExporter.delegatePropertyName;

        generateStructuredListClassConstructors(generator, listTemplateInfo,
                delegatePropertyName);

        generateStructuredListClassDelegateProperty(generator, listTemplateInfo,
                delegatePropertyName);

        generateStructuredListClassMethods(generator, listTemplateInfo);

        generateStructuredListClassFields(generator, listTemplateInfo);

        generator.endClassBody();
    }

    /**
     * Generates the class body for a valued list bean.
     * 
     * @param generator
     *            generator to write source to.
     * @param listTemplateInfo
     *            list information for list to generate code for.
     */
    protected void generateValuedListClassBody(ClassGenerator generator,
            ExportedListTemplateInfo listTemplateInfo)
            throws NdTemplateException, IOException {
        generator.beginClassBody();

        String delegatePropertyName = NdInnovatorModelExporter.delegatePropertyName;

        // Valued lists reuse the structured list constructors and delegate property. Only their
        // methods and fields differ.
        generateStructuredListClassConstructors(generator, listTemplateInfo,
                delegatePropertyName);

        generateStructuredListClassDelegateProperty(generator, listTemplateInfo,
                delegatePropertyName);

        generateValuedListClassMethods(generator, listTemplateInfo);

        generateValuedListClassFields(generator, listTemplateInfo);

        generator.endClassBody();
    }

    /**
     * Generates the class for a valued template bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param valuedTemplateInfo
     *            valued information for export value type.
     */
    protected void generateValuedClass(ClassGenerator classGenerator,
            ExportedTemplateInfo valuedTemplateInfo)
            throws NdTemplateException, IOException {
        // Generate standard copyright header
        generateCopyright(classGenerator);

        // Generate the package declaration for this class file.
        generatePackageDeclaration(classGenerator, valuedTemplateInfo
                .getPackageName());

        // Generate standard class package imports.
        generateImports(classGenerator);

        // Class declaration for a valued class.
        generateValuedClassDeclaration(classGenerator, valuedTemplateInfo);

        generateValuedClassBody(classGenerator, valuedTemplateInfo);
    }

    /**
     * Generates the class body for a valued template bean.
     * 
     * @param classGenerator
     *            generator to write source to.
     * @param valuedTemplateInfo
     *            valued information for export value type.
     */
    protected void generateValuedClassBody(ClassGenerator classGenerator,
            ExportedTemplateInfo valuedTemplateInfo)
            throws NdTemplateException, IOException {
        classGenerator.beginClassBody();

        String delegatePropertyName = NdInnovatorModelExporter.delegatePropertyName;

        generateValuedClassConstructors(classGenerator, valuedTemplateInfo,
                delegatePropertyName);

        generateValuedClassDelegateProperty(classGenerator, valuedTemplateInfo,
                delegatePropertyName);

        generateValuedClassMethods(classGenerator, valuedTemplateInfo);

        generateValuedClassFields(classGenerator, valuedTemplateInfo);

        classGenerator.endClassBody();
    }

    /**
     * Generates the bean registration info class. If the export counters call
     * for it, another registration info class is exported afterwards.
     */
    protected void generateBeanRegistrationInfoClass(ClassGenerator generator,
            ExportedTemplateInfo rootInfo, String packageName,
            String className, ExportInfo exportInfo)
            throws NdTemplateException, IOException {
        // Generate standard copyright header
        generateCopyright(generator);

        // Generate the package declaration for this class file.
        generatePackageDeclaration(generator, packageName);

        // Generate standard class package imports.
        generateBeanRegistrationInfoClassImports(generator);

        // exportTemplateHierarchy(NdLocation) only accepts structured root templates,
        // so this cast holds.
        generateBeanRegistrationInfoClassDeclaration(generator,
                (NdStructuredTemplate) rootInfo.getTemplate(), packageName,
                className);

        generateBeanRegistrationInfoClassBody(generator,
                packageName, className, exportInfo.valuedTemplateInfos,
                exportInfo.structuredTemplateInfos, exportInfo.listTemplateInfos,
                exportCounter);

        // Recursion. Another registration info class is exported as long as classNum is positive
        // and any of the other counters is not -1. Only generateBeanRegistrationInfoClassBody can
        // change the counters, so it alone ends the chain. The next class is written while this
        // class's writer is still open.
        if (exportCounter.classNum > 0
                && (exportCounter.valueNum != -1 || exportCounter.strucNum != -1 || exportCounter.listNum != -1)) {
            exportBeanRegistrationInfoClass(rootInfo, exportInfo);
        }
    }
}
