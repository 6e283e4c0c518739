package com.quarilix.template.repository.provider;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdMissingDynamicArgumentException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesTemplateReference;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdProviderArgManager;
import com.quarilix.template.engine.provider.NdProviderTemplateArgDefinition;
import com.quarilix.template.engine.provider.NdProvidesPrototype;
import com.quarilix.template.engine.provider.NdTemplateListProvider;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdPromItemSimpleLogicalAndFilter;
import com.quarilix.template.repository.deploy.NdPromManagementPropertyFilter;
import com.quarilix.template.repository.deploy.NdPromSchemaContentTypeFilter;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * Template list provider that lists the templates of the prom project
 * selected by a prototype template and management property filters.
 */
public class NdPromDynamicTemplateListProvider extends NdTemplateListProvider
  implements NdProvidesPrototype, NdProvidesTemplateReference
{
  
  /** The filter used to select prom items.
   */
  private NdPromItemFilter itemFilter;


  /** The argument manager.
   */
  private NdProviderArgManager argManager;


  /** The prototype template argument definition.
   */
  private NdProviderTemplateArgDefinition prototypeArgDefinition;


  /** Argument definition list for the management property filter.
   */
  private NdPromMPFilterArgDefinitionList managementPropertyFilterArgs;


  /** Retrieve the provider arg manager.
   */
  public NdProviderArgManager getArgManager()
  {
    // Created lazily on first use. createArgManager also assigns managementPropertyFilterArgs and
    // prototypeArgDefinition, so those fields stay null until this method has run once.
    if (argManager == null)
    {
      argManager = createArgManager();
    }
    return argManager;
  }


  /** Retrieve the prototype template.
   */
  public NdTemplate getPrototype(NdProviderContext context)
    throws NdTemplateException
  {
    // Reads prototypeArgDefinition directly, so getArgManager must already have been called
    // (setArgs, reset and getDescriptor all do so); before that the field is null.
    return prototypeArgDefinition.getTemplate(context);
  }


  /** Lookup a parameter by reference in the prototype.
   */
  public NdAbstractParameter lookupParameter(NdProviderContext context, NdParameterReference name)
    throws NdTemplateException
  {
    return getPrototype(context).lookupParameter(name);
  }


  /** Create the arg manager.
   */
  protected NdProviderArgManager createArgManager()
  {
    NdProviderArgManager temp = new NdProviderArgManager(this);

    // Kept in fields because setArgs reads these definitions after the manager has parsed the
    // argument values into them.
    managementPropertyFilterArgs = new NdPromMPFilterArgDefinitionList();
    temp.addArgDefinitions(managementPropertyFilterArgs);

    prototypeArgDefinition =
      new NdProviderTemplateArgDefinition("prototype",
      NdStrings.getString("PrototypeTemplate"),
      NdStrings.getString("PrototypeTemplateDescription"), true);
    temp.addArgDefinition(prototypeArgDefinition);

    return temp;
  }


  /**
   * Retrieve the provider argument descriptor for the specified argument name.
   *
   * @param name the name of the argument whose descriptor is to be returned.
   * @return the provider argument descriptor.
   * @throws NdTemplateException if the name is not a recognized argument name.
   */
  public NdProviderArgDescriptor getDescriptor(String name)
    throws NdTemplateException
  {
    NdProviderArgDescriptor descriptor = getArgManager().getDescriptor(name);
    // Unknown names throw instead of returning null, so callers always receive a non-null
    // descriptor.
    if (descriptor == null)
    {
      throw new NdUnsupportedProviderArgException(
             NdStrings.formatWithTwo("InvalidArgumentName", name,
                                                getClass().getName()));
    }
    return descriptor;
  }


  /**
   * Resets the list of templates and the arguments of this provider.
   *
   * @param context The current instantiation context
   * @exception com.quarilix.template.engine.NdTemplateException
   */
  public void reset(NdProviderContext context)
    throws NdTemplateException
  {
    super.reset(context);
    // Clears the argument values after the superclass reset. itemFilter is not cleared, so the
    // filter built by the last setArgs stays in place until setArgs runs again.
    getArgManager().resetArgs();
  }


  /**
   * Set the value of the specified static argument.
   *
   * @param context the current instantiation context.
   * @param args the array of arguments for this provider. This method sets
   *    the values corresponding to the specified name(s).
   * @throws NdTemplateException
   */
  public void setArgs(
    NdProviderContext context, NdProviderStaticArg[] args)
    throws NdTemplateException
  {
    // Must come first: the prototype template and the management property filter below are read
    // from the values parsed here.
    getArgManager().setArgs(context, args);

    NdPromItemSimpleLogicalAndFilter newFilter =
      new NdPromItemSimpleLogicalAndFilter();

    //  Filter out the item associated with this template instantiation.
    //  Also filter out the prototype.
    NdInstantiationElement currentElement = context.getCurrentElement();
    // Final so the anonymous filter can capture it. It stays null when there is no current element
    // or its template is not prom item content, and then only the prototype is excluded.
    final NdPromItem currentItem;
    if (currentElement != null)
    {
      NdTemplate currentTemplate =
        currentElement.getInstantiation().getTemplate();
      if ((currentTemplate != null) &&
          (currentTemplate instanceof NdPromItemContent))
      {
        currentItem = ((NdPromItemContent)currentTemplate).getItem();
      }
      else
      {
        currentItem = null;
      }
    }
    else
    {
      currentItem = null;
    }

    final NdTemplate protoTemplate =
      prototypeArgDefinition.getTemplate(context);
    newFilter.addFilter(new NdPromItemFilter()
    {
      public boolean isPromItemIncluded(NdPromItem item)
        throws NdRomException
      {
        // Identity comparison: only this exact item instance is excluded, not another object for
        // the same entry.
        if ((currentItem != null) && (currentItem == item))
        {
          return false;
        }

        // A prototype that is null or not prom item content fails instanceof, so it excludes
        // nothing.
        if ((protoTemplate instanceof NdPromItemContent) &&
            (((NdPromItemContent)protoTemplate).getItem() == item))
        {
          return false;
        }
        return true;
      }
    });

    //  Restrict items to schema content type 2.
    newFilter.addFilter(
      new NdPromSchemaContentTypeFilter(2));

    NdPromManagementPropertyFilter mpFilter =
        managementPropertyFilterArgs.createFilter();
    // A null filter means no management property criteria were given, so no restriction is added.
    if (mpFilter != null)
    {
      newFilter.addFilter(mpFilter);
    }

    // Assigned only once every part has been added, so the previous filter stays in force until
    // the new one is complete.
    itemFilter = newFilter;

    super.setArgs(context, args);
  }


  /**
   * Initializes the list of templates and checks that all arguments
   *   have values.
   *   
   * @param context The current instantiation context.
   * @exception com.quarilix.template.engine.NdTemplateException
   */
  protected void initialize(NdProviderContext context)
    throws NdTemplateException
  {
    super.initialize(context);

    getArgManager().checkArgumentsHaveValues(context);
  }


  /**
   * Generates the list of templates which matched the parameters specified
   *    via this provider's arguments.
   *   
   * @param context The current instantiation context.
   * @return A list of the templates that this provider represents.
   * @exception com.quarilix.template.engine.NdTemplateException
   * @exception com.quarilix.template.engine.NdInvalidTemplateException
   */
  protected NdTemplate[] generateTemplateList(NdProviderContext context)
    throws NdTemplateException, NdInvalidTemplateException
  {
    // With no current element the list is just the prototype, with no filtering and no repository
    // access.
    if (context.getCurrentElement() == null)
    {
      //  Return the prototype.
      return new NdTemplate[] {
        prototypeArgDefinition.getTemplate(context) };
    }
    if (itemFilter == null)
    {
      // itemFilter is null only before the first setArgs call; in that case the list is empty
      // rather than unfiltered.
      return new NdTemplate[0];
    }

    //  Validate arguments.
    validateDynamicArguments(context);

    //  Extract.
    NdPromProject project = NdPromProviderUtil.getPromProject(context);
    NdPromDefaultItemExtractor extractor =
      new NdPromDefaultItemExtractor(
        new NdRomSchemaSupport(project.getRomConnectionContext().
                                getSchemaManager()));
    extractor.setBreadth(1);
    extractor.setFilter(itemFilter);
    try
    {
      NdPromItem[] items = extractor.extract(project);
      //  Convert items to templates.
      NdPromTemplate[] templates = new NdPromTemplate[items.length];
      int i;
      for (i = 0; i < items.length; i++)
      {
        // Each extracted item's content is cast to NdPromTemplate; content of any other type
        // throws ClassCastException here.
        templates[i] = (NdPromTemplate)items[i].getItemContent();
      }
      return templates;
    }
    catch (NdRomException e)
    {
      // Repository errors are wrapped so callers only have to handle NdTemplateException.
      throw new NdTemplateException(e);
    }
  }


  /** Consolidate validation of the dynamic arguments for this provider.
   */
  private void validateDynamicArguments(NdProviderContext context)
    throws  NdMissingDynamicArgumentException
          , NdUnsupportedProviderArgException
  {
    //  Empty for this provider.
  }


  /**
   * Retrieve the provider argument descriptors.
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
    throws NdTemplateException
  {
    return getArgManager().getArgumentDescriptors(context);
  }
}
