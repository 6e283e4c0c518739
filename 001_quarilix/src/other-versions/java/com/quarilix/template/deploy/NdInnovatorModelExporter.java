/*
 * Turns a template hierarchy loaded from a repository into generated Java bean source: one class
 * per structured template, valued type and list type, plus registration-info classes and build
 * scripts. A subclass supplies the ClassGenerator, the PrintWriters and every emitted section
 * through the abstract hooks, while this class decides names, packages and the order of work. A
 * repository must be opened first. exportTemplateHierarchy then resets the registries and walks
 * nested templates and parameter types recursively. It records each class in hashtables keyed by
 * template, value class and full class name, and these shared tables stop repeated or cyclic
 * exports and keep every full class name unique.
 */
package com.quarilix.template.deploy;

import com.quarilix.codegen.ClassGenerator;
import com.quarilix.engines.rules.RuleEngineSetOperationInfo;
import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ValueProviderInfo;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.NdBaseObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Generates JavaBeans classes for a user-defined model (hierarchy of
 * templates) loaded from a repository.
 */
public abstract class NdInnovatorModelExporter {
/**
 * Holds the naming data for one generated class: its template, package, short and full class name,
 * the runtime instance class, and for valued types the value and display value class names. The
 * full class name is fixed at construction, so a later setClassName changes only the short name.
 */
public static class ExportedTemplateInfo {
	/**
	 * Name of the class that TemplateBeanRegistry reports as the instance base class for the
	 * template; plain and valued infos use it as their instance class.
	 */
	private static String getTypeName (NdTemplate template) throws NdTemplateException {
		return TemplateBeanRegistry.getInstanceBaseClass(template).getName();
	}
	/**
	 * Name of the bean class root that TemplateBeanRegistry finds for the template; root infos use
	 * it as their instance class.
	 */
	private static String getInstanceTypeName (NdTemplate template) throws NdTemplateException {
		return TemplateBeanRegistry.findBeanClassRoot(template).getName();
	}

	/**
	 * Package-private base constructor that every other constructor ends in; it joins package and
	 * class name once through TemplateBeanRegistry.
	 */
	ExportedTemplateInfo(NdTemplate template, String packageName, String className, String instanceClassName)
			throws NdTemplateException {
		this.template = template;
		this.packageName = packageName;
		this.className = className;
		fullClassName = TemplateBeanRegistry.joinQualifiedName(packageName, className);
		this.instanceClassName = instanceClassName;
	}

	/**
	 * Creates an info whose class name has the "Node" suffix replaced by "RootNode".
	 */
	public ExportedTemplateInfo(NdTemplate template, String packageName,
			String className, boolean leaf) throws NdTemplateException {
		// Drops the last four characters without checking them, so the name must be at least four
		// long: "OrderNode" becomes "OrderRootNode", while a name without that suffix such as
		// "Orders" would become "OrRootNode".
		this(template, packageName,
				// remove the "Node" and add "RootNode"
				className.substring(0, className.length() - 4).concat("RootNode"),
				getInstanceTypeName(template));
		// Assigned after this(), since Java allows no statement before that call; both root
		// wrappers pass false here.
		this.leaf = leaf;
	}

	/**
	 * Creates an info keeping the given class name; the last flag is not used.
	 */
	public ExportedTemplateInfo(NdTemplate template, String packageName, String className, boolean leaf, boolean useClassAsInstance) throws NdTemplateException {
		// Keeps className unchanged but, like the suffixed variant, still takes its instance class
		// from the bean class root.
		this(template, packageName, className, getInstanceTypeName(template));
		this.leaf = leaf;
	}

	public ExportedTemplateInfo(NdTemplate template, String packageName, String className) throws NdTemplateException {
		// Plain structured info: leaf stays true and no value class is set, so isValued returns
		// false.
		this(template, packageName, className, getTypeName(template));
	}

	public ExportedTemplateInfo(NdValuedTemplate template,
			String valueClassName, String displayValueClassName,
			String packageName, String className) throws NdTemplateException {
		// The only constructor that sets valueClassName, and a set valueClassName is what makes
		// isValued true.
		this(template, packageName, className, getTypeName(template));
		this.valueClassName = valueClassName;
		this.displayValueClassName = displayValueClassName;
	}

	public NdTemplate getTemplate() {
		return template;
	}

	/**
	 * Computes the root template lazily and caches it. A list info derives it from its parameter
	 * list rather than from the template alone, and a null result is not cached, so it is
	 * recomputed on each call.
	 */
	public NdStructuredTemplate getRootTemplate() {
		if (rootTemplate == null) {
			if (this instanceof ExportedListTemplateInfo) {
				ExportedListTemplateInfo exportedListTemplateInfo = (ExportedListTemplateInfo)this;
				rootTemplate = NdInnovatorModelUtil.getRootTemplate(exportedListTemplateInfo.getTemplateParameterList());
			} else {
				rootTemplate = NdInnovatorModelUtil.getRootTemplate(template);
			}
		}
		return rootTemplate;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public String getFullClassName() {
		return fullClassName;
	}

	public String getValueClassName() {
		return valueClassName;
	}

	public String getDisplayValueClassName() {
		return displayValueClassName;
	}

	public boolean isBuiltInTemplate() {
		boolean builtIn = false;

		// Matches the package exactly, so subpackages of the deploy package are not built-in.
		// buildExportInfo relies on this to leave out predefined infos, such as the NdInstanceNode
		// element info registered for template lists.
		if (packageName.equals("com.quarilix.template.deploy")) {
			builtIn = true;
		}

		return builtIn;
	}

	public String getInstanceClassName() {
		return instanceClassName;
	}

	/**
	 * Plain and list infos never report root; only ExportedRootTemplateInfo overrides this.
	 */
	public boolean isRootTemplate() {
		return false;
	}

	public boolean isValued() {
		boolean result = false;

		if (valueClassName != null) {
			result = true;
		}

		return result;
	}

	/**
	 * Filled in by generateStructuredInstanceClassProperties with the template's parameter paths
	 * and bean property names.
	 */
	public void setParameterInfo(ExportedTemplateParameterInfo parameterInfo) {
		this.parameterInfo = parameterInfo;
	}

	public ExportedTemplateParameterInfo getParameterInfo() {
		return this.parameterInfo;
	}

	public void setClassName(String value) {
		this.className = value;
	}

	/**
	 * True by default; only the root wrappers clear it, which keeps buildExportInfo from wrapping
	 * a wrapper a second time.
	 */
	public boolean isLeaf() {
		return this.leaf;
	}

	private boolean leaf = true;
	private ExportedTemplateParameterInfo parameterInfo;
	private NdTemplate template;
	/**
	 * Cache for getRootTemplate; null until the first call.
	 */
	private NdStructuredTemplate rootTemplate;
	private String packageName;
	private String className;
	private String fullClassName;
	private String valueClassName;
	private String displayValueClassName;
	private String instanceClassName;
}

/**
 * Parallel arrays for one structured template: entry i of beanClassPropertyNames is the unique
 * bean property generated for the parameter whose relative path is entry i of parameterNames, in
 * getInstantiableParameters order.
 */
public static class ExportedTemplateParameterInfo {
	public ExportedTemplateParameterInfo(NdStructuredTemplate template, String[] parameterNames, String[] beanClassPropertyNames) {
		
		declaringTemplate = template;
		this.parameterNames = parameterNames;
		this.beanClassPropertyNames = beanClassPropertyNames;
	}

	public NdStructuredTemplate getDeclaringTemplate() {
		return declaringTemplate;
	}

	public String[] getParameterNames() {
		return parameterNames;
	}

	public String[] getBeanClassPropertyNames() {
		return beanClassPropertyNames;
	}
	
	private NdStructuredTemplate declaringTemplate;
	private String[] parameterNames;
	private String[] beanClassPropertyNames;
}


/**
 * Info for a generated list class. The instance class is always NdInstantiationList and the
 * package comes from the element info, so a list of built-in elements also counts as built-in.
 */
public static class ExportedListTemplateInfo extends ExportedTemplateInfo {
	public ExportedListTemplateInfo(NdTemplateParameterList parameterList, String className, ExportedTemplateInfo listElementTemplateInfo) throws NdTemplateException {
		super(parameterList.getTemplate(), listElementTemplateInfo.getPackageName(), className, "com.quarilix.template.engine.NdInstantiationList");
		this.listElementTemplateInfo = listElementTemplateInfo;
		this.templateParameterList = parameterList;
	}

	public ExportedTemplateInfo getListElementTemplateInfo() {
		return listElementTemplateInfo;
	}

	public NdTemplateParameterList getTemplateParameterList() {
		return templateParameterList;
	}

	public boolean isSelection () {
		return (templateParameterList.isSelection());
	}

	/**
	 * A list counts as valued when its element info is valued, not because of the list template
	 * itself; generateListClass uses the element's value class name for the same choice.
	 */
	public boolean isValued () {
		return (listElementTemplateInfo.isValued());
	}

	private ExportedTemplateInfo listElementTemplateInfo;
	private NdTemplateParameterList templateParameterList;
}

/**
 * Root variant of an info: it either takes the "RootNode" name or, in the legacy form, keeps the
 * name; leaf is false in both forms.
 */
public static class ExportedRootTemplateInfo extends ExportedTemplateInfo {
	public ExportedRootTemplateInfo(ExportedTemplateInfo info) throws NdTemplateException {
		// Goes through the suffix-replacing constructor, so an info named "OrderNode" yields
		// "OrderRootNode" in the same package.
		super(info.getTemplate(), info.getPackageName(), info.getClassName(), false);
		this.wrappedInfo = info;
		// Copies the parameter info reference present at this moment; a later setParameterInfo on
		// the wrapped info does not show up here.
		super.setParameterInfo(info.getParameterInfo());
	}

	public ExportedRootTemplateInfo(ExportedTemplateInfo info, boolean legacySupport) throws NdTemplateException {
		// Legacy form: the class name is kept as is, so its full class name equals the wrapped
		// info's.
		super(info.getTemplate(), info.getPackageName(), info.getClassName(), false, legacySupport);
		this.wrappedInfo = info;
		super.setParameterInfo(info.getParameterInfo());
	}

	/**
	 * Answers from the template itself, so a root wrapper around a nested template would still
	 * return false.
	 */
	public boolean isRootTemplate() {
		return (getTemplate().getContainingTemplate() == null);
	}

	private ExportedTemplateInfo wrappedInfo;
}

/**
 * Snapshot of the non-built-in infos that buildExportInfo hands to the registration-info and
 * build-script generators.
 */
public static final class ExportInfo {
	public ExportInfo (ExportedTemplateInfo[] structuredTemplateInfos, ExportedTemplateInfo[] valuedTemplateInfos, ExportedListTemplateInfo[] listTemplateInfos){
		this.structuredTemplateInfos = structuredTemplateInfos;
		this.valuedTemplateInfos = valuedTemplateInfos;
		this.listTemplateInfos = listTemplateInfos;
	}
	public ExportedTemplateInfo[] structuredTemplateInfos;
	public ExportedTemplateInfo[] valuedTemplateInfos;
	public ExportedListTemplateInfo[] listTemplateInfos;	

}

/**
 * Shared progress state for spreading registration info over numbered classes. All four fields
 * start at 0, and registration classes keep being produced while classNum is positive and any of
 * valueNum, strucNum or listNum differs from -1.
 */
public static class ExportInfoCounter {
	public int classNum = 0;
	
	public int valueNum = 0;
	public int strucNum = 0;
	public int listNum = 0;		
	
}

/**
 * Copies the three registries into arrays, leaving out built-in infos. The order follows Hashtable
 * enumeration and is not stable, and the local Vectors shadow the fields of the same names.
 */
private ExportInfo buildExportInfo() throws NdTemplateException{

	Enumeration en = structuredTemplateInfos.elements();
	Vector structuredTemplateInfos = new Vector();
	while (en.hasMoreElements()) {
		ExportedTemplateInfo info = (ExportedTemplateInfo)en.nextElement();
		// built in templates are left out
		if (!info.isBuiltInTemplate()) {
			structuredTemplateInfos.addElement(info);
			// A plain, non-built-in info for a top-level template also gets a root wrapper, so
			// both "OrderNode" and "OrderRootNode" are listed. Infos that are already wrappers
			// have leaf false and are passed over.
			if ((info.isLeaf()) && (info.getTemplate().getContainingTemplate()==null)) {
				ExportedTemplateInfo rootInfo = new ExportedRootTemplateInfo(info);
				structuredTemplateInfos.addElement(rootInfo);
			}
		}
	}
	ExportedTemplateInfo[] arrStructuredTemplateInfos = new ExportedTemplateInfo[structuredTemplateInfos.size()];
	structuredTemplateInfos.copyInto(arrStructuredTemplateInfos);

	en = valuedTemplateInfos.elements();
	Vector valuedTemplateInfos = new Vector();
	while (en.hasMoreElements()) {
		ExportedTemplateInfo info = (ExportedTemplateInfo)en.nextElement();
		if (!info.isBuiltInTemplate()) {
			valuedTemplateInfos.addElement(info);
		}
	}
	ExportedTemplateInfo[] arrValuedTemplateInfos = new ExportedTemplateInfo[valuedTemplateInfos.size()];
	valuedTemplateInfos.copyInto(arrValuedTemplateInfos);

	en = listTemplateInfos.elements();
	Vector listTemplateInfos = new Vector();
	while (en.hasMoreElements()) {
		// The cast to the list type holds because only addListTemplateInfo fills
		// listTemplateInfos.
		ExportedTemplateInfo info = (ExportedListTemplateInfo)en.nextElement();
		if (!info.isBuiltInTemplate()) {
			listTemplateInfos.addElement(info);
		}
	}
	ExportedListTemplateInfo[] arrListTemplateInfos = new ExportedListTemplateInfo[listTemplateInfos.size()];
	listTemplateInfos.copyInto(arrListTemplateInfos);
	
	
	
	
	NdInnovatorModelExporter.ExportInfo exoprtInfo = new NdInnovatorModelExporter.ExportInfo(arrStructuredTemplateInfos,arrValuedTemplateInfos,arrListTemplateInfos);
		
	return exoprtInfo;
}
/**
 * Registers the info for one pass of exportTemplate before its class is written, so recursive
 * lookups during generation find it and stop; progress is the pass number.
 */
private ExportedTemplateInfo addStructuredTemplateInfo(NdStructuredTemplate template,
		String packageName, String className, int progress) throws NdTemplateException {
	ExportedTemplateInfo templateInfo = new ExportedTemplateInfo(
            template, packageName, className);

	// a workaround for compatibility
	if (compatible && template.getFullName().equals(rootTemplateFullName)) {
		// Compatible mode with the export root: one legacy wrapper that keeps className is
		// registered, and no second pass follows.
		templateInfo = new ExportedRootTemplateInfo(templateInfo, true);
		structuredTemplateInfos.put(template, templateInfo);
	} else if (progress == 0 && template != null && template.getContainingTemplate() == null) {
		templateInfo = new ExportedRootTemplateInfo(templateInfo);
		if (className.equals(rootTemplateFullName + "Node")) {
			structuredTemplateInfos.put(template, templateInfo);
		}
	} else {
		// Nested templates and the second pass of a root end here; for a root, this replaces the
		// first-pass entry with the plain Node info.
		structuredTemplateInfos.put(template, templateInfo);
	}

	// Verify that no other class is mapped into the same class name.
	String fullClassName = templateInfo.getFullClassName();
	// infosByClassName spans structured, valued and list infos, so a clash with any of them raises
	// IllegalArgumentException naming the template.
	if (infosByClassName.containsKey(fullClassName)) {
		throw new IllegalArgumentException(NdStrings.formatWithTwo("ClassNameNotUnique",
				fullClassName, NdInnovatorModelUtil.getTemplateName(template)));
	} else {
		infosByClassName.put(fullClassName, templateInfo);
	}

	return (templateInfo);
}

/**
 * Undo step for a failed export; a template with no entry is ignored.
 */
private void removeStructuredTemplateInfo(NdStructuredTemplate template) {
	ExportedTemplateInfo templateInfo = (ExportedTemplateInfo)structuredTemplateInfos.remove(template);
	if (templateInfo != null) {
		infosByClassName.remove(templateInfo.getFullClassName());
	}
}

/**
 * Registers a list info under its full class name in both listTemplateInfos and infosByClassName;
 * no class is written here.
 */
private ExportedListTemplateInfo addListTemplateInfo(NdTemplateParameterList parameterList,
		String className,
		ExportedTemplateInfo listElementTemplateInfo)
		throws NdTemplateException {
	ExportedListTemplateInfo listTemplateInfo = new ExportedListTemplateInfo(
			parameterList, className, listElementTemplateInfo);

	// Verify that no other class is mapped into the same class name.
	String fullClassName = listTemplateInfo.getFullClassName();
	if (infosByClassName.containsKey(fullClassName)) {
		throw new IllegalArgumentException(NdStrings.formatWithTwo("ClassNameNotUnique",
				fullClassName, NdInnovatorModelUtil.getTemplateName(parameterList)));
	} else {
		infosByClassName.put(fullClassName, listTemplateInfo);
		listTemplateInfos.put(fullClassName, listTemplateInfo);
	}

	return (listTemplateInfo);
}

/**
 * Takes the full class name, which is the key addListTemplateInfo used.
 */
private void removeListTemplateInfo(String className) {
	ExportedTemplateInfo templateInfo = (ExportedListTemplateInfo)listTemplateInfos.remove(className);
	if (templateInfo != null) {
		infosByClassName.remove(templateInfo.getFullClassName());
	}
}

/**
 * Valued infos are keyed by value class name, so each value class maps to at most one value node
 * class, generated or predefined.
 */
private ExportedTemplateInfo addValuedTemplateInfo(NdValuedTemplate template,
		String valueClassName, String displayValueClassName, String packageName,
		String className) throws NdTemplateException {
	ExportedTemplateInfo valuedTemplateInfo = new ExportedTemplateInfo(
			template, valueClassName, displayValueClassName, packageName,
			className);

	// Verify that no other class is mapped into the same class name.
	String fullClassName = valuedTemplateInfo.getFullClassName();
	if (infosByClassName.containsKey(fullClassName)) {
		throw new IllegalArgumentException(NdStrings.formatWithTwo("ClassNameNotUnique",
				fullClassName, NdInnovatorModelUtil.getTemplateName(template)));
	} else {
		infosByClassName.put(fullClassName, valuedTemplateInfo);
		valuedTemplateInfos.put(valueClassName, valuedTemplateInfo);
	}

	return (valuedTemplateInfo);
}

private void removeValuedTemplateInfo(String valueClassName) {
	ExportedTemplateInfo templateInfo = (ExportedTemplateInfo)valuedTemplateInfos.remove(valueClassName);
	if (templateInfo != null) {
		infosByClassName.remove(templateInfo.getFullClassName());
	}
}

/**
 * Creates a new, uninitialized model exporter.
  */
protected NdInnovatorModelExporter() {
	// Defaults are no base package, no class prefix and the current directory for output. The
	// registries stay null until reset runs, which openRepository and exportTemplateHierarchy both
	// do, so lookups made before then fail with NullPointerException.
	basePackageName = "";
	classNamePrefix = "";
	baseOutputDirName = ".";
	rootTemplateFullName = "";
}

protected ExportedTemplateInfo getExportedValuedTemplateInfo(
		String valueClassName) {
	return ((ExportedTemplateInfo)valuedTemplateInfos.get(valueClassName));
}

protected ExportedTemplateInfo getExportedTemplateInfo(NdTemplate template) {
	return ((ExportedTemplateInfo)structuredTemplateInfos.get(template));
}

protected ExportedTemplateInfo getExportedTemplateInfo(String className) {
	return ((ExportedTemplateInfo)infosByClassName.get(className));
}

protected ExportedListTemplateInfo getExportedListTemplateInfo(
		String className) {
	return ((ExportedListTemplateInfo)listTemplateInfos.get(className));
}

/**
 * Returns null while the element type has no info. For a built-in element, the list info is
 * registered on the spot without writing a class, and buildExportInfo later leaves it out as
 * built-in; for other elements, only an existing entry is returned.
 */
protected ExportedListTemplateInfo getExportedListTemplateInfo(
		NdTemplateParameterList parameterList) throws NdTemplateException {
	ExportedListTemplateInfo listTemplateInfo = null;

	ExportedTemplateInfo listElementTemplateInfo = getExportedListElementTemplateInfo(parameterList);
	if (listElementTemplateInfo == null) {
		return (listTemplateInfo);
	}

	// TemplateBeanRegistry derives the list class name from the element's full class name, and
	// that name is then the lookup key.
	String className = listElementTemplateInfo.getFullClassName();
	className = TemplateBeanRegistry.getListNodeClassName(parameterList, className);
	listTemplateInfo = getExportedListTemplateInfo(className);
	if (listTemplateInfo == null && listElementTemplateInfo.isBuiltInTemplate()) {
		className = NdBeanInfo.getShortClassName(className);
		listTemplateInfo = addListTemplateInfo(parameterList, className, listElementTemplateInfo);
	}

	return (listTemplateInfo);
}

protected ExportedTemplateInfo getExportedListElementTemplateInfo(
		NdTemplateParameterList parameterList) throws NdTemplateException {
	ExportedTemplateInfo listElementTemplateInfo;

	// Handles three cases. A valued list maps through its resolved value type. A list of
	// structured templates maps to that template's info, which is null if the template is not
	// exported yet. A template list always uses the NdInstanceNode value class, shown as String.
	if (!NdInnovatorModelUtil.isTemplateList(parameterList)) {
		if (parameterList.isValued()) {
			ValueProviderInfo valueType = parameterList.getResolvedTypeInfo();
			listElementTemplateInfo = getExportedValuedTemplateInfo(valueType);
		} else {
			NdTemplate template = parameterList.getTemplate();
			// Only structured templates can back a non-valued list; anything else fails with a
			// message naming the parameter, its containing template and the template.
			if (!(template instanceof NdStructuredTemplate)) {
				throw new NdTemplateException(NdStrings.formatWithFour("UnsupportedTemplateParameterType",
						parameterList.getNameForErrorMessage(),
						TemplateLocationNames.describeTemplate(parameterList.getContainingTemplate()),
						TemplateLocationNames.describeTemplate(template),
						template.getTemplateTypeInfo()));
			}
			listElementTemplateInfo = getExportedTemplateInfo((NdStructuredTemplate)template);
		}
	} else {
		String valueClassName = "com.quarilix.template.deploy.NdInstanceNode";
		String displayValueClassName = "java.lang.String";
		listElementTemplateInfo = getExportedValuedTemplateInfo(valueClassName);
		// Registered once in the deploy package on first use and reused afterwards; the parameter
		// list's template must be an NdValuedTemplate, or the cast fails.
		if (listElementTemplateInfo == null) {
			String packageName = NdBeanInfo.getPackageName(valueClassName);
			String className = NdBeanInfo.getShortClassName(valueClassName);
			listElementTemplateInfo = addValuedTemplateInfo(
					(NdValuedTemplate)parameterList.getTemplate(),
					valueClassName, displayValueClassName, packageName,
					className);
		}
	}

	return (listElementTemplateInfo);
}

protected NdTemplateManager getTemplateManager() {
	return (templateManager);
}
/**
 * Changes the given map: a missing repository class defaults to the file repository, so the map
 * must be writable. A manager that is already open is closed first, and reset afterwards clears
 * every registry and the root name.
 */
protected void openRepository (Hashtable environment) throws NdRepositoryException {
	String repositoryClassName = (String)environment.get(REPOSITORY_CLASS_KEY);
	
	if (repositoryClassName == null) {
		environment.put(REPOSITORY_CLASS_KEY, FILE_REPOSITORY_CLASS);
	}
	
	if (templateManager != null) {
		closeRepository();
	}
	
	templateManager = new NdTemplateManager();
	// The set-operation engine info is placed on the provider context before the manager connects
	// to the repository.
	templateManager.getProviderContext().setSetOperationEngineInfo(new RuleEngineSetOperationInfo (new ApplicationEnvironment("nd.advisor.devutil")));
	templateManager.connectToRepository(environment, 0);
	reset();
}

/**
 * Segment taken from the template's storage name; used for every containing template, while the
 * outermost one also gets a unique segment.
 */
private String getPackageSegment(ClassGenerator classGenerator, NdTemplate template) {
	String packageSegment = classGenerator.toPackageSegment(template.getStorageName());
	return (packageSegment);
}

/**
 * Gives the outermost template a segment and remembers it per template: the last component of its
 * repository location, converted by the generator, with counters appended until no other template
 * owns it. The suffix builds up, so if "order" and "order1" are both taken, the next try is
 * "order12".
 */
private String getUniquePackageSegment(ClassGenerator classGenerator,
									   NdTemplate template) throws NdTemplateException {
	String packageSegment;

	ExportedTemplateInfo templateInfo = (ExportedTemplateInfo)beanInfoByTemplate.get(template);
	if (templateInfo == null) {
		NdLocation location = template.getRepositoryLocation();
		packageSegment = location.getComponent(location.getComponentLength()-1); // name
		packageSegment = classGenerator.toPackageSegment(packageSegment);
		int counter = 1;
		while (templateByBaseName.containsKey(packageSegment)) {
			packageSegment += Integer.toString(counter);
			counter += 1;
		}

		// The info created here lives only in beanInfoByTemplate, to remember the segment; it is
		// not entered in infosByClassName.
		String className = createBeanClassName(classGenerator, template, packageSegment);
		ExportedTemplateInfo newTemplateInfo = new ExportedTemplateInfo(template, packageSegment, className);

		beanInfoByTemplate.put(template, newTemplateInfo);
		templateByBaseName.put(packageSegment, template);
	} else {
		packageSegment = templateInfo.getPackageName();
	}

	return (packageSegment);
}

/**
 * Builds base.unique.outer...inner. For C nested in B nested in top-level A with base "gen", the
 * loop gives "a.b" from storage names and the unique segment u of A is put in front, giving
 * "gen.u.a.b"; a top-level template alone yields "gen.u". A containing top-level template thus
 * adds both its unique and its storage segment.
 */
protected String createBeanPackageName(ClassGenerator classGenerator, NdTemplate template) throws NdTemplateException {
	StringBuffer packageName = new StringBuffer();

	NdTemplate parentTemplate = template;

	NdStructuredTemplate containingTemplate = template.getContainingTemplate();
	if (containingTemplate != null) {
		packageName.append(getPackageSegment(classGenerator, containingTemplate));

		parentTemplate = containingTemplate;
		containingTemplate = containingTemplate.getContainingTemplate();
		
		while (containingTemplate != null) {
			packageName.insert(0, '.');
			packageName.insert(0, getPackageSegment(classGenerator, containingTemplate));
			
			parentTemplate = containingTemplate;
			containingTemplate = containingTemplate.getContainingTemplate();
		}
	}

	// The separator is added only when containing segments exist, so a top-level template gets no
	// stray dot.
	if (packageName.length () > 0) {
		packageName.insert(0, '.');
	}

	packageName.insert(0, getUniquePackageSegment(classGenerator, parentTemplate));

	String basePackage = getBasePackageName();
	// An empty base package adds nothing and leaves the unique segment first.
	if (basePackage.length() > 0) {
		if (packageName.length() > 0) {
			packageName.insert(0, '.');
		}

		packageName.insert(0, basePackage);
	}

	return (packageName.toString());
}

/**
 * The short class name is the prefix, plus the generator's class name for the storage name, plus
 * "Node": prefix "X" and "Order" give "XOrderNode". If that full name is taken, digits build up:
 * "XOrderNode1", then "XOrderNode12".
 */
protected String createBeanClassName(ClassGenerator classGenerator, NdTemplate template,
                                     String uniquePackageSegment) throws NdTemplateException {
	String className = classGenerator.toClassName(template.getStorageName());

	String prefix = getClassNamePrefix();
	if (prefix.length() > 0) {
		className = prefix + className;
	}
	className += "Node";

	String fullClassName = TemplateBeanRegistry.joinQualifiedName(uniquePackageSegment, className);
	int counter = 1;
	while (infosByClassName.containsKey(fullClassName)) {
		className += Integer.toString(counter);
		fullClassName = TemplateBeanRegistry.joinQualifiedName(uniquePackageSegment, className);
		counter += 1;
	}

	return (className);
}

/**
 * The parameter reference in string form; it serves both as the stored parameter name and as the
 * source of the property name.
 */
protected String getRelativePath(NdTemplateParameter parameter) {
	String relativePath = parameter.getReference().toString ();
	return (relativePath);
}

protected String createPropertyName(ClassGenerator classGenerator, NdTemplateParameter parameter) {
	String relativePath = getRelativePath(parameter);
	String propertyName = classGenerator.toPropertyName(relativePath);
	return (propertyName);
}

/**
 * Gives each instantiable parameter a property name that avoids the reserved names and the names
 * already chosen for this template. Suffixes start at 2: a second "name" becomes "name2" and a
 * third "name3". The result order matches getInstantiableParameters.
 */
protected String[] createUniquePropertyNames(ClassGenerator classGenerator,
											 NdStructuredTemplate template) {
	NdTemplateParameter[] parameters = template.getInstantiableParameters ();
	int parameterCount = parameters.length;
	String[] propertyNames = new String[parameterCount];

	Hashtable names = new Hashtable(Math.max(1, parameterCount));

	for (int counter = 0; counter < parameterCount; ++counter) {
		String baseName = createPropertyName (classGenerator, parameters[counter]);

		String uniqueName = baseName;
		int stuffix = 1;
		while (reservedPropertyNames.containsKey(uniqueName) || names.containsKey(uniqueName)) {
			stuffix += 1;
			uniqueName = baseName + Integer.toString(stuffix);
		}

		names.put(uniqueName, parameters[counter]);
		propertyNames[counter] = uniqueName;
	}

	return (propertyNames);
}

public void openFileRepository (Hashtable properties) throws NdRepositoryException {
	// Replaces any repository class already in the map with the file repository.
	properties.put(REPOSITORY_CLASS_KEY, FILE_REPOSITORY_CLASS);
	openRepository(properties);
}

public void openRepository (String repositoryClass, String repositoryName) throws NdRepositoryException {
	// Builds a fresh environment holding only the class and name keys.
	Hashtable environment = new Hashtable();
	environment.put(REPOSITORY_CLASS_KEY, repositoryClass);
	environment.put(REPOSITORY_NAME_KEY, repositoryName);
	
	openRepository(environment);
}

public void closeRepository () throws NdRepositoryException {
	// Needs an open repository. Afterwards templateManager is null, and a new open is required
	// before exporting again.
	templateManager.disconnectFromRepository();
	templateManager = null;
}

public void reset() {
	// Clears all six registries and the root name; exportCounter, the compatible flag, the prefix,
	// the base package and the output directory are kept.
	structuredTemplateInfos = new Hashtable();
	valuedTemplateInfos = new Hashtable();
	listTemplateInfos = new Hashtable();

	beanInfoByTemplate = new Hashtable();
	templateByBaseName = new Hashtable();

	infosByClassName = new Hashtable();
	rootTemplateFullName = "";
}

public NdRepository getRepository() {
	// Needs an open repository, since templateManager is null otherwise.
	return (templateManager.getRepository());	
}

public String getBaseOutputDirName () {
	return (baseOutputDirName);
}

public void setBaseOutputDirName(String dirName) {
	this.baseOutputDirName = dirName;
}

public String getClassNamePrefix() {
	return classNamePrefix;
}

public void setClassNamePrefix(String prefix) {
	classNamePrefix = prefix;
}

/**
 * Base package name for the new classes.
 */
public String getBasePackageName() {
	return (basePackageName);
}

public void setBasePackageName(String packageName) {
	basePackageName = packageName;
}

/**
 * Sets whether the root template is exported in the compatible form.
 */
public void setCompatible(boolean compatible) {
	// Read by addStructuredTemplateInfo and exportTemplate: when true, the export root gets one
	// class under its plain name instead of two passes.
	this.compatible = compatible;
}

/**
 * Exports a single template hierarchy from a repository.
 */
public void exportTemplateHierarchy(NdLocation repositoryLocation) throws NdTemplateException, NdInvalidTemplateException {
	// Uses the manager that is open now; the loaded template must be structured and top-level, or
	// an NdTemplateException is raised.
	NdTemplateManager templateManager = getTemplateManager();
	NdTemplate template = templateManager.loadTemplate(repositoryLocation);
	if (!(template instanceof NdStructuredTemplate)) {
		throw new NdTemplateException(NdStrings.formatWithTwo("CannotExportTemplate", NdInnovatorModelUtil.getTemplateName(template), repositoryLocation));
	}
	NdStructuredTemplate rootTemplate = (NdStructuredTemplate)template;
	if (rootTemplate.getContainingTemplate() != null) {
		throw new NdTemplateException(NdStrings.formatWithTwo("CannotExportNonRootTemplate", NdInnovatorModelUtil.getTemplateName(template), repositoryLocation));
	}

	// reset clears rootTemplateFullName, so it has to run before the name is stored.
	reset();
	rootTemplateFullName = rootTemplate.getFullName();

	// Writes every class reachable from the root, through nested templates and parameter types.
	exportTemplateHierarchy(rootTemplate);
	
	// Built only after all classes exist, from the registries filled during the walk.
	ExportInfo info = buildExportInfo();
	
	// In the default mode, the root's second pass left its plain Node info here; in compatible
	// mode it is the legacy wrapper.
	ExportedTemplateInfo templateInfo = getExportedTemplateInfo(rootTemplate);
	exportBeanRegistrationInfoClass(templateInfo, info);
	
	generateBuildScripts(templateInfo, info);

}

/**
 * Writes one registration class named after the root info, so "OrderNode" gives
 * "OrderRegistrationInfo". generateBeanRegistrationInfoClass calls back into this method while the
 * counter allows, and those follow-up classes get a numbered tail.
 */
protected void exportBeanRegistrationInfoClass(ExportedTemplateInfo templateInfo, final ExportInfo exportInfo) throws NdTemplateException {
	
	String packageName = templateInfo.getPackageName();
	String className = templateInfo.getClassName();

	className = className.substring(0, className.length()-NODE_SUFFIX.length()) + "RegistrationInfo";

	// numbered class name for the follow-up registration classes
	if ( exportCounter.classNum > 0 &&
		 ( exportCounter.valueNum != -1
		 || exportCounter.strucNum != -1
		 || exportCounter.listNum != -1) ) {
		// For example, classNum 2 gives "OrderRegistrationInfo_2"; while classNum is 0 the plain
		// name is kept.
		className =  className  +  "_" + String.valueOf(exportCounter.classNum);
	}

	// Each generated class asks createClassGenerator for its own generator and writer.
	ClassGenerator classGenerator = createClassGenerator();

	try {
		PrintWriter out;
		try {
			out = createClassGeneratorPrintWriter(packageName, className);
		} catch (SecurityException e) {
			throw new NdTemplateException(e);
		} catch (IOException e) {
			throw new NdTemplateException(e);
		}

		classGenerator.setWriter(out);
		try {
			generateBeanRegistrationInfoClass(classGenerator, templateInfo, packageName, className, exportInfo);
		} catch (IOException e) {
			throw new NdTemplateException(e);
		}

		classGenerator.getWriter().close();
	} catch (RuntimeException e) {
		// Unchecked failures are rethrown as NdTemplateException, so callers deal with one
		// exception type.
		throw new NdTemplateException(e);
	}
}

/**
 * Depth-first walk over structured templates; nested templates that are not structured are passed
 * over by this walk.
 */
protected void exportTemplateHierarchy(NdStructuredTemplate template) throws NdTemplateException {
	// Avoid generating the same template twice. This also prevents
	// circular references.
	if (getExportedTemplateInfo(template) != null) {
		return;
	}

	// The template's own class is written before the classes of its nested templates.
	exportTemplate(template);

	try {
		NdTemplate[] nestedTemplates = template.getTemplates();
		int count = nestedTemplates.length;
		for (int counter = 0; counter < count; counter += 1) {
			NdTemplate nestedTemplate = nestedTemplates[counter];
			if (!(nestedTemplate instanceof NdStructuredTemplate)) {
				continue;
			}
			exportTemplateHierarchy((NdStructuredTemplate)nestedTemplate);
		}
	} catch (NdTemplateException e) {
		// during generating failure avoid carrying around erroneus styctures
		removeStructuredTemplateInfo(template);
		// Only this template's entry is removed; nested templates exported before the failure keep
		// theirs.
		throw (e);
	} catch (RuntimeException e) {
		// during generating failure avoid carrying around erroneus styctures
		removeStructuredTemplateInfo(template);
		throw new NdTemplateException(e);
	}
}

/**
 * Writes one class, or two for a top-level template outside compatible mode: pass 0 writes the
 * RootNode wrapper class and pass 1 the plain Node class. Package and class name are computed
 * before the early return, and createBeanClassName may add digits when the name is already taken.
 */
protected ExportedTemplateInfo exportTemplate(NdStructuredTemplate template) throws NdTemplateException {
	// Get the package to create the new templates into.
	ClassGenerator classGenerator = createClassGenerator();
	String packageName = createBeanPackageName(classGenerator, template);
	String className = createBeanClassName(classGenerator, template, packageName);
	ExportedTemplateInfo templateInfo = getExportedTemplateInfo(template);
	if (templateInfo != null) {
		return (templateInfo);
	}

	// Open-ended loop; the break below ends it after at most two passes.
	for (int i = 0; ; i++) {
		// Create mapping from template to BeanInfo.
		templateInfo = addStructuredTemplateInfo(template, packageName, className, i);

		try {
			PrintWriter out;
			try {
				// Uses the info's class name, which on pass 0 of a root is the RootNode form
				// rather than className.
				out = createClassGeneratorPrintWriter(packageName, templateInfo.getClassName());
			} catch (SecurityException e) {
				throw new NdTemplateException(e);
			} catch (IOException e) {
				throw new NdTemplateException(e);
			}

			classGenerator.setWriter(out);
			try {
				// Property generation inside this call may export parameter types, which writes
				// other classes through their own generators.
				generateStructuredInstanceClass(classGenerator, template, templateInfo);
			} catch (IOException e) {
				e.printStackTrace();
				throw new NdTemplateException(e);
			}

			classGenerator.getWriter().close();
		} catch (NdTemplateException e) {
			// during generating failure avoid carrying around erroneus styctures
			removeStructuredTemplateInfo(template);
			throw (e);
		} catch (RuntimeException e) {
			// during generating failure avoid carrying around erroneus styctures
			removeStructuredTemplateInfo(template);
			throw new NdTemplateException(e);
		}

		// a root template gets a second pass unless it was already generated in the compatible form
		if (i != 0 || template.getContainingTemplate() != null
				|| (compatible && className.substring(0, className.length() - NODE_SUFFIX.length()).equals(rootTemplateFullName))) {
			// Stops after pass 1; stops after pass 0 for nested templates, and in compatible mode
			// when className without "Node" equals the root full name, e.g. "OrderNode" with root
			// "Order".
			break;
		}
	}

	// Returns the last pass's info, which for a two-pass root is the plain Node info.
	return templateInfo;
}

/**
 * Splits on newlines, and StringTokenizer drops empty tokens, so blank lines vanish: "a\n\nb"
 * gives two comment lines. Null, empty or newline-only text writes nothing.
 */
protected void generateComment(ClassGenerator classGenerator, String comment) {
	if (comment == null) {
		return;
	}
	
	if (comment.length() < 1) {
		return;
	}
	
	StringTokenizer tokenizer = new StringTokenizer(comment, "\n");
	Vector commentLines = new Vector();
	while (tokenizer.hasMoreTokens()) {
		commentLines.addElement(tokenizer.nextToken());
	}
	
	if (commentLines.size() > 0) {
		String[] commentLinesArray = new String[commentLines.size()];
		commentLines.copyInto(commentLinesArray);

		classGenerator.beginComment();
		classGenerator.writeCommentLines(commentLinesArray);
		classGenerator.endComment();
	}
}

protected void generateStructuredInstanceClass(ClassGenerator classGenerator,
											   NdStructuredTemplate template,
											   ExportedTemplateInfo templateInfo)
		throws NdTemplateException, IOException {
	// Writes the parts in file order: header, package, imports, declaration, then body.
	generateCopyright(classGenerator);
	generatePackageDeclaration(classGenerator, templateInfo.getPackageName());
	generateImports(classGenerator);
	generateStructuredInstanceClassDeclaration(classGenerator, templateInfo);
	generateStructuredInstanceClassBody(classGenerator, template, templateInfo);
}

protected void generateStructuredInstanceClassBody(ClassGenerator classGenerator,
												   NdStructuredTemplate template,
												   ExportedTemplateInfo templateInfo)
		throws NdTemplateException, IOException {
	classGenerator.beginClassBody ();
	
	String delegateName = DELEGATE_NODE_NAME;

	generateStructuredInstanceClassConstructors(classGenerator,
			templateInfo, delegateName);

	generateStructuredInstanceClassDelegateProperty(classGenerator,
			templateInfo, delegateName);

	// Properties come before methods and fields, so templateInfo already carries its parameter
	// info when those hooks run.
	generateStructuredInstanceClassProperties(classGenerator, template,
			templateInfo);
	generateStructuredInstanceClassMethods(classGenerator, templateInfo);
	generateStructuredInstanceClassFields(classGenerator, templateInfo);

	classGenerator.endClassBody();
}

protected void generateStructuredInstanceClassProperties(
		ClassGenerator classGenerator, NdStructuredTemplate template,
		ExportedTemplateInfo templateInfo) throws NdTemplateException,
		IOException {
	NdTemplateParameter[] parameters = template
			.getInstantiableParameters();
	int parameterCount = parameters.length;

	String[] parameterNames = new String[parameterCount];
	for (int counter = 0; counter < parameterCount; ++counter) {
		parameterNames[counter] = getRelativePath(parameters[counter]);
	}

	// Names are worked out for the whole template first, so every property name is unique before
	// any property is written.
	String[] propertyNames = createUniquePropertyNames(classGenerator,
			template);
	templateInfo.setParameterInfo(new ExportedTemplateParameterInfo(template,
			parameterNames, propertyNames));

	for (int counter = 0; counter < parameterCount; ++counter) {
		// Exports the parameter's type class first, which may recurse into other templates, and
		// passes its info to the property hook.
		ExportedTemplateInfo parameterTypeInfo = exportTemplateHierarchyForParameterType(parameters[counter]);
		generateStructuredInstanceClassProperty(classGenerator,
				parameters[counter], templateInfo, propertyNames[counter],
				parameterTypeInfo);
	}
}

/**
 * Finds or exports the element type, exports every template a template list may hold, and then
 * finds or writes the list class.
 */
protected ExportedListTemplateInfo exportTemplateHierarchyForParameterListType(
		NdTemplateParameterList parameterList) throws NdTemplateException {
	ExportedTemplateInfo listElementTypeInfo = getExportedListElementTemplateInfo(parameterList);
	if (listElementTypeInfo == null) {
		if (parameterList.isValued()) {
			listElementTypeInfo = exportTemplateHierarchyForParameterValueType(parameterList);
		} else {
			listElementTypeInfo = exportTemplateHierarchyForStructuredParameterType(parameterList);
		}
	}

	// A template list's allowed values are repository item references. Each one is resolved
	// against the valued template and its hierarchy exported, and a target that is not structured
	// fails the cast.
	if (NdInnovatorModelUtil.isTemplateList(parameterList)) {
		NdValuedTemplate valuedTemplate = (NdValuedTemplate)parameterList.getTemplate();

		String[] items = valuedTemplate.getAllowedInstantiationValues();
		NdReferenceFactory referenceFactory = templateManager.getReferenceFactory();
		for (int counter = 0; counter < items.length; counter += 1) {
			NdTemplate listElementTemplate;
			try {
				listElementTemplate = referenceFactory.createRepositoryItemReference(items[counter]).lookupTemplate(valuedTemplate);
			} catch (NdInvalidTemplateException e) {
				throw new NdTemplateException(e);
			}
			exportTemplateHierarchy((NdStructuredTemplate)listElementTemplate);
		}
	}
	
	// Both element branches above must produce an info before the list class can be named.
	NdBaseObject.advAssert(listElementTypeInfo != null);
	// For built-in elements this lookup registers the list info itself; otherwise a list class is
	// written below.
	ExportedListTemplateInfo listTypeInfo = getExportedListTemplateInfo(parameterList);
	if (listTypeInfo == null) {
		listTypeInfo = exportTemplateForParameterListType(parameterList, listElementTypeInfo);
	}

	return (listTypeInfo);
}

/**
 * Reuses a registered list class. Otherwise it registers the info before writing, so that a
 * failure can remove it again.
 */
protected ExportedListTemplateInfo exportTemplateForParameterListType(
		NdTemplateParameterList parameterList,
		ExportedTemplateInfo listElementTypeInfo) throws NdTemplateException {
	// Get the package to create the new template into.
	String fullClassName = TemplateBeanRegistry.getListNodeClassName(parameterList, listElementTypeInfo.getFullClassName());
	ExportedListTemplateInfo listTypeInfo = getExportedListTemplateInfo(fullClassName);
	if (listTypeInfo != null) {
		return (listTypeInfo);
	}
	
	String packageName = NdBeanInfo.getPackageName(fullClassName);
	String className = NdBeanInfo.getShortClassName(fullClassName);
	listTypeInfo = addListTemplateInfo(parameterList, className, listElementTypeInfo);
	
	ClassGenerator classGenerator = createClassGenerator();
	try {
		PrintWriter out;
		try {
			out = createClassGeneratorPrintWriter(packageName, className);
		} catch (SecurityException e) {
			throw new NdTemplateException(e);
		} catch (IOException e) {
			throw new NdTemplateException(e);
		}

		classGenerator.setWriter(out);
		try {
			generateListClass(classGenerator, listTypeInfo);
		} catch (IOException e) {
			throw new NdTemplateException(e);
		}

		classGenerator.getWriter().close();
	} catch (NdTemplateException e) {
		// during generating failure avoid carrying around erroneus styctures
		removeListTemplateInfo(listTypeInfo.getFullClassName());
		throw (e);
	} catch (RuntimeException e) {
		// during generating failure avoid carrying around erroneus styctures
		removeListTemplateInfo(listTypeInfo.getFullClassName());
		throw new NdTemplateException(e);
	}
	
	return (listTypeInfo);
}

/**
 * Looks up a value type by the name of its class after TemplateBeanRegistry.toPrimitiveType. If
 * nothing is registered and the registry names a value node class, that class is registered
 * without writing a file; otherwise null is returned.
 */
protected ExportedTemplateInfo getExportedValuedTemplateInfo (ValueProviderInfo valueType) throws NdTemplateException {
	Class resolvedClass = TemplateBeanRegistry.toPrimitiveType(valueType.getServiceClass());
	String valueClassName = resolvedClass.getName();
	ExportedTemplateInfo valueTypeInfo = getExportedValuedTemplateInfo(valueClassName);
	if (valueTypeInfo == null) {
		String className = TemplateBeanRegistry.getValueNodeClassName(resolvedClass);
		if (className != null) {
			String packageName = NdBeanInfo.getPackageName(className);
			className = NdBeanInfo.getShortClassName(className);
			valueTypeInfo = addValuedTemplateInfo(valueType.getTemplate(), valueClassName, valueType.getItemClass().getName(), packageName, className);
		}
	}
	
	return (valueTypeInfo);
}

protected ExportedTemplateInfo exportTemplateHierarchyForParameterValueType(
		NdTemplateParameter parameter) throws NdTemplateException {
	ValueProviderInfo valueType = parameter.getResolvedTypeInfo();
	return (exportTemplateForParameterValueType(valueType));
}
/**
 * Uses an existing or registry-provided value node when there is one; only otherwise does it
 * derive package and class from the valued template and write a new class, keyed by the service
 * class name.
 */
protected ExportedTemplateInfo exportTemplateForParameterValueType (ValueProviderInfo valueType) throws NdTemplateException {
	ExportedTemplateInfo valueTypeInfo;
	valueTypeInfo = getExportedValuedTemplateInfo(valueType);
	if (valueTypeInfo != null) {
		return (valueTypeInfo);
	}
	
	NdValuedTemplate valuedTemplate = valueType.getTemplate();

	ClassGenerator classGenerator = createClassGenerator();
	String packageName = createBeanPackageName(classGenerator, valuedTemplate);
	String className = createBeanClassName(classGenerator, valuedTemplate, packageName);
	String valueClassName = valueType.getServiceClass().getName();
	valueTypeInfo = addValuedTemplateInfo(valuedTemplate, valueClassName,
                                          valueType.getItemClass().getName(),
                                          packageName, className);
	try {
		PrintWriter out;
		try {
			out = createClassGeneratorPrintWriter(packageName, className);
		} catch (SecurityException e) {
			throw new NdTemplateException(e);
		} catch (IOException e) {
			throw new NdTemplateException(e);
		}

		classGenerator.setWriter(out);
		try {
			generateValuedClass(classGenerator, valueTypeInfo);
		} catch (IOException e) {
			throw new NdTemplateException(e);
		}

		classGenerator.getWriter().close();
	} catch (NdTemplateException e) {
		// during generating failure avoid carrying around erroneus styctures
		removeValuedTemplateInfo(valueClassName);
		throw (e);
	} catch (RuntimeException e) {
		// during generating failure avoid carrying around erroneus styctures
		removeValuedTemplateInfo(valueClassName);
		throw new NdTemplateException(e);
	}
	
	return (valueTypeInfo);
}

/**
 * Fails for templates that are not structured; otherwise exports the hierarchy if needed and reads
 * the info back from the registry.
 */
protected ExportedTemplateInfo exportTemplateHierarchyForStructuredParameterType(
		NdTemplateParameter parameter) throws NdTemplateException {
	NdTemplate valueTemplate = parameter.getTemplate();
	if (!(valueTemplate instanceof NdStructuredTemplate)) {
		throw new NdTemplateException(NdStrings.formatWithFour("UnsupportedTemplateParameterType",
				parameter.getNameForErrorMessage(),
				TemplateLocationNames.describeTemplate(parameter.getContainingTemplate()),
				TemplateLocationNames.describeTemplate(valueTemplate),
				valueTemplate.getTemplateTypeInfo()));
	}
	NdStructuredTemplate valueStructuredTemplate =
		(NdStructuredTemplate)valueTemplate;
	
	ExportedTemplateInfo valueTemplateInfo =
        getExportedTemplateInfo(valueStructuredTemplate);
	if (valueTemplateInfo == null) {
		exportTemplateHierarchy(valueStructuredTemplate);
		// Read again because exportTemplateHierarchy returns nothing.
		valueTemplateInfo = getExportedTemplateInfo(valueStructuredTemplate);
	}
	return (valueTemplateInfo);
}

protected ExportedTemplateInfo exportTemplateHierarchyForParameterType(
		NdTemplateParameter parameter) throws NdTemplateException {
	ExportedTemplateInfo templateInfo;

	// List parameters are tested before the valued check, so a valued list still gets a list
	// class.
	if (parameter instanceof NdTemplateParameterList) {
		templateInfo = exportTemplateHierarchyForParameterListType(
				(NdTemplateParameterList)parameter);
	} else if (parameter.isValued()) {
		templateInfo = exportTemplateHierarchyForParameterValueType(parameter);
	} else {
		templateInfo = exportTemplateHierarchyForStructuredParameterType(
				parameter);
	}

	return (templateInfo);
}

protected void generateListClass(ClassGenerator classGenerator,
		ExportedListTemplateInfo templateInfo) throws NdTemplateException,
		IOException {
	generateCopyright(classGenerator);
	generatePackageDeclaration(classGenerator, templateInfo.getPackageName());
	generateImports(classGenerator);
	// The element info's value class name picks the valued or the structured list shape.
	if (templateInfo.getListElementTemplateInfo().getValueClassName() != null) {
		generateValuedListClassDeclaration(classGenerator, templateInfo);
		generateValuedListClassBody(classGenerator, templateInfo);
	} else {
		generateStructuredListClassDeclaration(classGenerator, templateInfo);
		generateStructuredListClassBody(classGenerator, templateInfo);
	}
}

protected void generateStructuredListClassBody(ClassGenerator classGenerator,
											   ExportedListTemplateInfo templateInfo)
		throws NdTemplateException, IOException {
	classGenerator.beginClassBody ();

	String delegateName = DELEGATE_NODE_NAME;

	generateStructuredListClassConstructors(classGenerator, templateInfo,
                                            delegateName);
	generateStructuredListClassDelegateProperty(classGenerator, templateInfo,
			delegateName);

	generateStructuredListClassMethods(classGenerator, templateInfo);
	generateStructuredListClassFields(classGenerator, templateInfo);

	classGenerator.endClassBody();
}

/**
 * Shares the structured list constructors and delegate property; only the methods and fields
 * differ.
 */
protected void generateValuedListClassBody(ClassGenerator classGenerator,
                                           ExportedListTemplateInfo templateInfo)
                                           throws NdTemplateException, IOException {

    classGenerator.beginClassBody();

    String delegateName = DELEGATE_NODE_NAME;
    
    generateStructuredListClassConstructors(classGenerator, templateInfo, delegateName);
    generateStructuredListClassDelegateProperty(classGenerator, templateInfo, delegateName);

    generateValuedListClassMethods(classGenerator, templateInfo);
    generateValuedListClassFields(classGenerator, templateInfo);

    classGenerator.endClassBody();
    
}

/**
 * Same layout as the structured class writer, with the valued hooks.
 */
protected void generateValuedClass(ClassGenerator classGenerator,
								   ExportedTemplateInfo templateInfo)
		throws NdTemplateException, IOException {
	generateCopyright(classGenerator);
	generatePackageDeclaration(classGenerator, templateInfo.getPackageName());
	generateImports(classGenerator);
	generateValuedClassDeclaration(classGenerator, templateInfo);
	generateValuedClassBody(classGenerator, templateInfo);
}

protected void generateValuedClassBody(ClassGenerator classGenerator,
									   ExportedTemplateInfo templateInfo) throws NdTemplateException, IOException {
	classGenerator.beginClassBody ();
	
	String delegateName = DELEGATE_NODE_NAME;
	generateValuedClassConstructors(classGenerator, templateInfo, delegateName);
	generateValuedClassDelegateProperty(classGenerator, templateInfo, delegateName);
	
	generateValuedClassMethods(classGenerator, templateInfo);
	generateValuedClassFields(classGenerator, templateInfo);

	classGenerator.endClassBody();
}

/**
 * Hands exportCounter to the body hook, then calls exportBeanRegistrationInfoClass again while
 * classNum is positive and any part counter is not -1. This class itself never changes the
 * counter, so the chain of classes ends only when the body hook's changes make the condition
 * false.
 */
protected void generateBeanRegistrationInfoClass (ClassGenerator classGenerator,
												  ExportedTemplateInfo templateInfo,
                                                  String packageName,
                                                  String className,
												  ExportInfo exportInfo) throws NdTemplateException, IOException{

	generateCopyright(classGenerator);
	generatePackageDeclaration(classGenerator,packageName);
	generateBeanRegistrationInfoClassImports(classGenerator);
	generateBeanRegistrationInfoClassDeclaration(classGenerator,(NdStructuredTemplate)templateInfo.getTemplate(),packageName,className);
	generateBeanRegistrationInfoClassBody(classGenerator,packageName, className,exportInfo.valuedTemplateInfos,exportInfo.structuredTemplateInfos,exportInfo.listTemplateInfos,exportCounter);
	
	if ( exportCounter.classNum > 0 &&
		 ( exportCounter.valueNum != -1
		 || exportCounter.strucNum != -1
		 || exportCounter.listNum != -1) ) {
		 exportBeanRegistrationInfoClass(templateInfo,exportInfo);
	 }
	
}
/**
 * Maps an outermost template to the info holding its unique package segment.
 */
private Hashtable beanInfoByTemplate;
/**
 * Maps a unique package segment to the template that owns it.
 */
private Hashtable templateByBaseName;
/**
 * Maps a structured template to its registered info.
 */
private Hashtable structuredTemplateInfos;
/**
 * Maps a list's full class name to its list info.
 */
private Hashtable listTemplateInfos;
/**
 * Maps a value class name to its valued info.
 */
private Hashtable valuedTemplateInfos;
/**
 * Maps every registered full class name to its info, across all three kinds; used to keep class
 * names unique.
 */
private Hashtable infosByClassName;
private NdTemplateManager templateManager;
private String baseOutputDirName;
private String classNamePrefix;
private String basePackageName;
/**
 * Created once per exporter and not cleared by reset, so its state carries over from one export to
 * the next.
 */
private ExportInfoCounter exportCounter = new ExportInfoCounter ();
/**
 * Full name of the export root; empty until exportTemplateHierarchy sets it.
 */
private String rootTemplateFullName;
private boolean compatible = false;

private static final String NODE_SUFFIX = "Node";
private static final String REPOSITORY_CLASS_KEY = "com.quarilix.repository.base.repositoryclass";
private static final String REPOSITORY_NAME_KEY = "com.quarilix.repository.base.repositoryname";
private static final String FILE_REPOSITORY_CLASS = "com.quarilix.repository.file.NdFileRepository";
/**
 * Name given to the delegate in each generated body; it is also reserved as a property name.
 */
private static final String DELEGATE_NODE_NAME = "BLAZE_DelegateNode";
private static final String NODE_TYPE_NAME = "BLAZE_NodeType";
private static final String NODE_NAME_NAME = "BLAZE_NodeName";
private static final String NAME_NAME = "BLAZE_Name";
private static final String COMMENT_NAME = "BLAZE_Comment";
private static final String SECTION_CONTENT_GENERATOR_NAME = "BLAZE_SectionContentGenerator";
private static final String DISPLAY_SECTION_CONTENT_GENERATOR_NAME = "BLAZE_DisplaySectionContentGenerator";
private static final String SECTION_NAME = "BLAZE_Section";
private static final String DISPLAY_SECTION_NAME = "BLAZE_DisplaySection";
/**
 * Properties generated from parameters may not take any of these names, nor "class".
 */
private static final String[] RESERVED_NAMES = {
		DELEGATE_NODE_NAME,
		NODE_TYPE_NAME,
		NODE_NAME_NAME,
		NAME_NAME,
		COMMENT_NAME,
		SECTION_CONTENT_GENERATOR_NAME,
		DISPLAY_SECTION_CONTENT_GENERATOR_NAME,
		SECTION_NAME,
		DISPLAY_SECTION_NAME
};
/**
 * Used only as a set of keys by createUniquePropertyNames.
 */
private static final Hashtable reservedPropertyNames = new Hashtable();

static {
	// Reserved because a bean property named class would have a getter clashing with
	// Object.getClass.
	reservedPropertyNames.put("class", "class");
	for (int counter = 0; counter < RESERVED_NAMES.length; ++counter) {
		reservedPropertyNames.put(RESERVED_NAMES[counter], RESERVED_NAMES[counter]);
	}
}

/**
 * Called once for each class that is generated.
 */
protected abstract ClassGenerator createClassGenerator();
/**
 * Returns the writer for one class; this class closes it after generation.
 */
protected abstract PrintWriter createClassGeneratorPrintWriter(String packageName, String className) throws SecurityException, IOException;

protected abstract PrintWriter createFilePrintWriter(String dirName, String baseFileName) throws SecurityException, IOException;
protected abstract void generateCopyright(ClassGenerator classGenerator) throws IOException;
protected abstract void generatePackageDeclaration(ClassGenerator classGenerator, String packageName) throws IOException;
protected abstract void generateImports(ClassGenerator classGenerator) throws IOException;
protected abstract void generateStructuredInstanceClassDeclaration(ClassGenerator classGenerator, ExportedTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateStructuredInstanceClassConstructors(ClassGenerator classGenerator, ExportedTemplateInfo templateInfo, String delegateName) throws NdTemplateException, IOException;
protected abstract void generateStructuredInstanceClassMethods(ClassGenerator classGenerator, ExportedTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateStructuredInstanceClassFields(ClassGenerator classGenerator, ExportedTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateStructuredInstanceClassProperty(ClassGenerator classGenerator, NdTemplateParameter parameter, ExportedTemplateInfo templateInfo, String propertyName, ExportedTemplateInfo parameterTypeInfo) throws NdTemplateException, IOException;
protected abstract void generateStructuredInstanceClassDelegateProperty (ClassGenerator classGenerator, ExportedTemplateInfo templateInfo, String delegateName) throws NdTemplateException, IOException;
protected abstract void generateStructuredListClassDeclaration(ClassGenerator classGenerator, ExportedListTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateStructuredListClassConstructors(ClassGenerator classGenerator, ExportedListTemplateInfo templateInfo, String delegateName) throws NdTemplateException, IOException;
protected abstract void generateStructuredListClassMethods(ClassGenerator classGenerator, ExportedListTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateStructuredListClassFields(ClassGenerator classGenerator, ExportedListTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateStructuredListClassDelegateProperty (ClassGenerator classGenerator, ExportedListTemplateInfo templateInfo, String delegateName) throws NdTemplateException, IOException;

protected abstract void generateValuedListClassDeclaration(ClassGenerator classGenerator, ExportedListTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateValuedListClassMethods(ClassGenerator classGenerator, ExportedListTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateValuedListClassFields(ClassGenerator classGenerator, ExportedListTemplateInfo templateInfo) throws NdTemplateException, IOException;

protected abstract void generateValuedClassDeclaration(ClassGenerator classGenerator, ExportedTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateValuedClassConstructors(ClassGenerator classGenerator, ExportedTemplateInfo templateInfo, String delegateName) throws NdTemplateException, IOException;
protected abstract void generateValuedClassMethods(ClassGenerator classGenerator, ExportedTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateValuedClassFields(ClassGenerator classGenerator, ExportedTemplateInfo templateInfo) throws NdTemplateException, IOException;
protected abstract void generateValuedClassDelegateProperty (ClassGenerator classGenerator, ExportedTemplateInfo templateInfo, String delegateName) throws NdTemplateException, IOException;

protected abstract void generateBeanRegistrationInfoClassImports(ClassGenerator classGenerator) throws IOException;

protected abstract void generateBeanRegistrationInfoClassDeclaration(ClassGenerator classGenerator,
																	 NdStructuredTemplate template,
                                                                     String packageName,
                                                                     String className) throws NdTemplateException, IOException;

protected abstract void generateBeanRegistrationInfoClassBody(ClassGenerator classGenerator,
															  String packageName,
															  String className,
															  ExportedTemplateInfo[] valuedInfos,
															  ExportedTemplateInfo[] structuredInfos,
															  ExportedListTemplateInfo[] listInfos ,ExportInfoCounter exportCounter) throws NdTemplateException, IOException;

/**
 * Runs last in exportTemplateHierarchy, after the registration classes.
 */
protected abstract void generateBuildScripts(ExportedTemplateInfo rootTemplateInfo, final ExportInfo exportInfo) throws NdTemplateException;
}
