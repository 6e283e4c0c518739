/*
 * Finds the type of a named pattern inside a structured template's "srl" content and returns it as
 * a formatted type spec, which serves as the instantiation value. Callers clear state with reset
 * and then supply the template, ruleset, pattern and customization arguments through setArgs.
 * getInstantiationValue resolves the template on first use, returns a customization mapped to the
 * pattern if there is one, and otherwise looks the pattern up in the content section. In that
 * section the named ruleset is searched first, then patterns outside any ruleset or function. The
 * class also tells design tools which placeholders make the object model dynamic and describes its
 * arguments for editing.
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

public class NdPatternTypeProvider extends NdDefaultTemplateValueProvider
	implements     NdTemplateLogicalValueProvider, 
	               NdTemplateDefItemTypes,
	               NdInnovatorConstants,
	               NdDesignProvider,
	               DynamicEntityProvider,
	               NdProviderArgInfo
{
	public static final String ARG_TEMPLATE = "template";
	public static final String ARG_RULESET  = "ruleset";
	public static final String ARG_PATTERN  = "pattern";
	public static final String ARG_CUSTOMIZATION = "customization";
	public static final String ARG_TYPE = "pattern type";
	
	/**
	 * A single shared instance, so every provider of this class returns the identical object from
	 * getDeterminatorType.
	 */
	private static final DeterminatorKey determinatorType = new DeterminatorKey(null);
	
	/**
	 * Registers four top-level arguments, and only customization is multi-valued; "pattern type"
	 * is not registered here because it only appears nested inside customization entries.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1.0f);
	static {
		argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_RULESET,  new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_PATTERN,  new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_CUSTOMIZATION, new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true));
	}
	
	/**
	 * Any name missing from argDescriptors throws NdUnsupportedProviderArgException rather than
	 * returning null, and this includes ARG_TYPE.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
		NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(argName);
		if (descriptor == null) {
			throw new NdUnsupportedProviderArgException(NdStrings.formatTwo(
					"InvalidArgumentName", argName, getClass().getName()));
		}
		return descriptor;
	}

	/**
	 * Per-instance argument state is filled by setArgs and cleared by reset; resolvedTemplate is
	 * meaningful only once templateResolved is true.
	 */
	private String patternName;
	private NdRepositoryItemReference templateRef;	
	private NdTemplate resolvedTemplate;
	private String rulesetName;
	/**
	 * Set only when the ruleset argument arrives with no value, so an empty ruleset can still be
	 * reported as unavailable along with its reason.
	 */
	private boolean rulesetNotAvailable;
    private NdTemplateException rulesetNotAvailableReason;
	/**
	 * Maps a pattern name to a type string supplied by the user, and takes precedence over
	 * anything found in the template.
	 */
	private Hashtable customizations = new Hashtable(11, 1.0f);
    private boolean templateResolved;
    private static String[] dynamicEntityNames = {ARG_PATTERN};

	public String getProviderType(NdProviderContext context) {
		return "Pattern type provider"; //$NON-NLS-1$
	}

	/**
	 * Clears every per-instance field, and customizations is emptied in place, so a stale template
	 * or pattern cannot leak into the next use; the static tables are left untouched.
	 */
	public void reset(NdProviderContext ctx) {
		templateRef = null;
		resolvedTemplate = null;
		rulesetName = null;
		rulesetNotAvailable = false;
        rulesetNotAvailableReason = null;
		patternName = null;
		customizations.clear();
		templateResolved = false;
	}
	
	/**
	 * A null or empty template or pattern value is ignored, so a value set earlier stays. Argument
	 * names that are not recognised are skipped silently.
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] argValues) throws NdTemplateException {
		for (int i=0; i < argValues.length; ++i) {
			String argName = argValues[i].getName();
			if (argName.equals(ARG_TEMPLATE)) {
				String str = argValues[i].getValue();
				if (str != null && str.length() != 0) {
					templateRef = createRepositoryItemReference(context, str);
				}
			} else if (argName.equals(ARG_RULESET)) {
				String str = argValues[i].getValue();
				if (str != null && str.length() != 0) {
					rulesetName = str;
				} else {
					rulesetNotAvailable = argValues[i].isNotAvailable();
                    rulesetNotAvailableReason = argValues[i].getNotAvailableReason();
				}
			} else if (argName.equals(ARG_PATTERN)) {
				String str = argValues[i].getValue();
				if (str != null && str.length() != 0) {
					patternName = str;
				}
			} else if (argName.equals(ARG_CUSTOMIZATION)) {
				NdProviderStaticSingleArg[] arrCustom = argValues[i].getMultiValue();
				String customPattern = null;
				String customType = null;
				// Empty values are skipped. A pair is stored each time both parts are known, so
				// later entries reuse the last value of the other part: [pattern=A, type=T,
				// pattern=B] stores A->T and then B->T.
				for (int j=0; j < arrCustom.length; ++j) {
					String custArgName = arrCustom[j].getName();
					String custArgValue = arrCustom[j].getValue();
					if (custArgValue == null || custArgValue.length() == 0) {
						continue;
					}
					if (custArgName.equals(ARG_PATTERN)) {
						customPattern = custArgValue;
					} else if (custArgName.equals(ARG_TYPE)) {
						customType = custArgValue;
					}
					if (customPattern != null && customType != null) {
						customizations.put(customPattern, customType);
					}
				}
			}
		}
	}

	public String convertToContentValue(NdProviderContext context, String instantiationValue) throws NdTemplateException {
		return instantiationValue; // no conversion required
	}

	/**
	 * templateResolved is set only after a successful lookup, so a failure here is retried on the
	 * next getInstantiationValue call. A null lookup result and a ClassCastException are both
	 * turned into NdTemplateException with a readable location.
	 */
	private void resolveTemplate(NdProviderContext context) throws NdTemplateException {
		if (getTemplateRef(context) == null) {
			missingArgument(ARG_TEMPLATE, context);
		}
		try {
	          NdValuedTemplate valuedTemplate = context.getValuedTemplate();	          
			resolvedTemplate = getTemplateRef(context).lookupTemplate(valuedTemplate);
			if (resolvedTemplate == null) {
				throw new NdTemplateException(NdStrings.formatOne(
					"UnableToLocateTemplate",
					TemplateLocationNames.describeReference(getTemplateRef(context), context.getTemplateManager().getRepository()) ) );
			}
			templateResolved = true;
		} catch (NdInvalidTemplateException e) {
			throw new NdTemplateException(e);
		} catch (ClassCastException e) {
			throw new NdTemplateException(NdStrings.formatOne(
				"NotAStructuredTemplate", 
				TemplateLocationNames.describeReference(getTemplateRef(context), context.getTemplateManager().getRepository()) ) );
		}
	}
	
	/**
	 * Both resolveTemplate and getInstantiationValue read through these context-taking accessors
	 * rather than the fields, so an override changes which value they use.
	 */
	protected NdRepositoryItemReference getTemplateRef(NdProviderContext context) {
		return templateRef;
	}

	protected String getPatternName(NdProviderContext context) {
		return patternName;
	}

    protected String getRulesetName(NdProviderContext context)
    {
        return rulesetName;
    }
	
	/**
	 * Order matters: the template is resolved before the pattern and ruleset checks, and
	 * customizations are consulted only after those checks have passed.
	 */
	public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
		if (!templateResolved) {
			resolveTemplate(context);
		}
		
		String name = null;
		String pattern = getPatternName(context);
		if (pattern == null) {
			missingArgument(ARG_PATTERN, context);
		}
		String ruleset = getRulesetName(context);
        if (rulesetNotAvailable)
        {
            missingDynamicArgument(ARG_RULESET, context,
                rulesetNotAvailableReason);
        }

		// When a customization matches, the template content is never read. Example: with
		// customization A->T and pattern A, the result is T.
		name = (String) customizations.get(pattern);
		if (name != null) {
			return name;
		}
		
		// check for dynamic section
		NdContentSection contentSection 
			= SectionCache.getInstance(resolvedTemplate.getManager(),"srl").getSection(resolvedTemplate,this);
		
		// A dynamic section from the cache may be incomplete, so the code climbs from the current
		// element to the instantiation whose template is this exact resolvedTemplate object. It
		// then resolves the content there; if no such ancestor exists, the cached section is kept.
		if (contentSection.isDynamic()) {
			NdInstantiationElement currentElement = context.getCurrentElement();
			// search up to parent instantiation of the template
			while (currentElement != null) {
				if (currentElement.getTemplate() == resolvedTemplate) {
					break;
				}
				currentElement = currentElement.getParent();
			}
			try {
				if (currentElement != null) {
					// If resolution recurses, the cached section is kept. Any other resolve
					// failure falls back to whatever partial section the exception carries.
					contentSection = currentElement.resolveContentSection("srl", false, true, null); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (NdRecursiveResolveException e) {
				// nothing to do				
			} catch (NdTemplateResolveException e) {
				// recover with partial content
				contentSection = e.getContentSection();
			}
		}

		NdNamedContent patternSection = null;
		// If the section is null, nothing is searched and null is returned without an error. When
		// a section exists but no type is found, the method throws instead.
		if (contentSection != null) {
			NamedContentExtractor extractor = new NamedContentExtractor();
			// The pattern is first looked for inside the named ruleset. If that fails, or no
			// ruleset is given, the fallback search excludes patterns nested in rulesets or
			// functions.
			if (ruleset != null) {
				NdNamedContent tempSection = extractor.findSection(contentSection, "ruleset", "name", ruleset); //$NON-NLS-1$ //$NON-NLS-2$
				patternSection = extractor.findSectionExcluding(tempSection, "pattern", null, "name", pattern); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} 
			if (patternSection == null) {
				patternSection = extractor.findSectionExcluding(contentSection, "pattern", new String[]{"ruleset", "function"}, "name", pattern);			 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			if (patternSection != null) {
				name = findTypeName(patternSection, extractor);				
			}
			if (name == null) {
				throw new NdTemplateException(NdStrings.formatOne(
					"UnableToDeterminePatternType", pattern)); //$NON-NLS-1$
			}
		}
		return name;
	}

	/**
	 * Checks in priority order and returns the first candidate of the first non-empty group. That
	 * means a plain "type" (not nested in array or association), then "array", then "association".
	 * Each later block runs only while candidates is still empty. Returns null when no group
	 * matches.
	 */
	private String findTypeName(NdNamedContent patternSection, NamedContentExtractor extractor) throws NdTemplateException {
		String typeName = null;
		NdNamedContent[] candidates = extractor.findNamedContentsExcluding(patternSection, "type", new String[]{"array", "association"}); //$NON-NLS-1$ //$NON-NLS-2$
		if (candidates.length != 0) {
			// use this typename from this section
			typeName = ContentTypeSpecs.formatSpec(candidates[0]);
		} 
		if (candidates.length == 0) {
			candidates = extractor.findNamedContents(patternSection, "array");
			if (candidates.length != 0) {
				typeName = ContentTypeSpecs.formatSpec(candidates[0]);
			}
		}
		if (candidates.length == 0) {
			candidates = extractor.findNamedContents(patternSection, "association");
			if (candidates.length != 0) {
				typeName = ContentTypeSpecs.formatSpec(candidates[0]);
			}
		}
		return typeName;
	}
	
	public Object getDisplayValue(NdProviderContext context) throws NdTemplateException {
		String instValue = getInstantiationValue(context);
		// convertToDisplayValue is inherited, and its result is turned into a String before it is
		// returned.
		return convertToDisplayValue(context, instValue).toString();
	}

	public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
		// The placeholder is considered dynamic if it is used within the name of a
		// pattern or ruleset, or within the type (possibly nested in arrays or
		// associations) of a pattern.
		NdNamedContent parentSection = getParentNamedContent(placeholder);
		if (parentSection == null) {
			return false;
		}
		String name = parentSection.getName();
		// Only the nearest named parent of the "name" section is checked, so a name nested deeper
		// within a pattern does not count.
		if (name.equals("name")) { //$NON-NLS-1$
			parentSection = getParentNamedContent(parentSection);
			if (parentSection != null) {
				name = parentSection.getName();
				if (name.equals("pattern") || name.equals("ruleset")) { //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
			}
		} else if (name.equals("type") || name.equals("array") || name.equals("association")) { //$NON-NLS-1$ //$NON-NLS-2$
			parentSection = getParentNamedContent(parentSection);
			while (parentSection != null) {
				name = parentSection.getName();
				if (!name.equals("array") && !name.equals("association") && //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					!name.equals("assoc-from") && !name.equals("assoc-to")) { //$NON-NLS-1$ //$NON-NLS-2$
					break;				
				}
				parentSection = getParentNamedContent(parentSection);
			}
			if (parentSection != null && parentSection.getName().equals("pattern")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts from the parent, never from the child itself, and skips elements that are not named
	 * content. Returns null once the root is passed.
	 */
	private NdNamedContent getParentNamedContent(NdContentElement child) {
		NdContentElement element = child;
		while (element != null) {
			element = element.getParent();
			if (element != null && element.isNamedContent()) {
				return (NdNamedContent) element;				
			}
		}
		return null;
	}

	public boolean isObjectModelDynamic(NdContentContainer parent) {
		// determine if 'pattern' appears anywhere within this content
		NamedContentExtractor extractor = new NamedContentExtractor();
		// Any "pattern" section found anywhere within the container makes the model dynamic,
		// regardless of its type or name.
		return extractor.findNamedContents(parent, "pattern").length != 0; //$NON-NLS-1$
	}

	public Object getDeterminatorType() {
		return determinatorType;
	}

	public String[] getDynamicEntityNames() {
		// Returns the shared static array itself, not a copy.
		return dynamicEntityNames;
	}

	public String getDisplayName(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getString("PatternTypeProviderDisplayName"); //$NON-NLS-1$
	}

	public String getDescription(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getString("PatternTypeProviderDescription"); //$NON-NLS-1$
	}

	public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
		// Unlike getDisplayName, this key is a fixed, untranslated identifier.
		return "PatternTypeProvider"; // untranslated
	}

	/**
	 * Builds fresh descriptors on each call. Ruleset choices depend on the template, and pattern
	 * choices depend on both ruleset and template. patternTyped and typeName are returned only as
	 * sub-arguments of the repeatable customization group.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {

		NdDesignProviderStructuredTemplateArg template = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
		template.setDisplayName( NdStrings.getString("PatternTypeTemplateArgDisplayName") ); //$NON-NLS-1$
		template.setDescription( NdStrings.getString("PatternTypeTemplateArgDescription") ); //$NON-NLS-1$
		template.setGlobalTemplateAllowed(true);
		template.setLocalTemplateAllowed(true);
		template.setTemplateImported(true);
		template.setMandatory(true);
		String[] families = new String[]{"Project Items Template"}; //$NON-NLS-1$
		template.setAllowedTemplateFamilies(families);
		
		NdDesignProviderSrlEntityArg ruleset = new NdDesignProviderSrlEntityArg(ARG_RULESET);
		ruleset.setDisplayName( NdStrings.getString("PatternTypeRulesetArgDisplayName") ); //$NON-NLS-1$
		ruleset.setDescription( NdStrings.getString("PatternTypeRulesetArgDescription") ); //$NON-NLS-1$
		ruleset.setTypes( new String[] { "ruleset" } ); //$NON-NLS-1$
		ruleset.setDependentArgNames( new String[] { ARG_TEMPLATE } );
		ruleset.setMandatory(false);

		NdDesignProviderSrlEntityArg pattern = new NdDesignProviderSrlEntityArg(ARG_PATTERN);
		pattern.setDisplayName( NdStrings.getString("PatternTypePatternArgDisplayName") ); //$NON-NLS-1$
		pattern.setDescription( NdStrings.getString("PatternTypePatternArgDescription") ); //$NON-NLS-1$
		pattern.setTypes( new String[] { "pattern" } ); //$NON-NLS-1$
		pattern.setDependentArgNames( new String[] { ARG_RULESET, ARG_TEMPLATE } );
		pattern.setMandatory(true);

		NdDesignProviderTypedArg patternTyped = new NdDesignProviderTypedArg(ARG_PATTERN);
		patternTyped.setDisplayName( NdStrings.getString("PatternTypePatternArgDisplayName") ); //$NON-NLS-1$
		patternTyped.setDescription( NdStrings.getString("PatternTypePatternArgDescription") ); //$NON-NLS-1$
		patternTyped.setType(5);
		patternTyped.setMandatory(true);

		NdDesignProviderTypedArg typeName = new NdDesignProviderTypedArg(ARG_TYPE);
		typeName.setDisplayName( NdStrings.getString("PatternTypeTypeArgDisplayName") ); //$NON-NLS-1$
		typeName.setDescription( NdStrings.getString("PatternTypeTypeArgDescription") ); //$NON-NLS-1$
		typeName.setType(5);
		typeName.setMandatory(true);

		NdDesignProviderMultiArg customization = new NdDesignProviderMultiArg(ARG_CUSTOMIZATION);
		customization.setDisplayName(NdStrings.getString("PatternTypeCustomizationArgDisplayName"));	 //$NON-NLS-1$
		customization.setNewCmdName(NdStrings.getString("NewPatternTypeCustomizationArgDisplayName")); //$NON-NLS-1$
		customization.setDescription(NdStrings.getString("PatternTypeCustomizationArgDescription"));	 //$NON-NLS-1$
		customization.setArgumentDescriptors(new NdDesignProviderArg[]{patternTyped, typeName});
		customization.setGroup(NdStrings.getString("Customizations")); //$NON-NLS-1$
		customization.setMultiple(true);
		customization.setMandatory(false);

		// Exactly four top-level descriptors are returned, matching the four names registered in
		// argDescriptors.
		return new NdDesignProviderArg[]{template, ruleset, pattern, customization};
	}
}
