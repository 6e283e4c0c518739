package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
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
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.TypeSpecs;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;

/**
 * This value provider determines the Innovator Data Type of an SRL entity.
 */
public class NdSrlEntityTypeProvider extends NdDefaultTemplateValueProvider implements NdTemplateLogicalValueProvider,
		NdTemplateDefItemTypes, NdInnovatorConstants, NdDesignProvider, DynamicObjectModelChecker, NdProviderArgInfo {
	public static final String ARG_TEMPLATE = "template";
	public static final String ARG_RULESET = "ruleset";
	public static final String ARG_ENTITY = "entity";
	public static final String ARG_CUSTOMIZATION = "customization";
	public static final String ARG_TYPE = "entity type";

	/**
	 * A single key is shared by every instance of this provider.
	 */
	private static final DeterminatorKey determinatorType = new DeterminatorKey(null);

	/**
	 * The nested "entity type" argument has no entry here, so getDescriptor rejects it.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1.0f);

	private String entityName;
	private NdName templateName;
	private NdStructuredTemplate template;
	private String rulesetName;
	private boolean rulesetUnavailable;
	/**
	 * Maps entity name to its customized type. It is per instance and emptied by reset.
	 */
	private Hashtable customizations = new Hashtable(11, 1.0f);

	private boolean templateResolved;

	/**
	 * The following static block initializes the static argument descriptor information.
	 */
	static {
		argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_RULESET, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_ENTITY, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_CUSTOMIZATION, new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true));
	}

	/**
	 * Gets the descriptor for the specified argument.
	 * 
	 * @param argName A string identifying the argument.
	 * @return NdProviderArgDescriptor The argument descriptor.
	 * @throws NdTemplateException Invalid argument specified.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
		NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(argName);
		if(descriptor == null)
			throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
		return descriptor;
	}

	/**
	 * This method returns the string that identifies the type of this provider.
	 *
	 * @param context The provider context.
	 * @return String The type identifier string.
	 */
	public String getProviderType(NdProviderContext context) {
		return "SRL entity type provider";
	}

	/**
	 * This method is invoked to reset the state of this provider.
	 *
	 * @param context The provider context.
	 */
	public void reset(NdProviderContext context) {
		templateName = null;
		template = null;
		rulesetName = null;
		rulesetUnavailable = false;
		entityName = null;
		// Customizations are accumulated by setArgs, so they must be cleared here or earlier
		// entries would carry over.
		customizations.clear();
		templateResolved = false;
	}

	/**
	 * This method is invoked to set the value for provider static arguments.
	 *
	 * @param context The provider context.
	 * @param args An array of static provider arguments.
	 * @throws NdTemplateException The arguments cannot be processed.
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
		NdRepository repository = context.getTemplateManager().getRepository();
		for(int i = 0; i < args.length; ++i) {
			String name = args[i].getName();
			if(name.equals(ARG_TEMPLATE)) {
				String value = args[i].getValue();
				// An empty value leaves any earlier template name in place; only reset clears it.
				if((value != null) && (value.length() != 0))
					templateName = NdName.createName(value, repository);
			}
			else if(name.equals(ARG_RULESET)) {
				// This flag is taken from each ruleset argument even when its value is empty.
				rulesetUnavailable = args[i].isNotAvailable();
				String value = args[i].getValue();
				if((value != null) && (value.length() != 0))
					rulesetName = value;
			}
			else if(name.equals(ARG_ENTITY)) {
				String value = args[i].getValue();
				if((value != null) && (value.length() != 0))
					entityName = value;
			}
			else if(name.equals(ARG_CUSTOMIZATION)) {
				NdProviderStaticSingleArg[] multiValue = args[i].getMultiValue();
				String entityKey = null;
				String entityTypeValue = null;
				for(int j = 0; j < multiValue.length; ++j) {
					String name1 = multiValue[j].getName();
					String value = multiValue[j].getValue();
					if((value != null) && (value.length() != 0)) {
						if(name1.equals(ARG_ENTITY))
							entityKey = value;
						else if(name1.equals(ARG_TYPE))
							entityTypeValue = value;

						// A pair is stored once both its entity and type have appeared, in either
						// order. Later values in the same group overwrite that entry, and a
						// repeated entity key in a later group replaces the earlier type. Empty
						// values are skipped and never clear a half-built pair.
						if((entityKey != null) && (entityTypeValue != null))
							customizations.put(entityKey, entityTypeValue);
					}
				}
			}
		}
	}

	/**
	 * Resolves the structured template specified in the template argument.
	 * 
	 * @param context The provider context.
	 * @throws NdTemplateException Cannot find the template
	 */
	private void resolveTemplate(NdProviderContext context) throws NdTemplateException {
		if(getTemplateName(context) == null)
			missingArgument(ARG_TEMPLATE, context);
		
		try {
			// Lookup goes through the valued template. A result of another class is reported as
			// not a structured template rather than a cast failure.
			template = (NdStructuredTemplate) context.getValuedTemplate().lookup(getTemplateName(context));
			if(template == null)
				throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate",
						getTemplateName(context).getName()));
			// This flag is set only on success, so a failed lookup is retried on the next call.
			templateResolved = true;
		}
		catch(NdInvalidTemplateException e) {
			throw new NdTemplateException(e);
		}
		catch(ClassCastException e) {
			throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate",
					getTemplateName(context).getName()));
		}
	}

	/**
	 * This method is invoked to obtain the template name argument for the provider context.
	 * 
	 * @param context The provider context.
	 * @return NdName The template name
	 */
	protected NdName getTemplateName(NdProviderContext context) {
		return templateName;
	}

	/**
	 * This method is invoked to obtain the entity name argument for the provider context.
	 * 
	 * @param context The provider context.
	 * @return String The entity name
	 */
	protected String getEntityName(NdProviderContext context) {
		return entityName;
	}

	/**
	 * This method is invoked to obtain the ruleset name argument for the provider context.
	 * 
	 * @param context The provider context.
	 * @return String The ruleset name
	 */
	protected String getRulesetName(NdProviderContext context) {
		return rulesetName;
	}


	/**
	 * This method returns the Innovator Data Type for the specified entity.
	 * 
	 * @param context The provider context.
	 * @return String The Innovator data type
	 * @throws NdTemplateException Cannot find the entity name or ruleset
	 *         Cannot find template
	 */
	public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
		// The template is resolved once per reset and reused by later calls.
		if(!templateResolved)
			resolveTemplate(context);

		// make sure we have the entity name
		String entityName = getEntityName(context);
		String entityType = null;
		// Hashtable rejects a null key, so the entity name must be checked before the
		// customization lookup below.
		if(entityName == null)
			missingArgument(ARG_ENTITY, context);

		// do we include the ruleset?
		String rulesetName = null;
		rulesetName = getRulesetName(context);
		if(rulesetUnavailable)
			missingDynamicArgument(ARG_RULESET, context);

		// we are done if a customized type was given for the entity
		entityType = (String) customizations.get(entityName);
		if(entityType != null)
			return entityType;
		
		// get the SRL section
		DynamicSection dynamicSection = SectionCache.getInstance(template.getManager()).getSection(template, "srl", this);
		NdContentSection section = dynamicSection;
		// A dynamic section is resolved against the nearest enclosing element that instantiates
		// this same template object, compared by reference. If no such element exists, or
		// resolving fails, the cached section is used unchanged.
		if(dynamicSection.getDynamic()) {
			NdInstantiationElement currentElement = context.getCurrentElement();
			while((currentElement != null) && (currentElement.getTemplate() != template))
				currentElement = currentElement.getParent();
			if(currentElement != null) {
				try {
					section = currentElement.resolveContentSection("srl", false, true, new NdSrlEntityDefinitionsContentFilter());
				}
				catch(NdRecursiveResolveException e){
					// keep the unresolved section
				}
				catch(NdTemplateResolveException e){
					// keep the unresolved section
				}
			}
		}
		// look for any matching object
		if(section != null) {
			NdNamedContentVisitor visitor = new NdNamedContentVisitor();
			NdNamedContent content = null;
			// The lookup scoped to the ruleset also accepts parameters. The fallback below skips
			// parameters and anything nested in a ruleset or function.
			if(rulesetName != null) {
				String[] types = {"named-object", "pattern", "parameter", "variable"};
				NdNamedContent ruleset = visitor.findFirst(section, "ruleset", "name", rulesetName);
				content = visitor.findFirstMulti(ruleset, types, null, "name", entityName);
			}
			
			if(content == null) {
				String[] types = {"named-object", "pattern", "variable"};
				String[] exclude = {"ruleset", "function"};
				content = visitor.findFirstMulti(section, types, exclude, "name", entityName);
			}

			if(content != null)
				entityType = findEntityType(content, visitor);

			if(entityType == null)
				throw new NdTemplateException(NdStrings.formatWithOne("UnableToDetermineSrlEntityType", entityName));
		}

		return entityType;
	}

	/**
	 * Returns the first "type" that is not inside an array or association. If there is none, it
	 * returns the first array, then the first association. Returns null if none exist.
	 */
	private String findEntityType(NdNamedContent content, NdNamedContentVisitor visitor) throws NdTemplateException {
		String entityType = null;

		// first look for type that is not under an array or association node
		String[] exclude = {"array", "association"};
		NdNamedContent[] types = visitor.findAllExcluding(content, "type", exclude);
		if(types.length != 0)
			entityType = TypeSpecs.getTypeName(types[0]);
		
		// next look for an array node
		if(types.length == 0) {
			types = visitor.findAll(content, "array");
			if(types.length != 0)
				entityType = TypeSpecs.getTypeName(types[0]);
		}

		// next look for an association node
		if(types.length == 0) {
			NdNamedContent[] references = visitor.findAll(content, "association");
			if(references.length != 0)
				entityType = TypeSpecs.getTypeName(references[0]);
		}

		return entityType;
	}

	/**
	 * This method returns the display value of the type of the specified entity.
	 * 
	 * @param context The provider context.
	 * @return Object The display value
	 * @throws NdTemplateException Unexpected template error
	 */
	public Object getDisplayValue(NdProviderContext context) throws NdTemplateException {
		// The display value is always converted to a String.
		return convertToDisplayValue(context, getInstantiationValue(context)).toString();
	}

	public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
		// is this a placeholder in an object model section?
		NdNamedContent content = findNamedAncestor(placeholder);
		if(content == null)
			return false;
		
		String name = content.getName();
		if(name.equals("name")) {
			// does it resolve to a named-object, pattern, variable, parameter or ruleset?
			NdNamedContent parentContent = findNamedAncestor(content);
			if(parentContent != null) {
				String parentName = parentContent.getName();
				// Unlike the type branch below, a ruleset parent also counts here.
				return (parentName.equals("named-object") || parentName.equals("pattern") ||
						parentName.equals("variable") || parentName.equals("parameter") ||
						parentName.equals("ruleset"));
			}
		}
		else if(name.equals("type") || name.equals("array") || name.equals("association")) {
			// is this within a nested array or association?
			NdNamedContent parentContent;
			// Climbs past nested array, association, assoc-from and assoc-to wrappers. When the
			// loop breaks, name holds the first other ancestor. If the loop runs out,
			// parentContent is null and the result is false.
			for(parentContent = findNamedAncestor(content); parentContent != null; parentContent = findNamedAncestor(parentContent)) {
				name = parentContent.getName();
				if(!name.equals("array") && !name.equals("association") && !name.equals("assoc-from") && !name.equals("assoc-to"))
					break;
			}
			
			// does it resolve to a named-object, pattern, parameter or variable?
			return ((parentContent != null) && (name.equals("named-object") || name.equals("pattern") ||
						name.equals("parameter") || name.equals("variable"))); 
		}
		
		return false;
	}

	/**
	 * The search starts at the parent, so the element passed in is never returned itself.
	 */
	private NdNamedContent findNamedAncestor(NdContentElement element) {
		for(;;) {
			if(element == null)
				return null;
			
			element = element.getParent();
			if((element != null) && element.isNamedContent())
				return (NdNamedContent) element;
		}
	}

	/**
	 * Returns true as soon as the container holds at least one named-object, pattern, variable or
	 * parameter.
	 */
	public boolean isObjectModelDynamic(NdContentContainer container) {
		int cnt = 0;
		String[] names = {"named-object", "pattern", "variable", "parameter"};
		Hashtable map = new NdNamedContentVisitor().findGrouped(container, names, null);
		cnt += ((NdNamedContent[]) map.get("named-object")).length;
		cnt += ((NdNamedContent[]) map.get("pattern")).length;
		cnt += ((NdNamedContent[]) map.get("variable")).length;
		cnt += ((NdNamedContent[]) map.get("parameter")).length;
		if(cnt == 0)
			return false;
		
		return true;
	}

	/**
	 * This method returns the type for this provider.
	 *
	 * @return Object The type object.
	 */
	public Object getDeterminatorType() {
		return determinatorType;
	}

	public String getDisplayName(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getText("SrlEntityTypeProviderDisplayName");
	}

	public String getDescription(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getText("SrlEntityTypeProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
		// the resource file key matches the provider name
		return "SrlEntityTypeProvider";
	}

	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
		// Descriptors are returned in the order template, ruleset, entity, customization. Each
		// dependent argument follows the arguments it depends on.
		NdDesignProviderStructuredTemplateArg template = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
		template.setDisplayName(NdStrings.getText("SrlEntityTypeTemplateArgDisplayName"));
		template.setDescription(NdStrings.getText("SrlEntityTypeTemplateArgDescription"));
		template.setGlobalTemplateAllowed(true);
		template.setLocalTemplateAllowed(true);
		template.setTemplateImported(true);
		template.setMandatory(true);
		template.setAllowedTemplateFamilies(new String[] {"Project Items Template"});

		NdDesignProviderSrlEntityArg ruleset = new NdDesignProviderSrlEntityArg(ARG_RULESET);
		ruleset.setDisplayName(NdStrings.getText("SrlEntityTypeRulesetArgDisplayName"));
		ruleset.setDescription(NdStrings.getText("SrlEntityTypeRulesetArgDescription"));
		ruleset.setTypes(new String[] {"ruleset"});
		// The ruleset choices depend on which template was chosen.
		ruleset.setDependentArgNames(new String[] {ARG_TEMPLATE});
		ruleset.setMandatory(false);

		NdDesignProviderSrlEntityArg entity = new NdDesignProviderSrlEntityArg(ARG_ENTITY);
		entity.setDisplayName(NdStrings.getText("SrlEntityTypeEntityArgDisplayName"));
		entity.setDescription(NdStrings.getText("SrlEntityTypeEntityArgDescription"));
		entity.setTypes(new String[] {"variable", "pattern", "object"});
		// The entity choices depend on both the ruleset and the template.
		entity.setDependentArgNames(new String[] {ARG_RULESET, ARG_TEMPLATE});
		entity.setMandatory(true);

		// This nested argument is named ARG_ENTITY, and the next one ARG_TYPE, because setArgs
		// matches those names inside each customization group.
		NdDesignProviderTypedArg customizeEntity = new NdDesignProviderTypedArg(ARG_ENTITY);
		customizeEntity.setDisplayName(NdStrings.getText("SrlEntityTypeEntityArgDisplayName"));
		customizeEntity.setDescription(NdStrings.getText("SrlEntityTypeEntityArgDescription"));
		customizeEntity.setType(5);
		customizeEntity.setMandatory(true);

		NdDesignProviderTypedArg customizeType = new NdDesignProviderTypedArg(ARG_TYPE);
		customizeType.setDisplayName(NdStrings.getText("SrlEntityTypeTypeArgDisplayName"));
		customizeType.setDescription(NdStrings.getText("SrlEntityTypeTypeArgDescription"));
		customizeType.setType(5);
		customizeType.setMandatory(true);

		NdDesignProviderMultiArg customization = new NdDesignProviderMultiArg(ARG_CUSTOMIZATION);
		customization.setDisplayName(NdStrings.getText("SrlEntityTypeCustomizationArgDisplayName"));
		customization.setNewCmdName(NdStrings.getText("NewSrlEntityTypeCustomizationArgDisplayName"));
		customization.setDescription(NdStrings.getText("SrlEntityTypeCustomizationArgDescription"));
		customization.setArgumentDescriptors(new NdDesignProviderArg[] {customizeEntity, customizeType});
		customization.setGroup(NdStrings.getText("Customizations"));
		customization.setMultiple(true);
		customization.setMandatory(false);

		NdDesignProviderArg[] argDescriptors = {template, ruleset, entity, customization};
		return argDescriptors;
	}

}
