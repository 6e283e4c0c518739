/*
 * Lists the allowed values of a template provider argument: the property names of a named object,
 * or the reason code names of a reason code list, found in the current project or in a chosen
 * subproject. The subproject and object arguments are stored by setArgs, and the cache key is
 * built from them. determineAllowedInstantiationValues uses that key to look in the template
 * manager's values cache, then extracts entities from the project and matches one by name. If that
 * yields nothing, it resolves unextracted items through the two nested helper classes. The result
 * is cached unless no project was found.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdMissingAllowedValuesException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProviderValuesCache;
import com.quarilix.template.engine.NdProviderValuesCacheKey;
import com.quarilix.template.engine.NdProviderValuesCacher;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlEntityArg;
import com.quarilix.template.engine.provider.NdNamedObjectPropertiesProvider;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCode;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides the property names of a named object or the reason codes of a reason code list.
 *
 */
public class NdPromSrlNamedObjectPropertiesProvider extends NdNamedObjectPropertiesProvider implements NdProviderValuesCacher {

    /**
     * Shared by all instances; it holds one single-value descriptor for each of the two argument
     * names that getDescriptor accepts.
     */
    private static NdHashMap argDescriptors10 = new NdHashMap(11, (float) 1.0);

    /**
     * Subproject location as given in the arguments; when it is null or empty, the current project
     * is used.
     */
    private String subProject;
    /**
     * Set from the argument when the subproject value is empty, so that the missing dynamic value
     * is reported when values are determined rather than when arguments are set.
     */
    private boolean subProjectNotAvailable;
    private NdTemplateException subProjectNotAvailableReason;


    static {
        argDescriptors10.put("subproject", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors10.put("object", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }


    /**
     * Only "subproject" and "object" are accepted; any other name throws
     * NdUnsupportedProviderArgException, with the name and this class name in the message.
     */
    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {

        NdProviderArgDescriptor argDescriptor = (NdProviderArgDescriptor) argDescriptors10.get(argName);
        if (argDescriptor == null) {
            throw new NdUnsupportedProviderArgException(
            		NdStrings.formatWithTwo("InvalidArgumentName", 
                                                 argName, getClass().getName()));
        }
        return argDescriptor;
    }


    public void reset(NdProviderContext context) throws NdTemplateException {

        // Clears the subproject state after the superclass reset, so a reused instance does not
        // carry over a subproject from an earlier use.
        super.reset(context);
        subProject = null;
        subProjectNotAvailable = false;
        subProjectNotAvailableReason = null;
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] providerArgs) throws NdTemplateException {
        // Unknown argument names are passed over here; getDescriptor is where they are rejected.
        for (int i = 0; i < providerArgs.length; i++) {
            String argName = providerArgs[i].getName();
            String argValue = providerArgs[i].getValue();
            if (argName.equals("subproject")) {
                // An empty subproject value leaves subProject unchanged and only records whether,
                // and why, the value was unavailable.
                if (argValue == null || argValue.length() == 0) {
                    subProjectNotAvailable = providerArgs[i].isNotAvailable();
                    subProjectNotAvailableReason = providerArgs[i].getNotAvailableReason();
                }
                else {
                    subProject = providerArgs[i].getValue();
                }
            }
            else if (argName.equals("object")) {
                // An empty object value keeps any entity name set earlier.
                if (argValue != null && argValue.length() != 0) {
                    setEntityName(argValue);
                }
            }
        }
    }


    public NdProviderValuesCacheKey getValuesCacheKey(NdProviderContext context, NdProviderStaticArg[] providerArgs) throws NdTemplateException {

        // Setting the arguments is a side effect: after this call the provider holds these
        // arguments, and the key reflects them.
        setArgs(context, providerArgs);
        return buildCacheKey();
    }


    private NdProviderValuesCacheKey buildCacheKey() {

        NdProviderStaticArg[] keyArgs = new NdProviderStaticArg[] {
            new NdProviderStaticSingleArg("subproject", subProject),
            new NdProviderStaticSingleArg("object", getEntityName())
        };

        // Keys with the same class, subproject and object are meant to address the same cached
        // values, so providers configured alike share one result.
        return new NdProviderValuesCacheKey(getClass(), keyArgs, false);
    }


    public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException {

        // The object name is checked here before delegating, because the lookup compares every
        // extracted entity's name against it.
        if (getEntityName() == null) {
            missingArgument("object", context);
        }

        return determineAllowedInstantiationValues(context);
    }


    /**
     * Determine the list of property names for the named object.
     *
     * @param context the provider context
     *
     * @return the allowed values
     *
     * @exception NdTemplateException raised when there is a problem determining the values
     */
    protected String[] determineAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException {

        // Checked before the cache lookup, so an unavailable subproject is reported even when
        // values for a null subproject are already cached.
        if (subProjectNotAvailable){
            missingDynamicArgument("subproject", context, subProjectNotAvailableReason);
        }

        NdProviderValuesCache cache = context.getTemplateManager().getProviderValuesCache();
        NdProviderValuesCacheKey cacheKey = buildCacheKey();

        // A cache hit returns the stored array itself, skipping project access entirely.
        String[] entityInfo = (String[]) cache.get(cacheKey);
        if (entityInfo != null) {
            return entityInfo;
        }

        NdPromEntity namedObject = null;

        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
        try {
            // A subproject equal to the current project's location string is treated as the
            // current project, so no lookup is made.
            if (subProject != null && subProject.length() > 0 && ! promProject.getLocation().toString().equals(subProject)) {
                promProject = NdPromProjectUtil.lookupSubProject(promProject, subProject);
            }

            // This early return skips the cache.put below, so a missing subproject is looked up
            // again on every call.
            if (promProject == null) {
                entityInfo = new String[0];
                return entityInfo;
            }

            NdRomSchemaManager schemaManager = promProject.getRomConnectionContext().getSchemaManager();
            NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(schemaManager);
            NdPromDefaultEntityExtractor entityExtractor = new NdPromDefaultEntityExtractor(schemaSupport);
            // Unextracted items are kept so that the fallback below can try to resolve them when
            // no values are found.
            entityExtractor.reportUnextractedItems();
            // Only named objects (13) and reason code lists (34) are extracted
            NdPromEntityFilter filter = new NdPromEntityFilter() {
                    @Override
                    public boolean isEntityIncluded(NdPromEntity entity) {
                        int entityType = entity.getType();
                        return entityType == 13 ||
                               entityType == 34;
                    }
                };
            entityExtractor.setFilter(filter);

            NdPromEntity[] namedObjects = entityExtractor.extract(promProject);

            if (namedObjects != null) {
                for (int i = 0; i < namedObjects.length; ++i) {
                    // Every extracted entity is cast to NdPromNamed, and the first whose name
                    // equals the object argument wins. For example, with object "Customer", an
                    // entity named "Customer" whose properties are age and id yields {"age",
                    // "id"}.
                    if ( ((NdPromNamed)namedObjects[i]).getName().equals(getEntityName())) {
                        namedObject = namedObjects[i];
                        break;
                    }
                }
            }

            entityInfo = new String[0];

            // Any other entity type, or no match at all, leaves the empty array in place, which
            // triggers the fallback.
            if ( namedObject instanceof NdPromSrlNamedObject ) {
                NdPromSrlProperty[] promProperty = ( (NdPromSrlNamedObject) namedObject).getSrlProperties();
                entityInfo = new String[promProperty.length];

                for (int i = 0; i < promProperty.length; i++) {
                    entityInfo[i] = promProperty[i].getName();
                }
            } else if (namedObject instanceof NdPromSrlReasonCodeList) {
                NdPromSrlReasonCode[] codes = ((NdPromSrlReasonCodeList) namedObject).getSrlReasonCodes();
                // A null code array is treated like an empty list.
                if (codes != null) {
                	entityInfo = new String[codes.length];
                	for (int i = 0; i < codes.length; i++) {
                		entityInfo[i] = codes[i].getName();
                	}
                }
            }

            // Fallback: items that the extractor could not read are resolved through the template
            // placeholder resolver, pairing object names with their property names.
            if ( entityInfo.length == 0 ) {
                NdPromItem[] unextractedItems = entityExtractor.getUnextractedItems();
                if ( unextractedItems.length != 0 ) {

                    ItemTemplateResolver placeholderResolver = new ItemTemplateResolver(context.getTemplateManager());

                    for ( int i = 0; i < unextractedItems.length; i++ ) {
                        int itemType = schemaSupport.getType(unextractedItems[i]);
                        // Only items of these three schema types are tried; the loop stops at the
                        // first item whose resolution gives a non-empty array.
                        if ( itemType == 13 ||
                                itemType == 34 ||
                                itemType == 24 ) {
                            try {
                            	String entityName = getEntityName();
                            	DefinitionSource definitionSource = new PropertyPairSource(entityName);
                            	EntityInfoProvider infoProvider = new NamedValueExtractor(entityName);
                            	// Each attempt replaces entityInfo, so an item that resolves to an
                            	// empty array leaves it empty and the next item is tried.
                            	entityInfo = placeholderResolver.resolveItems(unextractedItems[i], schemaSupport, definitionSource, infoProvider);

                            	if (entityInfo.length != 0) {
                                    break;
                                }
                            }
                            catch (RuntimeException e) {
                                // Runtime exceptions propagate. Checked exceptions from one item
                                // only skip that item.
                                throw e;
                            }
                            catch (Exception e) {
                                // That's fine.
                            }
                        }
                    }
                }
            }
        }
        catch (NdRomException e) {
            // Repository errors are reported as missing allowed values for the element currently
            // being processed.
            throw new NdMissingAllowedValuesException(context.getCurrentElement(), e);
        }

        if (cacheKey != null) {
            // Empty results are cached too, so a failed lookup is not repeated for the same key.
            cache.put(cacheKey, entityInfo);
        }
        return entityInfo;
    }


    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
    	throws NdTemplateException {
    		
  		// The subproject argument starts with no choices and an empty default, and an empty value
  		// means the current project.
  		NdDesignProviderSelectableArg subProjectArg =
			new NdDesignProviderSelectableArg("subproject");

		subProjectArg.setDisplayName(NdStrings.getString("SubProjectArgDisplayName"));
		subProjectArg.setDescription(NdStrings.getString("SubProjectArgDescription"));
		subProjectArg.setChoices(new String[0]);
		subProjectArg.setDefaultValue("");

		NdDesignProviderSrlEntityArg entityArg =
			new NdDesignProviderSrlEntityArg("object");

	    entityArg.setDisplayName(NdStrings.getString("NamedObjectPropertiesClassArgDisplayName"));
		entityArg.setDescription(NdStrings.getString("NamedObjectPropertiesClassArgDescription"));
		entityArg.setTypes(new String[] { "object", "resonCodelist" });
		// The object argument depends on the subproject, so the entities offered for it follow the
		// chosen subproject.
		entityArg.setDependentArgNames(new String[] { "subproject" });
		entityArg.setMandatory(true);

		return new NdDesignProviderArg[] {
			subProjectArg,
			entityArg
		};
	}
	
	
	/**
	 * Supplies the resolver with definitions from the "srl" section: one pair per property,
	 * holding the named object's name content and that property's name content.
	 */
	private static class PropertyPairSource implements DefinitionSource {
				
		private String entityName;
		
		PropertyPairSource(String entityName) {
			this.entityName = entityName;
		}
		
		/** @see DefinitionSource#getSectionName */
		public String getSectionName() {
			return "srl";
		}
		
		/** @see DefinitionSource#findDefinitions */
		public ResolvedDefinition[] findDefinitions(NdContentContainer container) {
		
			NamedContentExtractor contentExtractor = new NamedContentExtractor();
			
			// Each element of the enumeration is an array of "named-object" contents. The second
			// name list ("ruleset", "function") is passed to the extractor alongside the searched
			// name.
			Enumeration nameObjectElements = contentExtractor.findContentsByName(container, 
				new String[] { "named-object" },
				new String[] { "ruleset", "function" }).elements();
				
			Vector resolvedDefs = new Vector();
			
			while (nameObjectElements.hasMoreElements()) {
				NdNamedContent[] namedObject = (NdNamedContent[]) nameObjectElements.nextElement();

				for (int i = 0; i < namedObject.length; i++) {
					NdNamedContent[] namedObjectName = contentExtractor.findNamedContents(namedObject[i], "name");
					if (namedObjectName.length != 0) {
							
					TextCollector nameCollector = new TextCollector();
					try {
						// If collecting the name text fails, whatever text and placeholder flag
						// were gathered so far are still used.
						namedObjectName[0].accept(nameCollector);
					}
					catch (NdTemplateException e) {
						// ignored
					}
					// A name containing a placeholder is kept even if it does not match, because
					// its text is only known after resolution; NamedValueExtractor then compares
					// the resolved name.
					if ( (nameCollector.isPlaceholderFound()) || (entityName.equals(nameCollector.getText())) ) {
						NdNamedContent[] namedObjectProperties = contentExtractor.findNamedContents(
							namedObject[i], 
							"property");

						for (int j = 0; j < namedObjectProperties.length; j++) {
							NdNamedContent[] namedProperty = contentExtractor.findNamedContents(
								namedObjectProperties[j], 
								"name");
							// Properties without a name content produce no definition.
							if (namedProperty.length != 0) {
								NdNamedContent[] nameValuePair = new NdNamedContent[] { 
									namedObjectName[0],
									namedProperty[0]
								};
								// Element 0 is the object's name and element 1 is the property's
								// name; NamedValueExtractor relies on this order.
								resolvedDefs.addElement(new ResolvedDefinition(nameValuePair));
							}
						}
					}		
					}					
				}
			}
			
			ResolvedDefinition[] resultArray = new ResolvedDefinition[resolvedDefs.size()];
			resolvedDefs.copyInto(resultArray);
			return resultArray;
		}
		
		/**
		 * @see Object.hashCode
		 */
		public int hashCode() {
			// Hash and equality depend only on the entity name, consistent with each other, so two
			// sources for the same object compare equal.
			return entityName.hashCode();
		}
		
		/**
		 * @see Object.equals
		 */ 
		public boolean equals(Object other) {
			if (other == this) {
				return true;
			}
			if (other instanceof PropertyPairSource) {
				return ( entityName.equals(((PropertyPairSource) other).entityName));
			}
			else {
				return false;
			}
		}
	}
	
	
	/**
	 * Turns a resolved name pair into one allowed value, filtering out pairs whose object name
	 * resolved to something other than the requested entity.
	 */
	private static class NamedValueExtractor implements EntityInfoProvider {
		
		private String entityName;
		
		NamedValueExtractor(String entityName) {
			this.entityName = entityName;
		}
		
		/**
		 * @see EntityInfoProvider#getEntityInfo
		 */
		public String getEntityInfo(ResolvedDefinition definition, PlaceholderResolver placeholderResolver) throws NdTemplateException {
			// We should have a pair of name values.
			NdNamedContent function = (NdNamedContent) definition.getElementAt(0);
			// For example, with entity "Customer", the pair ("Customer", "age") returns "age",
			// while ("Order", "total") returns null. A null result presumably adds no value.
			if ( entityName.equals(placeholderResolver.extractText(function)) ) {
				return placeholderResolver.extractText((NdNamedContent) definition.getElementAt(1));
			}
			else {
				return null;
			}
		}
	}
}
