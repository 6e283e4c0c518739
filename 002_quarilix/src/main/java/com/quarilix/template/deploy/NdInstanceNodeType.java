package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedError;

import java.util.Enumeration;
import java.util.Hashtable;

 /** represents the interface of an instance node */
public class NdInstanceNodeType {

	/**
	 * Failure surfaces as the unchecked NdWrappedError rather than ClassNotFoundException, which
	 * lets static field initializers such as the nodeType fields call this; the stack trace is
	 * printed only in debug mode.
	 */
	public static Class loadClass(String className) {
		Class theClass;
		try {
			theClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			if (NdSystemProperties.isDebugModeEnabled())
				e.printStackTrace();
			throw new NdWrappedError(e);
		}
		return theClass;
	}

	/** load a list of class names */
	public static Class[] loadClasses(String[] classNames) {
		// The result keeps the order of classNames; the first name that cannot be loaded aborts
		// the whole load.
		int numClasses = classNames.length;
		Class[] classList = new Class[numClasses];
		for (int i=0; i<numClasses; i++) {
			classList[i] = loadClass(classNames[i]);
		}
		return classList;
	}
	
	/** load class and interface information and create internal representation */
	NdInstanceNodeType(String nodeClassName, String[] interfaceClassNames) {
		this(loadClass(nodeClassName), loadClasses(interfaceClassNames));
	}
	
	/** load list and component type interface information and create internal representation */
	NdInstanceNodeType(String nodeClassName, String[] interfaceClassNames, NdInstanceNodeType componentType, boolean isSelection) {
		this(loadClass(nodeClassName), loadClasses(interfaceClassNames), componentType, isSelection);
	}
	
	/** create a non-list node type from a class definition */
	public NdInstanceNodeType(Class nodeClass, Class[] interfaceClasses) {
		this(nodeClass, interfaceClasses, null, false);
	}
	
	/** create a node type from a class definition, a list type if a component type is given */
	public NdInstanceNodeType(Class nodeClass, Class[] interfaceClasses, NdInstanceNodeType componentType, boolean isSelection) {
		// nodeClass must be non-null, because getNodeClassName, equals and hashCode use it without
		// further checks.
		NdBaseObject.assert_(nodeClass != null);
		this.nodeClass = nodeClass;
		// A private copy, so later changes to the caller's array cannot alter this type's
		// interfaces or its hash code.
		this.interfaceClasses = new Class[interfaceClasses.length];
		System.arraycopy(interfaceClasses, 0, this.interfaceClasses, 0, interfaceClasses.length);
		this.componentType = componentType;
		// list is true exactly when a component type is given, and isSelection only counts for
		// lists: with no component type it is ignored.
		if (this.componentType != null) {
			if (isSelection) {
				this.list = true;
				this.selection = true;
			}
			else {
				this.list = true;
				this.selection = false;
			}
		} else {
			this.list = false;
			this.selection = false;
		}
	}
	
	/** return the java class that represents the property type */
	public Class getNodeClass() {
		return nodeClass;
	}
	
	/** return the java class name that represents the property type */
	public String getNodeClassName() {
		return nodeClass.getName();
	}
	
	/** return the template element registered for this node's class */
	NdTemplateElement getTemplateElement() {
		// Looked up on every call, not cached; it may return null when no element is registered
		// for the class.
		return TemplateBeanRegistry.getInstance().getElementForClass(nodeClass);
	}

	/** derive the node type for a class and template */
	NdInstanceNodeType getNodeTypeOf(NdTemplateElement element, boolean isUseRoot) {
		try {
			return TemplateBeanRegistry.getInstance().buildNodeType(element, isUseRoot);
		} catch (NdTemplateException e) {
			throw new NdTemplateRuntimeException(e);
		}
	}
	
	/** return the property name map for this node's class */
	private Hashtable getPropertyNameMap() {
		return TemplateBeanRegistry.getInstance().getPropertyMapForClass(nodeClass.getName());
	}

	/** derive the parent node type */
	private NdInstanceNodeType findContainingNodeType(boolean isUseRootTemplate) {
		NdInstanceNodeType enclosingNodeType = null;
		NdStructuredTemplate parentTemplate;
		parentTemplate = getTemplateElement().getContainingTemplate();
		if (parentTemplate != null) {
			enclosingNodeType = getNodeTypeOf(parentTemplate, isUseRootTemplate);
		}
		return enclosingNodeType;
	}
	
	/** return the node type of the node that contains this node */
	public NdInstanceNodeType getContainingNodeType() {
		return findContainingNodeType(false);
	}
	
	/** derive the parent root node type */
	public NdInstanceNodeType getContainingRootNodeType() {
		return findContainingNodeType(true);
	}

	/** return the parameters for this node */
	public NdInstanceNodeProperty[] getDeclaredProperties() {

		NdInstanceNodeProperty[] properties;
		// declaredProperties doubles as a cache. After the first build, properties come from the
		// Hashtable enumeration, so their order need not match the parameter order of the first
		// call. Parameters sharing a property name keep only the last one.
		if (declaredProperties != null) {
			properties = new NdInstanceNodeProperty[declaredProperties.size()];
			int i = 0;
			Enumeration e = declaredProperties.elements();
			while (e.hasMoreElements()) {
				properties[i] = (NdInstanceNodeProperty)e.nextElement();
				i++;
			}
		} else {

			NdTemplateElement element = getTemplateElement();
			if (element instanceof NdStructuredTemplate) {
				NdTemplateParameter[] parameters = ((NdStructuredTemplate)element).getInstantiableParameters();
				int numProperties = parameters.length;
				properties = new NdInstanceNodeProperty[numProperties];

				// set the initial capacity
				declaredProperties = new Hashtable(Math.max(1,numProperties));
					
				// Every template parameter name must have an entry in this map; a missing entry
				// gives a null key, and Hashtable.put throws NullPointerException.
				Hashtable propertyMap = getPropertyNameMap();
				for (int i=0; i<numProperties; i++) {
					NdInstanceNodeType propertyNodeType;
					// Each property's type is built with isUseRoot false.
					propertyNodeType = getNodeTypeOf(parameters[i], false);
					String templateParameterName = parameters[i].getReference().toString();
					String propertyName = (String)propertyMap.get(templateParameterName);
					NdInstanceNodeProperty property = new NdInstanceNodeProperty(this, propertyNodeType, propertyName, templateParameterName);
					properties[i] = property;
					declaredProperties.put(propertyName, property);
				}
			} else {
				// set the initial capacity
				declaredProperties = new Hashtable(1);
				// Non-structured elements have no properties; the empty cache is still set so
				// later calls do not look up the element again.
				properties = new NdInstanceNodeProperty[0];
			}
		}
		return properties;
	}
	
	/** return the property definition information for a given property name */
	public NdInstanceNodeProperty getProperty(String propertyName) {
		// Fills the cache on first use; an unknown property name returns null.
		if (declaredProperties == null) {
			getDeclaredProperties();
		}
		return (NdInstanceNodeProperty)declaredProperties.get(propertyName);
	}

	/** 
	 * return the name of this node's template 
	 * */
	public String getTemplateName() {
		String templateName;
		NdTemplateElement element = getTemplateElement();
		// List names are built recursively from the component type, e.g. a selection whose
		// component template is named "x" gives "selection-of-x". A list element therefore needs a
		// non-null component type. Any other element, including a missing one, throws, naming the
		// element class or null.
		if (element instanceof NdTemplate) {
			if (isTemplateValue()) {
				// template values are named generically
				templateName = "template";
			} else {
				templateName = ((NdTemplate)element).getStorageName();
			}
		} else if (element instanceof NdTemplateParameterList) {
			if (isSelection()) {
				templateName = new StringBuffer("selection-of-").
				append(getComponentType().getTemplateName()).toString();
			} else {
				templateName = new StringBuffer("list-of-").
				append(getComponentType().getTemplateName()).toString();
			}
		} else {
			String elementClassName = null;
			if (element != null)
				elementClassName = element.getClass().getName();
			throw new NdTemplateRuntimeException(
				NdStrings.formatWithOne("UnsupportedTemplateType", elementClassName));
		}
		return templateName;
	}
	
	/** 
	 * return the display name of this node's template 
	 * */
	public String getTemplateDisplayName() {
		// Same as getTemplateDisplayValue.
		String displayName;
		displayName = getTemplateDisplayValue();
		return displayName;
	}
	
	/** return the display value of this node's template */
	public String getTemplateDisplayValue() {
		String templateDisplayValue;
		NdTemplateElement element = getTemplateElement();
		// Mirrors getTemplateName but uses display values, recursing through
		// getTemplateDisplayName.
		if (element instanceof NdTemplate) {
			if (isTemplateValue()) {
				// template values are named generically
				templateDisplayValue = "template";
			} else {
				templateDisplayValue = ((NdTemplate)element).getDisplayValue();
			}
		} else if (element instanceof NdTemplateParameterList) {
			if (isSelection()) {
				templateDisplayValue = new StringBuffer("selection-of-").
				append(getComponentType().getTemplateDisplayName()).toString();
			} else {
				templateDisplayValue = new StringBuffer("list-of-").
				append(getComponentType().getTemplateDisplayName()).toString();
			}
		} else {
			String elementClassName = null;
			if (element != null)
				elementClassName = element.getClass().getName();
			throw new NdTemplateRuntimeException(
				NdStrings.formatWithOne("UnsupportedTemplateType", elementClassName));
		}
		return templateDisplayValue;
	}

	/** return the comment of this node's template */
	public String getComment() {
		String templateComment;
		NdTemplateElement element = getTemplateElement();
		// Only templates and parameter lists carry a comment; any other element, including none,
		// throws.
		if (element instanceof NdTemplate) {
			templateComment = ((NdTemplate)element).getComment();
		} else if (element instanceof NdTemplateParameterList) {
			templateComment = ((NdTemplateParameterList)element).getComment();
		} else {
			String elementClassName = null;
			if (element != null)
				elementClassName = element.getClass().getName();
			throw new NdTemplateRuntimeException(
				NdStrings.formatWithOne("UnsupportedTemplateType", elementClassName));
		}
		return templateComment;
	}
	
	/** return the description of this node */
	public String getDescription() {
		String templateComment;
		NdTemplateElement element = getTemplateElement();
		// Unlike the other getters, any element type is accepted here; only a missing element is
		// rejected.
		if (element == null) {
			throw new NdTemplateRuntimeException(NdStrings.formatWithArray("UnsupportedTemplateType", null));
		} else {
			templateComment = element.getDescription();
		}
		return templateComment;
	}
	
	/** indicates whether this node is a list of other nodes */
	public boolean isList() {
		return list;
	}

	/** indicates whether this node allows selection or not */
	public boolean isSelection() {
		return selection;
	}

	/** indicates whether this node is a single (non list and non template) value */
	public boolean isValue() {
		boolean isValue = false;
		// List types are never values, even when the element is valued, and the element lookup is
		// skipped for them.
		if (!list) {
			NdTemplateElement templateElement = getTemplateElement();
			if (templateElement instanceof NdValuedTemplate) {
				int valueType;
				try {
					valueType = ((NdValuedTemplate)templateElement).getValueType();
				} catch (NdTemplateException e) {
					throw new NdTemplateRuntimeException(e);
				}
				// value type 0 is a single value
				if (valueType == 0) {
					isValue = true;
				}
			}
		}
		return isValue;
	}
	
	/** indicates whether this node a template value */
	public boolean isTemplateValue() {
		// For a given element, isValue and isTemplateValue never both return true; both are false
		// for lists.
		boolean isValue = false;
		if (!list) {
			NdTemplateElement templateElement = getTemplateElement();
			if (templateElement instanceof NdValuedTemplate) {
				int valueType;
				try {
					valueType = ((NdValuedTemplate)templateElement).getValueType();
				} catch (NdTemplateException e) {
					throw new NdTemplateRuntimeException(e);
				}
				// value type 1 is a template value
				if (valueType == 1) {
					isValue = true;
				}
			}
		}
		return isValue;
	}
	
	/** returns the component type of this list type */
	public NdInstanceNodeType getComponentType() {
		return componentType;
	}
	
	/** returns true if the supplied node type is assignable to this node type */
	public boolean isAssignableFrom(NdInstanceNodeType otherNodeType) {
		// Only the other type's class and interface list are tried against this class; this type's
		// own interface list plays no part.
		Class otherClass = otherNodeType.getNodeClass();
		boolean isCompliant = NdBaseObject.isAssignableFrom(nodeClass, otherClass);
		if (!isCompliant) {
			Class[] interfaces = otherNodeType.getNodeInterfaces();
			int numInterfaces = interfaces.length;
			for (int i=0; i<numInterfaces; i++) {
				isCompliant = NdBaseObject.isAssignableFrom(nodeClass, interfaces[i]);
				if (isCompliant) break;
			}
		}
		return isCompliant;
	}

	/** returns true if the node is a compliant instance of this node type */
	public boolean isInstance(NdInstanceNode node) {
		// node must be non-null.
		return isAssignableFrom(node.getBLAZE_NodeType());
	}
	
	/** returns the full set of interfaces implemented by the node */
	Class[] getNodeInterfaces() {
		return interfaceClasses;
	}
	
	/** returns true if this node type has the same definition as another node type */
	public boolean equals(Object other) {
		// The lazily built property cache takes no part in equality.
		boolean isEqual = false;
		if (other instanceof NdInstanceNodeType) {
			NdInstanceNodeType otherNodeType = (NdInstanceNodeType)other; 
			isEqual = NdBaseObject.areEqual(nodeClass, otherNodeType.nodeClass);
			if (isEqual) {
				isEqual = NdBaseObject.areEqual(componentType, otherNodeType.componentType);
				if (isEqual) {
					if (list == otherNodeType.list) {
						if (selection == otherNodeType.selection) {
							isEqual = NdBaseObject.areEqual(interfaceClasses, otherNodeType.interfaceClasses);
						} else {
							isEqual =  false;
						}
					} else {
						isEqual =  false;
					}
				}
			}
		}
		return isEqual;
	}

	/**
	 * null hashes to 0, matching the null-tolerant comparison in equals.
	 */
	private static int hashOf(Object o) {
		int hashCode = 0;
		if (o != null) hashCode = o.hashCode();
		return hashCode;
	}

	/** return the hash code for this instance node type */
	public int hashCode() {
		int hashCode;
		// Uses the same fields as equals and leaves out the cache. E.g. a plain type with no
		// component type adds 0 + 2 + 0, and a selection list adds 1 + 3 plus its component's
		// hash; the interface count and each interface's hash are then added.
		hashCode = nodeClass.hashCode() + (list? 1 : 0) + (selection? 3 : 2) + hashOf(componentType);
		if (interfaceClasses != null) {
			hashCode += interfaceClasses.length;
			for (int i=0; i<interfaceClasses.length; i++) {
				hashCode += hashOf(interfaceClasses[i]);
			}
		}
		return hashCode;
	}

	private Class nodeClass;
	private Class[] interfaceClasses;
	private NdInstanceNodeType componentType;
	private boolean list;
	private boolean selection;
	/**
	 * Filled on the first call to getDeclaredProperties or getProperty; maps property name to
	 * property.
	 */
	private Hashtable declaredProperties;
}
