/*
 * Static helpers that classify and name template elements and turn bean-level paths into
 * template-level paths. The list checks look through an instantiation list to the parameter list
 * it references, then test the value type of that list's valued template. Naming and root lookup
 * walk the chain of containing templates. Bean-path conversion parses the path into entries. For
 * each entry it maps the bean property to its template parameter through the current node type,
 * and resolves any qualifier to a template reference through the TemplateBeanRegistry. It then
 * steps the node type down to the child template before handling the next entry.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.repository.naming.NdRepositoryItemReference;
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
import com.quarilix.template.engine.ListItemPath;
import com.quarilix.template.engine.IndexedPathElement;
import com.quarilix.template.engine.TemplatePath;

public class NdInnovatorModelUtil {
	
	/**
	 * Returns false, without error, for any referenced element that is not a parameter list, so
	 * this check alone cannot tell a non-list from a list of values; only a parameter list gets
	 * the value-type test.
	 */
	public static boolean isTemplateList( NdInstantiationList instantiationList ) throws NdTemplateException {
		NdTemplateElement referencedTemplate = instantiationList.getReferencedElement();
		boolean _return = false;
		if ( referencedTemplate instanceof NdTemplateParameterList ) {
			_return = isTemplateList( (NdTemplateParameterList)referencedTemplate );
		}
		return _return;
	}
		
	/**
	 * Only a valued parameter list can qualify; a non-valued one is answered false without
	 * fetching its template. If getTemplate returns anything other than an NdValuedTemplate, the
	 * cast throws ClassCastException.
	 */
	public static boolean isTemplateList( NdTemplateParameterList paramList ) throws NdTemplateException {
		boolean _return = false;
		if ( paramList.isValued() ) {
			NdValuedTemplate template = (NdValuedTemplate)paramList.getTemplate();
			// value type 1: the list holds templates
			if ( template.getValueType() == 1 ) {
				_return = true;
			}
		}
		return _return;
	}
	
	/**
	 * Mirrors isTemplateList but tests for value type 0, again yielding false when the referenced
	 * element is not a parameter list.
	 */
	public static boolean isValueList( NdInstantiationList instantiationList ) throws NdTemplateException {
		NdTemplateElement referencedTemplate = instantiationList.getReferencedElement();
		boolean _return = false;
		if ( referencedTemplate instanceof NdTemplateParameterList ) {
			_return = isValueList( (NdTemplateParameterList)referencedTemplate );
		}
		return _return;
	}
		
	/**
	 * A valued list whose value type is neither 0 nor 1 is reported as neither a value list nor a
	 * template list.
	 */
	public static boolean isValueList( NdTemplateParameterList paramList ) throws NdTemplateException {
		boolean _return = false;
		if ( paramList.isValued() ) {
			NdValuedTemplate template = (NdValuedTemplate)paramList.getTemplate();
			// value type 0: the list holds values
			if ( template.getValueType() == 0 ) {
				_return = true;
			}
		}
		return _return;
	}

	/**
	 * A parameter is named by its containing template's path, a dot and its reference, so a path
	 * printing as P and a reference r give "P.r". A template uses its own path, and any other
	 * element falls back to String.valueOf, which gives "null" for a null argument. A parameter
	 * without a containing template throws NullPointerException.
	 */
	public static String getTemplateName( NdTemplateElement template ) {
		String _return;
		if ( template instanceof NdTemplateParameter ) {
			StringBuffer nameBuf = new StringBuffer( template.getContainingTemplate().getPath().toString() );
			nameBuf.append( "." );
			nameBuf.append( ((NdTemplateParameter)template).getReference() );
			_return = nameBuf.toString();
		} else if ( template instanceof NdTemplate ) {
			_return = ((NdTemplate)template).getPath().toString();
		} else {
			_return = String.valueOf( template );
		}
		return _return;
	}
	
	public static NdInstantiationElement getInstantiationElement( NdInstanceNode node ){
		return node.toInstantiationElement();
	}
	
	/**
	 * Climbs getContainingTemplate until it returns null and returns the last non-null template
	 * reached. If the element has no container at all, the element itself is returned, cast to
	 * NdStructuredTemplate, so an unstructured element without a container throws
	 * ClassCastException.
	 */
	public static NdStructuredTemplate getRootTemplate( NdTemplateElement template ) {
		NdStructuredTemplate oldTemplate = null;
		NdStructuredTemplate _return = template.getContainingTemplate();
		while ( _return != null ) {
			oldTemplate = _return;
			_return = _return.getContainingTemplate();
		}
		if ( oldTemplate == null ) {
			_return = (NdStructuredTemplate)template;
		} else {
			_return = oldTemplate;
		}
		return _return;
	}
	
	/**
	 * resolves a bean template
	 */
	private static NdTemplateElement resolveBeanTemplate(TemplateBeanRegistry registry,
														 NdInstanceNodeType  nodeType,
														 String templatePath) throws NdTemplateException {
		// A name with a dot after its first character is looked up as given. Otherwise the simple
		// name is prefixed with the node class's package, and on a miss the search repeats with
		// each containing node type's package in turn. For example, name Item on node type p.Order
		// tries p.Item first. If nothing is found, an NdTemplateException naming the path and a
		// node class is thrown.
		NdTemplateElement _return = null;
		if (templatePath.indexOf(".") > 0) {
			// already fully qualified
			_return = registry.findElementForClassName(templatePath);
		} else {
			// try package of node
			String packageName = NdBeanInfo.getPackageName(nodeType.getNodeClassName());
			if (packageName.length() > 0) {
				StringBuffer packageTemplateName = new StringBuffer(packageName);
				packageTemplateName.append(".");
				packageTemplateName.append(templatePath);
				_return = registry.findElementForClassName(packageTemplateName.toString());
				if (_return==null) {
					// try package of container node
					NdInstanceNodeType containingType = nodeType.getContainingNodeType();
					if (containingType!=null) {
						// The recursive call throws by itself once its own chain is exhausted, so
						// the exception then names the containing node's class rather than this
						// one.
						_return = resolveBeanTemplate(registry, containingType, templatePath);
					}
				}
			} else {
				// nodeClassName is not qualified, therefore templatePath must be fully qualified
				_return = registry.findElementForClassName(templatePath);
			}
		}
		if (_return == null) {
			throw new NdTemplateException(NdStrings.formatWithTwo(
				"CannotFindTemplateElementForBeanClass", templatePath, nodeType.getNodeClassName()));
		}
		return _return;
	}
	
	/**
	 * converts a path of bean properties to a path of instance nodes
	 * @param startNodeType - the node type whose properties form the first component of <code>beanPath</code>
	 * @param beanPath - path of Java bean properties that will be converted to a path of
	 * template parameters
	 * @throws NdTemplateInvalidPathException
	 */
	public static String convertBeanPathToInstancePath(	TemplateBeanRegistry registry,
															NdInstanceNodeType startNodeType,
															String beanPath ) throws NdTemplateInvalidPathException {
		// The output has one entry per parsed entry, in the same order, and each keeps its kind
		// (list item, indexed element or plain). Its property name is replaced by the template
		// parameter name, and any qualifier by the reference resolved through resolveBeanTemplate.
		TemplatePath[] entries = TemplatePath.parse( beanPath );
		int numEntries = entries.length;
		TemplatePath[] return_entries = new TemplatePath[ numEntries ];
		NdInstanceNodeType currentNodeType = startNodeType;
		for ( int i=0; i<numEntries; i++ ) {
			TemplatePath entry = entries[ i ];
			String nodeProperty = entry.getParameterReference().toString();
			// A property unknown to the current node type ends the conversion with an invalid-path
			// exception naming that property.
			NdInstanceNodeProperty property = currentNodeType.getProperty( nodeProperty );
			if ( property == null ) {
				throw new NdTemplateInvalidPathException( beanPath, nodeProperty );
			}
			String paramName = property.getTemplateParameterName();
			// The template registered for the current node class supplies both the qualifier
			// references for this entry and the child node type for the next one.
			NdTemplateElement currentTemplateElement = registry.getElementForClass( currentNodeType.getNodeClass() );
			NdTemplate template = null;
			try {
				template = currentTemplateElement.getTemplate();
			} catch ( NdTemplateException e ) {
				throw new NdTemplateInvalidPathException( e, beanPath, nodeProperty );
			}
			if ( entry instanceof ListItemPath ) {
				ListItemPath thisEntry = (ListItemPath)entry;
				NdRepositoryItemReference qualifierRef = thisEntry.getReference();
				try {
					// The qualifier is a bean template name. It is resolved relative to the
					// current node type, and that template is then turned into a reference as seen
					// from the current template.
					NdRepositoryItemReference newQualifierRef = template.getReferenceFromTemplate(
						resolveBeanTemplate(
							registry,
							currentNodeType,
							qualifierRef.toString()).getTemplate());
					int index = thisEntry.getIndex();
					// A negative index is passed on as no index at all; any other index goes in as
					// text, so 2 becomes "2".
					if (index < 0) {
						return_entries[ i ] = new ListItemPath(
							paramName,
							newQualifierRef,
							null);
					} else {
						try {
							return_entries[ i ] = new ListItemPath(
								paramName,
								newQualifierRef,
								Integer.toString( index ),
								null );
						} catch ( NdIllegalSyntaxException e ) {
							throw new NdTemplateInvalidPathException( e, beanPath, nodeProperty );
						}
					}
				} catch ( NdTemplateException e ) {
					throw new NdTemplateInvalidPathException( e, beanPath, nodeProperty );
				}
			} else if ( entry instanceof IndexedPathElement ) {
				IndexedPathElement thisEntry = (IndexedPathElement)entry;
				NdRepositoryItemReference qualifierRef = thisEntry.getReference();
				NdRepositoryItemReference newQualifierRef = null;
				// Unlike a list item, an indexed element may lack a qualifier; then nothing is
				// resolved and the numeric-index constructor is used.
				if (qualifierRef != null) {
					try {
						newQualifierRef = template.getReferenceFromTemplate(
							resolveBeanTemplate(
								registry,
								currentNodeType,
								qualifierRef.toString()).getTemplate());
					} catch ( NdTemplateException e ) {
						throw new NdTemplateInvalidPathException( e, beanPath, nodeProperty );
					}
				}
				int index = thisEntry.getIndex();
				if (qualifierRef==null) {
					return_entries[ i ] = new IndexedPathElement(
						paramName,
						index,
						null );
				} else {
					try {
						return_entries[ i ] = new IndexedPathElement(
							paramName,
							Integer.toString( index ),
							newQualifierRef,
							null );
					} catch ( NdIllegalSyntaxException e ) {
						throw new NdTemplateInvalidPathException( e, beanPath, nodeProperty );
					}
				}
			} else {
				return_entries[ i ] = new TemplatePath(
					paramName,
					null );
			}
			// the node type of the next entry is only needed if one follows
			if ( i < numEntries-1 ) {
				// If the current template is not structured, currentNodeType stays unchanged, so
				// the next entry's property is looked up on the same node type.
				if ( template instanceof NdStructuredTemplate ) {
					try {
						// The next node type is built by the registry from the template behind the
						// instantiable parameter just mapped from this entry's property.
						currentNodeType = registry.buildNodeType(
							template.lookupInstantiableParameter(
								template.getManager().getReferenceFactory().
									createParameterReference( paramName )
							).getTemplate(),
							false);
					} catch ( NdTemplateException e ) {
						throw new NdTemplateInvalidPathException( e, beanPath );
					}
				}
			}
		}
		// The converted entries are joined back into one path string, passing length minus one as
		// the second argument, which is -1 when the parse returned no entries.
		return TemplatePath.join(
			return_entries,
			return_entries.length - 1);
	}	
}
