/*
 * Lists the property names of a named object that is defined inside a structured template. reset
 * clears the per-use state and setArgs then records the "template" and "object" arguments;
 * checkArgumentsAndGetTemplate resolves the template and insists that both are present.
 * gatherPropertiesFromSections reads the object's named-object section and follows each "type"
 * entry to further named objects, collecting their typed properties. constructPropertiesList joins
 * the names, inherited ones first, and the isObjectModelDynamic overloads tell the engine which
 * content lies inside named-object definitions.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdNamedObjectPropertiesProvider extends NdEntityPropertiesProvider implements NdTemplateDefItemTypes, DynamicEntityProvider, NdDesignProvider, NdProviderArgInfo {
  public static final String ARG_NAMEDOBJECT = "object";
  /**
   * Built once in the static block and shared by every instance; getDeterminatorType hands out
   * this same object.
   */
  private static final DeterminatorKey determinatorType;
  /**
   * Keyed by argument name and filled only with "template" and "object", so getDescriptor accepts
   * no other argument.
   */
  private static Hashtable argDescriptors;
  private static String[] dynamicEntityNames;
  /**
   * These four fields hold per-use state: reset clears the first three and loads the cache, and
   * setArgs fills them, so reset must run first.
   */
  private String entityName;
  private NdRepositoryItemReference templateRef;
  private NdProviderStaticArg templateArg;
  private TemplateDescriptorCache propertiesCache;

  public NdNamedObjectPropertiesProvider() {
  }

  /**
   * An unknown name such as "class" finds no entry and raises NdUnsupportedProviderArgException
   * with the name and this class's name.
   */
  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
    NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)argDescriptors.get(argName);
    if(descriptor == null) {
      throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, this.getClass().getName()));
    } else {
      return descriptor;
    }
  }

  public String getProviderType(NdProviderContext context) {
    return "Named Object properties provider";
  }

  /**
   * Clearing the arguments keeps values from an earlier use from leaking in, because setArgs
   * leaves a field untouched when its value is empty.
   */
  public void reset(NdProviderContext context) throws NdTemplateException {
    this.templateRef = null;
    this.templateArg = null;
    this.entityName = null;
    this.propertiesCache = TemplateDescriptorCache.getInstance(context.getTemplateManager());
  }

  /**
   * Names other than "template" and "object" are ignored. A null or empty value leaves the field
   * as reset left it, null. When an argument repeats, the last non-empty value wins.
   */
  public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
    for(int i = 0; i < args.length; ++i) {
      String name = args[i].getName();
      if(name.equals("template")) {
        // The argument is kept even when its value is empty, since lookupTemplate receives it
        // together with the reference.
        this.templateArg = args[i];
        String value = args[i].getValue();
        if(value != null && value.length() != 0) {
          this.templateRef = this.createRepositoryItemReference(context, value);
        }
      } else if(name.equals("object")) {
        String value = args[i].getValue();
        if(value != null && value.length() != 0) {
          this.entityName = value;
        }
      }
    }

  }

  protected TemplateDescriptorCache getPropertiesCache() {
    return this.propertiesCache;
  }

  /**
   * Inherited names come first, then own names. For example, inherited [a, b] and own [c] give
   * total 3, and the copies at offsets 0 and 2 yield [a, b, c].
   */
  protected String[] constructPropertiesList(NdProviderContext context, NdPropertyDescriptor[] descriptors, NdPropertyDescriptor[] inheritedDescriptors, ObjectModelResolver resolver, NdStructuredTemplate template, String[] names) {
    Vector inheritedNames = this.includeProperties(inheritedDescriptors, resolver);
    Vector ownNames = this.includeProperties(descriptors, resolver);
    String[] inheritedArray = null;
    if(inheritedNames != null) {
      inheritedArray = new String[inheritedNames.size()];
      inheritedNames.copyInto(inheritedArray);
    }

    String[] ownArray = null;
    if(ownNames != null) {
      ownArray = new String[ownNames.size()];
      ownNames.copyInto(ownArray);
    }

    int total = 0;
    if(inheritedNames != null) {
      total += inheritedNames.size();
    }

    if(ownNames != null) {
      total += ownNames.size();
    }

    String[] result = new String[total];
    if(inheritedArray != null) {
      System.arraycopy(inheritedArray, 0, result, 0, inheritedArray.length);
    }

    if(ownArray != null) {
      System.arraycopy(ownArray, 0, result, inheritedArray != null?inheritedArray.length:0, ownArray.length);
    }

    return result;
  }

  /**
   * Gives one name per descriptor in array order, keeping any duplicates.
   */
  protected Vector includeProperties(NdPropertyDescriptor[] descriptors, ObjectModelResolver resolver) {
    Vector names = new Vector(descriptors.length);

    for(int i = 0; i < descriptors.length; ++i) {
      names.addElement(descriptors[i].getName());
    }

    return names;
  }

  /**
   * The checks run in a set order: the template reference first, then the lookup, then the object
   * name.
   */
  protected NdStructuredTemplate checkArgumentsAndGetTemplate(NdProviderContext context) throws NdTemplateException {
    NdStructuredTemplate template;
    try {
      if(this.getTemplateRef(context) == null) {
        this.missingArgument("template", context);
      }

      template = (NdStructuredTemplate)context.lookupTemplate(this.getTemplateRef(context), this.templateArg);
      if(template == null) {
        throw new NdTemplateException(NdStrings.formatOne("UnableToLocateTemplate", TemplateLocationNames.describeReference(this.getTemplateRef(context), context.getTemplateManager().getRepository())));
      }
    } catch (NdInvalidTemplateException e) {
      throw new NdTemplateException(e);
    } catch (ClassCastException e) {
      throw new NdTemplateException(NdStrings.formatOne("NotAStructuredTemplate", TemplateLocationNames.describeReference(this.getTemplateRef(context), context.getTemplateManager().getRepository())));
    }

    if(this.getEntityName() == null) {
      this.missingArgument("object", context);
    }

    return template;
  }

  public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException {
    // If either argument is missing, this returns an empty array and the superclass lookup is
    // skipped.
    return this.getTemplateRef(context) != null && this.getEntityName() != null?super.getAllowedInstantiationValues(context):new String[0];
  }

  protected ObjectModelResolver getSrlTypeHierarchy(NdProviderContext context, NdStructuredTemplate template) throws NdTemplateException {
    return null;
  }

  protected NdRepositoryItemReference getTemplateRef(NdProviderContext context) {
    return this.templateRef;
  }

  /**
   * The provider serves as its own determinator, so the engine calls the isObjectModelDynamic
   * methods below.
   */
  protected DynamicEntityProvider getContentDeterminator() {
    return this;
  }

  protected String getEntityName() {
    return this.entityName;
  }

  protected void setEntityName(String name) {
    this.entityName = name;
  }

  /**
   * Properties are collected per object along the type chain, the starting object's first. The
   * methods vector is handed on empty. dynamicSection is dereferenced at the end, so it must be
   * non-null even when section is given.
   */
  protected NdEntityPropertiesProvider.EntityPropertiesDescriptor gatherPropertiesFromSections(NdContentSection section, DynamicContentSection dynamicSection, NdStructuredTemplate template, ObjectModelResolver resolver) throws NdTemplateException {
    Vector properties = new Vector();
    Vector methods = new Vector();
    Vector entityNames = new Vector();
    String currentName = this.getEntityName();

    // Walk the chain of named objects following each one's "type" entry
    while(currentName != null && !entityNames.contains(currentName)) {
      NamedContentExtractor extractor = new NamedContentExtractor();
      NdNamedContent namedObject = null;
      // The static section is searched before the dynamic one, so a name defined in both resolves
      // to the static definition.
      if(section != null) {
        namedObject = extractor.findSection(section, "named-object", "name", currentName);
      }

      if(namedObject == null) {
        namedObject = extractor.findSection(dynamicSection, "named-object", "name", currentName);
      }

      // An unresolved name ends the chain quietly, and properties gathered so far are kept.
      if(namedObject == null) {
        break;
      }

      entityNames.addElement(currentName);
      NdNamedContent[] propertyContents = extractor.findNamedContents(namedObject, "property");

      for(int i = 0; i < propertyContents.length; ++i) {
        NdNamedContent[] nameContents = extractor.findNamedContents(propertyContents[i], "name");
        if(nameContents.length != 0) {
          String propertyName = extractor.extractText(nameContents[0]);
          // A property is added only when it has a non-empty name and getEntityPropertyType yields
          // a non-empty type; otherwise it is skipped.
          if(propertyName.length() != 0) {
            String propertyType = this.getEntityPropertyType(propertyContents[i]);
            if(propertyType != null && propertyType.length() != 0) {
              properties.addElement(new NdPropertyDescriptor(propertyName, propertyType));
            }
          }
        }
      }

      // Only the first "type" entry is followed, and an object without one ends the chain.
      NdNamedContent[] typeContents = extractor.findNamedContents(namedObject, "type");
      if(typeContents.length != 0) {
        currentName = extractor.extractText(typeContents[0]);
      } else {
        currentName = null;
      }
    }

    return new NdEntityPropertiesProvider.EntityPropertiesDescriptor(properties, methods, entityNames, dynamicSection.isDynamic());
  }

  /**
   * Returns true in two cases: the placeholder sits in a "name" directly under "named-object", or
   * in a "name" of a "property" inside "properties" inside "named-object". Every other placement
   * returns false.
   */
  public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
    NdNamedContent parent = this.getNamedParent(placeholder);
    String parentName = parent != null?parent.getName():null;
    if(parentName != null && parentName.equals("name")) {
      NdNamedContent grandParent = this.getNamedParent(parent);
      String grandParentName = grandParent != null?grandParent.getName():null;
      if(grandParentName != null && grandParentName.equals("named-object")) {
        return true;
      }

      if(grandParentName != null && grandParentName.equals("property")) {
        parent = this.getNamedParent(grandParent);
        if(parent != null && parent.getName().equals("properties")) {
          NdNamedContent objectParent = this.getNamedParent(parent);
          if(objectParent != null && objectParent.getName().equals("named-object")) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * A container counts as dynamic if it holds any named-object. Otherwise it counts only when one
   * of its properties sits inside "properties" under "named-object".
   */
  public boolean isObjectModelDynamic(NdContentContainer container) {
    NamedContentExtractor extractor = new NamedContentExtractor();
    if(extractor.findNamedContents(container, "named-object").length != 0) {
      return true;
    } else {
      NdNamedContent[] propertyContents = extractor.findNamedContents(container, "property");

      for(int i = 0; i < propertyContents.length; ++i) {
        NdNamedContent parent = this.getNamedParent(propertyContents[i]);
        if(parent != null && parent.getName().equals("properties")) {
          NdNamedContent objectParent = this.getNamedParent(parent);
          if(objectParent != null && objectParent.getName().equals("named-object")) {
            return true;
          }
        }
      }

      return false;
    }
  }

  public Object getDeterminatorType() {
    return determinatorType;
  }

  public String[] getDynamicEntityNames() {
    return dynamicEntityNames;
  }

  public String getDisplayName(NdProviderContext context) throws NdTemplateException {
    return NdStrings.getString("NamedObjectPropertiesProviderDisplayName");
  }

  public String getDescription(NdProviderContext context) throws NdTemplateException {
    return NdStrings.getString("NamedObjectPropertiesProviderDescription");
  }

  public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
    return "NamedObjectPropertiesProvider";
  }

  /**
   * The object argument lists "template" as a dependency, so choosing an object depends on the
   * template picked first.
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
    NdDesignProviderStructuredTemplateArg templateDesignArg = new NdDesignProviderStructuredTemplateArg("template");
    templateDesignArg.setDisplayName(NdStrings.getString("ClassPropertiesTemplateArgDisplayName"));
    templateDesignArg.setDescription(NdStrings.getString("ClassPropertiesTemplateArgDescription"));
    templateDesignArg.setGlobalTemplateAllowed(true);
    templateDesignArg.setLocalTemplateAllowed(true);
    templateDesignArg.setTemplateImported(true);
    templateDesignArg.setMandatory(true);
    // Templates of the "Project Items Template" family are allowed and those of the "Decision
    // Table Template" family are refused.
    String[] allowedFamilies = new String[]{"Project Items Template"};
    String[] disallowedFamilies = new String[]{"Decision Table Template"};
    templateDesignArg.setAllowedTemplateFamilies(allowedFamilies);
    templateDesignArg.setDisallowedTemplateFamilies(disallowedFamilies);
    NdDesignProviderSrlEntityArg objectDesignArg = new NdDesignProviderSrlEntityArg("object");
    objectDesignArg.setDisplayName(NdStrings.getString("NamedObjectPropertiesClassArgDisplayName"));
    objectDesignArg.setDescription(NdStrings.getString("NamedObjectPropertiesClassArgDescription"));
    objectDesignArg.setTypes(new String[]{"object"});
    objectDesignArg.setDependentArgNames(new String[]{"template"});
    objectDesignArg.setMandatory(true);
    return new NdDesignProviderArg[]{templateDesignArg, objectDesignArg};
  }

  static {
    determinatorType = new DeterminatorKey(null);
    // Capacity 11 with load factor 1.0 leaves room for the two entries without rehashing.
    argDescriptors = new Hashtable(11, 1.0F);
    argDescriptors.put("template", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put("object", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    // These are the content names that the isObjectModelDynamic methods check for.
    dynamicEntityNames = new String[]{"named-object", "properties", "property"};
  }
}
