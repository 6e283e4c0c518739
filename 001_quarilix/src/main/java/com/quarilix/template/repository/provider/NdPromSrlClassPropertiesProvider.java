/*
 * Builds the list of property names a template may offer for one BOM class.
 * getAllowedInstantiationValues first checks the class name and the dynamic arguments, then gets
 * BOM support from a rules project. It looks up the named class and collects its static and/or
 * non-static accessible properties through addMatchingProperties, which applies an optional
 * included-type restriction. Filters keyed by the class name or by any superclass name (from
 * getSuperclassNames) then prune that shared vector. The surviving names are returned in
 * collection order while validating, and sorted otherwise. getArgumentDescriptors reshapes the
 * inherited descriptors for design tools by dropping "template" and rewiring argument
 * dependencies.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.objects.base.PropertyTypeNames;
import com.quarilix.objects.java.NdPrimitiveJavaTypeDescriptor;
import com.quarilix.template.engine.NdMissingAllowedValuesException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdClassPropertiesProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlEntityArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlTypeArg;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.bom.BomRegistry;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdSystemProperties;

import java.lang.reflect.Modifier;
import java.util.Vector;

public class NdPromSrlClassPropertiesProvider
    extends NdClassPropertiesProvider
    implements NdRomSchemaConstants 
{


    /**
     * Appends to matchingProperties each property that has a non-null type and meets the
     * included-type restriction. There are three cases: no included type accepts every typed
     * property; a primitive or final Java class requires an equal primitive descriptor; anything
     * else is decided by BOM assignability. A null properties array adds nothing.
     */
    private void addMatchingProperties(NdPromBomSupport bomSupport, NdExternalTypeDescriptor includedTypeDescriptor, NdExternalClass includedClass, NdExternalProperty[] properties, Vector matchingProperties)
        throws NdRomException
    {
        boolean only_primitive_java_types_supported = false;
        if (includedTypeDescriptor instanceof NdPrimitiveJavaTypeDescriptor)
        {
            Class java_class = ((NdPrimitiveJavaTypeDescriptor) includedTypeDescriptor).getJavaClass();
            // Primitive and final classes cannot have subclasses, so only an exact match can
            // satisfy them. For example, an included type describing java.lang.String (a final
            // class) accepts only properties whose descriptor equals it, and no assignability
            // check is made.
            only_primitive_java_types_supported = java_class.isPrimitive() || Modifier.isFinal(java_class.getModifiers());
        }
        if (properties != null)
        {
            for (int i = 0; i < properties.length; ++i)
            {
                NdExternalTypeDescriptor type = properties[i].getPropertyType();
                // Properties with no type are skipped in every case, even when no included type
                // was given.
                if (type != null)
                {
                    // properties whose types do not match are ignored
                    boolean satisfies_type_restrictions = false; 
                    if (includedTypeDescriptor == null)
                    {
                        // if type is not specified, include all matching properties
                        satisfies_type_restrictions = true;
                    }
                    else if (only_primitive_java_types_supported)
                    {
                        satisfies_type_restrictions = (type instanceof NdPrimitiveJavaTypeDescriptor) && type.equals(includedTypeDescriptor);
                    }
                    else
                    {
                        // Reached for non-final included types: the property is kept when its BOM
                        // class is the included class or one that includedClass.isAssignableFrom
                        // accepts.
                        satisfies_type_restrictions = isBomClassAssignable(bomSupport, type, includedClass);
                    }
                    if (satisfies_type_restrictions)
                    {
                        matchingProperties.addElement(properties[i]);
                    }
                }
            }
        }
    }


    /**
     * Returns false when the property type has no BOM class or includedClass is null. So if the
     * included type resolved to a descriptor with no BOM class, every property reaching this
     * branch is rejected.
     */
    private boolean isBomClassAssignable(NdPromBomSupport bomSupport, NdExternalTypeDescriptor type, NdExternalClass includedClass)
       throws NdRomException
    {
        NdPromClass bomClass = bomSupport.getBomClass(type);
        if (bomClass != null && includedClass != null && includedClass.isAssignableFrom(bomClass))
        {
            return true;
        }
        return false;
    }


    /**
     * Collects names by following getSuperclass from the named class up to the chain's end, with
     * the class itself first. For example, C extends B extends A gives {C, B, A}. Returns an empty
     * array when bomSupport is null or the class is unknown.
     */
    private String[] getSuperclassNames(NdPromBomSupport bomSupport, String className) 
    {
        Vector bom_class_names = new Vector();
        if (bomSupport != null)
        {
            for (NdExternalClass the_class = bomSupport.getBomClass(className); the_class != null; the_class = the_class.getSuperclass())
            {
                bom_class_names.addElement(the_class.getName());
            }
        }
        String[] result = new String[bom_class_names.size()];
        bom_class_names.copyInto(result);
        return result;
    }
    
    
    /**
     * All argument checks run before the project or the BOM is touched. The class name must be
     * set, and include-statics, include-nonstatics and type are reported through
     * missingDynamicArgument when their values are not yet available.
     */
    public String[] getAllowedInstantiationValues(NdProviderContext ctx)
        throws NdTemplateException
    {
        if (getEntityName() == null)
        { 
            missingArgument("class", ctx);
        }
        if (isStaticsIncludedNotAvailable())
        { 
            missingDynamicArgument("include-statics", ctx, getStaticsIncludedNotAvailableReason());
        }
        if (isNonStaticsIncludedNotAvailable())
        { 
            missingDynamicArgument("include-nonstatics", ctx, getNonStaticsIncludedNotAvailableReason());
        }
        if (isTypeNotAvailable())
        { 
            missingDynamicArgument("type", ctx, getTypeNotAvailableReason());
        }
        NdPromProject promProject = NdPromProviderUtil.getPromProject(ctx);
        // BOM support comes only from rules projects. Any other project type, or a rules project
        // with null support, ends in NdPromNoBomSupportException.
        NdPromBomSupport bomSupport = (promProject instanceof NdPromRulesProject) ? ((NdPromRulesProject)promProject).getBomSupport() : null;
        if (bomSupport == null)
        {
            throw new NdPromNoBomSupportException();
        }
        Vector all_property_objects = new Vector();
        try
        {
        
           // retrieve class properties for the specified class
           NdExternalClass bom_class = bomSupport.getBomClass(getEntityName());
            
           // An unknown class collects no properties, but the filtered-class check and the filter
           // step below still run and the result is empty.
           if (bom_class != null)
           {
              // if the included type argument is set, class properties are filtered by that type
              NdPromClass bom_included_class = null;
              NdExternalTypeDescriptor included_type_descriptor = null;
              try
              {
                  // With no type argument the descriptor stays null, which later means "accept
                  // every typed property".
                  String type_argument = getIncludeSrlPropertyType();
                  if (type_argument != null)
                  {
                      included_type_descriptor = bomSupport.getTypeDescriptor(type_argument);
                  }
              }
              catch(NdRomException e)
              {
                  // type could not be resolved
                  if (NdSystemProperties.is5xClassPropertiesEnabled())
                  {
                      // check classes from the BOM registry
                      NdPromBom[] boms = bomSupport.getMergedBoms();
                  // Reached only after getTypeDescriptor failed. When the 5.x class-properties
                  // system property is on, each class in the merged BOMs that are BomRegistry
                  // instances is tried. Its implementation class's type name is compared with the
                  // type argument, and the first match ends both loops through the label.
                  mergedBomLoop:
                      for (int i = 0; i < boms.length; ++i)
                      {
                          if (boms[i] instanceof BomRegistry)
                          {
                              NdPromClass[] bom_classes = boms[i].getClasses();
                              for (int j = 0; j < bom_classes.length; ++j)
                              {
                                  NdExternalTypeDescriptor class_descriptor = ((NdExternalClass)bom_classes[j]).getImplementationClass();
                                  if (getIncludeSrlPropertyType().equals(PropertyTypeNames.getTypeName(class_descriptor)))
                                  {
                                      included_type_descriptor = class_descriptor;
                                      break mergedBomLoop;
                                  }
                              }
                          }
                      }
                  }
                  // If the fallback is off or finds nothing, the original NdRomException is
                  // rethrown, and the outer catch turns it into NdMissingAllowedValuesException.
                  if (included_type_descriptor == null)
                  {
                      // no matching type found
                      throw e;
                  }
               }
               if (included_type_descriptor != null)
               {
                  // This may be null when the descriptor has no BOM class; then only the
                  // primitive/final branch can accept properties.
                  bom_included_class = bomSupport.getBomClass(included_type_descriptor);
               }
               
              // extract the list of properties into a vector
              if (isStaticsIncluded()) 
              {
                  // Statics and non-statics share one vector, so before sorting the static names
                  // come first.
                  addMatchingProperties(bomSupport, included_type_descriptor, bom_included_class, NdExternalClassBase.getAllAccessibleStaticProperties(bom_class), all_property_objects);
              }
              if (isNonStaticsIncluded())
              {
                  addMatchingProperties(bomSupport, included_type_descriptor, bom_included_class, NdExternalClassBase.getAllAccessibleProperties(bom_class), all_property_objects);
                  // The declared value property passes through the same type filter as a
                  // one-element array, and is added only when non-statics are included.
                  if (bom_class.getDeclaredValueProperty() != null)
                  {
                     addMatchingProperties(bomSupport, included_type_descriptor, bom_included_class, new NdExternalProperty[] {bom_class.getDeclaredValueProperty()}, all_property_objects);
                  }
              }
            }
            
            if (isFilterClassNameNotAvailable()) 
            {
               missingArgument("filtered-class", ctx);
            }
            if (getFilters().size() != 0)
            {
               // Filters are looked up under every name in the superclass chain, so a filter keyed
               // on B also prunes properties of C when C extends B. They are applied in chain
               // order, with the class's own filter first.
               String[] superclass_names = getSuperclassNames(bomSupport, getEntityName());
               for (int i = 0; i < superclass_names.length; ++i)
               {
                  // if there is a valid filter for this class
                  Filter the_filter = (Filter) getFilters().get(superclass_names[i]);
                  if (the_filter != null)
                  {
                      // apply the filter
                      the_filter.filterProperties(all_property_objects);
                  }
               }
            }
            
        }
        catch(NdRomException e)
        {
            // NdRomException from lookups or an unresolved type is tied to the current element as
            // missing allowed values. Inconsistent property signatures become a plain
            // NdTemplateException.
            throw new NdMissingAllowedValuesException(ctx.getCurrentElement(), e); 
        }
        catch(NdInconsistentPropertySignatureException e)
        {
            throw new NdTemplateException(e); 
        }
        
        // copy class property names into array
        Vector all_properties = new Vector();
        for (int i = 0; i < all_property_objects.size(); ++i)
        {
           // Only names are kept, so two collected properties with the same name yield the same
           // entry twice.
           all_properties.addElement(((NdExternalProperty)all_property_objects.elementAt(i)).getName());
        }
        // sort and return as array
        String[] result = new String[all_properties.size()];
        // Validation keeps collection order. Otherwise NdArray sorts, with its case-insensitive
        // flag set to the inverse of isCaseSensitiveSorting.
        if (ctx.isValidating())
        {
            all_properties.copyInto(result);
        }
        else
        {
           NdArray array = new NdArray(all_properties, !isCaseSensitiveSorting());
           array.sortQuick();
           array.copyInto(result);
        }
        return result;
    }


    /**
     * The inherited descriptors are edited in place before being returned. "class" and
     * "filtered-class" lose their dependent argument, and "property" becomes dependent on
     * "filtered-class". The casts require those descriptors to be the SRL type and entity argument
     * classes, otherwise a ClassCastException is thrown.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
        throws NdTemplateException
    {
        NdDesignProviderArg[] result;
        NdDesignProviderArg[] baseArgs= super.getArgumentDescriptors(ctx);

        //remove the "template" argument
        int argsLen = baseArgs.length;
        Vector reqArgs = new Vector();
        for(int i = 0; i < argsLen; i++) {
            if (!baseArgs[i].getName().equals("template")) {
                
                if (baseArgs[i].getName().equals("class") || 
                    baseArgs[i].getName().equals("filtered-class"))
                {
                    ((NdDesignProviderSrlTypeArg)baseArgs[i]).setDependentArgName(null);
                }   
                else
                if (baseArgs[i].getName().equals("property"))
                {
                    ((NdDesignProviderSrlEntityArg)baseArgs[i]).setDependentArgNames(new String[]{"filtered-class"});
                }

                reqArgs.addElement(baseArgs[i]);
            }
        }
        result = new NdDesignProviderArg[reqArgs.size()];
        reqArgs.copyInto(result);
        return result;
    }

}
