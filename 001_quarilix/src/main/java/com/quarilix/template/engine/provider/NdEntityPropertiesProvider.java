/*
 * Abstract list provider whose allowed values are property entries for an entity described in a
 * structured template. getAllowedInstantiationValues gets the template and type hierarchy from
 * subclass hooks, reads descriptors and names from a subclass-supplied cache keyed by template and
 * entity name, and on a miss resolves the template's "srl" section and lets the subclass gather
 * properties from it. Results are stored only when the gathered descriptor is not marked dynamic,
 * and the subclass then turns the descriptors into the final string list. Display values are
 * stored unchanged.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.Vector;

public abstract class NdEntityPropertiesProvider extends NdDefaultConstrainedListProvider implements NdInnovatorConstants
{

   public static final String ARG_TEMPLATE = "template"; //$NON-NLS-1$

   public String convertToContentValue(NdProviderContext context, String displayValue) throws NdTemplateException
   {
      // Content and display values are the same text.
      return displayValue;
   }

   public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException
   {
      NdStructuredTemplate structuredTemplate = checkArgumentsAndGetTemplate(context);
      ObjectModelResolver srlTypeHierarchy = getSrlTypeHierarchy(context, structuredTemplate);

      // A cache hit is decided by the primary descriptors alone; the secondary descriptors and
      // names read alongside are used as returned.
      NdPropertyDescriptor[] properties = getPropertiesCache().getDescriptors(structuredTemplate, getEntityName());
      NdPropertyDescriptor[] secProperties = getPropertiesCache().getSecondaryDescriptors(structuredTemplate, getEntityName());
      String[] names = getPropertiesCache().getNames(structuredTemplate, getEntityName());
      if (properties==null) {
         EntityPropertiesDescriptor propDesc = getAllowedInstantiationValues(context, structuredTemplate, srlTypeHierarchy);
         properties = propDesc.getProperties();
         secProperties = propDesc.getSecondaryProperties();
         names = propDesc.getNames();

         // Descriptors marked dynamic are never stored, so they are rebuilt on every call.
         if (!propDesc.isDynamic()) {
            getPropertiesCache().putDescriptors(structuredTemplate, getEntityName(), properties);
            getPropertiesCache().putSecondaryDescriptors(structuredTemplate, getEntityName(), secProperties);
            getPropertiesCache().putNames(structuredTemplate, getEntityName(), propDesc.getNames());
            //put descriptors to cache
         }
      }
      return constructPropertiesList(context, properties, secProperties, srlTypeHierarchy, structuredTemplate, names);
   }

   protected EntityPropertiesDescriptor getAllowedInstantiationValues(NdProviderContext context, NdStructuredTemplate structuredTemplate, ObjectModelResolver srlTypeHierarchy) throws NdTemplateException {
      DynamicContentSection entitiesDynamicSection = SectionCache.getInstance(structuredTemplate.getManager(), "srl").resolveSection(structuredTemplate, getContentDeterminator(), true);
      NdContentSection entitiesSection = null;
      // Only a dynamic section is resolved against a live instance; otherwise entitiesSection
      // stays null and the subclass works from the dynamic section alone.
      if(entitiesDynamicSection.isDynamic()) {
         NdInstantiationElement inst = context.getCurrentElement();
         // Walks up from the current element to the nearest one built from this exact template
         // object, compared by identity; if none is found, no section is resolved.
         while (inst!=null && inst.getTemplate()!=structuredTemplate) {//find parent element for this template in InstantiationContext
            inst = inst.getParent();
         }
         if (inst!=null) {
            try {
               // A recursive-resolve failure leaves the section null, while a general resolve
               // failure still supplies the section the exception carries.
               entitiesSection = inst.resolveContentSection("srl", false, true, null);
            }
            catch (NdRecursiveResolveException rre) {
            }
            catch (NdTemplateResolveException tre) {
               entitiesSection = tre.getContentSection();
            }
         }
      }
      return gatherPropertiesFromSections(entitiesSection, entitiesDynamicSection, structuredTemplate, srlTypeHierarchy);
   }

   protected abstract DynamicEntityProvider getContentDeterminator();

   protected abstract EntityPropertiesDescriptor gatherPropertiesFromSections(NdContentSection entitiesSection, DynamicContentSection entitiesDynamicSection, NdStructuredTemplate structuredTemplate, ObjectModelResolver srlTypeHierarchy) throws NdTemplateException;

   protected abstract String[] constructPropertiesList(NdProviderContext context, NdPropertyDescriptor[] properties, NdPropertyDescriptor[] secProperties, ObjectModelResolver srlTypeHierarchy, NdStructuredTemplate structuredTemplate, String[] names) throws NdTemplateException;

   protected abstract Vector includeProperties(NdPropertyDescriptor[] allProperties, ObjectModelResolver srlTypeHierarchy);

   protected abstract TemplateDescriptorCache getPropertiesCache();

   protected abstract String getEntityName();

   /**
    * Called first on each lookup; its template is the cache key and the identity target of the
    * parent walk.
    */
   protected abstract NdStructuredTemplate checkArgumentsAndGetTemplate(NdProviderContext context) throws NdTemplateException;

   protected abstract ObjectModelResolver getSrlTypeHierarchy(NdProviderContext context, NdStructuredTemplate structuredTemplate) throws NdTemplateException;

   /**
    * Holds one gathering result as arrays copied from the given vectors; the getters return these
    * arrays directly, and the same arrays are what get placed in the cache.
    */
   protected class EntityPropertiesDescriptor {
      private NdPropertyDescriptor[] properties;
      private NdPropertyDescriptor[] secondaryProperties;
      private String[] names;
      private boolean dynamic;

      /**
       * All three vectors must be non-null, and copyInto throws ArrayStoreException if an element
       * does not fit the array's type.
       */
      protected EntityPropertiesDescriptor(Vector propertiesV, Vector secPropertiesV, Vector namesV, boolean isDynamic) {
         properties = new NdPropertyDescriptor[propertiesV.size()];
         propertiesV.copyInto(properties);
         secondaryProperties = new NdPropertyDescriptor[secPropertiesV.size()];
         secPropertiesV.copyInto(secondaryProperties);
         names = new String[namesV.size()];
         namesV.copyInto(names);
         dynamic = isDynamic;
      }

      protected NdPropertyDescriptor[] getProperties() {
         return properties;
      }

      protected NdPropertyDescriptor[] getSecondaryProperties() {
         return secondaryProperties;
      }

      protected String[] getNames() {
         return names;
      }

      protected boolean isDynamic() {
         return dynamic;
      }
   }

   /**
    * Starts from the child's parent, never the child itself, and returns the nearest named-content
    * ancestor, or null when none exists or child is null.
    */
   protected NdNamedContent getNamedParent(NdContentElement child) {
      while (child != null) {
         child = child.getParent();
         if (child != null && child.isNamedContent())
            return (NdNamedContent) child;
      }
      return null;
   }

   /**
    * Chooses the type by precedence: the first "type" content found with "array" and "association"
    * excluded, else the first "array" content, else the first "association" content, and null when
    * none exists; formatSpec may throw NdTypeParsingException.
    */
   protected String getEntityPropertyType(NdNamedContent srlFieldGroup) throws NdTypeParsingException {
      String propertyType = null;
      NamedContentExtractor extractor = new NamedContentExtractor();
      NdNamedContent[] nc = extractor.findNamedContentsExcluding(srlFieldGroup, "type", new String[] {"array", "association"});
      if (nc.length != 0)
         propertyType = ContentTypeSpecs.formatSpec(nc[0]);
      // Later searches run only while nc is still empty, so an earlier match always takes
      // precedence.
      if (nc.length == 0) {
         nc = extractor.findNamedContents(srlFieldGroup, "array"); //$NON-NLS-1$
         if (nc.length != 0)
            propertyType = ContentTypeSpecs.formatSpec(nc[0]);
      }
      if (nc.length == 0) {
         NdNamedContent[] nc2 = extractor.findNamedContents(srlFieldGroup, "association"); //$NON-NLS-1$
         if (nc2.length != 0)
            propertyType = ContentTypeSpecs.formatSpec(nc2[0]);
      }
      return propertyType;
   }
}
