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
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.TypeSpecs;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Value list provider which enumerates the names of objects declared in the
 * <tt>named-object</tt> elements of the <tt>srl</tt> content section of a
 * referenced structured template.
 * <p>
 * The (optional) <tt>class</tt> (or <tt>type</tt>) argument restricts the list
 * to objects whose type matches the given type; the (optional) <tt>ruleset</tt>
 * argument adds the objects declared in the named ruleset.
 */
public class NdNamedObjectsProvider extends NdDefaultConstrainedListProvider
                                    implements NdTemplateDefItemTypes,
                                               NdDesignProvider,
                                               NdInnovatorConstants,
                                               DynamicObjectModelChecker,
                                               NdProviderArgInfo
{
   public static final String ARG_TEMPLATE = "template";
   public static final String ARG_CLASS_NAME = "class";
   public static final String ARG_TYPE_NAME = "type";
   public static final String ARG_RULESET_NAME="ruleset";

   /**
    * One shared key object, returned unchanged by getDeterminatorType for every instance of this
    * provider.
    */
   private static final DeterminatorKey determinatorType=new DeterminatorKey(null);

   /**
    * Shared by all instances and filled once by the static initializer below, keyed by the ARG_
    * names.
    */
   private static Hashtable argDescriptors=new Hashtable(11,1.0f);
   private NdName templateName;
   private NdProviderStaticArg templateArg;
   private SrlType classType;
   private String rulesetName;
   private NdStructuredTemplate template;
   private boolean classNotAvailable;
   private boolean rulesetNotAvailable;
   private boolean templateResolved;

   private ClassModelCache filterCache;

   static {
      // All four arguments are single-valued. "class" and "type" are two names for the same
      // argument, and both write classType in setArgs.
      argDescriptors.put(ARG_TEMPLATE,
            new NdProviderArgDescriptor(
               NdProviderArgDescriptor.SINGLE_VALUE,
               false));
      argDescriptors.put(
         ARG_CLASS_NAME,
         new NdProviderArgDescriptor(
            NdProviderArgDescriptor.SINGLE_VALUE,
            false));
      argDescriptors.put(
         ARG_TYPE_NAME,
         new NdProviderArgDescriptor(
            NdProviderArgDescriptor.SINGLE_VALUE,
            false));
      argDescriptors.put(
         ARG_RULESET_NAME,
         new NdProviderArgDescriptor(
            NdProviderArgDescriptor.SINGLE_VALUE,
            false));
   }

   /**
    * An unknown argument name raises an exception instead of returning null.
    */
   public NdProviderArgDescriptor getDescriptor(String argName)
      throws NdTemplateException
   {
      NdProviderArgDescriptor result=(NdProviderArgDescriptor)argDescriptors.get(argName);
      if(result==null)
      {
         throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName,
                  getClass().getName()));
      }
      return result;
   }

   public String getProviderType(NdProviderContext context)
      throws NdTemplateException
   {
      return "Named objects provider";
   }


   /**
    * Clears all per-use state so a reused instance keeps no template, type filter or ruleset from
    * a previous use. Clearing templateResolved forces a fresh lookup on the next call.
    */
   public void reset(NdProviderContext context) throws NdTemplateException
   {
      templateName = null;
      templateArg = null;
      template = null;
      classType = null;
      classNotAvailable=false;
      rulesetName = null;
      rulesetNotAvailable=false;
      templateResolved=false;

      // The filter cache belongs to the template manager of this context, so it is fetched again
      // on every reset.
      filterCache = ClassModelCache.getInstance(context.getTemplateManager());
   }

   /**
    * Arguments are applied in array order, so a later one overrides an earlier one. Because
    * "class" and "type" share classNotAvailable, the last of the two decides it.
    */
   public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
      throws NdTemplateException
   {
      NdRepository repository=context.getTemplateManager().getRepository();
      for(int i=0;i<args.length;i++)
      {
         String argName=args[i].getName();
         String argValue=args[i].getValue();

         if(argName.equals(ARG_TEMPLATE))
         {
            templateArg=args[i];
            // The name is resolved against the repository of the context's template manager. The
            // raw argument is kept because the lookup needs it too.
            templateName = NdName.createName(argValue, repository);
         }
         else if(argName.equals(ARG_CLASS_NAME) || argName.equals(ARG_TYPE_NAME))
         {
            classNotAvailable = args[i].isNotAvailable();
            // A null or empty value leaves classType as it was, which is null right after reset.
            if (argValue != null && argValue.length() != 0)
            {
               try
               {
                  classType = SrlType.parse(argValue);
                  // A parsed type is marked negated unless it is unbounded. A plain TypeName from
                  // the fallback below is left as constructed.
                  classType.setNegated(!classType.isUnbounded());
               }
               catch (NdTypeParsingException e)
               {
                  // If the value cannot be parsed as a type specification,
                  // assume that it is a simple class name.
                  classType = new TypeName(argValue);
               }
            }
         }
         else if(argName.equals(ARG_RULESET_NAME))
         {
            rulesetNotAvailable = args[i].isNotAvailable();
            // A null or empty ruleset value leaves rulesetName unchanged.
            if (argValue != null && argValue.length() != 0)
            {
               rulesetName = argValue;
            }
         }
      }
   }
   
   /**
    * Resolves the template bound to this provider instance
    * 
    * @param context provider context
    * @throws NdTemplateException
    */
   private void resolveTemplate(NdProviderContext context)
      throws NdTemplateException
   {
      // Both names are read through the overridable accessors, so a subclass can supply them from
      // the context. The ruleset is reported missing only when no name is set and the argument was
      // marked not available.
      if(getTemplateName(context) == null)
      {
         missingArgument(ARG_TEMPLATE, context);
      }

      if(getRulesetName(context) == null && rulesetNotAvailable)
      {
         missingDynamicArgument(ARG_RULESET_NAME, context);
      }

      try
      {
         // A template of another kind fails this cast. The ClassCastException is caught below and
         // reported as NotAStructuredTemplate.
         template = (NdStructuredTemplate)context.lookupTemplate(getTemplateName(context), templateArg);
         if(template == null)
         {
            throw new NdTemplateException(NdStrings.formatWithOne(
                     "UnableToLocateTemplate", getTemplateName(context).getName()));
         }
         // Set only after a successful, non-null lookup, so a failed lookup is attempted again on
         // the next call.
         templateResolved = true;
      }
      catch(NdInvalidTemplateException e)
      {
         throw new NdTemplateException(e);
      }
      catch(ClassCastException e)
      {
         throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate",
                  getTemplateName(context).getName()));
      }
   }

   /**
    * Get the name of the template to look for objects in.
    *
    * @param context provider context
    * @return template name, or <tt>null</tt> if the name is not specified
    */
   protected NdName getTemplateName(NdProviderContext context)
   {
      // Hook for subclasses that take the template name from the context instead of the static
      // argument.
      return templateName;
   }

   /**
    * Get the name of the ruleset to look for objects in.
    *
    * @param context provider context
    * @return ruleset name, or <tt>null</tt> if the name is not specified
    */
   protected String getRulesetName(NdProviderContext context)
   {
      return rulesetName;
   }

   /**
    * Returns the names of objects declared in the general section, followed by those declared in
    * the ruleset, without removing duplicates. For example, general names a, b and ruleset name c
    * give [a, b, c].
    */
   public String[] getAllowedInstantiationValues(NdProviderContext context)
      throws NdTemplateException
   {
      // Resolve the template, if not already done
      if(!templateResolved)
      {
         resolveTemplate(context);
      }

      // Obtain the section regardless whether dynamic or not
      DynamicSection dynamicSection = SectionCache.getInstance(template.getManager()).getSection(
               template, "srl", this);
      // The cached section is the fallback whenever no instantiation-specific section can be
      // resolved.
      NdContentSection section = dynamicSection;
      
      if(dynamicSection.getDynamic())
      {
         // The object model of the section is dynamic - attempt to get a dynamic
         // section definition using the instantiation context
         NdInstantiationElement element = context.getCurrentElement();
         // Walks up to the instantiation element whose template is this same template object,
         // compared by identity. If none is found, the cached section is kept.
         while(element != null && element.getTemplate() != template)
         {
            element = element.getParent();
         }
   
         if(element != null)
         {
            try
            {
               // A resolution failure of either kind is swallowed, and section keeps the cached
               // value.
               section = element.resolveContentSection("srl", false, true);
            }
            catch(NdRecursiveResolveException e)
            {
               // Use original section
            }
            catch(NdTemplateResolveException e)
            {
               // Use original section
            }
         }
      }
      
      // Only resolveContentSection can make this null. In that case an empty list is returned.
      if(section != null)
      {
         // The section is defined - process it
         NdNamedContentVisitor visitor = new NdNamedContentVisitor();
         
         // Get all named objects - excluding those in rulesets and functions
         NdNamedContent[] refs = visitor.findAllExcluding(section, "named-object", 
                                                         new String[]{"ruleset", "function"});
         
         // Get names of objects declared in the general section
         String[] results = collectNames(context, visitor, refs);
         
         if(rulesetName != null)
         {
            // A ruleset is specified - get the corresponding named references
            NdNamedContent rulesetContainer = visitor.findFirst(section, 
                     "ruleset", "name", rulesetName);
            // Only the first ruleset whose "name" equals rulesetName is searched.
            refs = visitor.findAll(rulesetContainer, "named-object");
            
            // Get names of objects declared in the ruleset
            String[] additionalResults = collectNames(context, visitor, refs);
            
            // Concatenates the two lists with the general-section names first.
            String[] newResults = new String[results.length+additionalResults.length];
            System.arraycopy(results, 0, newResults, 0, results.length);
            System.arraycopy(additionalResults, 0, newResults, results.length, additionalResults.length);
            
            results = newResults;
         }
         
         return results;
      }
      return new String[0];
   }
   
   /**
    * Names are returned in the order of refs. An object contributes only its first "name" element,
    * and only when that renders to a non-empty string. Resolves the template itself because the
    * model lookup below needs template.
    */
   String[] collectNames(NdProviderContext context, NdNamedContentVisitor visitor, NdNamedContent[] refs) throws NdTemplateException
   {
      if(!templateResolved)
      {
         resolveTemplate(context);
      }
      
      Vector names = new Vector();

      // Get the name of each object
      
      ClassModel model=null;
      // A class model is built only when a type filter is set. Otherwise model stays null and is
      // never read.
      if(classType != null)
      {
         NdTemplate refererTemplate;
         NdInstantiationElement instElem = context.getCurrentElement();
         if(instElem != null)
         {
            // The model comes from the template being instantiated when there is a current
            // element, else from the root of the referenced template.
            refererTemplate = instElem.getInstantiation().getTemplate();
         }
         else
         {
            refererTemplate = template.getRootTemplate();
         }
         
         model = filterCache.getModel(refererTemplate);

         // Check for dynamic model;
         // if so, a more specific instantiation-level model is used.
         if(model.isDynamic() && instElem != null)
         {
            // A dynamic model is replaced by a fresh model loaded from this instantiation. The
            // replacement is not put in the cache.
            model = new ClassModel();
            model.loadInstantiation(instElem.getInstantiation());
         }
      }      

      for(int i=0;i<refs.length;i++)
      {
         // Get name element
         NdNamedContent[] names_el = visitor.findAll(refs[i], "name");

         // Objects whose type cannot be determined (null) are left out when a filter is set.
         if(classType != null)
         {
            // Get the type of the object
            SrlType type = findTypeOf(refs[i], visitor);

            // Check if the object is of the right type
            if(type != null && model.isSubtypeOf(type, classType))
            {
               // Render the object name and add it to list
               String name = names_el.length > 0 ? visitor.renderContent(names_el[0]) : "";
               if(name.length() > 0)
               {
                  names.addElement(name);
               }
            }                  
         }
         else if(classNotAvailable)
         {
            // Check if the argument was not provided 
            missingDynamicArgument(ARG_CLASS_NAME, context);
         }
         else if(names_el.length > 0)
         {
            // The class argument is not used - output the name
            String name = visitor.renderContent(names_el[0]);
            if(name.length() > 0)
            {
               names.addElement(name);
            }
         }
      }
      String[] result = new String[names.size()];
      names.copyInto(result);
      return result;
   }
   
   /**
    * Get the type of a named object as a type expression.
    * The type is taken from the first "type" element outside arrays and
    * associations, else from the first "array" element, else from the
    * first "association" element.
    *  
    * @param objRef a named section containing a representation of an object reference
    * @return the type expression
    * @throws NdTemplateException if anything goes wrong reading the property
    */
   private SrlType findTypeOf(NdNamedContent objRef, NdNamedContentVisitor visitor)
      throws NdTemplateException
   {
      // Look for a type element outside arrays and associations first

      String typeExpr=null;
      // Type precedence is the first "type" outside arrays and associations, then the first
      // "array", then the first "association". Each later search runs only when the earlier ones
      // found nothing. arrays_el is reused to carry that outcome.
      NdNamedContent[] arrays_el = visitor.findAllExcluding(objRef, "type", 
                                                            new String[]{"array", "association"});
      if(arrays_el.length != 0)
      {
         typeExpr = TypeSpecs.typeNameOf(arrays_el[0]);
      }
      if(arrays_el.length == 0)
      {
         arrays_el = visitor.findAll(objRef, "array");
         if(arrays_el.length != 0)
         {
            typeExpr = TypeSpecs.typeNameOf(arrays_el[0]);
         }
      }
      if(arrays_el.length == 0)
      {
         NdNamedContent[] assocs_el = visitor.findAll(objRef, "association");
         if(assocs_el.length != 0)
         {
            typeExpr = TypeSpecs.typeNameOf(assocs_el[0]);
         }
         
      }

      return SrlType.parse(typeExpr);
   }
   
   /**
    * Returns true when the placeholder lies in the name of a named-object or ruleset, or in a
    * type, array or association nested under a named-object. For example, named-object > array >
    * type > placeholder gives true.
    */
   public boolean isObjectModelDynamic(NdPlaceholder placeholder)
   {
      // Methods using a placeholder variable should return 'false' only
      // if they are certain that the object model returned does not depend
      // on the actual resolution of a placeholder element.
      
      NdNamedContent namedContentParent = findNamedContentParent(placeholder);
      if(namedContentParent == null)
      {
         return false;
      }
      
      String sectionName = namedContentParent.getName();
      
      // A name found anywhere else is an actual parameter and does not affect the object model.
      if(sectionName.equals("name"))
      {
         // A name may be in the "named-object" or "ruleset" sections
         // but not elsewhere - in such places, a name would be an actual parameter. 
         
         NdNamedContent parent2 = findNamedContentParent(namedContentParent);
         
         if(parent2 != null)
         {
            sectionName = parent2.getName();
            if(sectionName.equals("named-object") || sectionName.equals("ruleset"))
            {
               return true;
            }
         }
      }
      else if(sectionName.equals("type") || sectionName.equals("array") 
                  || sectionName.equals("association"))
      {
         NdNamedContent parent2=namedContentParent;
         // Skips any chain of nested array, association, assoc-from and assoc-to wrappers. A null
         // parent2 means the top was reached without finding a named-object.
         do
         {
            parent2 = findNamedContentParent(parent2);
            if(parent2 == null)
            {
               break;
            }
            sectionName = parent2.getName();
         }
         while(sectionName.equals("array") || sectionName.equals("association")
                || sectionName.equals("assoc-from") || sectionName.equals("assoc-to"));
         
         if(parent2 != null)
         {
            sectionName = parent2.getName();
            if(sectionName.equals("named-object"))
            {
               return true;
            }
         }
      }
      return false;
   }
   
   
   /**
    * Get the first named content parent of a content element.
    * 
    * @param child a content element
    * @return the first named content parent encountered, or <code>null</code>
    * if none is found
    */
   private NdNamedContent findNamedContentParent(NdContentElement child)
   {
      // The child itself is never returned, and elements that are not named content are skipped.
      if(child == null)
      {
         return null;
      }
      NdContentElement parent;
      do
      {
         parent = child.getParent();
         if(parent == null)
         {
            return null;
         }
         if(parent.isNamedContent())
         {
            return (NdNamedContent)parent;
         }
         child = parent;
      }
      while(true);
   }

   /**
    * Any named-object anywhere in the container makes the model dynamic. Only a container without
    * one is treated as static.
    */
   public boolean isObjectModelDynamic(NdContentContainer object)
   {
      // A preliminary check for named contents assumes that a static model
      // may come only if there are no named contents in the section
      
      NdNamedContentVisitor visitor = new NdNamedContentVisitor();
      NdNamedContent[] objRefs = visitor.findAll(object, "named-object");
      if(objRefs.length == 0)
      {
         // No named objects - definitely a static object model
         return false;
      }
      
      // A named content is present - we cannot recognize statically
      // whether the object model changes or not
      return true;
   }
   
   public Object getDeterminatorType()
   {
      return determinatorType;
   }

   public String getDisplayName(NdProviderContext context)
      throws NdTemplateException
   {
      return NdStrings.getText("NamedObjectsProviderDisplayName"); 
   }

   public String getDescription(NdProviderContext context)
      throws NdTemplateException
   {
      return NdStrings.getText("NamedObjectsProviderDescription");
   }

   public String getDisplayKey(NdProviderContext context)
      throws NdTemplateException
   {
      return "NamedObjectsProvider";
   }

   /**
    * The descriptors are listed as template, ruleset, class. The "type" alias is not offered here.
    * Both class and ruleset depend on the template argument.
    */
   public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
      throws NdTemplateException
   {
      NdDesignProviderStructuredTemplateArg templateArgument = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
      templateArgument.setDisplayName(NdStrings.getText("NamedObjectsTemplateArgDisplayName"));
      templateArgument.setDescription(NdStrings.getText("NamedObjectsTemplateArgDescription"));
      templateArgument.setGlobalTemplateAllowed(true);
      templateArgument.setLocalTemplateAllowed(true);
      templateArgument.setTemplateImported(true);
      templateArgument.setMandatory(true);
      String[] allowedTemplFamilies = new String[]{"Project Items Template"};
      String[] disallowedTemplFamilies = new String[]{"Decision Table Template"};
      templateArgument.setAllowedTemplateFamilies(allowedTemplFamilies);
      templateArgument.setDisallowedTemplateFamilies(disallowedTemplFamilies);

      NdDesignProviderSrlTypeArg classArgument = new NdDesignProviderSrlTypeArg(ARG_CLASS_NAME);
      classArgument.setDisplayName(NdStrings.getText("NamedObjectsClassArgDisplayName"));
      classArgument.setDescription(NdStrings.getText("NamedObjectsClassArgDescription"));
      int typeFlags=26;
      classArgument.setTypeFlags(typeFlags);
      classArgument.setDependentArgName(ARG_TEMPLATE);
      classArgument.setMandatory(false);

      NdDesignProviderSrlEntityArg rulesetArgument = new NdDesignProviderSrlEntityArg(ARG_RULESET_NAME);
      rulesetArgument.setDisplayName(NdStrings.getText("NamedObjectsRulesetArgDisplayName"));
      rulesetArgument.setDescription(NdStrings.getText("NamedObjectsRulesetArgDescription"));
      String[] validTypes = new String[] { "ruleset" };
      rulesetArgument.setTypes(validTypes);
      rulesetArgument.setDependentArgNames(new String[]{ARG_TEMPLATE});
      rulesetArgument.setMandatory(false);

      return new NdDesignProviderArg[] { templateArgument, rulesetArgument, classArgument };
   }
}
