/*
 * Works out the type name of a named object declared in a structured template's "srl" content, and
 * supplies it as a template provider value. setArgs stores the template reference, an optional
 * ruleset, the object name and any per-object type overrides in instance fields.
 * getInstantiationValue resolves the template once and returns an override if one exists.
 * Otherwise it searches the srl section for a matching named-object entry and formats the type
 * found under it. reset clears every per-use field so one instance can serve again, and the design
 * methods describe the arguments and report when placeholders make the object model dynamic.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;

public class NdNamedObjectTypeProvider extends NdDefaultTemplateValueProvider
	implements NdTemplateLogicalValueProvider, NdTemplateDefItemTypes,
	NdInnovatorConstants, NdDesignProvider, DynamicEntityProvider,
	NdProviderArgInfo
{
	
	    public static final String ARG_TEMPLATE = "template";

	    public static final String ARG_RULESET = "ruleset";

	    public static final String ARG_OBJECT = "object";

	    public static final String ARG_CUSTOMIZATION = "customization";

	    public static final String ARG_TYPE = "object type";

    /**
     * One key instance shared by every provider of this class; getDeterminatorType always returns
     * this same object.
     */
    private static final DeterminatorKey determinatorKey = new DeterminatorKey(null);

    // map of (String)argumentName -> (NdProviderArgDescriptor)
    // descriptor
    private static Hashtable argDescriptors = new Hashtable(11, 1.0f);
    
    private static String[] dynamicEntityNames = new String[] {
        "named-object"
    };
    
    static {
    	// Template, ruleset and object take a single value, while customization takes a list of
    	// sub-arguments, each holding an object and an object type.
    	argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(
    			NdProviderArgDescriptor.SINGLE_VALUE, false));
    	argDescriptors.put(ARG_RULESET, new NdProviderArgDescriptor(
    			NdProviderArgDescriptor.SINGLE_VALUE, false));
    	argDescriptors.put(ARG_OBJECT, new NdProviderArgDescriptor(
    			NdProviderArgDescriptor.SINGLE_VALUE, false));
    	argDescriptors.put(ARG_CUSTOMIZATION, new NdProviderArgDescriptor(
    			NdProviderArgDescriptor.MULTI_VALUE, true));
    }

    private String objectName;
    
    private NdRepositoryItemReference templateRef;
    
    private NdTemplate template;
    
    private String rulesetName;
    
    private boolean rulesetNotAvailable;
    
    private NdTemplateException notAvailableReason;

    /**
     * Maps an object name to the type name that overrides the lookup; later entries for the same
     * object replace earlier ones.
     */
    private Hashtable customizations = new Hashtable(11, 1.0f);
    
    /**
     * Set after a successful lookup, so the template is reused until reset clears it.
     */
    private boolean templateResolved;
    
	
	/**
	 * Looks the name up in the shared descriptor table; any name outside the four registered
	 * arguments raises NdUnsupportedProviderArgException.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName)
	    throws NdTemplateException {
	    NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)
	        argDescriptors.get(argName);
	    if(descriptor == null) {
	        throw new NdUnsupportedProviderArgException(NdStrings.formatTwo(
	            "InvalidArgumentName", argName, getClass().getName()));
	    }
	    return descriptor;
	}

	public String getProviderType(NdProviderContext context) {
		return "Named object type provider";
	}

	/**
	 * Restores every per-use field to its initial state, including the cached template and the
	 * override map, so values from an earlier use do not leak into the next.
	 */
	public void reset(NdProviderContext context) {
	    templateRef = null;
	    template = null;
	    rulesetName = null;
	    rulesetNotAvailable = false;
	    notAvailableReason = null;
	    objectName = null;
	    customizations.clear();
	    templateResolved = false;
	}

	/**
	 * Arguments may arrive in any order, and an unrecognised name is silently ignored; an empty or
	 * null value leaves the matching field unchanged.
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
	    throws NdTemplateException {
	    for(int i = 0; i < args.length; i++) {
	        String name = args[i].getName();
	        if(name.equals(ARG_TEMPLATE)) {
	            String value = args[i].getValue();
	            if(value == null || value.length() == 0) {
	                continue;
	            }
	            templateRef = createRepositoryItemReference(context, value);
	        }
	        else if(name.equals(ARG_RULESET)) {
	            String value = args[i].getValue();
	            if(value != null && value.length() != 0) {
	                rulesetName = value;
	            }
	            else {
	                // Only an empty ruleset value records the not-available flag and reason;
	                // getInstantiationValue later reports this through missingDynamicArgument.
	                rulesetNotAvailable = args[i].isNotAvailable();
	                notAvailableReason = args[i].getNotAvailableReason();
	            }
	        }
	        else if(name.equals(ARG_OBJECT)) {
	            String value = args[i].getValue();
	            if(value != null && value.length() != 0) {
	                objectName = value;
	            }
	        }
	        else if(name.equals(ARG_CUSTOMIZATION)) {
	            NdProviderStaticSingleArg[] customizationArgs = args[i]
                    .getMultiValue();
	            // These locals shadow the fields, so customization entries never change the
	            // provider's own object name.
	            String objectName = null;
	            String typeName = null;
                // An entry is stored as soon as both an object and a type have been seen, e.g.
                // sub-args (object=a, object type=T) put a->T; sub-args with empty values are
                // skipped.
                for(int j = 0; j < customizationArgs.length; j++) {
                    String argName = customizationArgs[j].getName();
                    String value = customizationArgs[j].getValue();
                    if(value == null || value.length() == 0) {
                        continue;
                    }
                    if(argName.equals(ARG_OBJECT)) {
                        objectName = value;
                    }
                    else if(argName.equals(ARG_TYPE)) {
                        typeName = value;
                    }
                    if((objectName == null || objectName.length() == 0) ||
                        (typeName == null || typeName.length() == 0)) {
                        continue;
                    }
                    customizations.put(objectName, typeName);
                }
	        }
	    }
	}

	/**
	 * Values pass through unchanged, since the type name is already in content form.
	 */
	public String convertToContentValue(NdProviderContext context,
	    String value) throws NdTemplateException {
		return value;
	}
	
	/**
	 * Fetches the template through the valued template's defaults and converts lookup failures
	 * into NdTemplateException with a description of the reference.
	 */
	private void resolveTemplate(NdProviderContext context)
	    throws NdTemplateException {
	    if(getTemplateRef(context) == null) {
	        missingArgument(ARG_TEMPLATE, context);
	    }
	    // The flag is set only after a non-null template is found, so a failed lookup is retried
	    // on the next call.
	    try {
	        NdValuedTemplate defaultValues = context.getValuedTemplate();
    	    template = getTemplateRef(context).lookupTemplate(
    	        defaultValues);
    	    if(template == null) {
	    	    throw new NdTemplateException(NdStrings.formatOne(
	    	        "UnableToLocateTemplate",
	    	        TemplateLocationNames.describeReference(getTemplateRef(context),
	    	        context.getTemplateManager().getRepository())));
	    	}
    	    templateResolved = true;
	    }
	    catch(NdInvalidTemplateException e) {
	        throw new NdTemplateException(e);
	    }
	    catch(ClassCastException e) {
            throw new NdTemplateException(NdStrings.formatOne(
                "NotAStructuredTemplate",
                TemplateLocationNames.describeReference(getTemplateRef(context),
                context.getTemplateManager().getRepository())));
	    }
	}
	
    /**
     * These accessors are protected so a subclass can derive the template, object and ruleset from
     * the context instead of the stored arguments.
     */
    protected NdRepositoryItemReference getTemplateRef(NdProviderContext context) {
        return templateRef;
    }
    
    protected String getObjectName(NdProviderContext context) {
        return objectName;
    }
    
    protected String getRulesetName(NdProviderContext context) {
        return rulesetName;
    }

	/**
	 * Order matters: the template must be resolved before the override check and the section
	 * search, and the object name is checked before it is used as the key into the override map.
	 */
	public String getInstantiationValue(NdProviderContext context)
	    throws NdTemplateException
	{
	    // get the template
	    if(!templateResolved) {
	        resolveTemplate(context);
	    }
	    
	    // get the object name
	    String objectName = getObjectName(context);
	    if(objectName == null) {
	        missingArgument(ARG_OBJECT, context);
	    }
	    
	    // get the ruleset name, if any
	    String rulesetName = getRulesetName(context);
	    // A ruleset that was supplied but not available is reported even when an override exists
	    // for the object.
	    if(rulesetNotAvailable) {
	        missingDynamicArgument(ARG_RULESET, context, notAvailableReason);
	    }
	    
	    // see if there is an override for the object type
	    String typeName = (String)customizations.get(objectName);
	    // An override skips the template search entirely and needs no srl content.
	    if(typeName != null) {
	        return typeName;
	    }
	    
	    // get srl content for the template
	    DynamicContentSection cachedSection =
	        SectionCache.getInstance(
	            template.getManager(), "srl").getSection(template, this);
	    // The cached section is the default; a dynamic one is swapped for the section resolved on
	    // the matching instantiation element when such an element exists.
	    NdContentSection section = cachedSection;
	    if(cachedSection.isDynamic()) {
	        // the srl content is dynamic, so try to find the non-dynamic
	        // section by locating the item in the instantiation tree
	        NdInstantiationElement element = context.getCurrentElement();
	        // Walks up from the current element to the nearest ancestor built from this exact
	        // template object, compared by identity; if none exists, the cached section is kept.
	        while((element != null) && (element.getTemplate() != template)){
	            element = element.getParent();
	        }
	        if(element != null) {
	            try {
	                section = element.resolveContentSection(
	                    "srl", false, true, null);
	            }
	            catch(NdRecursiveResolveException e) {
	                // ignore and continue
	            }
	            catch(NdTemplateResolveException e) {
	                // continue with the section that was resolved
	                section = e.getContentSection();
	            }
	        }
	    }
	    
	    // search the section for info on the named_object
	    if(section != null) {
	        NamedContentExtractor extractor = new NamedContentExtractor();
	        NdNamedContent objectSec = null;
	        // With a ruleset, the object is first sought inside the ruleset of that name; if it is
	        // not found there, the search falls back to named-object entries outside any ruleset
	        // or function.
	        if(rulesetName != null) {
	            objectSec = extractor.findSectionExcluding(
	                extractor.findSection(
	                    section, "ruleset", "name", rulesetName),
	                "named-object", null, "name", objectName);
	        }
	        if(objectSec == null) {
	            objectSec = extractor.findSectionExcluding(
	                section, "named-object", new String[] {
	                    "ruleset", "function"
	            }, "name", objectName);
	        }
	        if(objectSec != null) {
		        typeName = getObjectTypeName(objectSec, extractor);
	        }
	        // A section was searched but no type could be found, either because the object is
	        // absent or because it declares no type, array or association.
	        if(typeName == null) {
	            throw new NdTemplateException(NdStrings.formatOne(
                    "UnableToDetermineNamedObjectType", objectName));
	        }
	    }
	    return typeName;
	}
	
	/**
	 * Takes the first match in priority order: a type not nested in an array or association, then
	 * an array, then an association. For example, a named-object holding only an association
	 * yields that association's spec. Returns null if none is present.
	 */
	private String getObjectTypeName(NdNamedContent content,
	    NamedContentExtractor extractor)
	    throws NdTemplateException {
	    // look for a type within a subelement
        String typeName = null;
        NdNamedContent[] names = extractor.findNamedContentsExcluding(
            content, "type", new String[] { "array", "association" });
        if(names.length != 0) {
            typeName = ContentTypeSpecs.formatSpec(names[0]);
        }
        // The checks test the array length rather than typeName, so a later search runs only when
        // the earlier one found nothing.
        if(names.length == 0) {
            // no such type - check for arrays
            names = extractor.findNamedContents(content, "array");
            if(names.length != 0) {
                typeName = ContentTypeSpecs.formatSpec(names[0]);
            }
        }
        if(names.length == 0) {
            // no such type - check for assocs
            names = extractor.findNamedContents(content, "association");
            if(names.length != 0) {
                typeName = ContentTypeSpecs.formatSpec(names[0]);
            }
        }
        return typeName;
	}

    /**
     * Returns true when the placeholder sits in a name directly under a named-object or ruleset.
     * It also returns true when the placeholder is in a type, array or association reached from a
     * named-object through any chain of array, association, assoc-from or assoc-to. For example,
     * type under association under named-object gives true.
     */
    public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
        NdNamedContent surrounding = getNamedParent(placeholder);
        if(surrounding == null) {
            return false;
        }
        String name = surrounding.getName();
        if(name.equals("name")) {
            NdNamedContent parent = getNamedParent(surrounding);
            if(parent != null) {
                name = parent.getName();
                if(name.equals("named-object")
                    || name.equals("ruleset")) {
                    return true;
                }
            }
        }
        else if(name.equals("type")
            || name.equals("array")
            || name.equals("association")) {
            NdNamedContent parent = getNamedParent(surrounding);
            // Skips over enclosing array and association wrappers and stops at the first other
            // named ancestor, which must be named-object for the result to be true.
            while(parent != null) {
                name = parent.getName();
                if(!name.equals("array")
                    && !name.equals("association")
                    && !name.equals("assoc-from")
                    && !name.equals("assoc-to")) {
                    break;
                }
                parent = getNamedParent(parent);
            }
            if((parent != null) && parent.getName().equals("named-object")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Starts from the parent, so the element passed in is never returned, even when it is itself
     * named content; returns null once the root is passed.
     */
    private NdNamedContent getNamedParent(NdContentElement section) {
        while(section != null) {
            section = section.getParent();
            if((section != null) && section.isNamedContent()) {
                return (NdNamedContent)section;
            }
        }
        return null;
    }

    /**
     * Any named-object anywhere in the container marks the model as dynamic.
     */
    public boolean isObjectModelDynamic(NdContentContainer container) {
        NamedContentExtractor extractor = new NamedContentExtractor();
        NdNamedContent[] namedObjectSections =
            extractor.findNamedContents(container, "named-object");
        return (namedObjectSections.length != 0);
    }
    
    public Object getDeterminatorType() {
        return determinatorKey;
    }

    /**
     * Returns the shared static array itself rather than a copy.
     */
    public String[] getDynamicEntityNames() {
        return dynamicEntityNames;
    }

	/**
	 * Runs the full instantiation lookup, so it can throw the same errors as
	 * getInstantiationValue.
	 */
	public Object getDisplayValue(NdProviderContext context)
	    throws NdTemplateException {
	    return convertToDisplayValue(context, getInstantiationValue(context))
	        .toString();
	}

    public String getDisplayName(NdProviderContext context)
        throws NdTemplateException {
        return NdStrings.getString("ObjectTypeProviderDisplayName");
    }

    public String getDescription(NdProviderContext context)
        throws NdTemplateException {
        return NdStrings.getString("ObjectTypeProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context)
        throws NdTemplateException {
        return "NamedObjectTypeProvider";
    }

    /**
     * Returns the arguments in the order template, ruleset, object, customization. The two typed
     * object and type args are not returned directly; they appear only as sub-arguments of the
     * customization arg.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
        throws NdTemplateException {
        // template arg
        NdDesignProviderStructuredTemplateArg templateArg =
            new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        templateArg.setDisplayName(NdStrings.getString(
            "ObjectTypeTemplateArgDisplayName"));
        templateArg.setDescription(NdStrings.getString(
            "ObjectTypeTemplateArgDescription"));
        // The template may be global, local or imported, and must belong to the allowed family and
        // not the disallowed one.
        templateArg.setGlobalTemplateAllowed(true);
        templateArg.setLocalTemplateAllowed(true);
        templateArg.setTemplateImported(true);
        templateArg.setMandatory(true);
        String[] allowedTemplateFamilies = new String[] {
            "Project Items Template"
        };
        String[] disallowedTemplateFamilies = new String[] {
            "Decision Table Template"
        };
        templateArg.setAllowedTemplateFamilies(allowedTemplateFamilies);
        templateArg.setDisallowedTemplateFamilies(disallowedTemplateFamilies);
        
        // ruleset arg
        NdDesignProviderSrlEntityArg ruleSetArg = new NdDesignProviderSrlEntityArg(
            ARG_RULESET);
        ruleSetArg.setDisplayName(NdStrings.getString(
            "ObjectTypeRulesetArgDisplayName"));
        ruleSetArg.setDescription(NdStrings.getString(
            "ObjectTypeRulesetArgDescription"));
        ruleSetArg.setTypes(new String[] { "ruleset" });
        // The ruleset choices depend on the chosen template, and the object choices further below
        // depend on both template and ruleset.
        ruleSetArg.setDependentArgNames(new String[] { ARG_TEMPLATE });
        ruleSetArg.setMandatory(false);
        
        // object arg
        NdDesignProviderSrlEntityArg objectArg = new NdDesignProviderSrlEntityArg(
            ARG_OBJECT);
        objectArg.setDisplayName(NdStrings.getString(
            "ObjectTypeObjectArgDisplayName"));
        objectArg.setDescription(NdStrings.getString(
            "ObjectTypeObjectArgDescription"));
        objectArg.setTypes(new String[] { "object" });
        objectArg.setDependentArgNames(new String[] {
            ARG_RULESET, ARG_TEMPLATE
        });
        objectArg.setMandatory(true);
        
        // object typed arg, for use with customizations arg below
        NdDesignProviderTypedArg objectTypedArg = new
            NdDesignProviderTypedArg(ARG_OBJECT);
        objectTypedArg.setDisplayName(NdStrings.getString(
            "ObjectTypeObjectArgDisplayName"));
        objectTypedArg.setDescription(NdStrings.getString(
            "ObjectTypeObjectArgDescription"));
        objectTypedArg.setType(5);
        objectTypedArg.setMandatory(true);
        
        // object type arg, for use with customizations arg below
        NdDesignProviderTypedArg objectTypeArg = new
            NdDesignProviderTypedArg(ARG_TYPE);
        objectTypeArg.setDisplayName(NdStrings.getString(
            "ObjectTypeTypeArgDisplayName"));
        objectTypeArg.setDescription(NdStrings.getString(
            "ObjectTypeTypeArgDescription"));
        objectTypeArg.setType(5);
        objectTypeArg.setMandatory(true);
        
        // customizations arg
        NdDesignProviderMultiArg customizationArg =
           new NdDesignProviderMultiArg(ARG_CUSTOMIZATION);
        customizationArg.setDisplayName(NdStrings.getString(
            "ObjectTypeCustomizationArgDisplayName"));
        customizationArg.setNewCmdName(NdStrings.getString(
            "NewObjectTypeCustomizationArgDisplayName"));
        customizationArg.setDescription(NdStrings.getString(
            "ObjectTypeCustomizationArgDescription"));
        customizationArg.setArgumentDescriptors(
            new NdDesignProviderArg[] { objectTypedArg, objectTypeArg });
        customizationArg.setGroup(NdStrings.getString("Customizations"));
        // Multiple means the designer may add several object/type pairs; each pair becomes one
        // entry in the multi-value that setArgs reads.
        customizationArg.setMultiple(true);
        customizationArg.setMandatory(false);
        
        // return the arguments
        return new NdDesignProviderArg[] {
            templateArg, ruleSetArg, objectArg, customizationArg
        };
    }
	
}
