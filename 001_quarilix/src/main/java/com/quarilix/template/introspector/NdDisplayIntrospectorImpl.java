/*
 * Builds the ordered array of display elements that represents one instantiation element: plain
 * strings, whitespace, error objects, and instance, table, applet and template-argument nodes.
 * Every constructor ends in initialize or initializeTableNode, and both bracket the work with
 * argument-value caching on the element's manager. Depending on the context's introspection mode,
 * the result is one node for a list or valued instance, one table node matched by path, or a walk
 * over either the template's "display" content section or, when there is none, its parameters,
 * management properties and static template arguments. Once set, the fields instanceElement,
 * template and displaySection are shared by the reference-resolving helpers. Callers read the
 * result through getDisplayElements and hasDisplay.
 */
package com.quarilix.template.introspector;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.engine.DynamicContent;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdNonInstantiableParameter;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticMultiArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdStructuredTemplateArgument;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.NdWhitespace;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Display introspector implementation
 */
public class NdDisplayIntrospectorImpl implements NdDisplayIntrospector, NdInnovatorConstants
{
	/**
	 * The element being introspected. It is set before any reference is resolved, because
	 * resolveReference, findContainingInstance and createAppletNode all read it.
	 */
	private NdInstantiationElement instanceElement;
	/**
	 * Cached template of instanceElement. Several helpers cast it to NdStructuredTemplate or
	 * NdPromTemplate without checking.
	 */
	private NdTemplate template;
	/**
	 * The content section actually walked: either the template's static "display" section or the
	 * one resolved from the instance. It stays null on the parameter-based path, and hasDisplay
	 * reports exactly that.
	 */
	private NdContentSection displaySection;
	/**
	 * Final result, filled once during construction and returned as is by getDisplayElements.
	 */
	private Object[] displayElements;
	/**
	 * Carries the introspection mode (0 normal, 1 flat, 2 single table) and an optional table
	 * path. It is handed to the node factory for every node created here.
	 */
	private NdDisplayIntrospectorContext introspectionContext;
	/**
	 * Optional; passed unchanged to every node this class creates, through getRmaInstance.
	 */
	private NdRmaInstance rmaInstance;
	/**
	 * Sentinel compared by identity. Returning EMPTY_LOOKUP means "skip this placeholder silently"
	 * (the caller returns null). A fresh ElementLookup with a null element means "reference not
	 * found", and the caller turns that into an InstanceNodeNotExist error.
	 */
	private final static ElementLookup EMPTY_LOOKUP = new ElementLookup(null);
	/**
	 * Consulted only for parameters of templates of type 32. When true, displayable parameters of
	 * such templates are not skipped.
	 */
	private boolean includeHiddenParameters = false;
	/**
	 * A table column whose ref contains this marker gets ".value" appended before it is matched
	 * against the table's ref.
	 */
	private final static String entityPropertiesMarker = ".__ENTITY_PROPERTIES__VH__.";
	/**
	 * Read once, when the class loads. When set, non-flat introspection adds no entry-management,
	 * instance-management or entity-management nodes.
	 */
	private final static boolean hideManagementProperties = NdSystemProperties.getBooleanSystemProperty("nd.hideManagementProperties");
	/**
	 * Read once, when the class loads. When set, no nodes for static template arguments are added
	 * on the parameter-based path. Placeholders that refer to structured arguments are unaffected.
	 */
	private final static boolean hideTemplateArguments = NdSystemProperties.getBooleanSystemProperty("nd.hideTemplateArguments");

/**
 * NdDisplayIntrospectorImpl constructor comment.
 * @param   instanceElement                     the element to introspect
 * @throws  NdTemplateException                 from underlying template engine
 * @throws  NdRomException                      if a repository error occurs
 */
public NdDisplayIntrospectorImpl (NdInstantiationElement instanceElement) throws NdTemplateException, NdRomException
{
	// Defaults the path to "0". That value matters: buildDisplayElements holds back the
	// entity-management parameter only when pathIn equals "0". The chain then continues with mode
	// 0 (includeHeader false).
	this(instanceElement, "0");
}	//	NdDisplayIntrospectorImpl()

/**
 * NdDisplayIntrospectorImpl constructor comment.
 * @param   instanceElement                     the element to introspect
 * @param   introspectionContext                provide our current state
 * @throws  NdTemplateException                 from underlying template engine
 * @throws  NdRomException                      if a repository error occurs
 */
public NdDisplayIntrospectorImpl (NdInstantiationElement instanceElement, NdDisplayIntrospectorContext introspectionContext) throws NdTemplateException, NdRomException
{
	// Passes a null path, so the "0".equals(pathIn) test for the entity-management parameter never
	// matches on this route.
	initialize(instanceElement, null, introspectionContext);
}	//	NdDisplayIntrospectorImpl()

/**
 * NdDisplayIntrospectorImpl constructor comment.
 * @param   instanceElement                     the element to introspect
 * @throws  NdTemplateException                 from underlying template engine
 * @throws  NdRomException                      if a repository error occurs
 */
public NdDisplayIntrospectorImpl (NdInstantiationElement instanceElement, String pathIn) throws NdTemplateException, NdRomException
{
	// includeHeader false selects mode 0, the non-flat mode.
	this(instanceElement, pathIn, false);
}	//	NdDisplayIntrospectorImpl()

/**
 * NdDisplayIntrospectorImpl constructor comment.
 * @param   instanceElement                     the element to introspect
 * @param   pathIn                              path into this instance
 * @param   introspectionContext                provide our current state
 * @throws  NdTemplateException                 from underlying template engine
 * @throws  NdRomException                      if a repository error occurs
 */
public NdDisplayIntrospectorImpl (NdInstantiationElement instanceElement, String pathIn, NdDisplayIntrospectorContext introspectionContext) throws NdTemplateException, NdRomException
{
	// Uses the caller's context directly, so a context reporting mode 2 leads to
	// initializeTableNode with that context's table path.
	initialize(instanceElement, pathIn, introspectionContext);
}	//	NdDisplayIntrospectorImpl()

/**
 * NdDisplayIntrospectorImpl constructor comment.
 * @param   instanceElement                 the element to introspect
 * @param   pathIn                          path into this instance
 * @param   includeHeader                   selects introspection mode 1 when true, 0 otherwise
 * @throws  NdTemplateException             from underlying template engine
 * @throws  NdRomException                  if a repository error occurs
 */
public NdDisplayIntrospectorImpl (NdInstantiationElement instanceElement, String pathIn, boolean includeHeader) throws NdTemplateException, NdRomException
{
    // No RMA instance on this route.
    this(instanceElement, pathIn, includeHeader, null);
}	//	NdDisplayIntrospectorImpl()

protected NdDisplayIntrospectorImpl (NdInstantiationElement instanceElement, String pathIn, boolean includeHeader, NdRmaInstance rmaInstance) throws NdTemplateException, NdRomException
{
    // Hidden parameters are excluded by default.
    this(instanceElement, pathIn, includeHeader, rmaInstance, false);
}	//	NdDisplayIntrospectorImpl()

protected NdDisplayIntrospectorImpl (NdInstantiationElement instanceElement, String pathIn, boolean includeHeader, NdRmaInstance rmaInstance, boolean includeHiddenParameters) throws NdTemplateException, NdRomException
{
    // Maps the boolean to mode 1 (flat) or mode 0.
    this(instanceElement, pathIn, (includeHeader ? 1 : 0),
        rmaInstance, includeHiddenParameters);
}	//	NdDisplayIntrospectorImpl()

/**
 * NdDisplayIntrospectorImpl constructor comment.
 * @param   instanceElement                 the element to introspect
 * @param   pathIn                          path into this instance
 * @param   introspectionMode               what to show
 * @param   rmaInstance                     RMA support (optional)
 * @param   includeHiddenParameters         include hidden parameters
 * @throws  NdTemplateException             from underlying template engine
 * @throws  NdRomException                  if a repository error occurs
 */
protected NdDisplayIntrospectorImpl (NdInstantiationElement instanceElement, String pathIn, int introspectionMode, NdRmaInstance rmaInstance, boolean includeHiddenParameters) throws NdTemplateException, NdRomException
{
    // Both fields must be assigned before initialize, because node creation during initialize
    // reads getRmaInstance and includeHiddenParameters.
    this.rmaInstance = rmaInstance;
    this.includeHiddenParameters = includeHiddenParameters;
    // A fresh default context wraps the numeric mode, so mode 2 here routes to initializeTableNode
    // with whatever table path that default context reports.
    initialize(instanceElement, pathIn, new NdDefaultDisplayIntrospectorContext(introspectionMode));
}	//	NdDisplayIntrospectorImpl()

/**
 * NdDisplayIntrospectorImpl constructor comment.
 * @param   instanceElement                 the element to introspect
 * @param   pathIn                          path into this instance
 * @param   tablePath                       path of table node
 * @param   rmaInstance                     RMA support (optional)
 * @throws  NdTemplateException             from underlying template engine
 * @throws  NdRomException                  if a repository error occurs
 */
protected NdDisplayIntrospectorImpl (NdInstantiationElement instanceElement, String pathIn, String tablePath, NdRmaInstance rmaInstance) throws NdTemplateException, NdRomException
{
    // includeHiddenParameters keeps its default of false on this route.
    this.rmaInstance = rmaInstance;
    // The context carries the table path but mode 0, so initialize takes the full-instance route,
    // not initializeTableNode.
    initialize(instanceElement, pathIn, new NdDefaultDisplayIntrospectorContext(0, tablePath));
}	//	NdDisplayIntrospectorImpl()

/**
 * Identity hook for whitespace items. It is protected and non-final, so a subclass can override it
 * to wrap whitespace before it enters the result.
 */
protected Object createWhitespaceElement (NdWhitespace whitespace)
{
    return whitespace;
}

/**
 * Identity hook for text items, used both for display-section text and for table column cell text.
 */
protected Object createStringElement (String buffer)
{
    return buffer;
}

/**
 * Identity hook for NdError items. Every error added to the result passes through here.
 */
protected Object createErrorElement (NdError error)
{
    return error;
}

/**
 * Every node this class creates takes its RMA instance from this accessor, so an override changes
 * it for all of them.
 */
protected NdRmaInstance getRmaInstance ()
{
    return rmaInstance;
}

/**
 * Resolves the instance's "display" section, evaluating it against the instance. It returns null
 * for elements that are neither structured instances nor instantiations, and for a section that
 * resolves to no elements. Resolve failures are rethrown wrapped in NdRomException.
 */
public static NdContentSection getResolvedDisplaySection (NdInstantiationElement instanceElement) throws NdTemplateException, NdRomException
{
	NdContentSection displaySection = null;

	// Validation runs first, so an invalid element fails here even when it is not structured.
	checkElementType(instanceElement);

	if (instanceElement instanceof NdStructuredInstance ||
		instanceElement instanceof NdInstantiation)
	{
		try
		{
			displaySection = instanceElement.resolveContentSection("display", false, true, null);
			// An empty resolved section is normalised to null, so callers treat it like a missing
			// section.
			if (displaySection != null && displaySection.getElementCount() == 0)
				displaySection = null;
		}
		catch (NdTemplateResolveException e1)
		{
			throw new NdRomException(e1);
		}
	}	//	if ( <structured template> )

	return	displaySection;
}	//	getResolvedDisplaySection()

/**
 * Depth-first search through nested content containers. It stops at the first DynamicContent it
 * finds. A leaf that is not dynamic, or a container with no children, yields false.
 */
private static boolean containsDynamicContent (NdContentElement element)
{
	if (element instanceof DynamicContent)
		return true;
	else if (element instanceof NdContentContainer)
	{
		NdContentElement[] children = ((NdContentContainer) element).getElements();
		for (int i = 0; i < children.length; i++)
		{
			if (containsDynamicContent(children[i]))
				return true;
		}
	}
	return false;
}	//	containsDynamicContent()

private void initialize (NdInstantiationElement instanceElement, String pathIn, NdDisplayIntrospectorContext introspectionContext)
    throws NdTemplateException, NdRomException
{
	// Stored before branching, because createPlaceholderNode and the node factory read it later
	// through the field.
	this.introspectionContext = introspectionContext;

	// Let's cache all our argument data
	instanceElement.getManager().enableArgumentValueCaching();
	// Argument-value caching is switched on for the whole build. The finally block switches it off
	// even when building throws, so the cache never outlives this call.
	try
	{
		// mode 2: introspect a single table node
		if (introspectionContext.getIntrospectionMode() == 2)
			initializeTableNode(instanceElement, pathIn, introspectionContext.getTablePath());
		else
			initializeInstance(instanceElement, pathIn, introspectionContext);
	}
	finally
	{
		// We are done with our argument data cache
		instanceElement.getManager().disableArgumentValueCaching();
	}
}	//	initialize()

/**
 * Adds the display elements for an entire instance to introspect to our display elements.
 * 
 * @see NdDisplayNodeFactory
 * @exception NdTemplateException if the instance nodes cannot be created
 * 
 * @exception NdRomException if we can't get our instance
 * display section.
 */
private void initializeInstance (NdInstantiationElement instanceElement, String pathIn, NdDisplayIntrospectorContext introspectionContext)
    throws NdTemplateException, NdRomException
{
	// Validation comes first, so an invalid element raises NdRomException before any field is set.
	checkElementType(instanceElement);

	this.instanceElement = instanceElement;
	template = instanceElement.getTemplate();

	// Lists and valued instances are represented by a single node
	if (instanceElement instanceof NdInstantiationList || instanceElement instanceof NdValuedInstance)
	{
		// In flat mode a valued instance contributes nothing at all. A list, and a valued instance
		// outside flat mode, become exactly one node that carries the caller's path.
		if (instanceElement instanceof NdValuedInstance && isFlatMode(introspectionContext))
		    displayElements = new Object[0];
		else
		{
		    NdAbstractInstanceNodeImpl displayNode = createInstanceNode(instanceElement, getRmaInstance(), introspectionContext);
		    displayNode.setPathIn(pathIn);
		    displayElements = new Object[1];
			displayElements[0] = displayNode;
		}
		return;
	}	//	if( list or valued instance )

	// Structured instances and instantiations get the full build, which may yield any number of
	// elements, including none.
	displayElements = buildDisplayElements(pathIn, introspectionContext);
}	//	initializeInstance()

private boolean isFlatMode (NdDisplayIntrospectorContext introspectionContext)
{
    // Mode 1 is "flat". Mode 2 never reaches here, because it goes through initializeTableNode.
    return (introspectionContext.getIntrospectionMode() == 1);
}

/**
 * Picks one of two strategies. If the template has a non-empty "display" section, it walks that
 * section (resolved against the instance when it contains dynamic content). Otherwise it builds
 * nodes from the template's type, parameters, management properties and static arguments. In flat
 * mode over a table-of-contents template, it then makes sure each displayable parameter has a node
 * flagged for the table of contents. The Vector keeps insertion order, and that order is the
 * display order.
 */
private Object[] buildDisplayElements (String pathIn, NdDisplayIntrospectorContext introspectionContext) throws NdTemplateException, NdRomException
{
	Vector displayElements = new Vector();
	boolean displayValidated = false;
	boolean containsDynamicContent = false;
	// get template display section if it exists

	// if template has a display section
	if (template instanceof NdStructuredTemplate)
	{
		// Uses the template's static section first; only a section containing dynamic content is
		// resolved against the instance.
		NdContentSection contentSection = findDisplaySection((NdStructuredTemplate)template);
		if (contentSection != null)
		{
			displaySection = contentSection;
			displayValidated = true;
			containsDynamicContent = containsDynamicContent(displaySection);
		}
	}	// if structured template

	// If the static section has dynamic content but resolves to nothing, displaySection becomes
	// null while displayValidated stays true. The parameter fallback is then skipped, and the
	// result is empty apart from any table-of-contents nodes added below.
	if (containsDynamicContent)
	    displaySection = getResolvedDisplaySection(instanceElement);

	if (displaySection == null)
	{
		// The fallback applies only when the template had no usable display section. The cast
		// assumes such templates are NdPromTemplate instances.
		if (!displayValidated && (instanceElement instanceof NdStructuredInstance || instanceElement instanceof NdInstantiation))
		{
			NdPromTemplate photonTemplate = (NdPromTemplate)template;
            int templateType = photonTemplate.getType();
            int templateSubType = photonTemplate.getSubType();
			// Type 16 with subtypes 11 to 14 yields a single applet node, and type 305 a single
			// metaphor node. For these, no parameter, management or argument nodes are added.
			if (templateType == 16 &&
				(templateSubType == 11 || templateSubType == 12 ||
				 templateSubType == 14 ||
				 templateSubType == 13))
			{
				NdAppletNode appletElement = new NdAppletNodeImpl(instanceElement, getRmaInstance());
				displayElements.addElement(appletElement);
			}
			else if (templateType == 305)
			{
				Object metaphorElement = NdDisplayNodeFactory.createMetaphorNode(instanceElement, getRmaInstance());
				displayElements.addElement(metaphorElement);
			}

			// else generate a node for each instantiable parameter
			else
			{
				// normal nodes for instantiable parameters
				// and template arguments

				if (templateType == 32)
				{
					// Type 32 gets an applet node placed before the parameter nodes that follow.
					NdAppletNode appletElement = new NdAppletNodeImpl(instanceElement, getRmaInstance());
					displayElements.addElement(appletElement);
				}

				// look at all instantiable parameters
				NdTemplateParameter[] instantiableParameters = photonTemplate.getInstantiableParameters();
				NdTemplateParameter entityParameter = null;

				// Three outcomes per parameter. At path "0", the entity-management parameter is
				// held back so it can be appended after the management-property nodes. For type
				// 32, displayable parameters are skipped unless hidden parameters are included.
				// Every other parameter is looked up in the instance by its reference name.
				for (int i = 0; i < instantiableParameters.length; i++)
				{
					if ("0".equals(pathIn) && NdPromTemplate.isEntityManagementPropertiesParameter(instantiableParameters[i]))
						entityParameter = instantiableParameters[i];
					else if (templateType == 32 && isDisplayableParameter(instantiableParameters[i]) && !this.includeHiddenParameters)
						continue;
					else
					{
					    String  parameterName = instantiableParameters[i].getReference().toString();
					    NdInstantiationElement instantiationElement = instanceElement.lookup(parameterName);

					    // In flat mode only editable parameters are kept, that is, those whose
					    // template is unvalued or has value type 1.
					    if (!isFlatMode(introspectionContext) || isEditableParameter(instantiableParameters[i]))
					    {
					    	// A missing instance becomes an error element in the same position, so
					    	// the order of the parameters is preserved.
					    	if (instantiationElement != null)
					    	{
						    	NdAbstractInstanceNodeImpl displayNode = createInstanceNode(instantiationElement, getRmaInstance(), introspectionContext);
					
						    	if (displayNode != null)
									displayNode.setPathIn(pathIn);
							    displayElements.addElement(displayNode);
					    	}
					    	else
							    displayElements.addElement(createErrorElement(new NdError(NdStrings.formatOne("InstanceNodeNotExist", instantiableParameters[i].getNameForErrorMessage()))));
					    }
					}
				}

				// The management nodes are appended after all parameter nodes, in this order:
				// entry-management (path "3"), then instance-management (path "2"), then the
				// held-back entity parameter. The paths "2" and "3" are the same codes
				// resolveReference accepts as ref-type values.
				if (!isFlatMode(introspectionContext) && !hideManagementProperties)
				{
    					if (instanceElement instanceof NdPromInstance)
    					{
    						NdPromInstance photonInstance = (NdPromInstance)instanceElement;
    
    						// Each of the two lookups has its own try, so a failure on the
    						// entry-management properties still lets the instance-management
    						// properties be added.
    						try
    						{
    							NdPromItem item = photonInstance.getItem();
    							if (item != null)
    							{
    								NdInstantiation photonEntryManagementInstance = item.getEntryManagementProperties();
    								if (photonEntryManagementInstance != null)
    								{
    								    NdAbstractInstanceNodeImpl displayNode = createInstanceNode(photonEntryManagementInstance, getRmaInstance(), introspectionContext);
    									displayNode.setPrefix("");
    									displayNode.setPathIn("3");
    									displayElements.addElement(displayNode);
    								}
    							}
    						}
    						catch (NdRomException e)
    						{
    							displayElements.addElement(createErrorElement(new NdError(NdStrings.formatOne("CouldNotGetEntryManagementProperties", photonInstance.getDisplayName()))));
    						}
    
    						try
    						{
    							NdInstantiation instanceManagementPropertiesNamedInstance = photonInstance.getInstanceManagementProperties();
    							if (instanceManagementPropertiesNamedInstance != null)
    							{
    							    NdAbstractInstanceNodeImpl displayNode = createInstanceNode(instanceManagementPropertiesNamedInstance, getRmaInstance(), introspectionContext);
    								displayNode.setPrefix("");
    								displayNode.setPathIn("2");
    								displayElements.addElement(displayNode);
    							}
    						}
    						catch (NdRomException e)
    						{
    							displayElements.addElement(createErrorElement(new NdError(NdStrings.formatOne("CouldNotGetInstanceManagementProperties", photonInstance.getDisplayName()))));
    						}
    					}

					// Because the loop already consumed the entity parameter without adding a
					// node, in flat mode or with management properties hidden it is not shown
					// anywhere.
					if (entityParameter != null)
					{
						String  parameterName = entityParameter.getReference().toString();
						NdInstantiationElement entityElement = instanceElement.lookup(parameterName);
						if (entityElement != null)
						{
						    NdAbstractInstanceNodeImpl displayNode = createInstanceNode(entityElement, getRmaInstance(), introspectionContext);
							displayNode.setPrefix("");
							displayNode.setPathIn(pathIn);
							displayElements.addElement(displayNode);
						}
						else
							displayElements.addElement(createErrorElement(new NdError(NdStrings.formatOne("InstanceNodeNotExist", entityParameter.getNameForErrorMessage()))));
					}
				}

				// display static template arguments
			    if (!isFlatMode(introspectionContext) && !hideTemplateArguments)
			    {
					// Only NdStructuredTemplateArgument parameters produce nodes. An
					// NdInstantiation supplies no resolved arguments, so it gets none.
					NdNonInstantiableParameter[] nonInstantiableParameters = photonTemplate.getNonInstantiableParameters();

					for (int i = 0; i < nonInstantiableParameters.length; i++)
					{
						if (nonInstantiableParameters[i] instanceof NdStructuredTemplateArgument)
						{
							NdStructuredTemplateArgument nonInstantiableParameter = (NdStructuredTemplateArgument) nonInstantiableParameters[i];

							NdProviderStaticArg[] arguments;
							if (instanceElement instanceof NdInstantiation)
								arguments = new NdProviderStaticArg [0];
							else
								arguments = instanceElement.getResolvedArguments();
							addArgumentNodes(arguments, nonInstantiableParameter, displayElements);
						}
					}
    			}

			}
		}
	}
	else
	{
		// iterate through the display section:
		// whitespace and text are passed through,
		// placeholders, tables and decision table applets become nodes,
		// other named content is ignored

		NdContentElement[] contentElements = displaySection.getContainedElements();
		// In flat mode whitespace and text are dropped, so only named content can contribute.
		for (int i = 0; i < contentElements.length; i++)
		{
			// keep whitespace (particularly line breaks and tabs)
			if (!isFlatMode(introspectionContext) && contentElements[i] instanceof NdWhitespace)
			    displayElements.addElement(createWhitespaceElement((NdWhitespace) contentElements[i]));
			else if (!isFlatMode(introspectionContext) && contentElements [i].isText ())
			    displayElements.addElement(createStringElement(contentElements [i].toString ()));
			else if (contentElements[i].isNamedContent())
			{
				NdNamedContent namedContent = (NdNamedContent)contentElements[i];
				String namedContentName = namedContent.getName();
				if ("placeholder".equals(namedContentName))
				{
				    // A placeholder whose ref names a structured template argument expands into
				    // argument nodes, outside flat mode only. Any other placeholder becomes a node
				    // when not in flat mode, or when its reference resolves to an editable
				    // parameter.
				    if (this.isStructuredArgumentReference(namedContent))
				    {
				        if (!isFlatMode(introspectionContext))
							this.addTemplateArgumentNodes(namedContent, displayElements);
				    }
				    else if (!isFlatMode(introspectionContext) || isEditableReference(namedContent))
				    {
					    Object displayNode = createPlaceholderNode(namedContent, pathIn);
						if (displayNode != null)
							displayElements.addElement(displayNode);
					}
				}
				else if ("table".equals(namedContentName))
				{
					// Table nodes are added in every mode. A null result means the reference
					// resolved to EMPTY_LOOKUP.
					Object displayNode = createTableNode(namedContent);
					if (displayNode != null)
						displayElements.addElement(displayNode);
				}
				else if ("dt-applet".equals(namedContentName) || "decision-table".equals(namedContentName) )
				{
					// Applet content always yields a node for the whole instance, whatever its
					// attributes.
					displayElements.addElement(createAppletNode(namedContent));
				}
			}
		}
	}	// else display section

	// Flat mode over a table-of-contents template type. Each displayable parameter present in the
	// instance gets a node with setShownInTableOfContents(true). An existing node with the same
	// uid path is reused, so a parameter already shown through a placeholder is flagged, not
	// duplicated.
	if (isFlatMode(introspectionContext) && template instanceof NdPromTemplate && isTableOfContentsType((NdPromTemplate) template))
	{
		NdTemplateParameter[] instantiableParameters = ((NdPromTemplate) template).getInstantiableParameters();
		for (int i = 0; i < instantiableParameters.length; i++)
		{
			String  parameterName = instantiableParameters[i].getReference().toString();
			NdInstantiationElement instantiationElement = instanceElement.lookup(parameterName);

			if (instantiationElement != null && isDisplayableParameter(instantiableParameters[i]))
			{
				NdAbstractInstanceNode abstractInstanceNode = this.findExistingNode(instantiationElement, displayElements);

				if (abstractInstanceNode == null)
				{
					// don't yet have the proper node

					// Create it
					abstractInstanceNode = createInstanceNode(instantiationElement, getRmaInstance(), introspectionContext);
					abstractInstanceNode.setPathIn(pathIn);

					// Save it
					displayElements.addElement(abstractInstanceNode);
				}	// if ( we need the node )

				// Show the node in our table of contents
				abstractInstanceNode.setShownInTableOfContents(true);
			}	// if ( we find an instance with this name in this instance )
		}	// for ( our available template parameters )
	}	//	if ( flat mode and a table of contents template )

	// Create our single display elements object
	Object[]	singleDisplayElements = new Object [displayElements.size()];
	// The Vector is copied into a plain array, which is the type the field and getDisplayElements
	// use.
	displayElements.copyInto(singleDisplayElements);

	return singleDisplayElements;
}	//	buildDisplayElements()

/**
 * Linear scan returning the first instance node whose uid path equals the element's. Strings,
 * whitespace, errors and other node kinds are passed over. It returns null when nothing matches.
 */
private NdAbstractInstanceNode findExistingNode (NdInstantiationElement instantiationElement, Vector displayElements)
{
	String uidPath = instantiationElement.getUidPath();

	int n = displayElements.size();
	for (int i = 0; i < n; i++)
	{
		Object displayElement = displayElements.elementAt(i);

		if (!(displayElement instanceof NdAbstractInstanceNode))
			// not a potential candidate!
			continue;

		String  displayUidPath = ((NdAbstractInstanceNode) displayElement).getUidPath();
		if (uidPath.equals(displayUidPath))
			return	(NdAbstractInstanceNode) displayElement;
	}	//	for ( our current display elements )

	return	null;
}	//	findExistingNode()

/**
 * NdDisplayIntrospectorImpl constructor comment.
 * @param   existingInstanceElement         the element to introspect
 * @param   pathIn                          path into this instance
 * @param   tablePath                       uid path to table
 * @throws  NdTemplateException             from underlying template engine
 * @throws  NdRomException                  if a repository error occurs
 */
public NdDisplayIntrospectorImpl (NdInstantiationElement existingInstanceElement, String pathIn, String tablePath)
	throws NdTemplateException, NdRomException
{
	// Let's cache all our argument data
	existingInstanceElement.getManager().enableArgumentValueCaching();
	// Same caching bracket as initialize, but this constructor sets no introspection context and
	// no RMA instance before building the table node.
	try
	{
		initializeTableNode(existingInstanceElement, pathIn, tablePath);
	}
	finally
	{
		// We are done with our argument data cache
		existingInstanceElement.getManager().disableArgumentValueCaching();
	}
}	//	NdDisplayIntrospectorImpl()

/**
 * Initializes the display elements with the table node matching the table path.
 * @param   pathIn                          path into this instance
 * @param   tablePath                       uid path to table
 * @throws  NdTemplateException             from underlying template engine
 * @throws  NdRomException                  if a repository error occurs
 */
private void initializeTableNode (NdInstantiationElement existingInstanceElement, String pathIn, String tablePath)
	throws NdTemplateException, NdRomException
{
    // The path into the instance is not used here.
    NdBaseObject.use(pathIn);
    
	// Here the display section is always resolved against the instance, never taken from the
	// template's static sections.
	checkElementType(existingInstanceElement);
	instanceElement = existingInstanceElement;
	template = instanceElement.getTemplate();

	try
	{
		displaySection = instanceElement.resolveContentSection("display", false, true, null);
	}
	catch (NdTemplateResolveException e1)
	{
		throw new NdRomException(e1);
	}

	// Only the section's top-level elements are scanned, so a table nested inside other content is
	// not found.
	NdContentElement[] contentElements = displaySection.getElements();

	NdTableNode tableNode = null;
	// Stops at the first table whose uid path or plain path equals tablePath. If a table before
	// the match resolves to an NdError, the scan ends with that error as the only element, even if
	// a later table would have matched.
	for (int i = 0; i < contentElements.length; i++)
	{
		if (contentElements[i].isNamedContent())
		{
			NdNamedContent namedContent = (NdNamedContent)contentElements[i];
			String namedContentName = namedContent.getName();
			if ("table".equals(namedContentName))
			{
				Object displayNode = createTableNode(namedContent);
				if (displayNode instanceof NdTableNode &&
					(((NdTableNode)displayNode).getUidPath().equals(tablePath) || ((NdTableNode)displayNode).getPath().equals(tablePath)))
				{
					tableNode = (NdTableNode)displayNode;
					break;
				}
				else if (displayNode instanceof NdError)
				{
				    this.displayElements = new Object [] { this.createErrorElement((NdError) displayNode) };
					return;
				}
			}
		}
	}	// for each content element

	// With no match, the result is a single InstanceNodeNotExist error naming the table path.
	if (tableNode != null)
	    this.displayElements = new Object [] { tableNode };
	else
	    this.displayElements = new Object [] { this.createErrorElement(new NdError(NdStrings.formatOne("InstanceNodeNotExist", tablePath))) };
}	//	initializeTableNode()

/**
 * Checks the type of the element.
 * 
 * @exception NdRomException if we get an error checking
 * element type
 */
private static void checkElementType (NdInstantiationElement instantiationElement)
	throws NdTemplateException, NdRomException
{
	// Converts the engine's NdInstantiationException into NdRomException, so callers handle a
	// single repository exception type.
	try
	{
		instantiationElement.checkElementType();
	}
	catch (NdInstantiationException e)
	{
		throw new NdRomException(e);
	}
}	//	checkElementType()

/**
 * For a template of type NdPromTemplate, the type set in isDisplayableTemplateType decides. For a
 * provider whose value is a template reference, the result is true as soon as any allowed
 * referenced template is displayable. Every other case yields false. Invalid references are
 * rethrown as NdTemplateException.
 */
private static boolean isDisplayableParameter(NdTemplateParameter instantiableParameter)
    throws NdTemplateException
{
    boolean displayableParameter = false;
    NdTemplate template = instantiableParameter.getTemplate();
    if (template instanceof NdPromTemplate)
    {
        displayableParameter = isDisplayableTemplateType((NdPromTemplate) template);
    }
    else if (template instanceof NdPromProvider)
    {
        if (template.valueIsTemplateReference())
        {
            NdValuedTemplate value = (NdValuedTemplate) template;
            String [] candidateTemplateReferences = value.getAllowedInstantiationValues();
            int n = candidateTemplateReferences.length;
            for (int i = 0; i < n; i++)
            {
                NdRepositoryItemReference repositoryItemReference = value.getManager().getReferenceFactory().createRepositoryItemReference(candidateTemplateReferences[i]);
                NdTemplate referenceTemplate;
                try
                {
                    referenceTemplate = repositoryItemReference.lookupTemplate(value);
                }
                catch (NdInvalidTemplateException e)
                {
                    throw new NdTemplateException(e);
                }
                if (referenceTemplate instanceof NdPromTemplate)
                {
                    if (isDisplayableTemplateType((NdPromTemplate) referenceTemplate))
                        return true;
                }
            }
        }
    }
    return displayableParameter;
}

/**
 * Returns true if the specified template is always shown in a table of contents. 
 */
private static boolean isTableOfContentsType (NdPromTemplate template)
{
    // Overlaps with isDisplayableTemplateType only on types 42 and 43. Types 32 and 46 are
    // table-of-contents types but are not in the displayable set.
    int templateType = template.getType();
    return (templateType == 32 ||
            templateType == 42 ||
            templateType == 43 ||
            templateType == 46);
}

private static boolean isDisplayableTemplateType (NdPromTemplate photonTemplate)
{
    // Used both to filter parameters for the table of contents and to skip parameters of type-32
    // templates.
    int templateType = photonTemplate.getType();
    return (templateType == 41 ||
            templateType == 44 ||
            templateType == 43 ||
            templateType == 42 ||
            templateType == 49);
}

/**
 * Returns true if there is a display section to introspect.
 */
public boolean hasDisplay ()
{
	// Also true after initializeTableNode, which always assigns a resolved display section.
	return	(displaySection != null);
}	//	hasDisplay()

/**
 * Returns our display elements.
 */
public Object[] getDisplayElements ()
{
	// Returns the array held in the field itself, so changes a caller makes to it are visible
	// through later calls.
	return	displayElements;
}	//	getDisplayElements()

/**
 * Returns true if the parameter's template is not valued or has value type 1.
 */
private boolean isEditableParameter (NdTemplateParameter parameter) throws NdTemplateException
{
	NdTemplate template = parameter.getTemplate();
	// The cast relies on valued templates being NdValuedTemplate instances.
	if (!template.isValued())
		return true;
	return (((NdValuedTemplate) template).getValueType() == 1);
}	//	isEditableParameter()

/**
 * Finds the reference; returns true if the reference points to an element
 * whose parameter is editable.
 */
private boolean isEditableReference (NdNamedContent namedContent)
	throws NdTemplateException, NdRomException
{
	// The ref-type attribute defaults to "0" through getRefType. The result is false when the
	// lookup is the EMPTY_LOOKUP sentinel or finds no element.
	String		ref = namedContent.getAttributeValue("ref");
	String		relative = namedContent.getAttributeValue ("relative");
	Hashtable	attributes = getAttributes(namedContent);

	ElementLookup la = resolveReference(ref, relative, getRefType(attributes));
	if (la != EMPTY_LOOKUP && la.element != null)
		return isEditableParameter(la.element.getParameter());
	return false;
}	//	isEditableReference()

private boolean isStructuredArgumentReference (NdNamedContent namedContent) throws NdTemplateException
{
	String ref = namedContent.getAttributeValue("ref");
	String relative = namedContent.getAttributeValue("relative");
	NdStructuredTemplate base;
	// A missing or "true" relative attribute resolves against this template; any other value
	// resolves against the root template. Both branches cast to NdStructuredTemplate.
	if (relative == null || relative.equals("true"))
		base = (NdStructuredTemplate)template;
	else
		base = (NdStructuredTemplate)template.getRootTemplate();
	NdNonInstantiableParameter param = lookupNonInstantiableParameterPath(base, ref);
	if (param != null) 
		if (param instanceof NdStructuredTemplateArgument)
			return true;
	return false;
}

/**
 * Chooses the base template and instance the same way resolveReference does. A dotted ref such as
 * "a.b" walks the instance down to instance "a" and reads its resolved arguments. Those are then
 * filtered by parameter "b", which was found on a's template. Missing instances become
 * InstanceNodeNotExist errors naming the ref.
 */
private void addTemplateArgumentNodes (NdNamedContent namedContent, Vector displayElements) throws NdTemplateException
{
    String ref = namedContent.getAttributeValue("ref");
    String relative = namedContent.getAttributeValue("relative");
    NdStructuredTemplate base;
    NdInstantiationElement ie;
    if (relative == null || relative.equals("true"))
    {
        base = (NdStructuredTemplate)template;
        ie = instanceElement;
    }
    else
    {
        base = (NdStructuredTemplate)template.getRootTemplate();
        ie = findRootInstance(instanceElement);
    }
    NdNonInstantiableParameter param = lookupNonInstantiableParameterPath(base, ref);
    if (param != null)
    {
        if (param instanceof NdStructuredTemplateArgument)
        {
            NdProviderStaticArg[] arguments;
            if (ref.indexOf(".") >= 0)
            {
                // The walk starts from this template even in the absolute branch, while ie may be
                // the root instance.
                NdInstantiationElement newieE = resolveInstantiableElement(ie, (NdStructuredTemplate)template, ref);
                if (newieE == null)
                {
                    displayElements.addElement(createErrorElement(new NdError(NdStrings.formatOne("InstanceNodeNotExist", ref))));
                    return;
                }
                arguments = newieE.getResolvedArguments();
            }
            else if (ie instanceof NdInstantiation)
                arguments = new NdProviderStaticArg [0];
            else if (ie == null)
            {
                displayElements.addElement(createErrorElement(new NdError(NdStrings.formatOne("InstanceNodeNotExist", ref))));
                return;
            }
            else
            {
                arguments = ie.getResolvedArguments();
            }
            addArgumentNodes(arguments, (NdStructuredTemplateArgument)param, displayElements);
        }
    }
}

/**
 * Keeps only the arguments whose name equals the parameter's reference. A single argument yields
 * one node. A multi argument yields one node per child value, each also given its parent multi
 * argument. Other argument kinds are ignored.
 */
private void addArgumentNodes (NdProviderStaticArg[] arguments, NdStructuredTemplateArgument param, Vector displayElements)
{
    for (int i = 0; i < arguments.length; i++)
    {
        if (param.getReference().equals(arguments[i].getName()))
        {
            if (arguments[i] instanceof NdProviderStaticSingleArg)
            {
                NdProviderStaticSingleArg singleArg = (NdProviderStaticSingleArg)arguments[i];
                displayElements.addElement(new NdSingleTemplateArgumentNodeImpl(singleArg, param.getDisplayName(), this.getRmaInstance()));
            }
            else if (arguments[i] instanceof NdProviderStaticMultiArg)
            {
                NdProviderStaticMultiArg oldMultiArg = (NdProviderStaticMultiArg)arguments[i];
                NdProviderStaticSingleArg[] children = oldMultiArg.getMultiValue();
                for (int j = 0; j < children.length; j++)
                    displayElements.addElement(new NdSingleTemplateArgumentNodeImpl(children[j], oldMultiArg, param.getDisplayName(), this.getRmaInstance()));
            }
        }
    }
}

private static NdAbstractInstanceNodeImpl createInstanceNode (NdInstantiationElement instantiationElement, NdRmaInstance rmaInstance, NdDisplayIntrospectorContext introspectionContext)
	throws NdTemplateException
{
    // The second factory argument is always null here. The cast assumes the factory returns
    // NdAbstractInstanceNodeImpl.
    return (NdAbstractInstanceNodeImpl) NdDisplayNodeFactory.createDisplayNode(instantiationElement, null, rmaInstance, introspectionContext);
}

/**
 * Resolves the placeholder's ref to an instance element and builds a node for it with the
 * placeholder's attributes. For management-property templates it checks authorisation: no read
 * permission returns null, so nothing is shown, and no write permission makes the node read-only.
 * It returns null for EMPTY_LOOKUP and an error element when the element is missing.
 */
private Object createPlaceholderNode (NdNamedContent namedContent, String pathIn) throws NdTemplateException, NdRomException
{
	String		ref = namedContent.getAttributeValue("ref");
	String		relative = namedContent.getAttributeValue ("relative");
	Hashtable	attributes = getAttributes(namedContent);

	// Read raw, so a missing ref-type is null here. resolveReference treats null like "0".
	String		refType = (String) attributes.get("ref-type");

	ElementLookup la = resolveReference(ref, relative, refType);
	if (la == EMPTY_LOOKUP)
		return	null;

	NdInstantiationElement instantiationElement = la.element;
	if (instantiationElement == null)
	{
		NdError error = new NdError(NdStrings.formatOne("InstanceNodeNotExist", ref));
		return	createErrorElement(error);
	}
	boolean		readOnly = false;

	NdTemplate foundTemplate = instantiationElement.getTemplate();
	// To find the owning item, it tries the instantiation's own item first, then the item of its
	// containing template or instance. With no item, no authorisation checks run and readOnly
	// stays false.
	if (foundTemplate instanceof NdPromTemplate && ((NdPromTemplate)foundTemplate).getFamily().equals("Management Property Template"))
	{
		NdPromItem instantiationElementItem = ((NdPromInstance)instantiationElement.getInstantiation()).getItem();
		if (instantiationElementItem == null)
		{
			Object containingObject = ((NdPromInstance)instantiationElement.getInstantiation()).getContainingObject();
			if (containingObject != null)
			{
				if (containingObject instanceof NdPromTemplate)
					instantiationElementItem = ((NdPromTemplate)containingObject).getItem();
				else if (containingObject instanceof NdPromInstance)
				{
					NdPromInstance photonInstance = (NdPromInstance)containingObject;
					if (photonInstance != null)
						instantiationElementItem = photonInstance.getItem();
				}
			}
		}

		if (instantiationElementItem != null)
		{
			// can we view it?
			if (!instantiationElementItem.isOperationAuthorized(
				NdRomAuthorizationRequestFactory.newPromEntryManagementPropertyValuesReadRequest(instantiationElementItem, new String [] { ref })))
				return	null;
			// Write permission is checked only when the property currently has a value; a null
			// value leaves the node writable.
			String propertyValue = instantiationElementItem.getManagementPropertyValue(ref);
			if (propertyValue != null)
			{
				readOnly = !instantiationElementItem.isOperationAuthorized(
					NdRomAuthorizationRequestFactory.newPromEntryManagementPropertyValuesWriteRequest(instantiationElementItem, new String [] { ref }, new String [] { propertyValue }));
			}
		}
	}	// if ( we should check for read-only )

	NdAbstractInstanceNodeImpl displayNode = createInstanceNode(instantiationElement, getRmaInstance(), introspectionContext);
	if (displayNode != null)
	{
	    // Any ref-type other than "0" doubles as the node's path, for example "2" for
	    // instance-management properties. Otherwise the caller's path is used.
	    displayNode.setPathIn(refType != null && !refType.equals("0") ? refType : pathIn);
	    displayNode.setAttributes(attributes);
	    displayNode.setReadOnly(readOnly);
		// the display attributes can still make it read-only
		if (!displayNode.isReadOnly() && "readOnly".equals((String) attributes.get("readWriteProperty")))
			displayNode.setReadOnly(true);
	}

	// Metaphor type 4 applets are sized from the "size" attribute, read as "rows x columns" with x
	// in either case, or as columns alone. Examples: "5x40" gives 5 by 40, and "30" gives 1 by 30.
	// With no size, the text-area styles give 10 rows and any other style 1 row. Columns stay 80,
	// and with neither attribute the size is 10 by 80.
	if (displayNode instanceof NdAppletNode && ((NdAppletNode)displayNode).getMetaphorType() == 4)
	{
		// get height/width from the size attribute ( "height x width" or just "width" )
		String size = (String) attributes.get("size");
		int height = 10;
		int width = 80;
		if (size != null && size.length() > 0)
		{
			int index = size.toLowerCase().indexOf("x");
			if (index > 0)
			{
				height = Integer.parseInt(size.substring(0, index));
				width = Integer.parseInt(size.substring(index + 1));
			}
			else
			{
				height = 1;
				width = Integer.parseInt(size);
			}
		}
		else
		{
			String style = (String) attributes.get("style");
			if (style != null && style.length() > 0)
			{
				boolean multiLine = false;

				if (style.equals("standardTextAreaEdit") || style.equals("DhtmlTextAreaEdit"))
					multiLine = true;

				height = multiLine ? 10 : 1;
			}
		}

		if ("readOnly".equals((String) attributes.get("readWriteProperty")))
			displayNode.setReadOnly(true);	// makes it non-editable inside the applet

		// Pixel size is font height times rows plus 4, and the width of 'm' times columns plus 4.
		// For a font 15 high with 'm' 7 wide, "5x40" gives 79 by 284.
		FontMetrics fontMetrics = getFontMetrics();
		int fontHeight = fontMetrics.getHeight();
		int fontWidth = fontMetrics.charWidth('m');
		int metaphorHeight = fontHeight * height + 4;
		int metaphorWidth = fontWidth * width + 4;

		((NdAppletNodeImpl)displayNode).setHeight("" + metaphorHeight);
		((NdAppletNodeImpl)displayNode).setWidth("" + metaphorWidth);
		// Added to the attributes table after that table was given to the node with setAttributes.
		attributes.put("autoWidth", "false");
	}

	return	displayNode;
}	//	createPlaceholderNode()

/**
 * Builds a table node for the referenced element from its "table-column" children. Each column
 * maps its contained items to a data array. Whitespace and text are kept. Placeholders whose ref
 * starts with the table ref plus "." become column references relative to the table. Example:
 * table ref "rows" with column ref "rows.price" gives the field path "price".
 */
private Object createTableNode (NdNamedContent namedContent) throws NdTemplateException, NdRomException
{
	String		ref = namedContent.getAttributeValue("ref");
	String		relative = namedContent.getAttributeValue ("relative");

	String		tableName = namedContent.getAttributeValue("name");

	// Tables never use a ref-type, so only instance-relative or absolute lookup applies.
	ElementLookup la = resolveReference(ref, relative, null);
	if (la == EMPTY_LOOKUP)
		return	null;

	NdInstantiationElement instantiationElement = la.element;
	if (instantiationElement == null)
		return	createErrorElement(new NdError(NdStrings.formatOne("InstanceNodeNotExist", ref)));

	Vector columns = new Vector();
	int idx = -1;
	// locateChild searches from idx + 1 and returns -1 when no further column exists, which ends
	// the loop.
	while ((idx = namedContent.locateChild("table-column", idx + 1)) != -1)
	{
		NdNamedContent column = (NdNamedContent) namedContent.getElementAt(idx);
		TableColumnSpec colSpec = new TableColumnSpec();

		Object[] data;

		NdContentElement[] contentElements = column.getContainedElements();
		// Slots for skipped named content or unmatched placeholders stay null in the data array.
		data = new Object[contentElements.length];
		String columnName = "";
		for (int i = 0; i < contentElements.length; i++)
		{
			// keep whitespace (particularly line breaks and tabs)
			if (contentElements[i] instanceof NdWhitespace)
			    data[i] = createWhitespaceElement((NdWhitespace) contentElements [i]);
			else if (contentElements [i].isText ())
			    data [i] = createStringElement (contentElements [i].toString ());
			else if (contentElements[i].isNamedContent())
			{
				NdNamedContent columnFieldContent = (NdNamedContent)contentElements[i];
				String namedContentName = columnFieldContent.getName();
				if (!namedContentName.equals("placeholder"))
					continue;

				String columnFieldName = columnFieldContent.getAttributeValue("ref");

				// Applied before the prefix test, so an entity-properties column reads the
				// parameter's "value" subfield.
				if (columnFieldName.indexOf(entityPropertiesMarker) != -1)
					columnFieldName = columnFieldName + ".value";

				if (!columnFieldName.startsWith(ref + '.'))
					continue;

				String columnFieldPath = columnFieldName.substring(ref.length() + 1);
				// The parameter is looked up by the full dotted ref from the top template, not by
				// the table-relative path. Only template parameters and structured template
				// arguments produce a reference.
				NdAbstractParameter colParam = lookupParameterPath((NdStructuredTemplate)template, columnFieldName);
				if (colParam instanceof NdTemplateParameter || colParam instanceof NdStructuredTemplateArgument)
				{
				    data [i] = colSpec.createReference(columnFieldPath, colParam);
					if (columnName.length() == 0)
						columnName = colParam.getDisplayLabel();
				}
			}
		}

		// A blank header falls back to the display label of the first matching placeholder in that
		// column, or to an empty string.
		String columnHeader = column.getAttributeValue("header");
		if (columnHeader == null || columnHeader.trim().length() == 0)
			columnHeader = columnName;
		String align = column.getAttributeValue("alignment");
		if (align == null)
			align = "left";
		// The width is treated as a percentage: "25" becomes "25%", and a missing width becomes an
		// empty string.
		String width = column.getAttributeValue("width");
		String widthStr;
		if (width == null)
			widthStr = "";
		else
			widthStr = width + '%';
		colSpec.initialize(columnHeader, align, widthStr, data);
		columns.addElement(colSpec);
	}	// for each column specification...
	TableColumnSpec[] columnSpecs = new TableColumnSpec[columns.size()];
	columns.copyInto(columnSpecs);
	// Template errors while building the node become an error element with the exception's
	// message. Errors from column parameter lookups above are outside this try and propagate to
	// the caller.
	try
	{
		Hashtable attributes = getAttributes(namedContent);

		NdAbstractInstanceNodeImpl node;

		// A list gets a table node that also receives the attributes in its constructor. Any other
		// element gets a sole-table node. Both are labelled with the table's "name" attribute.
		if (instantiationElement instanceof NdInstantiationList)
		{
			node = new NdTableNodeImpl((NdInstantiationList)instantiationElement,
				columnSpecs, getRmaInstance(), attributes);
			((NdTableNodeImpl)node).setLabel(tableName);
		}
		else
		{
            node = new NdSoleTableNodeImpl(instantiationElement, columnSpecs, getRmaInstance());
			((NdSoleTableNodeImpl)node).setLabel(tableName);
		}
		node.setAttributes(attributes);
		return	node;
	}
	catch (NdTemplateException e)
	{
		return	createErrorElement(new NdError(e.getMessage()));
	}
}	//	createTableNode()

private NdAppletNode createAppletNode (NdNamedContent namedContent) throws NdTemplateException
{
	// The applet always wraps the introspected instance, not any element named by the content.
	NdAppletNodeImpl ret = new NdAppletNodeImpl(instanceElement, getRmaInstance());

	String width = namedContent.getAttributeValue ("width");
	String height = namedContent.getAttributeValue ("height");
	// The width and height attribute strings are passed as given, and only when non-empty.
	// Otherwise the node keeps its own defaults.
	if (width != null && width.length() > 0)
		ret.setWidth(width);
	if (height != null && height.length() > 0)
		ret.setHeight(height);

	ret.setAttributes(getAttributes(namedContent));

	return ret;
}	//	createAppletNode()

/**
 * Maps a ref-type to a lookup root. "0" or none searches this instance when relative is missing or
 * "true", and otherwise from the root instance. "2" searches the containing instance's
 * instance-management properties, and "3" its item's entry-management properties. A missing
 * container or item yields EMPTY_LOOKUP. An unknown type yields a lookup whose element is null.
 */
private ElementLookup resolveReference (String ref, String relative, String refType)
	throws NdTemplateException, NdRomException
{
	if (refType == null || refType.equals("0") || refType.equals("0"))
	{
		if (relative == null || relative.equals("true"))
		{
			NdInstantiationElement el = instanceElement.lookup(ref);
			return new ElementLookup(el);
		}
		else
		{
			return new ElementLookup(resolveAbsoluteElement(ref, instanceElement));
		}
	}
	else if (refType.equals("2"))
	{
		NdPromInstance containingNamedInstance = findContainingInstance();
		if (containingNamedInstance == null)
			return EMPTY_LOOKUP;
		NdInstantiation containingInstance = containingNamedInstance.getInstanceManagementProperties();
		return new ElementLookup(containingInstance.lookup(ref));
	}
	else if (refType.equals("3"))
	{
        NdPromInstance containingNamedInstance = findContainingInstance();
		if (containingNamedInstance == null)
			return EMPTY_LOOKUP;
		NdPromItem containingItem = containingNamedInstance.getItem();
		if (containingItem == null)
			return EMPTY_LOOKUP;
		NdInstantiation containingInstance = containingItem.getEntryManagementProperties();
		return new ElementLookup(containingInstance.lookup(ref));
	}
	else
	{
		// unknown ref type
		return new ElementLookup(null);
	}
}	//	resolveReference()

/**
 * Starts from the instantiation of the introspected element, then climbs parents to the first
 * element that has a source. If that source is an instantiation source, the project entry at its
 * repository location supplies the instance. Any other source kind gives null. If no element has a
 * source, the starting instantiation is returned.
 */
private NdPromInstance findContainingInstance () throws NdTemplateException, NdRomException
{
	NdPromInstance containingInstance = ((NdPromInstance)instanceElement.getInstantiation());

	NdPromProject project = containingInstance.getProject();
	NdInstantiationElement el = instanceElement;
	while (el != null)
	{
		if (el.getSource() == null)
			el = el.getParent();
		else
		{
			NdSourceInfo source = el.getSourceInfo();
			if (source instanceof NdInstantiationSourceInfo)
				containingInstance = (NdPromInstance)((NdPromItem)project.lookupEntryByAbsoluteLocation(source.getRepositoryLocation())).getItemContent();
			else
				containingInstance = null;
			break;
		}
	}
	return containingInstance;
}	//	findContainingInstance()

/**
 * Looks the ref up from the root instance. It returns null when no ancestor's template is the root
 * template.
 */
public static NdInstantiationElement resolveAbsoluteElement (String ref, NdInstantiationElement instanceElement) throws NdTemplateException
{
	NdInstantiationElement root = findRootInstance(instanceElement);
	if (root != null)
		return	root.lookup(ref);

	return	null;
}	//	resolveAbsoluteElement()

/**
 * Climbs parents until an element's template is the same object as the root template of the
 * starting element's template. If the climb runs out first, the result is null.
 */
private static NdInstantiationElement findRootInstance (NdInstantiationElement instanceElement) throws NdTemplateException
{
	NdInstantiationElement el = instanceElement;
	NdStructuredTemplate root = (NdStructuredTemplate)el.getTemplate().getRootTemplate();
	while (el != null)
	{
		if (el.getTemplate() == root)
			break;
		el = el.getParent();
	}
	return	el;
}	//	findRootInstance()

/**
 * Splits at the first dot and recurses into that parameter's template. Example: "a.b.c" looks up
 * "a", then "b" in a's template, then "c" in b's template. Each segment is looked up with
 * lookupParameter.
 */
private NdAbstractParameter lookupParameterPath (NdStructuredTemplate template, String refPath) throws NdTemplateException
{
	NdReferenceFactory repositoryItemReferenceFactory = template.getManager().getReferenceFactory();
	int dotIndex = refPath.indexOf(".");
	if (dotIndex >= 0)
	{
		NdAbstractParameter parameter = template.lookupParameter(repositoryItemReferenceFactory.createParameterReference(refPath.substring(0, dotIndex)));
		String newRefPath = refPath.substring(dotIndex + 1);
		return lookupParameterPath((NdStructuredTemplate) parameter.getTemplate(), newRefPath);
	}
	return	template.lookupParameter(repositoryItemReferenceFactory.createParameterReference(refPath));
}	//	lookupParameterPath()
	
/**
 * Like lookupParameterPath, except that each leading segment is tried as non-instantiable and then
 * as instantiable, and a missing segment returns null. The last segment is looked up only as a
 * non-instantiable parameter.
 */
private NdNonInstantiableParameter lookupNonInstantiableParameterPath (NdStructuredTemplate template, String refPath)
	throws NdTemplateException
{
	NdReferenceFactory repositoryItemReferenceFactory = template.getManager().getReferenceFactory();
	int dotIndex = refPath.indexOf(".");
	if (dotIndex >= 0)
	{
		NdParameterReference parameterReference = repositoryItemReferenceFactory.createParameterReference(refPath.substring(0, dotIndex));
		NdAbstractParameter parameter = template.lookupNonInstantiableParameter(parameterReference);
		if (parameter == null)
		{
			parameter = template.lookupInstantiableParameter(parameterReference);
		}
		if (parameter == null)
			return null;
		String newRefPath = refPath.substring(dotIndex + 1);
		return lookupNonInstantiableParameterPath((NdStructuredTemplate) parameter.getTemplate(), newRefPath);
	}
	NdNonInstantiableParameter nonInstantiableParameter = template.lookupNonInstantiableParameter(repositoryItemReferenceFactory.createParameterReference(refPath));
	return	nonInstantiableParameter;
}

/**
 * Descends the instance once for each leading segment that names an instantiable parameter. It
 * stops at the first segment that does not, and returns the element reached. The last segment is
 * never descended, so "a.b" returns instance "a". A missing intermediate instance makes the result
 * null.
 */
private NdInstantiationElement resolveInstantiableElement (NdInstantiationElement ie, NdStructuredTemplate template, String refPath)
	throws NdTemplateException
{
	NdInstantiationElement curIe = ie;
	int dotIndex = refPath.indexOf(".");
	if (dotIndex >= 0)
	{
		NdReferenceFactory repositoryItemReferenceFactory = template.getManager().getReferenceFactory();
		String	shortRefPath = refPath.substring(0, dotIndex);
		NdParameterReference parameterReference = repositoryItemReferenceFactory.createParameterReference(shortRefPath);
		NdAbstractParameter parameter = template.lookupInstantiableParameter(parameterReference);
		if (parameter != null)
		{
			NdInstantiationElement newIe = curIe.lookup(shortRefPath);
			String	newRefPath = refPath.substring(dotIndex + 1);
			return resolveInstantiableElement(newIe, (NdStructuredTemplate)parameter.getTemplate(), newRefPath);
		}
	}
	return	curIe;
}

/**
 * Collects the "attribute" children into a table. Each name is taken from the first item of
 * "attribute-name". Each value joins the text of all "attribute-value" items and is trimmed.
 * Attributes with an empty value element are left out, a repeated name keeps its last value, and
 * other children are ignored. The result is never null.
 */
public static Hashtable getAttributes (NdNamedContent namedContent)
{
	NdContentElement[] attributeContentElements = namedContent.getElements();

	Hashtable attributeHashTable = new Hashtable(1);


	// The value of "attributeContentElements.length" states the number of
	// attribute elements in the display content section, if they exist.

	if (attributeContentElements.length != 0)
	{
	    // New hash table created only when Content Elements exist.
	    attributeHashTable = new Hashtable(attributeContentElements.length);
	}

	for (int i = 0; i < attributeContentElements.length; i++)
	{
		if (!(attributeContentElements[i] instanceof NdNamedContent))
			continue;

		NdNamedContent contentElement = (NdNamedContent)attributeContentElements[i];
		if (!contentElement.getName().equals("attribute"))
			continue;

		// Assumes every attribute element has both name and value children; the name's first item
		// is read without checks.
		NdNamedContent attributeNameElement = contentElement.getChildByName("attribute-name");
		String attributeName = attributeNameElement.getElementAt(0).toString();

		NdNamedContent attributeValueElement = contentElement.getChildByName("attribute-value");
		if (attributeValueElement.getElementCount() > 0)
		{
			StringBuffer  blah = new StringBuffer();
			for (int n = 0; n < attributeValueElement.getElementCount(); n++)
				blah.append(attributeValueElement.getElementAt(n).getText());

			attributeHashTable.put(attributeName, blah.toString().trim());
		}
	}

	return attributeHashTable;
}	//	getAttributes()

public static String getRefType (Hashtable attributes)
{
	// Missing ref-type becomes "0". Any other value, including unknown ones, is returned
	// unchanged.
	String		refType = (String) attributes.get ("ref-type");

	// "0" => instance ref type, used when no ref type is given
	if (refType == null)
		refType = "0";
	return	refType;
}	//	getRefType()

/**
 * Shared by all instances and filled lazily on first use by getFontMetrics.
 */
private static FontMetrics fontMetrics;
private final static Font MONOSPACE_FONT = new Font("Monospaced", Font.PLAIN, 12);

/**
 * Font metrics for a plain 12-point monospaced font, obtained from the default AWT toolkit on
 * first call and cached in the static field.
 */
private static FontMetrics getFontMetrics ()
{
	if (fontMetrics == null)
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		fontMetrics = toolkit.getFontMetrics(MONOSPACE_FONT);
	}
	return fontMetrics;
}	//	getFontMetrics()

/**
 * Returns the first section named "display" among the template's own, unresolved sections. A
 * section with no elements counts as missing and gives null.
 */
private NdContentSection findDisplaySection (NdStructuredTemplate template)
{
	NdContentSection contentSection = null;
	NdContentSection[] contentSections = template.getContentSections();

	for (int i = 0; i < contentSections.length; i++)
	{
		if (contentSections[i].getSectionName().equals("display"))
		{
			contentSection = contentSections[i];
			break;
		}
	}	// for each content section

	if (contentSection != null && contentSection.getElements().length == 0)
		contentSection = null;

	return	contentSection;
}	//	findDisplaySection()

/**
 * Holder that lets a lookup report "not found" (a null element) separately from "skip" (the
 * EMPTY_LOOKUP sentinel).
 */
private static class ElementLookup
{
	NdInstantiationElement element;

	ElementLookup (NdInstantiationElement element)
	{
		this.element = element;
	}
}

}	//	class NdDisplayIntrospectorImpl
