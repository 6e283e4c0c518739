/*
 * Builds an introspector node around one instantiation element of a template instance and works
 * out, at construction, what kind of value the element holds. The constructor reads the element's
 * parameter and template. A top-level element probes the template's value provider under the
 * project lock, while a list item copies its flags from the parent list node. Three caches are
 * filled lazily and reset by clone: the display-format check, the instantiation paths and the
 * separately stored file. Linked values are turned into repository location strings by running the
 * template's linked-element provider. Paste and clipboard checks compare nodes by the identity of
 * their parameter's template.
 */
package com.quarilix.template.introspector;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaClipboardObjectContainer;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaPasteTarget;
import com.quarilix.rma.NdRmaPasteTargetContainer;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.RmaSeparateStorageFile;
import com.quarilix.rma.RepositoryDirectory;
import com.quarilix.rma.EmbeddedRmaProjectImpl;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdIf;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ValueProviderInfo;
import com.quarilix.template.engine.ProviderInvocations;
import com.quarilix.template.engine.provider.NdDateProvider;
import com.quarilix.template.engine.provider.NdNativeTypeNameProvider;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.impl.PromRepositoryOperations;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.provider.NdLinkedInstantiationElementProvider;
import com.quarilix.util.NdBaseObject;

import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Concrete subclasses supply isList, getValueOptions and getAllowedInstantiationValues; the flags,
 * caches, attribute handling and repository lookups below are shared by all of them.
 */
public abstract class NdAbstractInstanceNodeImpl extends NdInstanceElementNodeImpl implements NdAbstractInstanceNode {

	/**
	 * The element this node wraps; clone gives the copy its own cloned element.
	 */
	private NdInstantiationElement instantiationElement;
	/** Cached instantiation paths. */
	private String[] instantiationPaths = null;
	
	/**
	 * path and uidPath are empty for the root NdInstantiation; setPrefix can later replace path.
	 */
	private String displayName;
	private String path;
	private String uidPath;
	/**
	 * Returned by both getPathIn and getInstanceSectionName until setPathIn replaces it.
	 */
	private String instanceSectionName = "0";
	/**
	 * Value-kind flags set once in the constructor, either from the template's provider or copied
	 * from the parent list node.
	 */
	private boolean valued;
	private boolean selectable;
	private boolean listItem;
	private boolean nativeTypeName;
	
	/**
	 * True when another parameter depends on this one or the display section refers to it.
	 */
	private boolean referredTo;
	private NdSourceInfo sourceInfo;
	private Hashtable attributes;
	
	private boolean sourceDefined;
	/**
	 * Non-null only for list items; a node built with the two-argument constructor never has one.
	 */
	private NdAbstractInstanceListNode parentListNode;
	/**
	 * Further provider-kind flags; each is set only on the top-level, value type 0 path of the
	 * constructor, and only dateValue is also copied to list items.
	 */
	private boolean dateValue;
	private boolean folderValue;
	private boolean repositoryConnectionValue;
	private boolean projectPathValue;
	private boolean projectSubFolderPathValue;
	private boolean projectSubEntityPathValue;
	private boolean filterCriteriaSummaryValue;
	private boolean readOnly;
	
	/**
	 * Recomputed by setAttributes and overridable through setShownInTableOfContents.
	 */
	private boolean shownInTableOfContents;
	
	/**
	 * Cache for hasTemplateDisplayFormat; templateDisplayFormat is meaningful only after the
	 * checked flag is set.
	 */
	private boolean templateDisplayFormatChecked;
	private boolean templateDisplayFormat;
		
	/**
	 * The instance this node belongs to; its file anchors separately stored content.
	 */
	private NdRmaInstance instance;
	/**
	 * Built lazily by getInstanceStoredSeparatelyFile and reused after that.
	 */
	private NdRmaEditableFile separateStorageFile;
	
	/**
	 * Class of the uninitialized value provider, or null for non-valued templates and for
	 * NdPromInstance elements.
	 */
	private Class valueProviderClass;
	
	/**
	 * Builds a node with no parent list, so it is never a list item.
	 */
	protected NdAbstractInstanceNodeImpl(NdInstantiationElement instantiationElement, NdRmaInstance instance)
			throws NdTemplateException {
		this(instantiationElement, null, instance);
	}

	protected NdAbstractInstanceNodeImpl(NdInstantiationElement instantiationElement,
			NdAbstractInstanceListNode parentListNode, NdRmaInstance instance) throws NdTemplateException {
		this.instantiationElement = instantiationElement;
		this.parentListNode = parentListNode;
		this.instance = instance;
		// The root NdInstantiation is shown under the empty path; every other element uses its own
		// path, and uidPath is the getPath(true) form of it.
		this.path = instantiationElement instanceof NdInstantiation ? "" : instantiationElement.getPath();
		this.uidPath = instantiationElement instanceof NdInstantiation ? "" : instantiationElement.getPath(true);
		this.displayName = instantiationElement.getDisplayName();
		this.dateValue = false;
		this.nativeTypeName = false;
		
		this.folderValue = false;
		this.projectPathValue = false;
		this.projectSubFolderPathValue = false;
		this.projectSubEntityPathValue = false;
		this.filterCriteriaSummaryValue = false;
		
		// NdPromInstance elements skip this whole block, so every flag stays false and sourceInfo
		// and valueProviderClass stay null.
		if (!(instantiationElement instanceof NdPromInstance)) {
			NdTemplateParameter parameter = instantiationElement.getParameter();
			NdTemplate template = parameter.getTemplate();
			// A top-level element probes its own valued template; a list item instead inherits its
			// flags from the parent list node.
			if (parentListNode == null) {
				this.valued = false;
				this.selectable = false;
				this.readOnly = false;
				if (template.isValued()) {
					NdValuedTemplate valuedTemplate = (NdValuedTemplate) template;
					NdPromProject project = instantiationElement.getInstantiation().getManager().getProject();
					// The value type is read while holding the project lock, and the finally
					// releases it even when getValueType throws, so a failed read does not leave
					// the project locked.
					project.acquireLock();
					int valueType;
					try {
						valueType = valuedTemplate.getValueType();
					} finally {
						project.releaseLock();
					}
					NdTemplateValueProvider provider = valuedTemplate.getUninitializedProvider();
					// With value type 0 each special provider check runs and may set its flag; any
					// other value type only makes the node selectable when the provider is a
					// constrained list provider.
					if (valueType == 0) {
						this.valued = true;
						this.nativeTypeName = provider instanceof NdNativeTypeNameProvider;
						project.acquireLock();
						try {
							// A native type name provider rules out list selection even when the
							// element's value is constrained by a list.
							this.selectable = instantiationElement.isValueConstrainedByList() && !this.nativeTypeName;
						} finally {
							project.releaseLock();
						}
						this.folderValue = isDirectoryPathProvider(valuedTemplate, instantiationElement);
						this.repositoryConnectionValue = isRepositoryConnectionProvider(valuedTemplate, instantiationElement);
						this.projectPathValue = isProjectStoragePathProvider(valuedTemplate, instantiationElement);
						this.projectSubFolderPathValue = isFolderStoragePathProvider(valuedTemplate, instantiationElement);
						this.projectSubEntityPathValue = isEntityStoragePathProvider(valuedTemplate, instantiationElement);
						this.filterCriteriaSummaryValue = isFilterCriteriaSummaryProvider(valuedTemplate, instantiationElement);
						this.dateValue = isDateProvider(valuedTemplate, instantiationElement);
					} else {
						this.selectable = (provider instanceof NdConstrainedListProvider);
					}
					// Determine readOnly
					if (provider instanceof NdTemplateLogicalValueProvider) {
						// A logical value provider makes the node read-only whatever the value
						// type; otherwise readOnly keeps the false set above.
						this.readOnly = true;
					}
				}
				this.listItem = false;
			} else {
				// Items copy valued, nativeTypeName, dateValue and readOnly from the list, so the
				// items of one list behave alike; selectable again excludes native type names.
				this.valued = parentListNode.isValued(); // simple list of strings can have string-item contained elements
				this.nativeTypeName = parentListNode.isNativeTypeName();
				this.selectable = parentListNode.isSelectable() && !this.nativeTypeName;
				this.dateValue = parentListNode.isDateValue();
				this.readOnly = parentListNode.isReadOnly();
				this.listItem = true;
			}

			// The cheap hasDependents check comes first so it can short-circuit the two scans of
			// the display section.
			this.referredTo = parameter.hasDependents() || isReferencedInDisplay(parameter) 
				|| isReferencedInAttributeValue(parameter);

			this.sourceInfo = instantiationElement.getSourceInfo();
			// True only when the parameter names a source; getInstanceStoredSeparatelyFile asserts
			// this.
			this.sourceDefined = parameter.getSourceName() != null;
			// An NdTemplateException here escapes the constructor.
			this.valueProviderClass = uninitializedProviderClass(instantiationElement); 
		}

		// Starts empty so getAttribute and getAttributeNames work before setAttributes replaces
		// the table.
		this.attributes = new Hashtable();
	}

	public NdIInstantiationElement getInstantantiationElement() {
		return instantiationElement;
	}

	/**
	 * Looks up the resolved display section once under the project lock and caches whether one
	 * exists; both checked exceptions are rewrapped as NdRMAException.
	 */
	public boolean hasTemplateDisplayFormat() throws NdRMAException {
		if (!templateDisplayFormatChecked) {
			NdPromProject project = instantiationElement.getInstantiation().getManager().getProject();
			project.acquireLock();
			try {
				templateDisplayFormat = NdDisplayIntrospectorImpl.getResolvedDisplaySection(instantiationElement) != null;
			} catch (NdTemplateException e) {
				throw new NdRMAException(e);
			} catch (NdRomException e) {
				throw new NdRMAException(e);
            } finally {
				project.releaseLock();
			}
			// Set only after a successful lookup, so a call that threw is retried on the next
			// call.
			templateDisplayFormatChecked = true;
		}
		return templateDisplayFormat;
	}

	public NdAbstractInstanceListNode getParentListNode() {
		return parentListNode;
	}

	public NdRmaInstance getInstance() {
		return instance;
	}
	
	/**
	 * Gets the type of the object represented by this node
	 * 
	 * @return the type
	 */
	public int getType() {
		// A failure to get the template yields 0 rather than an exception.
		int result=0;
		try {
			result = ((NdPromTemplate) instantiationElement.getTemplate()).getType();
		} catch (NdTemplateException e) {
		}
		return result;
	}
	
	/**
	 * Gets the subtype of the object represented by this node
	 * 
	 * @return the subtype
	 */
	public int getSubType() {
		// As with getType, a template lookup failure gives 0.
		int result=0;
		try {
			result = ((NdPromTemplate) instantiationElement.getTemplate()).getSubType();
		} catch (NdTemplateException e) {
		}
		return result;	
	}
	
	/**
	 * Gets the content type of the file holding the object represented by this node
	 * 
	 * @return the content type
	 */
	public int getContentType() {
	    return instance.getFile().getContentType();
	}
	
	/**
	 * Gets the target of the object represented by this node
	 * 
	 * @return target type
	 */
	public int getTarget() {
		// Looks up the entity configuration for the type and subtype pair in the project's schema
		// manager; since both getters fall back to 0, a failed template read looks up type or
		// subtype 0.
		return this.instantiationElement.getInstantiation().getManager().getProject().getRomConnectionContext()
				.getSchemaManager().lookupEntityConfig(this.getType(), this.getSubType()).getTarget();
	}

	/**
	 * When the element refers to a template, the parent's template carries the provider; a
	 * non-valued template yields null. The class comes from the uninitialized provider, so no
	 * provider arguments are set.
	 */
	private static Class uninitializedProviderClass(NdInstantiationElement instantiationElement) throws NdTemplateException {
		NdTemplate template = instantiationElement.referencesTemplate() ? instantiationElement.getParent().getTemplate()
				: instantiationElement.getTemplate();
		return template.isValued() ? ((NdValuedTemplate) template).getUninitializedProvider().getClass() : null;
	}

	/**
	 * Shared by all nodes: loaded by name on first use and reused after that.
	 */
	private static Class dateClass;

	/**
	 * Gets the provider type info under the project lock; the node is a date value when the info's
	 * service class is NdDate or a subclass of it. Missing info or an NdTemplateException gives
	 * false.
	 */
	private static boolean isDateProvider(NdValuedTemplate template, NdInstantiationElement instantiationElement) {
		boolean result = false;
		NdPromProject project = instantiationElement.getInstantiation().getManager().getProject();
		project.acquireLock();
		try {
			ValueProviderInfo info = template.getProviderTypeInfo(instantiationElement);
			// loadClass turns a missing class into NoClassDefFoundError, which the
			// NdTemplateException handler below does not catch.
			Class dateClass = NdAbstractInstanceNodeImpl.dateClass == null ? (NdAbstractInstanceNodeImpl.dateClass = loadClass("com.quarilix.objects.java.NdDate")) : NdAbstractInstanceNodeImpl.dateClass;
			if (info != null && dateClass.isAssignableFrom(info.getServiceClass())) {
				result = true;
			}
		} catch (NdTemplateException e) {
			// treated as not a date provider
		} finally {
			project.releaseLock();
		}
		return result;
	}

	private static final String directoryPathProviderLocation = "/Connection Templates/support/Directory Path Provider";

	/**
	 * Matches the template's full location string against the fixed path above; unlike the
	 * provider-info checks, no project lock is taken.
	 */
	private static boolean isDirectoryPathProvider(NdValuedTemplate valuedTemplate, NdInstantiationElement instantiationElement) {
		boolean result = false;
		NdBaseObject.use(instantiationElement);
		NdLocation fullLocation = valuedTemplate.getFullLocation();
		result = fullLocation != null && directoryPathProviderLocation.equals(fullLocation.toString());
		return result;
	}

	private static Class repositoryConnectionInstanceProviderClass;

	/**
	 * Unlike isDateProvider, which accepts subclasses through isAssignableFrom, this needs the
	 * provider class to equal the loaded class exactly, so a subclass of the provider does not
	 * count.
	 */
	private static boolean isRepositoryConnectionProvider(NdValuedTemplate template, NdInstantiationElement instantiationElement) {
		boolean result = false;
		NdPromProject project = instantiationElement.getInstantiation().getManager().getProject();
		project.acquireLock();
		try {
			ValueProviderInfo info = template.getProviderTypeInfo(instantiationElement);
			if (info != null) {
			    Class repositoryConnectionInstanceProviderClass = NdAbstractInstanceNodeImpl.repositoryConnectionInstanceProviderClass == null ? (NdAbstractInstanceNodeImpl.repositoryConnectionInstanceProviderClass = loadClass("com.quarilix.template.engine.provider.NdRepositoryConnectionInstanceProvider")) : NdAbstractInstanceNodeImpl.repositoryConnectionInstanceProviderClass;
			    if (repositoryConnectionInstanceProviderClass.equals(info.getProviderClass())) {
					result = true;
				}
			}
		} catch (NdTemplateException e) {
			// treated as not a repository connection provider
		} finally {
			project.releaseLock();
		}
		return result;
	}

	private static final String projectStoragePathProviderLocation = "/system/Queries Library Folder/Comparison Queries/Providers/Project Storage Path Provider";

	/**
	 * Same location comparison as isDirectoryPathProvider, against the project storage path
	 * provider's location; a null full location gives false.
	 */
	private static boolean isProjectStoragePathProvider(NdValuedTemplate valuedTemplate, NdInstantiationElement instantiationElement) {
		boolean result = false;
		NdBaseObject.use(instantiationElement);
		NdLocation fullLocation = valuedTemplate.getFullLocation();
		result = fullLocation != null &&
			projectStoragePathProviderLocation.equals(fullLocation.toString());
		return result;
	}
	private static final String folderStoragePathProviderLocation = "/system/Queries Library Folder/Comparison Queries/Providers/Folder Storage Path Provider";

	/**
	 * Same comparison, against the folder storage path provider's location.
	 */
	private static boolean isFolderStoragePathProvider(NdValuedTemplate valuedTemplate, NdInstantiationElement instantiationElement) {
		boolean result = false;
		NdBaseObject.use(instantiationElement);
		NdLocation fullLocation = valuedTemplate.getFullLocation();
		result = fullLocation != null &&
			folderStoragePathProviderLocation.equals(fullLocation.toString());
		return result;
	}
	
	private static final String entityStoragePathProviderLocation = "/system/Queries Library Folder/Comparison Queries/Providers/Entity Storage Path Provider";
    /**
     * Same comparison, against the entity storage path provider's location.
     */
    private static boolean isEntityStoragePathProvider(NdValuedTemplate valuedTemplate, NdInstantiationElement instantiationElement) {
		boolean result = false;
		NdBaseObject.use(instantiationElement);
		NdLocation fullLocation = valuedTemplate.getFullLocation();
		result = fullLocation != null && entityStoragePathProviderLocation.equals(fullLocation.toString());
		return result;
	}
	
	private static Class filterCriteriaSummaryProviderClass;
	/**
	 * Same exact-class test as isRepositoryConnectionProvider, with the filter criteria summary
	 * provider class cached in its own static field after the first load.
	 */
	private static boolean isFilterCriteriaSummaryProvider(NdValuedTemplate template, NdInstantiationElement instantiationElement) {
		boolean result = false;
		NdPromProject project = instantiationElement.getInstantiation().getManager().getProject();
		project.acquireLock();
		try {
			ValueProviderInfo info = template.getProviderTypeInfo(instantiationElement);
			if (info != null) {
			    Class filterCriteriaSummaryProviderClass = NdAbstractInstanceNodeImpl.filterCriteriaSummaryProviderClass == null ? (NdAbstractInstanceNodeImpl.filterCriteriaSummaryProviderClass = loadClass("com.quarilix.template.engine.provider.NdFilterCriteriaSummaryProvider")) : NdAbstractInstanceNodeImpl.filterCriteriaSummaryProviderClass;
			    if (filterCriteriaSummaryProviderClass.equals(info.getProviderClass())) {
					result = true;
				}
			}
		} catch (NdTemplateException e) {
			// treated as not a filter criteria summary provider
		} finally {
			project.releaseLock();
		}
		return result;
	}
	

	/**
	 * Scans only the top-level NdIf elements of the containing template's display section, and in
	 * each only the direct placeholders of its test, comparing their reference with the
	 * parameter's reference string. Deeper placeholders are not seen, and no display section gives
	 * false.
	 */
	private static boolean isReferencedInDisplay(NdTemplateParameter parameter) {
		boolean result = false;
		NdContentSection displaySection = parameter.getContainingTemplate().lookupContentSection("display");
		if (displaySection != null) {
			String path = parameter.getReference().toString();
			NdContentElement[] elements = displaySection.getElements();
			for (int i = 0; i < elements.length; ++i) {
				if (elements[i] instanceof NdIf) {
					NdContentContainer test = ((NdIf) elements[i]).getTest();
					if (test != null) {
						NdContentElement[] basic = test.getElements();
						for (int b = 0; b < basic.length; ++b) {
							if (basic[b] instanceof NdPlaceholder) {
								if (path.equals(((NdPlaceholder) basic[b]).getReference())) {
									result = true;
									// break leaves only the inner loop; the outer loop keeps
									// scanning, but result stays true.
									break;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Looks two levels into the display section: named content elements, then their children named
	 * attribute, then the direct placeholders of each attribute's attribute-value child. A
	 * placeholder whose reference equals the parameter's reference string sets the result.
	 */
	private static boolean isReferencedInAttributeValue(NdTemplateParameter parameter) { 
		boolean result = false;  
		NdContentSection displaySection = parameter.getContainingTemplate().lookupContentSection("display"); 
		if (displaySection != null) { 
			String path = parameter.getReference().toString(); 
			NdContentElement[] elements = displaySection.getElements(); 
			for (int i = 0; i < elements.length; ++i) { 
				
				if (elements[i].isNamedContent()) { 
					NdContentElement[] basic = ((NdNamedContent)elements[i]).getElements(); 
					
					for (int b = 0; b < basic.length; ++b) { 
						if (basic[b].isNamedContent() && "attribute".equals(((NdNamedContent)basic[b]).getName())) {
							// The child is used with no null check, so every attribute element
							// needs an attribute-value child here.
							NdNamedContent attributeValue = ((NdNamedContent)basic[b]).getChildByName("attribute-value"); 
							
							if (attributeValue.getElementCount() > 0) { 
								NdContentElement[] attrVals = attributeValue.getElements(); 
								
								for (int p= 0; p<attrVals.length; p++){ 
									if (attrVals[p] instanceof NdPlaceholder) { 
										
										if (path.equals(((NdPlaceholder)attrVals[p]).getReference())) { 
										result = true; 
										// As in isReferencedInDisplay, only the innermost loop
										// stops here.
										break; 
										} 
									} 
								} 
							} 
						} 
					} 
				} 
			} 
		} 
		return result; 
		}
	
	public boolean isReadOnly() {
		return this.readOnly;
	}

	/**
	 * Overrides the read-only flag worked out in the constructor.
	 */
	public void setReadOnly(boolean ro) {
		this.readOnly = ro;
	}
	
	public String getName() {
		return displayName;
	}

	/**
	 * Replaces the display name taken from the element at construction; getName returns this
	 * value.
	 */
	void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return this.path;
	}

	/**
	 * Sets the path this node is shown under; a root instance is shown under the empty path.
	 */
	void setPrefix(String prefix) {
		this.path = prefix;
	}
	
	public String getUidPath() {
		return this.uidPath;
	}

	/**
	 * Same value as getInstanceSectionName; setPathIn changes both.
	 */
	public String getPathIn() {
	    return  getInstanceSectionName();
	}
	
	public String getInstanceSectionName() {
	    return this.instanceSectionName;
	}
	
	public void setPathIn(String pathIn) {
	    this.instanceSectionName = pathIn;
	}

	public String getDisplayPath() {
		return instantiationElement.getDisplayPath();
	}

	public boolean isInstantiation() {
		return false;
	}

	public boolean isValued() {
		return valued;
	}
	
	public boolean isDateValue() {
		return dateValue;
	}
	
    /**
     * Returns null unless the node is a date value and its template element has a valued template
     * whose provider is an NdDateProvider; the format is read under the project lock and template
     * errors become NdRMAException.
     */
    public DateFormat getDateOutputFormat() throws NdRMAException {
        DateFormat result = null;
        if (dateValue) {
            // This cast requires a date node's element to be an NdValuedInstance.
            NdTemplateElement templateElement = ((NdValuedInstance) this.instantiationElement).getTemplateElement();
            if (templateElement != null) {
                NdPromProject project = this.instantiationElement.getInstantiation().getManager().getProject();
                project.acquireLock();
                try {
                    NdTemplate tempTemplate = templateElement.getTemplate();
                    if (tempTemplate != null && tempTemplate.isValued()) {
                        NdValuedTemplate vTemplate = (NdValuedTemplate) tempTemplate;
                        NdTemplateValueProvider provider = vTemplate.getProvider(false);
                        if (provider != null && provider instanceof NdDateProvider) {
                            NdDateProvider dateProvider = (NdDateProvider)provider;
                            result = dateProvider.getOutputFormat();
                        }
                    }
                } catch (NdTemplateException e) {
                    throw new NdRMAException(e);
                } finally {
                    project.releaseLock();
                }  
            }
        }
        return result;
    }
    
	public boolean isNativeTypeName() {
		return nativeTypeName;
	}

	public boolean isFolderValue() {
		return folderValue;
	}
	
	public boolean isRepositoryConnectionValue() {
		return repositoryConnectionValue;
	}
	
	public boolean isProjectPathValue() {
		return projectPathValue;
	}
	
	public boolean isProjectSubFolderPathValue() {
		return projectSubFolderPathValue;
	}
	
	public boolean isProjectSubEntityPathValue() {
		return projectSubEntityPathValue;
	}
	
	public boolean isFilterCriteriaSummaryValue() {
		return filterCriteriaSummaryValue;
	}	

	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * getAllowedInstantiationValues feeds computeInstantiationPaths, which makes one path per
	 * returned value.
	 */
	public abstract boolean isList();

	public abstract String[] getValueOptions();
	protected abstract String[] getAllowedInstantiationValues();

	public boolean isListItem() {
		return listItem;
	}

	public boolean isReferredTo() {
		return referredTo;
	}

	public boolean hasSourceDefined() {
		return sourceDefined;
	}

	public NdSourceInfo getSourceInfo() {
		return sourceInfo;
	}
	
	/**
	 * True when the element's structured template is in a metaphor family; a template lookup
	 * failure gives false.
	 */
	public boolean isMetaphorNodeContained() {
		try {
			NdStructuredTemplate template = (NdStructuredTemplate) instantiationElement.getTemplate();
			return template != null && NdMetaphorSupport.isMetaphorFamily(template.getFamily());
		} catch (NdTemplateException e) {
		}
		return false;
	}

	public boolean isShownInTableOfContents() {
		return shownInTableOfContents;
	}

	public void setShownInTableOfContents(boolean show) {
		this.shownInTableOfContents = show;
	}

	/**
	 * Builds, once, a file view for content stored at the source location, anchored on the
	 * instance's own file, and caches it so later calls return the same object. No source info or
	 * no instance gives null, and nothing is cached in that case.
	 */
	public NdRmaEditableFile getInstanceStoredSeparatelyFile() throws NdRMAException {
		// Callers must only use this for nodes whose parameter names a source.
		NdBaseObject.advAssert(hasSourceDefined());
		NdSourceInfo sourceInfo = this.getSourceInfo();
		if (sourceInfo == null) {
			return null;
		}
		if (separateStorageFile == null) {
			NdRmaInstance instance = getInstance();
			if (instance == null) {
				return null;
			}
			// The instance file must be an NdRmaInstanceFile and its project an
			// EmbeddedRmaProjectImpl, or these casts throw ClassCastException.
			NdRmaInstanceFile anchorFile = (NdRmaInstanceFile) instance.getFile();
			NdRmaProject project = anchorFile.getProject();
			NdPromProject promProject = ((EmbeddedRmaProjectImpl) project).getPromProject();
			NdLocation location = sourceInfo.getRepositoryLocation();
			try {
				NdPromItem item = lookupItemAtLocation(promProject, location);
				if (item == null) {
					// A missing entry is reported with the location in the message;
					// separateStorageFile stays null, so the next call tries again.
					throw new NdRMAException(NdStrings.formatOne("CouldNotGetEntryAtLocation", location.toString()));
				}

				NdPromDirectory parent = (NdPromDirectory) item.getParentDirectory();
				RepositoryDirectory storedOrSeparate = new RepositoryDirectory(parent, project);
				// The new file is then given the anchor file and this node's uid path, display
				// path and section name.
				separateStorageFile = new RmaSeparateStorageFile(item, project, storedOrSeparate);
				((RmaSeparateStorageFile) separateStorageFile).setRootInstanceFile(anchorFile);
				((RmaSeparateStorageFile) separateStorageFile).setSubInstancePath(this.getUidPath());
				((RmaSeparateStorageFile) separateStorageFile).setSubInstanceIdePath(this.getDisplayPath());
				((RmaSeparateStorageFile) separateStorageFile).setSubInstanceSectionName(this.getInstanceSectionName());
			} catch (NdRomException e) {
				throw new NdRMAException(e);
			}
		}
		return separateStorageFile;
	}

	/**
	 * Tries a direct absolute lookup under the project lock first. Only if that finds nothing and
	 * the second-to-last component starts with "__Items for__" does it retry: a relative location
	 * is made absolute from its parent directory's location plus the last component, then
	 * PromRepositoryOperations searches for it.
	 */
	private NdPromItem lookupItemAtLocation(NdPromProject promProject, NdLocation location) throws NdRMAException {
		try {
			NdPromItem item;
			promProject.acquireLock();
			try {
				item = (NdPromItem) promProject.lookupEntryByAbsoluteLocation(location);
			} finally {
				promProject.releaseLock();
			}
			// The length check keeps the index in range; with three components the tested
			// component is index 1.
			if (item == null && location.getComponentLength() >= 2
					&& location.getComponent(location.getComponentLength() - 2).startsWith("__Items for__")) {
				NdLocation separateAbsoluteLocation = location;
				if (!separateAbsoluteLocation.isAbsolute()) {
					NdPromDirectory parentDirectory = (NdPromDirectory) promProject.lookupEntry(separateAbsoluteLocation.removeLastExternalComponent());
					String fileName = separateAbsoluteLocation.getComponent(separateAbsoluteLocation.getComponentLength() - 1);
					separateAbsoluteLocation = parentDirectory.getLocation().appendExternalComponent(fileName);
				}
				item = PromRepositoryOperations.findItemByLocation(promProject, separateAbsoluteLocation);
			}
			return item;
		} catch (NdRomException e) {
			// Repository exceptions from either lookup leave as NdRMAException.
			throw new NdRMAException(e);
		} catch (NdRepositoryException e) {
			throw new NdRMAException(e);
		}
	}

	/**
	 * Replacing the attributes also recomputes shownInTableOfContents: the node is shown only when
	 * it is not selectable and samePage is not "true" (Boolean.valueOf ignores case). A missing
	 * samePage gives null, which Boolean.valueOf reads as false, so the node is shown.
	 */
	void setAttributes(Hashtable attributes) {
		this.attributes = attributes;
		shownInTableOfContents = !isSelectable() && !Boolean.valueOf(getAttribute("samePage")).booleanValue();
	}

	/**
	 * Keys come out in Hashtable enumeration order, which is unspecified; a null table gives an
	 * empty array.
	 */
	public String[] getAttributeNames() {
		String[] result = new String[0];
		if (this.attributes != null) {
			result = new String[this.attributes.size()];
			Enumeration e = this.attributes.keys();
			int ix = 0;
			while (e.hasMoreElements()) {
				result[ix++] = (String) e.nextElement();
			}
		}
		return result;
	}

	/**
	 * Returns null for a name that is not present.
	 */
	public String getAttribute(String name) {
		return (String) attributes.get(name);
	}

	/**
	 * Computed once and cached; a failed computation leaves the cache null, so the next call
	 * retries.
	 */
	public String[] getInstantiationPaths() throws NdRMAException {
		if (instantiationPaths == null) {
			try {
				instantiationPaths = computeInstantiationPaths();
			} catch (NdTemplateException e) {
				throw new NdRMAException(e);
			}
		}
		return instantiationPaths;
	}
	
	/**
	 * Collects each attribute whose name starts with startString into a two-row array: row 0 holds
	 * the names, row 1 the matching values. With col.a=1, col.b=2 and x=3, "col." gives two
	 * columns in enumeration order; an empty startString matches every name, and no match returns
	 * null, not an empty array.
	 */
	public String[][] getAttributeSet(String startString) throws NdRMAException {
	    Hashtable attributeSet = attributes;
		Enumeration e = attributeSet.keys();
		Vector attributesvector = new Vector();	
		while (e.hasMoreElements()) {
	        Object i = e.nextElement();
	        if (i.toString().indexOf(startString) == 0) {
	           attributesvector.addElement(i);
	        }
	    }
	    if (attributesvector.size() > 0) {
	        String[][] ar = new String[2][attributesvector.size()];
	        for (int i = 0; i < attributesvector.size(); i++){
	           ar[0][i] = attributesvector.elementAt(i).toString();
	           ar[1][i] = attributeSet.get(attributesvector.elementAt(i)).toString();
	        }
	        return ar;
	    } else {
	    	return( (String[][]) null);
	    }
	}

	/**
	 * Resolves a single model object id the same way computeInstantiationPaths resolves each
	 * allowed value.
	 */
	public String getLinkedPath(String modelObjectID) throws NdTemplateException {
		return resolveLinkedPath(modelObjectID);
	}

	/**
	 * Holds the project lock across the whole loop; null or empty values map to the empty string,
	 * so the result has exactly one entry per allowed value.
	 */
	private String[] computeInstantiationPaths() throws NdTemplateException {
		String[] result = null;
		NdPromProject project = instantiationElement.getInstantiation().getManager().getProject();
		
		project.acquireLock();
		try {
			String[] values = getAllowedInstantiationValues();
			result = new String[values.length];
			for (int i = 0; i < result.length; ++i) {
				if (values[i] != null && values[i].length() > 0) {
					result[i] = resolveLinkedPath(values[i]);
				} else {
					result[i] = "";
				}
			}
		} finally {
			project.releaseLock();
		}
		return result;
	}

	/**
	 * Resolves a model object id to a location string through the linked-instantiation provider of
	 * the element's valued template, or the parent's when the element refers to a template. A
	 * non-valued template throws; any other provider, or a linked element of neither handled kind,
	 * gives the empty string.
	 */
	private String resolveLinkedPath(String modelObjectID) throws NdTemplateException {
		String result = "";
	
		NdInstantiationElement ie = instantiationElement;
		if (instantiationElement.referencesTemplate()) {
			ie = instantiationElement.getParent();
		}
		NdTemplate t = ie.getTemplate();
		if (t.isValued()) {
			NdValuedTemplate vt = (NdValuedTemplate) t;
			// get its provider and check if it's a linked instantiation provider
			NdTemplateValueProvider provider = vt.getUninitializedProvider();
			NdPromProject project = vt.getManager().getProject();
			project.acquireLock();
			try {
				if (provider instanceof NdLinkedInstantiationElementProvider) {
					NdProviderStaticArg[] staticArgs = vt.generateArgs(ie);
					NdProviderContext providerContext = vt.getManager().getProviderContext();
					// The pushes are undone in the finally, in the same order, so the shared
					// provider context is restored and the provider released even when the lookup
					// throws.
					providerContext.pushValuedTemplate(vt);
					providerContext.pushCurrentElement(ie);
					try {
						ProviderInvocations.safeSetArgs(provider, providerContext, staticArgs);
						NdInstantiationElement linkedElement = ((NdLinkedInstantiationElementProvider) provider).getLinkedInstantiationElement(providerContext, modelObjectID);
						// For a list, climbs from the list's parent until it reaches an
						// NdPromInstance or NdStructuredInstance, then treats that instance as the
						// linked element.
						if (linkedElement instanceof NdInstantiationList) {
							// Handling lists of subtypes
							NdInstantiationElement currentInstance = linkedElement.getParent();
							NdInstantiationElement instanceParent = currentInstance;
							while (!(instanceParent instanceof NdPromInstance || instanceParent instanceof NdStructuredInstance)) {
								instanceParent = currentInstance.getParent();
								currentInstance = instanceParent;
							}
							linkedElement = currentInstance;
						}
						// A top-level instance resolves to its own location string.
						if (linkedElement instanceof NdPromInstance) {
							result = locationOf((NdPromInstance) linkedElement);
						} else if (linkedElement instanceof NdStructuredInstance) {
							// A structured instance is located by its nearest enclosing
							// NdPromInstance plus a dot and its own path; for example /M1 and a.b
							// give /M1.a.b.
							NdInstantiationElement instanceParent = linkedElement.getParent();
							while (!(instanceParent instanceof NdPromInstance)) {
								instanceParent = instanceParent.getParent();
							}
							String parentpath =locationOf((NdPromInstance) instanceParent );
							result = parentpath+"."+linkedElement.getPath();
						}
					} finally {
						providerContext.popValuedTemplate();
						providerContext.popCurrentElement();
						if (provider != null) {
							vt.releaseProvider();
						}
					}
				}
			} finally {
				project.releaseLock();
			}
		} else {
			throw new NdInstantiationRuntimeException(NdStrings.formatOne("CannotConvertValueForInstance", ie.getDisplayPath()), ie); 
		}
		return result;
	}

	/**
	 * An item that is an NdFilteredContentProxy is located by the item's own location, any other
	 * instance by its full location; a null location gives the empty string.
	 */
	private String locationOf(NdPromInstance instance) {
		String result = "";
		NdLocation location;
		if (instance.getItem() instanceof NdFilteredContentProxy) {
			location = instance.getItem().getLocation();
		} else {
			location = instance.getFullLocation();
		}

		if (location != null) {
			result = location.toString();
		}
		return result;
	}

	/**
	 * Pasting needs this node to be a list item, the destination to be another node that is a list
	 * item or a list, and the destination's template to be the given template.
	 */
	public boolean canPasteToTarget(NdTemplate template, NdRmaPasteTarget target) {
		if (!(target instanceof NdAbstractInstanceNode)) {
			return false;
		}
		NdAbstractInstanceNode destination = (NdAbstractInstanceNode) target;
		if (destination == this) {
			return false;
		}
		// only list items can be pasted, and only onto list items or lists
		if (!isListItem()) {
			return false;
		}
		if (!destination.isListItem()) {
			if (!destination.isList()) {
				return false;
			}
		}
		// Identity comparison: the templates must be the same object, not merely equal.
		return isSameTemplate(template, destination);
	}

	/**
	 * A destination whose template cannot be read is treated as incompatible.
	 */
	private boolean isSameTemplate(NdTemplate template, NdAbstractInstanceNode destination) {
		try {
			return template == templateOf(destination);
		} catch (NdTemplateException e) {
			return false;
		}
	}

	/**
	 * Uses the parameter's template, as the constructor does, not the element's own template; the
	 * element must be an NdInstantiationElement.
	 */
	private NdTemplate templateOf(NdAbstractInstanceNode node) throws NdTemplateException {
		NdIInstantiationElement element = node.getInstantantiationElement();
		return ((NdInstantiationElement) element).getParameter().getTemplate();
	}

	/**
	 * Clipboard and paste both use the parent list of a list item as their container.
	 */
	public NdRmaClipboardObjectContainer getClipboardObjectContainer() {
		return this.getContainerListNode();
	}

	/**
	 * Null when the template cannot be read.
	 */
	public NdTemplate getClipboardObjectTemplate() {
		try {
			return templateOf(this);
		} catch (NdTemplateException e) {
		}
		return null;
	}

	public NdRmaPasteTargetContainer getPasteTargetContainer() {
		return this.getContainerListNode();
	}

	/**
	 * Only list items have a container; any other node gives null.
	 */
	private NdAbstractInstanceListNode getContainerListNode() {
		return isListItem() ? getParentListNode() : null;
	}

	/**
	 * Content is equal only when both nodes wrap the very same instantiation element object.
	 */
	public boolean isContentEqual(Object obj) {
		
		if (!(obj instanceof NdAbstractInstanceNode)) {
			return false;
		}
		return (NdInstantiationElement)((NdAbstractInstanceNode) obj).getInstantantiationElement() == instantiationElement;
	}
	
	public Class getValueProviderClass() {
		return valueProviderClass;
	}

	/**
	 * The copy gets a cloned element but shares this node's attribute table, so entry changes
	 * through either node affect both. Clearing source info and the parent list means a copied
	 * list item has no container and no separately stored file; path stays null until setPrefix,
	 * and the cached paths are recomputed.
	 */
	public Object clone() {
		NdAbstractInstanceNodeImpl result = (NdAbstractInstanceNodeImpl) super.clone();
		result.instantiationElement = (NdInstantiationElement) instantiationElement.clone();
		result.attributes = attributes;
		result.sourceInfo = null;
		result.parentListNode = null;
		result.separateStorageFile = null;
		result.path = null;
		result.uidPath = null;
		result.instantiationPaths = null;
		return result;
	}
	
	/**
	 * Resolves a class by name at run time; a missing class becomes a NoClassDefFoundError, which
	 * callers that catch only NdTemplateException do not intercept.
	 */
	static Class loadClass(String className) {
		try  {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
