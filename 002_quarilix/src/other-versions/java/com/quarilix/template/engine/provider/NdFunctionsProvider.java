/*
 * Lists the function names defined in the "srl" section of another structured template, for use as
 * the allowed values of a placeholder. setArgs turns the template argument into a name, and the
 * first call to getAllowedInstantiationValues looks that template up and keeps it until reset.
 * Names are read from the section supplied by a shared section cache or, when that section is
 * dynamic, from the matching enclosing instantiation element. The two isObjectModelDynamic methods
 * report where function definitions and their names sit in a content tree, and
 * getArgumentDescriptors describes the single template argument for a design tool.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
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
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdFunctionsProvider extends NdDefaultConstrainedListProvider implements NdTemplateDefItemTypes,
                                                                                      NdDesignProvider,
                                                                                      NdInnovatorConstants,
                                                                                      DynamicObjectModelChecker,
                                                                                      NdProviderArgInfo
{
  public static final String ARG_TEMPLATE = "template";
  /**
   * One key shared by every instance and handed out by getDeterminatorType.
   */
  private static final DeterminatorKey determinator = new DeterminatorKey(null);

  private static Hashtable argDescriptors = new Hashtable(11,1.0f);
  static
  {
    argDescriptors.put(ARG_TEMPLATE,
                        new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
  }

  private NdName templateName;
  private NdProviderStaticArg templateArg;
  private NdStructuredTemplate template;
  /**
   * Set only after a successful lookup, so a failed resolveTemplate is tried again on the next
   * call.
   */
  private boolean templateResolved;

  private Hashtable scratchTable;

  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
  {
    NdProviderArgDescriptor desc = (NdProviderArgDescriptor)argDescriptors.get(argName);

    if(desc == null)
      throw new NdTemplateException
        (
          NdStrings.formatWithTwo("InvalidArgumentName", argName, this.getClass().getName())
        );
    else
      return desc;
  }

  public String getProviderType(NdProviderContext context) throws NdTemplateException
  {
    return "Functions provider";
  }

  /**
   * Clearing the flag forces the next getAllowedInstantiationValues to look the template up again;
   * the template field itself is left as it was until then.
   */
  public void reset(NdProviderContext context) throws NdTemplateException
  {
    templateName = null;
    templateArg = null;
    templateResolved = false;
  }

  public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException
  {
    NdRepository repository;
    String name;
    String value;

    // Template names are built against the repository of the context's template manager.
    repository = context.getTemplateManager().getRepository();

    for(int i = 0; i < args.length; i++)
    {
      name = args[i].getName();
      value = args[i].getValue();
      if((value != null) && (value.length() != 0))
      {
        if(name.equals(ARG_TEMPLATE))
        {
          // The argument object is kept because resolveTemplate passes it to lookupTemplate
          // together with the name.
          templateArg = args[i];
          templateName = NdName.createName(value, repository);
        }
      }
    }
  }

  private void resolveTemplate(NdProviderContext context) throws NdTemplateException
  {
    // Reads the name through the overridable getter, so a subclass can supply the name in place of
    // the argument.
    if(getTemplateName(context) == null)
      missingArgument(ARG_TEMPLATE, context);

    try
    {
      // Called for its checks only; the result is not used.
      context.getValuedTemplate();
      // A found template that is not a structured one fails this cast and is reported as
      // NotAStructuredTemplate below.
      template = (NdStructuredTemplate)context.lookupTemplate(getTemplateName(context),
                                                               templateArg);
      if(template == null)
        throw new NdTemplateException
          (
            NdStrings.formatWithOne("UnableToLocateTemplate", getTemplateName(context).getName())
          );
      templateResolved = true;
    }
    catch(NdInvalidTemplateException e)
    {
      // Invalid-template failures are wrapped so callers deal with a single exception type.
      throw new NdTemplateException(e);
    }
    catch(java.lang.ClassCastException e)
    {
      throw new NdTemplateException
        (
          NdStrings.formatWithOne("NotAStructuredTemplate", getTemplateName(context).getName())
        );
    }
  }

  protected NdName getTemplateName(NdProviderContext context)
  {
    return templateName;
  }

  public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException
  {
    NdContentSection srlSection = null;
    SectionCache cache = null;
    NdNamedContent element[] = null;
    NdNamedContentVisitor visitor = null;
    Vector elementNames = new Vector();
    NdNamedContent nameElement[];
    String name;
    String elementsArray[];
    DynamicSection dynSrlSection;

    if(!templateResolved)
      resolveTemplate(context);

    // The section comes from a cache tied to the template's manager, and this provider is passed
    // along with the request.
    cache = SectionCache.getInstance(template.getManager());
    dynSrlSection = cache.getSection(template, "srl", this);
    srlSection = dynSrlSection;
    /*
     * If the section is dynamic, resolve it from the enclosing
     * instantiation element of this template, if there is one.
     */
    if(dynSrlSection.getDynamic())
    {
      NdInstantiationElement currentElement = context.getCurrentElement();
      // Climbs from the current element to the nearest ancestor instantiated from this very
      // template, compared by reference.
      while((currentElement != null) && (currentElement.getTemplate() != template))
        currentElement = currentElement.getParent();
      if(currentElement != null)
      {
        try
        {
          // Resolve errors are swallowed, and srlSection then keeps the cached section set above;
          // a null result from a successful resolve leaves it null and yields an empty list.
          srlSection = currentElement.resolveContentSection("srl", false, true);
        }
        catch(NdRecursiveResolveException e)
        {
        }
        catch(NdTemplateResolveException e)
        {
        }
      }
    }

    if(srlSection != null)
    {
      visitor  = new NdNamedContentVisitor();
      // Each function element contributes the rendered text of its first name element, and a
      // function without one, or whose name renders empty, adds nothing; for example, functions
      // named "add" and "" give just ["add"], and repeated names are kept.
      nameElement = visitor.findAll(srlSection, "function");
      for(int i = 0; i < nameElement.length; i++)
      {
        element = visitor.findAll(nameElement[i], "name");
        if(element.length != 0)
        {
          name = visitor.renderContent(element[0]);
          if(name.length() != 0)
            elementNames.addElement(name);
        }
      }
    }

    elementsArray = new String[elementNames.size()];
    elementNames.copyInto(elementsArray);
    return elementsArray;
  }

  /**
   * True only when the placeholder's nearest named ancestor is called name and that one's nearest
   * named ancestor is called function, that is, when the placeholder sits in a function's name.
   */
  public boolean isObjectModelDynamic(NdPlaceholder placeHolder)
  {
    NdNamedContent nameElement = findEnclosingNamedContent(placeHolder);

    if(nameElement == null)
      return false;
    if(nameElement.getName().equals("name"))
    {
      NdNamedContent functionElement = findEnclosingNamedContent(nameElement);
      if((functionElement != null) && functionElement.getName().equals("function"))
        return true;
      else
        return false;
    }
    else
      return false;
  }

  /**
   * Starts from the element's parent, never the element itself, and climbs past plain content
   * until it meets named content; a null element, or no such ancestor, gives null.
   */
  private NdNamedContent findEnclosingNamedContent(NdContentElement element)
  {
    do
    {
      if(element == null)
        return null;
      element = element.getParent();
    } while((element != null) && !element.isNamedContent());
    return (NdNamedContent)element;
  }

  /**
   * A container counts as dynamic as soon as the visitor finds at least one function element in
   * it.
   */
  public boolean isObjectModelDynamic(NdContentContainer container)
  {
    NdNamedContentVisitor visitor = new NdNamedContentVisitor();
    if(visitor.findAll(container, "function").length == 0)
      return false;
    else
      return true;
  }

  public Object getDeterminatorType()
  {
    return determinator;
  }

  public String getDisplayName(NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getText("FunctionsProviderDisplayName");
  }

  public String getDescription(NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getText("FunctionsProviderDescription");
  }

  public String getDisplayKey(NdProviderContext context) throws NdTemplateException
  {
    return "FunctionsProvider";
  }

  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
  {
    // Template argument.
    NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
    templateArg.setDisplayName(NdStrings.getText("FunctionsTemplateArgDisplayName"));
    templateArg.setDescription(NdStrings.getText("FunctionsTemplateArgDescription"));
    // The template may be global, local or imported, but it must come from the Project Items
    // family and not from the Decision Table family.
    templateArg.setGlobalTemplateAllowed(true);
    templateArg.setLocalTemplateAllowed(true);
    templateArg.setTemplateImported(true);
    templateArg.setMandatory(true);
    String allowedFamilies[] = new String[1];
    allowedFamilies[0] = "Project Items Template";
    String disallowedFamilies[] = new String[1];
    disallowedFamilies[0] = "Decision Table Template";
    templateArg.setAllowedTemplateFamilies(allowedFamilies);
    templateArg.setDisallowedTemplateFamilies(disallowedFamilies);

    return new NdDesignProviderArg[] { templateArg };
  }

}
