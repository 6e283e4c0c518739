package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.IndexedPathElement;
import com.quarilix.template.engine.ListItemPath;
import com.quarilix.template.engine.NdIllegalSyntaxException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateInvalidPathException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplatePath;

/**
 * Utilities for dealing with instanceNodes in Innovator.
 */
public class NdInnovatorModelUtil {
	
	/**
	 * Checks if the specified instantiation list references a template parameter list that is a template list.
	 * 
	 * @param instantiationList the list to check
	 * @return <code>true</code> if the referenced element is a valued parameter list whose value type is 1,
	 *         <code>false</code> otherwise
	 * @throws NdTemplateException if a valued or named element accessed in the determination cannot be resolved
	 */
	public static boolean isTemplateList(NdInstantiationList instantiationList) throws NdTemplateException {
		boolean isList = false;
		NdTemplateElement referencedElement = instantiationList.getReferencedElement();
		
		// Any other kind of referenced element, including null, yields false.
		if (referencedElement instanceof NdTemplateParameterList)
			isList = isTemplateList((NdTemplateParameterList) referencedElement);
		
		return isList;
	}
	
	/**
	 * Checks if the specified template parameter list is valued and its template has value type 1.
	 * 
	 * @param parameterList the list to check
	 * @return <code>true</code> if the parameter list is a template list, <code>false</code> otherwise
	 * @throws NdTemplateException if a valued or named element accessed in the determination cannot be resolved
	 */
	public static boolean isTemplateList(NdTemplateParameterList parameterList) throws NdTemplateException {
		boolean isList = false;
		// The isValued check comes first so the cast to NdValuedTemplate is only reached for
		// valued lists.
		if (parameterList.isValued() && ((NdValuedTemplate) parameterList.getTemplate()).getValueType() == 1)
			isList = true;
		return isList;
	}

	/**
	 * Checks if the specified instantiation list references a template parameter list that is a value list.
	 * 
	 * @param instantiationList the list to check
	 * @return <code>true</code> if the referenced element is a valued parameter list whose value type is 0,
	 *         <code>false</code> otherwise
	 * @throws NdTemplateException if a valued or named element accessed in the determination cannot be resolved
	 */
	public static boolean isValueList(NdInstantiationList instantiationList) throws NdTemplateException {
		boolean isList = false;
		NdTemplateElement referencedElement = instantiationList.getReferencedElement();
		
		if (referencedElement instanceof NdTemplateParameterList)
			isList = isValueList((NdTemplateParameterList) referencedElement);
		
		return isList;
	}
	
	/**
	 * Checks if the specified template parameter list is valued and its template has value type 0.
	 * 
	 * @param parameterList the list to check
	 * @return <code>true</code> if the template parameter list is a value list, <code>false</code> otherwise
	 * @throws NdTemplateException if a valued or named element accessed in the determination cannot be resolved
	 */
	public static boolean isValueList(NdTemplateParameterList parameterList) throws NdTemplateException {
		boolean isList = false;
		if (parameterList.isValued() && ((NdValuedTemplate) parameterList.getTemplate()).getValueType() == 0)
			isList = true;
		return isList;
	}

	/**
	 * Gets the name of the specified template element, either as given for a template, or with a containing template
	 * for parameters for unique naming.
	 * 
	 * @param element the element to retrieve template name for
	 * @return the name
	 */
	public static String getTemplateName(NdTemplateElement element) {
		String name;
		// Parameter names are only unique within their template, so they are prefixed with the
		// containing template's path name; template Order with parameter items gives
		// "Order.items".
		if (element instanceof NdTemplateParameter) {
			StringBuffer buffer = new StringBuffer(element.getContainingTemplate().getPath().toString());
			buffer.append(".");
			buffer.append(((NdTemplateParameter) element).getReference().toString());
			name = buffer.toString();
		} else if (element instanceof NdTemplate)
			name = ((NdTemplate) element).getPath().toString();
		else
			name = String.valueOf(element);
		return name;
	}
	
	/**
	 * Converts a node to the instantiation element tree it contains.
	 * 
	 * @param node the node to convert
	 * @return the instantiation element tree
	 */
	public static NdInstantiationElement getInstantiationElement(NdInstanceNode node) {
		return node.toInstantiationElement();
	}
	
	/**
	 * Gets the root containing template of the specified element.
	 * 
	 * @param element the element to retrieve the root template for, which may itself be a template
	 * @return the outermost containing template, or the element itself if it has no containing template
	 */
	public static NdStructuredTemplate getRootTemplate(NdTemplateElement element) {
		NdStructuredTemplate rootTemplate = null;
		NdStructuredTemplate currentTemplate = element.getContainingTemplate();
		while (currentTemplate != null) {
			rootTemplate = currentTemplate;
			currentTemplate = currentTemplate.getContainingTemplate();
		}
		// With no containing template the element itself is the root, so it must then be an
		// NdStructuredTemplate or the cast fails.
		if (rootTemplate == null)
			rootTemplate = (NdStructuredTemplate) element;
		return rootTemplate;
	}
	
	/**
	 * Resolves a bean class name to its template element. A name with a dot after its first
	 * character is treated as package-qualified. Any other name is tried in the package of the
	 * node type's class, then in the packages of the enclosing node types, moving outward. Throws
	 * NdTemplateException when nothing matches.
	 */
	private static NdTemplateElement findBeanTemplateElement(TemplateBeanRegistry registry, NdInstanceNodeType nodeType, String className) throws NdTemplateException {
		NdTemplateElement beanElement = null;
		if (className.indexOf(".") > 0 ) { /* This is package-qualified class */
			beanElement = registry.findElementForClassName(className);
		} else { /* look in nodes package */
			String packageName = NdBeanInfo.getPackageName(nodeType.getNodeClassName());
			// For node class a.b.Order and class name Item this looks up a.b.Item.
			if (packageName.length() > 0) {
				StringBuffer buffer = new StringBuffer(packageName);
				buffer.append(".");
				buffer.append(className);
				beanElement = registry.findElementForClassName(buffer.toString());
				// The recursive call throws when it finds nothing, so the exception names the
				// class of the outermost node type reached rather than this one.
				if (beanElement == null) { /* try the node type that this is within */
					NdInstanceNodeType parentType = nodeType.getContainingNodeType();
					if (parentType != null)
						beanElement = findBeanTemplateElement(registry, parentType, className);
				}
			} else { /* go flat name, fail if not found */
				// Node classes in the default package get no fallback to enclosing node types.
				beanElement = registry.findElementForClassName(className);
			}
		}
			
		if (beanElement == null)
			throw new NdTemplateException(NdStrings.formatWithTwo("CannotFindTemplateElementForBeanClass", className, nodeType.getNodeClassName()));
			
		return beanElement;
	}
	
	/**
	 * Converts a bean path (in terms of the node property names) to an instance element path (in terms of the parameter
	 * names).
	 * 
	 * @param registry the registry to look up template elements and node types in
	 * @param nodeType the node type that the path starts with
	 * @param beanPath the bean path to convert
	 * @return the instance element path
	 * @throws NdTemplateInvalidPathException if the instance element path cannot be fully computed from the specified bean path
	 */
	public static String convertBeanPathToInstancePath(TemplateBeanRegistry registry, NdInstanceNodeType nodeType, String beanPath) throws NdTemplateInvalidPathException {
		// Each segment maps a node property name to its template parameter name and keeps its list
		// or index form. The node type then advances to the type of that parameter's template for
		// the next segment.
		TemplatePath[] beanPathElements = TemplatePath.parse(beanPath);
		int length = beanPathElements.length;
		TemplatePath[] instancePathElements = new TemplatePath[length];
		for (int i = 0; i < length; i++) {
			TemplatePath pathElement = beanPathElements[i];
			String property = pathElement.getParameterReference().toString();
			NdInstanceNodeProperty nodeProperty = nodeType.getProperty(property);
			// An unknown property ends the conversion, naming the offending property.
			if (nodeProperty == null)
				throw new NdTemplateInvalidPathException(beanPath, property);
			String templateParameterName = nodeProperty.getTemplateParameterName();
			NdTemplateElement element = registry.getElementForClass(nodeType.getNodeClass());
			NdTemplate template;
			try {
				template = element.getTemplate();
			} catch (NdTemplateException e) {
				throw new NdTemplateInvalidPathException(e, beanPath, property);
			}
			TemplatePath instancePathElement;
			if (pathElement instanceof ListItemPath) {
				ListItemPath listElement = (ListItemPath) pathElement;
				NdRepositoryItemReference type = listElement.getReference();
				try {
					// The element type name is resolved as a bean class and replaced by the
					// reference of that element's template.
					NdRepositoryItemReference instanceType = findBeanTemplateElement(registry, nodeType, type.toString()).getTemplate().getReference();
					int index = listElement.getIndex();
					// A negative index means the segment had no index, so none is written.
					if (index < 0)
						instancePathElement = new ListItemPath(templateParameterName, instanceType, null);
					else {
						try {
							instancePathElement = new ListItemPath(templateParameterName, instanceType, Integer.toString(index), null);
						} catch (NdIllegalSyntaxException e) {
							throw new NdTemplateInvalidPathException(e, beanPath, property);
						}
					}
				} catch (NdTemplateException e) {
					throw new NdTemplateInvalidPathException(e, beanPath, property);
				}
			} else if (pathElement instanceof IndexedPathElement) {
				IndexedPathElement indexedElement = (IndexedPathElement) pathElement;
				NdRepositoryItemReference type = indexedElement.getReference();
				NdRepositoryItemReference instanceType = null;
				if (type != null) {
					try {
						instanceType = findBeanTemplateElement(registry, nodeType, type.toString()).getTemplate().getReference();
					} catch (NdTemplateException e) {
						throw new NdTemplateInvalidPathException(e, beanPath, property);
					}
				}
				int index = indexedElement.getIndex();
				// Without a sub-name the index is kept as an int; with one it is passed as text
				// alongside the resolved reference.
				if (type == null)
					instancePathElement = new IndexedPathElement(templateParameterName, index, null);
				else {
					try {
						instancePathElement = new IndexedPathElement(templateParameterName, Integer.toString(index), instanceType, null);
					} catch (NdIllegalSyntaxException e) {
						throw new NdTemplateInvalidPathException(e, beanPath, property);
					}
				}
			} else {
				instancePathElement = new TemplatePath(templateParameterName, null);
			}
			instancePathElements[i] = instancePathElement;
			
			// The node type only advances between segments, and only when the template is
			// structured; otherwise the next segment is looked up on the same node type.
			if (i < length - 1) {
				if (template instanceof NdStructuredTemplate) {
					try {
						nodeType = registry.buildNodeType(((NdStructuredTemplate) template).lookupInstantiableParameter(templateParameterName).getTemplate(), false);
					} catch (NdTemplateException e) {
						throw new NdTemplateInvalidPathException(e, beanPath);
					}
				}
			}
		}
		
		return TemplatePath.join(instancePathElements, instancePathElements.length - 1);
	}
	
}
