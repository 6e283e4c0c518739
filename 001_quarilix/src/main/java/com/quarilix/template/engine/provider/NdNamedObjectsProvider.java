/*
 * Offers the names of "named-object" entries found in a structured template's "srl" content
 * section as the allowed values, optionally keeping only objects whose type is a subtype of a
 * given class and adding the objects of one chosen ruleset. reset clears per-use state and fetches
 * the TemplateStateCache, and setArgs then records the template, class/type and ruleset arguments.
 * getAllowedInstantiationValues resolves the template lazily, re-resolves a dynamic section
 * through the enclosing instantiation, and passes the extracted objects to filterNames.
 * isObjectModelDynamic reports whether a placeholder or container touches the named-object model,
 * and getArgumentDescriptors describes the three arguments for design tools.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdNamedObjectsProvider extends NdDefaultConstrainedListProvider
  implements NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants, DynamicEntityProvider, NdProviderArgInfo
{
  /**
   * Argument names read by setArgs; "class" and "type" are handled the same way, so either one
   * sets the class filter.
   */
  public static final String ARG_TEMPLATE = "template";
  public static final String ARG_CLASS_NAME = "class";
  public static final String ARG_TYPE_NAME = "type";
  public static final String ARG_RULESET_NAME = "ruleset";

  private static final DeterminatorKey determinatorKey = new DeterminatorKey(null);

  /**
   * Filled once by the static block with one single-valued descriptor per argument name;
   * getDescriptor accepts only the names stored here.
   */
  private static Hashtable argDescriptors = new Hashtable(11, 1);
  static
  {
    argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_CLASS_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_TYPE_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_RULESET_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
  }

  /**
   * Set only from a non-empty template argument, and read through getTemplateRef so that
   * subclasses can supply it differently.
   */
  private NdRepositoryItemReference templateReference;
  /**
   * Kept even when its value is empty, because resolveTemplate passes it to lookupTemplate with
   * the reference.
   */
  private NdProviderStaticArg templateArg;
  /**
   * Type that object types must be a subtype of; when null, filterNames lists every named object
   * that has a non-empty name.
   */
  private SrlType classReference;
  private String rulesetName;
  private NdStructuredTemplate structuredTemplate;
  /**
   * Copied from the argument's not-available flag when the class argument arrives empty, so
   * filterNames reports a missing dynamic argument instead of listing unfiltered names.
   */
  private boolean classNotAvailable;
  private NdTemplateException classNotAvailableReason;
  private boolean rulesetNotAvailable;
  private NdTemplateException rulesetNotAvailableReason;
  /**
   * Guards resolveTemplate so the lookup runs once per reset; it stays false when resolution
   * throws, so the next call tries again.
   */
  private boolean templateResolved;
  /**
   * Assigned only in reset, so reset must run before filterNames filters by class.
   */
  private TemplateStateCache matcherFactory;

  /**
   * Unknown names raise NdUnsupportedProviderArgException, with the argument name and this class
   * name in the message.
   */
  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
  {
    NdProviderArgDescriptor argDescriptor = (NdProviderArgDescriptor)argDescriptors.get(argName);

    if (argDescriptor == null)
    {
      throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName()));
    }
    else
    {
      return argDescriptor;
    }
  }
  
  public String getProviderType(NdProviderContext context)
  throws NdTemplateException
  {
    return "Named objects provider";
  }

  /**
   * Returns every argument-derived field to its unset state so a reused instance carries nothing
   * over between uses.
   */
  public void reset(NdProviderContext context) throws NdTemplateException
  {
    templateReference = null;
    templateArg = null;     
    structuredTemplate = null;
    classReference = null; 
    classNotAvailable = false; 
    classNotAvailableReason = null; 
    rulesetName = null; 
    rulesetNotAvailable = false; 
    rulesetNotAvailableReason = null; 
    templateResolved = false;
	matcherFactory = TemplateStateCache.getInstance(context.getTemplateManager());
  }


  /**
   * Arguments are matched by name and unknown names are ignored; a repeated argument overwrites
   * the earlier value, and an empty class or ruleset value only records the not-available flag and
   * reason without clearing a value already set.
   */
  public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException
  {
    for (int i = 0; i < args.length; ++i)
    {
      String name = args[i].getName();
      String value = args[i].getValue();
      
      if (name.equals(ARG_TEMPLATE))
      {
        templateArg = args[i];
        
        if ((value == null) || (value.length() == 0))
        {
        }
        else
        {
          // Only a non-empty value produces a reference; otherwise the reference keeps its value
          // (null after reset) and resolveTemplate reports the template as missing.
          templateReference = createRepositoryItemReference(context, value);
        }
      }
      else if (name.equals(ARG_CLASS_NAME) || name.equals(ARG_TYPE_NAME))
      {
        if ((value == null) || (value.length() == 0))
        {
          classNotAvailable = args[i].isNotAvailable();
          classNotAvailableReason = args[i].getNotAvailableReason();
        }
        else
        {
        	try
        	{
        		classReference = SrlType.parse(value);
        		// override optional flag to cause class to be required if the
        		// class reference represents a single reference.
        		classReference.setOptional(!classReference.isSingleValue());
        	}
        	catch (NdTypeParsingException x)
        	{
        		// A value that SrlType cannot parse is still used as a filter, wrapped as a scalar
        		// type name built from the raw text.
        		classReference = new ScalarTypeName(value);
        	}
        }
      }
      else if (name.equals(ARG_RULESET_NAME))
      {
        if ((value == null) || (value.length() == 0))
        {
          rulesetNotAvailable = args[i].isNotAvailable();
          rulesetNotAvailableReason = args[i].getNotAvailableReason();
        }
        else
        {
          rulesetName = value;
        }
      }
    }
  }

	/*
	*	------------------------------------------
	*	Conversion to content value
	*	------------------------------------------
	*/
  
	public String convertToContentValue(NdProviderContext context, String name) throws NdTemplateException
	{
		// The content value is the object name itself, with no conversion.
		return name;
	}

  /**
   * Checks the mandatory template and the ruleset's not-available state before looking up the
   * template, and marks it resolved only after a non-null structured template was found.
   */
  private void resolveTemplate(NdProviderContext context) throws NdTemplateException
  {
		// template is mandatory 
	if (getTemplateRef(context) == null)
	{
	  missingArgument(ARG_TEMPLATE, context);
	}
	  
	// A missing ruleset is reported only when its argument was flagged as not available; otherwise
	// the ruleset is optional and stays null.
	if ((getRulesetName(context) == null) && rulesetNotAvailable)
	{
	  missingDynamicArgument(ARG_RULESET_NAME, context, rulesetNotAvailableReason);
	}

    try
    {
      // The cast here is what raises the ClassCastException caught below when the located template
      // is not structured.
      structuredTemplate = (NdStructuredTemplate)context.lookupTemplate(getTemplateRef(context), templateArg);
      
      if (structuredTemplate == null)
      {
        throw new NdTemplateException(NdStrings.formatOne("UnableToLocateTemplate", TemplateLocationNames.describeReference(getTemplateRef(context), context.getTemplateManager().getRepository())));
      }
        
      templateResolved = true;
    }
    catch (NdInvalidTemplateException x)
    {
      // Invalid-template failures are rewrapped so that callers see only NdTemplateException.
      throw new NdTemplateException(x);
    }
    catch (ClassCastException x)
    {
      throw new NdTemplateException(NdStrings.formatOne("NotAStructuredTemplate", TemplateLocationNames.describeReference(getTemplateRef(context), context.getTemplateManager().getRepository())));
    }
  }
  
  /**
   * The context is unused here; subclasses can override this to derive the reference from it.
   */
  protected NdRepositoryItemReference getTemplateRef(NdProviderContext context) {
      return templateReference;
  }
  
  protected String getRulesetName(NdProviderContext context) {
      return rulesetName;
  }
  
  /**
   * Produces the base names first and then, when a ruleset is set, that ruleset's names; a null
   * section gives an empty array.
   */
  public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException
  {
    if (! templateResolved)
    {
      resolveTemplate(context);
    }
  
    // The section comes from a per-manager "srl" cache keyed by the template and this provider,
    // and it is used as is unless it is dynamic.
    DynamicContentSection cachedSection = SectionCache.getInstance(structuredTemplate.getManager(), "srl").getSection(structuredTemplate, this);
    NdContentSection section = cachedSection;
      
    if (cachedSection.isDynamic())
    {    	 
      NdInstantiationElement element = context.getCurrentElement();
      
      // Walks up from the current element to the ancestor that instantiates this same structured
      // template, so dynamic content resolves in that instantiation's context; with no such
      // ancestor the cached section is kept.
      while ((element != null) && (element.getTemplate() != structuredTemplate))
      {
        element = element.getParent();
      }
      
      if (element != null)
      {
        try
        {
	          section = element.resolveContentSection("srl", false, true, null);
	        }
	        catch (NdRecursiveResolveException x)
	        {
	          // ignored, the cached section is kept
	        }
	        catch (NdTemplateResolveException x)
	        {
	          // we just use the unresolved section
	          section = x.getContentSection();
	        }
     }
    }
        
    if (section != null)
    {
      NamedContentExtractor extractor = new NamedContentExtractor();
      // Ruleset and function sections are excluded, so objects declared inside a ruleset appear
      // only through the ruleset lookup below.
      String[] names = filterNames(context, extractor, extractor.findNamedContentsExcluding(section, "named-object", new String[]{ "ruleset", "function" }));
        
      if (rulesetName != null)
      {
        // For example, three base names and two names from the chosen ruleset give a five-element
        // array with the base names first, in section order.
        String[] additionalNames = filterNames(context, extractor, extractor.findNamedContents(extractor.findSection(section, "ruleset", "name", rulesetName), "named-object"));
        String[] result = new String[names.length + additionalNames.length];
        
        System.arraycopy(names, 0, result, 0, names.length);
        System.arraycopy(additionalNames, 0, result, names.length, additionalNames.length);
        
        names = result;
      }
      
      return names;
    }
  
    return new String[0];
  }
  
  /**
   * Turns named-object entries into name strings, keeping section order and skipping objects whose
   * first "name" child has empty text.
   */
  String[] filterNames(NdProviderContext context, NamedContentExtractor extractor, NdNamedContent[] namedObjects)
  throws NdTemplateException
  {
  	// Resolved here as well because structuredTemplate is needed below when there is no current
  	// element.
  	if (! templateResolved)
		{
		  resolveTemplate(context);
		}

    Vector filteredNames = new Vector();
	ObjectModelResolver matcher = null;
    
	if (this.classReference != null)
    {
      
      NdInstantiationElement element = context.getCurrentElement();
      // The matcher follows the current instantiation's template, or the structured template's
      // root template when no element is current.
      NdTemplate tmplt = (element != null) ? element.getInstantiation().getTemplate() : structuredTemplate.getRootTemplate();
      
	    matcher = matcherFactory.getState(tmplt);
				
		if (matcher.isDynamic() && (element != null)) {
		    // In this case the object model is dynamic, we create a temporary matcher for the current instantiation
			// to make sure the correct types are matched.
		    matcher = new ObjectModelResolver();
		    matcher.loadInstantiation(element.getInstantiation());
		}
    }
    
    for (int i = 0; i < namedObjects.length; ++i)
    {
      // Only the first "name" child is used; objects without one are skipped.
      NdNamedContent[] nameSrl = extractor.findNamedContents(namedObjects[i], "name");
      
      if (classReference != null)
      {
        SrlType objectType = readTypeReference(namedObjects[i], extractor);
        
        // When filtering by class, objects whose type cannot be read are skipped, as are objects
        // whose type is not a subtype of classReference.
        if ((objectType != null) && matcher.isSubtype(objectType, classReference) && (nameSrl.length > 0))
        {
          String objectName = extractor.extractText(nameSrl[0]);
          
          if (objectName.length() > 0)
          {
            filteredNames.addElement(objectName);
          }
        }
      }
      else if (this.classNotAvailable)
      {
        // Reached only inside the loop, so the missing class argument is reported only when at
        // least one named object exists.
        missingDynamicArgument(ARG_CLASS_NAME, context, classNotAvailableReason);
      }
      else if (nameSrl.length > 0)
      {
        String objectName = extractor.extractText(nameSrl[0]);
        
        if (objectName.length() > 0)
        {
          filteredNames.addElement(objectName);
        }
      }
    }
    
    String[] names = new String[filteredNames.size()];
    
    filteredNames.copyInto(names);
    
    return names;
  }
  
  /**
   * Looks for a type description in priority order: a "type" child outside any array or
   * association, then an "array" child, then an "association" child.
   */
  private SrlType readTypeReference(NdNamedContent objectSrl, NamedContentExtractor extractor) throws NdTemplateException {
    String typeSpec = null;
  	NdNamedContent[] typeSrl = extractor.findNamedContentsExcluding(objectSrl, "type", new String[]{ "array", "association" });
  	
  	if (typeSrl.length != 0) {
  	    typeSpec = ContentTypeSpecs.formatSpec(typeSrl[0]);
  	}
 	  
 	if (typeSrl.length == 0)
  	{
  	  typeSrl = extractor.findNamedContents(objectSrl, "array");
  	  
  	  if (typeSrl.length != 0) {
  	      typeSpec = ContentTypeSpecs.formatSpec(typeSrl[0]);
  	  }
  	}
  	
  	// typeSrl still holds the array lookup here, so the association is tried only when neither a
  	// plain type nor an array was found.
  	if (typeSrl.length == 0)
  	{
  	  NdNamedContent[] assocSrl = extractor.findNamedContents(objectSrl, "association");

  	  if (assocSrl.length != 0) {
  	    typeSpec = ContentTypeSpecs.formatSpec(assocSrl[0]);
  	  }
  	}

  	// With no match typeSpec is still null when it is parsed; filterNames skips any object whose
  	// result is null.
  	return SrlType.parse(typeSpec);
  }
  					
  /**
   * True when the placeholder is the name of a named-object or ruleset, or sits in a type, array
   * or association that leads up to a named-object; for example, a placeholder in a type inside an
   * array inside a named-object gives true.
   */
  public boolean isObjectModelDynamic(NdPlaceholder ph) { 
  	NdNamedContent parent = findNamedParent(ph);
  	
  	if (parent == null)
  	{
  		return false;
  	}
  	
  	String parentName = parent.getName();
  	
  	// For a "name" parent only the next named ancestor is checked, and it must be a named-object
  	// or a ruleset.
  	if (parentName.equals("name"))
  	{
   		NdNamedContent grandParent = findNamedParent(parent);

 		if (grandParent != null)
		{
  			parentName = grandParent.getName();
  		
  			if (parentName.equals("named-object") || parentName.equals("ruleset"))
  			{
  				return true;
  			}
		}
  	}
    else if (parentName.equals("type") || parentName.equals("array") || parentName.equals("association"))
	{
  		NdNamedContent grandParent = findNamedParent(parent);

  		// Skips the wrapper levels array, association, assoc-from and assoc-to, stopping at the
  		// first other named ancestor or at the top.
  		while (grandParent != null)
  		{
	  		parentName = grandParent.getName();
  		
  			if (!parentName.equals("array")
   			&&  !parentName.equals("association")
    		&&  !parentName.equals("assoc-from")
    		&&  !parentName.equals("assoc-to"))
    		{
    			break;
    		}
  	
			grandParent = findNamedParent(grandParent);
  		}

		if ((grandParent != null) && grandParent.getName().equals("named-object")) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}
  	
  	return false;
  }

  /**
   * Starts from the element's parent rather than the element, and returns the nearest ancestor
   * that is named content, or null when there is none.
   */
  private NdNamedContent findNamedParent(NdContentElement element)
  {
  	while (element != null)
  	{
  		element = element.getParent();
  		
  		if ((element != null) && element.isNamedContent())
  		{
  			return (NdNamedContent)element;
  		}
  	}
  	
  	return null;
  }
  
  	/**
  	 * Any named-object the extractor finds in the container makes the object model dynamic.
  	 */
  	public boolean isObjectModelDynamic(NdContentContainer container)
		{
			NamedContentExtractor extractor = new NamedContentExtractor();
			return extractor.findNamedContents(container, "named-object").length != 0;
		}
  
  /**
   * All instances share one static key.
   */
  public Object getDeterminatorType() { return determinatorKey; }

  /**
   * The single dynamic entity type, matching the "named-object" name that the isObjectModelDynamic
   * methods look for.
   */
  private static String[] entityNames =
  {
    "named-object"
  };
  
  public String[] getDynamicEntityNames() { return entityNames; }
  
  public String getDisplayName(NdProviderContext context) throws NdTemplateException                  { return NdStrings.getString("NamedObjectsProviderDisplayName"); }
  public String getDescription(NdProviderContext context) throws NdTemplateException                 { return NdStrings.getString("NamedObjectsProviderDescription"); }
  public String getDisplayKey(NdProviderContext context) throws NdTemplateException { return "NamedObjectsProvider"; }

  /*
	*	------------------------------------------
	*	Arg descriptors
	*	------------------------------------------
	*/  

	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
	{
	  // The template is mandatory, may be global or local, is imported, and is limited by allowed
	  // and disallowed template family names.
	  NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
	  templateArg.setDisplayName(NdStrings.getString("NamedObjectsTemplateArgDisplayName"));
	  templateArg.setDescription(NdStrings.getString("NamedObjectsTemplateArgDescription"));
      templateArg.setGlobalTemplateAllowed(true);
      templateArg.setLocalTemplateAllowed(true);
	  templateArg.setTemplateImported(true);
	  templateArg.setMandatory(true);
	  String[] allowedFamilyNames = { "Project Items Template" };
	  String[] disallowedFamilyNames = { "Decision Table Template" };
	  templateArg.setAllowedTemplateFamilies(allowedFamilyNames);
	  templateArg.setDisallowedTemplateFamilies(disallowedFamilyNames);

	  
	  // The class argument is declared dependent on the template argument, and the type flags
	  // value is passed through unchanged.
	  NdDesignProviderSrlTypeArg classArg = new NdDesignProviderSrlTypeArg(ARG_CLASS_NAME);
	  classArg.setDisplayName(NdStrings.getString("NamedObjectsClassArgDisplayName"));
	  classArg.setDescription(NdStrings.getString("NamedObjectsClassArgDescription"));
	  classArg.setTypeFlags(26);
	  classArg.setDependentArgName(ARG_TEMPLATE);
	  classArg.setMandatory(false);

	  // The ruleset is chosen among "ruleset" entities and depends on the template argument; it is
	  // optional, like the class.
	  NdDesignProviderSrlEntityArg rulesetArg = new NdDesignProviderSrlEntityArg(ARG_RULESET_NAME);
	  rulesetArg.setDisplayName(NdStrings.getString("NamedObjectsRulesetArgDisplayName"));
	  rulesetArg.setDescription(NdStrings.getString("NamedObjectsRulesetArgDescription"));
	  rulesetArg.setTypes(new String[] { "ruleset" });
	  rulesetArg.setDependentArgNames(new String[] { ARG_TEMPLATE });
	  rulesetArg.setMandatory(false);

	  return new NdDesignProviderArg[]
	  {
	    templateArg, rulesetArg, classArg
	  };
	}
}
