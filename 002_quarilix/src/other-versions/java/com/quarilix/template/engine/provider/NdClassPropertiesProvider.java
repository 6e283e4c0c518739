/*
 * Lists the property names of a named class as the allowed values of a constrained list. It reads
 * class definitions from a structured template's "srl" section and, where that chain of classes
 * ends, continues into external classes. Callers run reset to clear state and fetch shared caches,
 * then setArgs to record arguments and build exclusion filters per class, then
 * getAllowedInstantiationValues to produce the list. Results from sections that are not dynamic
 * are cached per template and class, together with the names of the classes walked, and those
 * names are what the filters match against. The isObjectModelDynamic methods report whether a
 * placeholder or container lies inside class or property definitions, and getArgumentDescriptors
 * describes the arguments to a design tool.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.objects.base.TypeNames;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TypeSpecs;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Instances keep argument state in fields between calls, so reset has to come before setArgs for
 * each use; otherwise filters and flags from an earlier configuration would still apply.
 */
public class NdClassPropertiesProvider
  extends NdDefaultConstrainedListProvider
  implements NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants, DynamicObjectModelChecker, NdProviderArgInfo
{
  public static final String ARG_TEMPLATE = "template";
  public static final String ARG_CLASS = "class";
  public static final String ARG_TYPE = "type";
  public static final String ARG_INCLUDE_STATICS =
    "include-statics";
  public static final String ARG_INCLUDE_NONSTATICS = "include-nonstatics";
  public static final String ARG_FILTER = "filter";
  public static final String ARG_FILTERED_CLASS = "filtered-class";
  public static final String ARG_PROPERTY = "property";
  public static final String ARG_LIST = "list";
  
  /**
   * Set of property names to drop for one filtered class, with each name stored as both key and
   * value. Names come from explicit property arguments and from the allowed values of the list
   * templates those arguments reference.
   */
  private class PropertyFilter
  {
    private Hashtable values;

    PropertyFilter(NdProviderContext ctx, NdProviderStaticArg templateArg, 
		   Vector properties, Vector lists)
      throws NdTemplateException
    {
      // Each list is estimated at ten values, and the halve-then-double step followed by +1 makes
      // the capacity odd; for example, 3 properties and 2 lists give (3+20)/2*2+1 = 23. With load
      // factor 1.0 the table does not grow until it holds that many names.
      int hashSize = ((properties.size() + 10 * lists.size())/2)*2 + 1;
      values = new Hashtable(hashSize, 1.0f);
      
      addValues(properties);
      addAllowedValues(ctx, templateArg, lists);
    }

    /**
     * Putting a name twice overwrites the same key, so repeated property arguments are harmless;
     * setArgs only passes non-empty strings here.
     */
    void addValues(Vector properties)
    {
      Enumeration e = properties.elements();
      while (e.hasMoreElements())
      {
	Object property = e.nextElement();
	values.put(property, property);
      }
    }
    
    /**
     * add the allowed values of all the templates in the lists to the
     * filter
     */
    void addAllowedValues(NdProviderContext ctx, NdProviderStaticArg templateArg,
			  Vector lists)
      throws NdTemplateException
    {
      // check for recursive invocation
      if (ctx.isInvoked(NdClassPropertiesProvider.this))
	throw new NdProviderRecursiveInvocationException(
          NdClassPropertiesProvider.this, ctx);
    
      // The invoker mark set below is what isInvoked checks, so a list template whose provider
      // leads back into this provider while collecting values fails with the recursion exception
      // instead of looping.
      Enumeration e = lists.elements();
      NdRepository repository = ctx.getTemplateManager().getRepository();
      NdName listName = null;
      try
      {
        // Push onto invocation stack
        ctx.setInvoker(NdClassPropertiesProvider.this);

        while (e.hasMoreElements())
        {
          NdValuedTemplate listValuedTemplate = null;
          try
          {
            // Each entry is a template id string; it is turned into a name against the repository
            // and looked up relative to the filter argument.
            String listTemplateId = (String)e.nextElement();
            listName = NdName.createName(listTemplateId, repository);
            listValuedTemplate = (NdValuedTemplate)
              ctx.lookupTemplate(listName, templateArg);

            // A template whose provider is not a constrained list fails this cast and is reported
            // as not constrained; the finally block releases the provider for each list that was
            // looked up, whether or not the cast succeeded.
            NdConstrainedListProvider listProvider = (NdConstrainedListProvider)
              listValuedTemplate.getProvider(false);

            // A null result adds nothing, because the loop condition checks for it before
            // indexing.
            String[] allowedValues = listProvider.getAllowedInstantiationValues(ctx);
          
            for (int valueIdx = 0; 
		 allowedValues != null && valueIdx < allowedValues.length; 
		 valueIdx++)
            {
              values.put(allowedValues[valueIdx], allowedValues[valueIdx]);
            }
          }
          catch (ClassCastException cce)
          {
            // Delegated template has the wrong type
            throw new NdTemplateException(
              NdStrings.formatWithOne("DelegatedTemplateNotConstrained",
                listName));
          }
          catch (NdInvalidTemplateException itx)
          {
            throw new NdTemplateException(itx);
          }
          finally
          {
            if (listValuedTemplate != null)
              listValuedTemplate.releaseProvider();
          }
        }
      }
      finally
      {
        // Runs even when a list fails, so this provider leaves the invocation stack and later
        // calls are not taken for recursion.
        ctx.removeInvoker(NdClassPropertiesProvider.this);
      }
    }
    
    /**
     * Keeps only the names absent from the set, in their original order; for example,
     * ["a","b","c"] with "b" in the set gives ["a","c"], and an empty input gives an empty array.
     */
    String[] removeExcluded(String[] properties)
    {
      Vector filteredProperties = new Vector();
      for (int i = 0; i < properties.length; i++)
	if (values.get(properties[i]) == null)
	  filteredProperties.addElement(properties[i]);
      
      String[] results = new String[filteredProperties.size()];
      filteredProperties.copyInto(results);
      return results;
    }
  }
  
  /**
   * the properties of a SRL class and its superclasses, with the names
   * of the classes they were collected from
   */
  protected class ResolvedProperties
  {
    private NdPropertyDescriptor[] properties;
    private NdPropertyDescriptor[] staticProperties;
    private String[] classNames;
    /**
     * Copied from whether the "srl" section is dynamic; when true, the caller leaves the
     * descriptors uncached because they depend on the current instance.
     */
    private boolean fromTemplate;
    
    /**
     * The vectors are copied into fresh arrays, so later changes to the vectors do not reach these
     * results.
     */
    protected ResolvedProperties(Vector props, Vector sProps, Vector names, 
				 boolean fromTemplate)
    {
      properties = new NdPropertyDescriptor[props.size()];
      props.copyInto(properties);
      staticProperties = new NdPropertyDescriptor[sProps.size()];
      sProps.copyInto(staticProperties);
      classNames = new String[names.size()];
      names.copyInto(classNames);
      this.fromTemplate = fromTemplate;
    }
    
    protected NdPropertyDescriptor[] getProperties()
    {
      return properties;
    }
    
    protected NdPropertyDescriptor[] getStaticProperties()
    {
      return staticProperties;
    }

    protected String[] getClassNames()
    {
      return classNames;
    }
    
    protected boolean isFromTemplate()
    {
      return fromTemplate;
    }
  }
  
  /**
   * One shared key for all instances, returned by getDeterminatorType.
   */
  private static final DeterminatorKey determinatorType = 
    new DeterminatorKey(null);
  
  /**
   * Argument table checked by getDescriptor: filter is the one multi-valued entry, and the other
   * five are single-valued.
   */
  private static Hashtable argDescriptors;

  static
  {
    // Capacity 11 with load factor 1.0 holds all six entries without the table growing.
    argDescriptors = new Hashtable(11, 1.0f);
    argDescriptors.put(ARG_TEMPLATE,
      new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_CLASS,
      new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_TYPE,
      new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_INCLUDE_STATICS,
      new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_INCLUDE_NONSTATICS,
      new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_FILTER,
      new NdProviderArgDescriptor(
        NdProviderArgDescriptor.MULTI_VALUE, true));
  }
  
  private String className;
  private NdName templateName;
  /**
   * Null means no type filtering; when set, only properties whose type is assignable to it are
   * listed.
   */
  private SrlType typeFilter;
  /**
   * The three NotAvailable flags copy the argument's isNotAvailable state;
   * getAllowedInstantiationValues reports each set flag as a missing dynamic argument before
   * building the list.
   */
  private boolean typeNotAvailable;
  private boolean includeStatics;
  private boolean includeStaticsNotAvailable;
  private boolean includeNonstatics;
  private boolean includeNonstaticsNotAvailable;
  private NdProviderStaticArg templateArg;
  /**
   * Maps a filtered class name to its PropertyFilter; filter arguments for the same class are
   * merged into one entry.
   */
  private Hashtable filtersByClass;
  /**
   * The three caches are fetched per template manager in reset, so they are shared with other
   * users of that manager.
   */
  private PropertyDescriptorCache descriptorCache;
  private ExternalClassResolver externalClassLookup;
  private ClassModelCache typeCache;
  
  public NdClassPropertiesProvider()
  {
    filtersByClass = new Hashtable(11, 1.0f);
  }
  
  /**
   * An unknown argument name throws, and the message carries the runtime class name of this
   * provider.
   */
  public NdProviderArgDescriptor getDescriptor(String name)
    throws NdTemplateException
  {
    NdProviderArgDescriptor descriptor = 
      (NdProviderArgDescriptor)argDescriptors.get(name);
    if (descriptor == null)
      throw new NdTemplateException(
        NdStrings.formatWithTwo("InvalidArgumentName", name, 
          getClass().getName()));
    return descriptor;
  }

  
  public String getProviderType(NdProviderContext ctx)
  { 
    return "Class properties provider";
  }

  /**
   * The defaults leave statics out and non-statics in, matching the design defaults set in
   * getArgumentDescriptors.
   */
  public void reset(NdProviderContext ctx)
    throws NdTemplateException
  {
    templateName = null;
    templateArg = null;
    typeFilter = null;
    typeNotAvailable = false;
    includeStatics = false;
    includeStaticsNotAvailable = false;
    includeNonstatics = true;
    includeNonstaticsNotAvailable = false;
    className = null;
    filtersByClass.clear();
    
    NdTemplateManager tm = ctx.getTemplateManager();
    descriptorCache = PropertyDescriptorCache.getInstance(tm);
    externalClassLookup = ExternalClassResolver.getInstance(tm);
    typeCache = ClassModelCache.getInstance(tm);
  }

  /**
   * Arguments are handled in array order, so a later argument with the same name overwrites the
   * earlier value, except filter arguments, which accumulate. Empty template or class values leave
   * the field as it was, which is null after reset.
   */
  public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
    throws NdTemplateException
  {
    NdRepository repository = ctx.getTemplateManager().getRepository();

    for (int i = 0; i < args.length; i++)
    {
      String name = args[i].getName();
      
      if (name.equals(ARG_TEMPLATE))
      {
        templateArg = args[i];
        String templateName = args[i].getValue();
        if (templateName != null && templateName.length() != 0)
          this.templateName = NdName.createName(templateName, repository);
      }
      else if (name.equals(ARG_CLASS))
      {
        String className = args[i].getValue();
        if (className != null && className.length() != 0)
          this.className = className;
      }
      else if (name.equals(ARG_TYPE))
      {  
        // The flag is taken before the value is checked, so an unavailable type is still recorded
        // when its value is empty.
        typeNotAvailable = args[i].isNotAvailable();
        String typeName = args[i].getValue();
        if (typeName != null && typeName.length() != 0)
	{
	  try
	  {
	    // If the name does not parse as a type, it is wrapped as a plain TypeName, so an
	    // unparseable name still acts as a filter.
	    typeFilter = SrlType.parse(typeName);
	  }
	  catch (NdTypeParsingException e)
	  {
	    typeFilter = new TypeName(typeName);
	  }
	}
      }
      else if (name.equals(ARG_INCLUDE_STATICS))
      {  
        includeStaticsNotAvailable = args[i].isNotAvailable();
        String value = args[i].getValue();
	
        // Boolean.valueOf is true only for "true" in any case; any other non-null text, such as
        // "yes", gives false, while a null value keeps the current setting.
        if (value != null)
	  includeStatics = Boolean.valueOf(value).booleanValue();
      }
      else if (name.equals(ARG_INCLUDE_NONSTATICS))
      { 
        includeNonstaticsNotAvailable = args[i].isNotAvailable();
        String value = args[i].getValue();
	
        if (value != null)
	  includeNonstatics = Boolean.valueOf(value).booleanValue();
      }
      else if (name.equals(ARG_FILTER))
      {
	NdProviderStaticSingleArg[] multiValue = args[i].getMultiValue();
	Vector properties = new Vector();
	Vector lists = new Vector();
	String filteredClass = null;
	
	for (int j = 0; j < multiValue.length; j++)
	{
	  String singleValueName = multiValue[j].getName();
	  String value = multiValue[j].getValue();
	  // Empty sub-values are skipped before the name checks, so they never count as a filtered
	  // class, property or list.
	  if (value == null || value.length() == 0) continue;
	  else if (singleValueName.equals(ARG_FILTERED_CLASS))
	    filteredClass = value;
	  else if (singleValueName.equals(ARG_PROPERTY))
	    properties.addElement(value);
	  else if (singleValueName.equals(ARG_LIST))
	    lists.addElement(value);
	}

	// Check  mandatory argument filtered-class
	if (filteredClass == null)
	  missingArgument(ARG_FILTERED_CLASS, ctx);

	// A second filter argument for the same class adds its names to the existing filter instead of
	// replacing it.
	PropertyFilter filter = (PropertyFilter)filtersByClass.get(filteredClass);
	if (filter == null)
	{
	  // need to prepare a new  filter for this class
	  PropertyFilter newFilter = new PropertyFilter(ctx, args[i], 
						       properties, lists);
	  filtersByClass.put(filteredClass, newFilter);
	}
	else
	{
	  // just add the values to the filter for this class
	  filter.addValues(properties);
	  filter.addAllowedValues(ctx, args[i], lists);
	}
      }
    }
  }

  protected NdName getTemplateName(NdProviderContext ctx)
  {
    return templateName;
  }

  protected String getClassName()
  {
    return className;
  }
  
  /**
   * Looks up the structured template, checks the mandatory and dynamic arguments, builds a class
   * model only when a type filter is set, takes descriptors from the cache or computes them,
   * selects static and then non-static names, and finally strips the names excluded by filters for
   * any class in the hierarchy.
   */
  public String[] getAllowedInstantiationValues(NdProviderContext ctx)
    throws NdTemplateException
  {
    NdStructuredTemplate structuredTemplate = null;
    try
    {
      if (getTemplateName(ctx) == null)
        missingArgument(ARG_TEMPLATE, ctx);
      structuredTemplate = (NdStructuredTemplate)
        ctx.lookupTemplate(getTemplateName(ctx), templateArg);

      // A null lookup result and a template of the wrong kind each become a template exception
      // naming the template.
      if (structuredTemplate == null)
        throw new NdTemplateException(
          NdStrings.formatWithOne("UnableToLocateTemplate", 
            getTemplateName(ctx).getName()));
    }
    catch (NdInvalidTemplateException itx)
    {
      throw new NdTemplateException(itx);
    }
    catch (ClassCastException cce)
    {
      throw new NdTemplateException(
        NdStrings.formatWithOne("NotAStructuredTemplate", 
          getTemplateName(ctx).getName()));
    }
    
    String className = getClassName();
    if (className == null)
      missingArgument(ARG_CLASS, ctx);
    
    // check for missing dynamic arguments
    if (includeStaticsNotAvailable)
      missingDynamicArgument(ARG_INCLUDE_STATICS, ctx);
    if (includeNonstaticsNotAvailable)
      missingDynamicArgument(ARG_INCLUDE_NONSTATICS, ctx);
    if (typeNotAvailable)
      missingDynamicArgument(ARG_TYPE, ctx);
    
    ClassModel things = null;
    // Without a type filter, things stays null; that is sound because the isAssignable calls below
    // are only reached when typeFilter is non-null.
    if (typeFilter != null)
    {
      NdInstantiationElement currentElement = ctx.getCurrentElement();
      // The model comes from the template of the instance being built, or from the template's root
      // when there is no current element.
      NdTemplate treeRoot = currentElement != null ? 
	currentElement.getInstantiation().getTemplate() : 
	structuredTemplate.getRootTemplate();
      things = typeCache.getClassModel(treeRoot);
      // A dynamic model is replaced by one loaded from the current instantiation alone, so
      // assignability reflects this instance.
      if (things.isDynamic() && currentElement != null)
      {
	things = new ClassModel();
	things.loadInstantiation(currentElement.getInstantiation());
      }
    }
    
    // A null result means nothing is cached for this template and class, and the descriptors are
    // then computed from the template and external classes.
    NdPropertyDescriptor[] allProperties = 
      descriptorCache.getDescriptors(structuredTemplate, className);
    NdPropertyDescriptor[] staticProperties = 
      descriptorCache.getElementDescriptors(structuredTemplate, className);
    String[] resolvedClassNames = null;
    if (allProperties == null)
    {
      ResolvedProperties props = 
        getAllowedInstantiationValues(ctx, structuredTemplate, things);
      allProperties = props.getProperties();
      staticProperties = props.getStaticProperties();
      resolvedClassNames = props.getClassNames();
      // Only results from a section that is not dynamic are cached, since dynamic results depend
      // on the current instance.
      if(!props.isFromTemplate())
	{
	  // cache results
	  descriptorCache.putDescriptors(structuredTemplate, className, 
					 allProperties);
	  descriptorCache.putElementDescriptors(structuredTemplate, className,
						staticProperties);
	  descriptorCache.putNames(structuredTemplate, className,
				   props.getClassNames());
	}
    }
    Vector properties = 
      new Vector(allProperties.length + staticProperties.length);
    
    // Static names come first in the result, followed by non-static ones.
    if (includeStatics)
    {
      for (int i = 0; i < staticProperties.length; i++)
      {
	if (typeFilter == null || things.isAssignable(staticProperties[i], 
						      typeFilter))
	  properties.addElement(staticProperties[i].getName());
      }
    }
    
    if (includeNonstatics)
    {
      for (int i = 0; i < allProperties.length; i++)
      {
	if (typeFilter == null || things.isAssignable(allProperties[i], 
						      typeFilter))
	  properties.addElement(allProperties[i].getName());
      }
    }
    String[] constrainedValues = new String[properties.size()];
    properties.copyInto(constrainedValues);
    
    // With no filter arguments the selected names are returned unchanged.
    if (filtersByClass.size() == 0)
      return constrainedValues;
    else
    {
      // Class names come from this computation when it ran, and otherwise from the cache alongside
      // the cached descriptors.
      String[] classNames = resolvedClassNames != null ? resolvedClassNames :
	descriptorCache.getNames(structuredTemplate, className);
      // A filter for any class in the hierarchy removes its names from the whole list; for
      // example, if Car's type is Vehicle and a filter on Vehicle lists "speed", then "speed" is
      // removed even if Car declares it.
      for (int i = 0; i < classNames.length; i++)
      {
	PropertyFilter filter = (PropertyFilter)filtersByClass.get(classNames[i]);
	if (filter != null)
	  constrainedValues = filter.removeExcluded(constrainedValues);
      }

      return constrainedValues;
    }
  }
  
  /**
   * Gets the descriptors for all the properties of the given class using
   * its simple name and the class hierarchy of the structured template
   * and external class lookup.
   */
  protected ResolvedProperties getAllowedInstantiationValues(NdProviderContext ctx, 
    NdStructuredTemplate template, ClassModel things)
    throws NdTemplateException
  {
    // Properties defined in the template only go to the non-static list; static ones come only
    // from external classes.
    Vector properties = new Vector();
    Vector staticProperties = new Vector();

    String className = getClassName();
    Vector allNames = new Vector();
    
    DynamicSection contentSection = 
      SectionCache.getInstance(template.getManager()).lookupSection
      (template, "srl", this, true);
    NdContentSection instanceContent = null;
    // For a dynamic section, the code walks up from the current element to the instantiation of
    // this template and resolves its own "srl" content; if none is found or resolution throws,
    // instanceContent stays null and only the template's section is searched.
    if (contentSection.getDynamic())
    {
      NdInstantiationElement instantiationElement = ctx.getCurrentElement();
      while(instantiationElement != null && 
	    instantiationElement.getTemplate() != template)
        instantiationElement = instantiationElement.getParent();
      if (instantiationElement != null)
      try
      {
	      instanceContent = instantiationElement.resolveContentSection("srl", false, 
								   true);
      }
      catch (NdRecursiveResolveException te)
      {
      }
      catch (NdTemplateResolveException e)
      {
      }
    }
    // Walks the chain of template classes: it finds the class element with the current name, first
    // in the instance content and then in the section, collects its properties, and follows its
    // first "type" child as the next class name.
    while (className != null)
    {
      NdNamedContentVisitor visitor = new NdNamedContentVisitor();

      NdNamedContent classElement = null; 
      if (instanceContent != null)
	classElement = 
	visitor.findFirst(instanceContent, "class", "name", className);
      if (contentSection != null && classElement == null)
	classElement = 
	  visitor.findFirst(contentSection, "class", "name", className);
      // Stopping here leaves className set to a class the template does not define, which the
      // external lookup below then resolves.
      if (classElement == null)
	break;
      allNames.addElement(className);
      
      NdNamedContent[] propertyList = visitor.findAll(classElement, "property");
      for (int i = 0; i < propertyList.length; i++)
      {
        NdNamedContent[] nameList = visitor.findAll(propertyList[i], "name");
        if (nameList.length != 0)
        {
          String propName = visitor.renderContent(nameList[0]);
          // Properties with an empty name or no readable type name are skipped.
          if (propName.length() != 0)
          {
            String typeName = getPropertyTypeName(propertyList[i]);
            if (typeName != null && typeName.length() != 0)
              properties.addElement(
                new NdPropertyDescriptor(propName, typeName));
          }
        }
      }
      NdNamedContent[] typeList = visitor.findAll(classElement, "type");
      // With no "type" child, the chain ends inside the template and className becomes null, so no
      // external lookup happens.
      if (typeList.length != 0)
        className = visitor.renderContent(typeList[0]);
      else
        className = null;
    }
    
    // For example, if template class Car has type Vehicle and Vehicle is not defined in the
    // template, Vehicle's properties and superclasses come from the external class.
    if (className != null)
    {
      NdExternalClass extClass = 
	externalClassLookup.resolveExternalClass(template.getRootTemplate(), 
						 className);
      if (extClass != null)
      {
	try
	{
	  addProperties(properties, 
			NdExternalClassBase.getAllProperties(extClass), things);
	  addProperties(staticProperties, 
			NdExternalClassBase.getAllStaticProperties(extClass), things);
	}
	catch (NdInconsistentPropertySignatureException e)
	{
	  // A property signature conflict in the external class becomes a template exception naming
	  // that class.
	  throw new NdTemplateException(e, 
					NdStrings.formatWithOne("CouldNotListPropertiesForClass",
								extClass.getName()));
	}
     
	// add names of extClass and its superclasses
	while (extClass != null)
	{
	  allNames.addElement(extClass.getName());
	  extClass = extClass.getSuperclass();
	}
      }
    }
    return new ResolvedProperties(properties, staticProperties,
				  allNames, contentSection.getDynamic());
  }
  
  /**
   * Each vector element is an array of external properties; hidden members are skipped, and each
   * remaining property's type is converted to a type name string.
   */
  private void addProperties(Vector fill, Vector externalProperties, ClassModel things)
    throws NdTemplateException
  {
    for (int i = 0; i < externalProperties.size(); i++)
    {
      NdExternalProperty[] tmpItems = 
        (NdExternalProperty[])externalProperties.elementAt(i);
      for (int itemIdx = 0; itemIdx < tmpItems.length; itemIdx++)
      {
        if (!((NdExternalMember)tmpItems[itemIdx]).isHidden())
        {
          String propertyTypeName = 
            TypeNames.toTypeName(tmpItems[itemIdx].getPropertyType());
	  
          fill.addElement(new NdPropertyDescriptor(
            ((NdExternalMember)tmpItems[itemIdx]).getName(), 
	    propertyTypeName, things));
        }
      }
    }
  }
  
  /**
   * Takes the first type element that is not inside an array or association; only when there is
   * none does it try an array, and then an association. The result is null when none of the three
   * is present.
   */
  private String getPropertyTypeName(NdNamedContent propertyRef)
    throws NdTypeParsingException
  {
    String typeName = null;
    NdNamedContentVisitor visitor = new NdNamedContentVisitor();
    NdNamedContent[] propertyElements;

    propertyElements =
      visitor.findAllExcluding(propertyRef, "type", 
                new String[] {"array", "association"});
    if (propertyElements.length != 0)
      typeName = TypeSpecs.readTypeName(propertyElements[0]);

    if (propertyElements.length == 0)
    {
      propertyElements = visitor.findAll(propertyRef, "array");
      if (propertyElements.length != 0)
        typeName = TypeSpecs.readTypeName(propertyElements[0]);
    }

    if (propertyElements.length == 0)
    {
      propertyElements = visitor.findAll(propertyRef, "association");
      if (propertyElements.length != 0)
        typeName = TypeSpecs.readTypeName(propertyElements[0]);
    }
    return typeName;
  }
  
  /**
   * True when the placeholder sits in the "name" of a class, or in the "name" of a property whose
   * named parent is "properties" directly inside a "class"; unnamed elements in between are
   * skipped.
   */
  public boolean isObjectModelDynamic(NdPlaceholder placeholder)
  {
    NdNamedContent parent = getNamedParent(placeholder);
    if (parent != null && parent.getName().equals("name"))
    {
      NdNamedContent greatParent = getNamedParent(parent);
      if (greatParent == null)
	return false;
      String name = greatParent.getName();
      if (name.equals("class"))
	return true;
      if (name.equals("property"))
      {
	NdNamedContent grandParent = getNamedParent(greatParent);
	if (grandParent != null && grandParent.getName().equals("properties") &&
	    getNamedParent(grandParent) != null &&
	    getNamedParent(grandParent).getName().equals("class"))
	  return true;
      }
    }
    return false;
  }
  
  /**
   * Returns the nearest ancestor that is named content, skipping unnamed elements, or null for
   * null input or when there is no named ancestor.
   */
  private NdNamedContent getNamedParent(NdContentElement element)
  {
    do
    {
      if (element == null)
	return null;
      element = element.getParent();
    }
    while (element != null && !element.isNamedContent());
    
    return (NdNamedContent)element;
  }
  
  /**
   * True when the container holds any class element, or a property whose nearest named parent is
   * "properties" directly under a "class".
   */
  public boolean isObjectModelDynamic(NdContentContainer containerElement)
  {
    NdNamedContentVisitor visitor = new NdNamedContentVisitor();
    if (visitor.findAll(containerElement, "class").length != 0)
      return true;

    NdNamedContent[] propertyList = 
      visitor.findAll(containerElement, "property");
    for (int i = 0; i < propertyList.length; i++)
    {
      NdNamedContent parent = getNamedParent(propertyList[i]);
      if (parent != null && parent.getName().equals("properties") &&
	  getNamedParent(parent) != null &&
	  getNamedParent(parent).getName().equals("class"))
	return true;
    }
    return false;
  }

  public Object getDeterminatorType()
  {
    return determinatorType;
  }
  
  public String getDisplayName(NdProviderContext ctx)
    throws NdTemplateException
  {
    return NdStrings.getText("ClassPropertiesProviderDisplayName");
  }

  public String getDescription(NdProviderContext ctx)
    throws NdTemplateException
  {
    return NdStrings.getText("ClassPropertiesProviderDescription");
  }

  public String getDisplayKey(NdProviderContext ctx)
    throws NdTemplateException
  {
    return "ClassPropertiesProvider";
  }
    
  /**
   * The filter descriptor groups the filtered-class, property and list sub-arguments; dependent
   * argument names tie class choices to the chosen template and property choices to the filtered
   * class.
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
    throws NdTemplateException
  {
    NdDesignProviderStructuredTemplateArg templateDesc =
      new NdDesignProviderStructuredTemplateArg("template");
    templateDesc.setDisplayName(NdStrings.getText("ClassPropertiesTemplateArgDisplayName"));
    templateDesc.setDescription(NdStrings.getText("ClassPropertiesTemplateArgDescription"));
    templateDesc.setGlobalTemplateAllowed(true);
    templateDesc.setLocalTemplateAllowed(true);
    templateDesc.setTemplateImported(true);
    templateDesc.setMandatory(true);
    String[] allowedFamilies = new String[] {"Project Items Template"};
    String[] disallowedFamilies = new String[] {"Decision Table Template"};
    templateDesc.setAllowedTemplateFamilies(allowedFamilies);
    templateDesc.setDisallowedTemplateFamilies(disallowedFamilies);

    NdDesignProviderSrlTypeArg classDesc = 
      new NdDesignProviderSrlTypeArg(ARG_CLASS);
    classDesc.setDisplayName(NdStrings.getText("ClassPropertiesClassArgDisplayName"));
    classDesc.setDescription(NdStrings.getText("ClassPropertiesClassArgDescription"));
    // bit flags selecting which SRL types may be chosen
    classDesc.setTypeFlags(26);
    classDesc.setDependentArgName("template");
    classDesc.setMandatory(true);

    NdDesignProviderSrlTypeArg typeDesc = 
      new NdDesignProviderSrlTypeArg(ARG_TYPE);
    typeDesc.setDisplayName(NdStrings.getText("ClassPropertiesTypeNameArgDisplayName"));
    typeDesc.setDescription(NdStrings.getText("ClassPropertiesTypeNameArgDescription"));
    // Uses a different flag value from the class argument, so the type argument offers a different
    // set of choices.
    typeDesc.setTypeFlags(27);
    typeDesc.setMandatory(false);

    NdDesignProviderSelectableArg includeStaticsDesc = 
      new NdDesignProviderSelectableArg(ARG_INCLUDE_STATICS);
    includeStaticsDesc.setDisplayName(
      NdStrings.getText("ClassPropertiesIncludeStaticsArgDisplayName"));
    includeStaticsDesc.setDescription(
      NdStrings.getText("ClassPropertiesIncludeStaticsArgDescription"));
    includeStaticsDesc.setChoices(new String[] { NdBooleanProvider.DEFAULT_TRUE_VALUE,
						 NdBooleanProvider.DEFAULT_FALSE_VALUE });
    includeStaticsDesc.setDisplayChoices(new String[] { NdBooleanProvider.DEFAULT_TRUE_VALUE,
							NdBooleanProvider.DEFAULT_FALSE_VALUE });
    // These defaults, false for statics and true below for non-statics, match the values reset
    // assigns.
    includeStaticsDesc.setDefaultValue(NdBooleanProvider.DEFAULT_FALSE_VALUE);
    includeStaticsDesc.setMandatory(true);
    
    NdDesignProviderSelectableArg includeNonstaticsDesc = 
      new NdDesignProviderSelectableArg(ARG_INCLUDE_NONSTATICS);
    includeNonstaticsDesc.setDisplayName(
      NdStrings.getText("ClassPropertiesIncludeNonStaticsArgDisplayName"));
    includeNonstaticsDesc.setDescription(
      NdStrings.getText("ClassPropertiesIncludeNonStaticsArgDescription"));
    includeNonstaticsDesc.setChoices(new String[] { NdBooleanProvider.DEFAULT_TRUE_VALUE,
						    NdBooleanProvider.DEFAULT_FALSE_VALUE });
    includeNonstaticsDesc.setDisplayChoices(new String[] { NdBooleanProvider.DEFAULT_TRUE_VALUE,
							   NdBooleanProvider.DEFAULT_FALSE_VALUE });
    includeNonstaticsDesc.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
    includeNonstaticsDesc.setMandatory(true);

    NdDesignProviderSrlTypeArg filteredClassDesc = 
      new NdDesignProviderSrlTypeArg(ARG_FILTERED_CLASS);
    filteredClassDesc.setDisplayKey("FilteredClass");
    filteredClassDesc.setDisplayName(NdStrings.getText("ClassPropertiesFilteredClassArgDisplayName"));
    filteredClassDesc.setDescription(NdStrings.getText("ClassPropertiesFilteredClassArgDescription"));
    filteredClassDesc.setTypeFlags(26);
    filteredClassDesc.setDependentArgName("template");
    filteredClassDesc.setMandatory(true);
    filteredClassDesc.setMultiple(false);
    
    NdDesignProviderSrlEntityArg filteredPropertyDesc = new NdDesignProviderSrlEntityArg(ARG_PROPERTY);
    filteredPropertyDesc.setDisplayKey("FilteredProperty");
    filteredPropertyDesc.setDisplayName(NdStrings.getText("ClassPropertiesPropertyArgDisplayName"));
    filteredPropertyDesc.setNewCmdName(NdStrings.getText("NewClassPropertiesPropertyArgDisplayName"));
    filteredPropertyDesc.setDescription(NdStrings.getText("ClassPropertiesPropertyArgDescription"));
    filteredPropertyDesc.setTypes(new String[] {"property"});      
    filteredPropertyDesc.setDependentArgNames(new String[] {"filtered-class"});
    filteredPropertyDesc.setMandatory(false);
    filteredPropertyDesc.setGroup(NdStrings.getText("ClassPropertiesPropertyArgDisplayName"));
    filteredPropertyDesc.setMultiple(true);
    
    NdDesignProviderValuedTemplateArg listDesc = new NdDesignProviderValuedTemplateArg(ARG_LIST);
    listDesc.setDisplayKey("FilteredPropertyList");
    listDesc.setDisplayName(NdStrings.getText("ClassPropertiesListArgDisplayName"));
    listDesc.setNewCmdName(NdStrings.getText("NewClassPropertiesListArgDisplayName"));
    listDesc.setDescription(NdStrings.getText("ClassPropertiesListArgDescription"));
    listDesc.setGlobalTemplateAllowed(true);
    listDesc.setLocalTemplateAllowed(true);
    listDesc.setMandatory(false);
    listDesc.setGroup(NdStrings.getText("ClassPropertiesListArgDisplayName"));
    listDesc.setMultiple(true);
    listDesc.setListValuedTemplateAllowed(true);
    // Only templates with list values can be chosen here, matching addAllowedValues, which
    // requires a constrained list provider.
    listDesc.setNonListValuedTemplateAllowed(false);
    
    NdDesignProviderMultiArg filterDesc = new NdDesignProviderMultiArg(ARG_FILTER); 
    filterDesc.setDisplayKey("Filter");
    filterDesc.setDisplayName(NdStrings.getText("ClassPropertiesFilterArgDisplayName"));
    filterDesc.setNewCmdName(NdStrings.getText("NewClassPropertiesFilterArgDisplayName"));
    filterDesc.setDescription(NdStrings.getText("ClassPropertiesFilterArgDescription"));
    filterDesc.setArgumentDescriptors(
      new NdDesignProviderArg[] { filteredClassDesc,
				  filteredPropertyDesc, 
				  listDesc });
    filterDesc.setGroup(NdStrings.getText("ClassPropertiesFilterArgs"));
    filterDesc.setMultiple(true);
    filterDesc.setMandatory(false);
    
    return new NdDesignProviderArg[] { templateDesc,
				       classDesc, typeDesc,
				       includeStaticsDesc,
				       includeNonstaticsDesc,
				       filterDesc };
  }
}
