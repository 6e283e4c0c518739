package com.quarilix.template.repository.deploy;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * This is used to provide utility methods to support 
 * info that is maintained in PROM.
 * 
 */
public class NdRomExtractorUtil {

    /**
     * This is used to get the extractor from its PROM location.
     * 
     * @param project The PROM location context.
     * @param location The location of the extractor.
     * @return The <code>NdRomExtractor</code>.
     * @throws NdRomException If there is a problem getting the extractor or
     *                          the location points to a non-extractor object.
     */
    public static NdRomExtractor getExtractorFromLocation(NdPromProject project,
                                                      NdLocation      location)
    throws NdRomException {
    
        // The result stays null when the location is null, when the entry is not an item, or when
        // the item content is not an NdPromInstance. Only an instance of the wrong type throws.
        NdRomExtractor result = null;
    
        if (location != null) {
    
            NdPromEntry entry = project.lookupEntryByAbsoluteLocation(location);
    
            if (entry instanceof NdPromItem) {
    
                NdPromItem item = (NdPromItem)entry;
                
                Object obj = item.getItemContent();
    
                if (obj instanceof NdPromInstance) {
    
                    NdPromInstance instance = (NdPromInstance)obj;
    
                    result = getExtractorFromInstance(project,instance);
                }
            }
        }
    
        return result;
    }
    
    /**
     * This is used to get the extractor from a PROM instance.
     * 
     * @param project The PROM project to use.
     * @param instance The extractor instance.
     * @return The <code>NdRomExtractor</code>.
     * @throws NdRomException If there is a problem getting the extractor or
     *           if the instance is not an instance of an extractor.
     */
    public static NdRomExtractor getExtractorFromInstance(NdPromProject  project,
                                                        NdPromInstance instance)
    throws NdRomException {
    
        NdRomExtractor result = null;
    
        // Only instances of type code 56 are accepted here. Any other type throws instead of
        // returning null, unlike the location-based lookups.
        if (instance.getType() == 56) {
    
            NdRomExtractorConfig romExtractorConfig = getExtractorConfigFromInstance(project,instance);
    
            // The config's own factory builds the extractor, given the project's ROM connection
            // context.
            result =    romExtractorConfig.getRomExtractorFactory().
                        newExtractor(romExtractorConfig, project.getRomConnectionContext());
        }
        else {
    
            throw new NdRomException(NdStrings.getString("CannotGetFilterFromNonFilterInstance"));
        }
    
        return result;
    }

    /**
     * This is used to get the extractor config from its PROM location.
     * 
     * @param project The PROM location context.
     * @param location The location of the extractor.
     * @return The <code>NdRomExtractorConfig</code>.
     * @throws NdRomException If there is a problem getting the extractor or
     *                          the location points to a non-extractor object.
     */
    public static NdRomExtractorConfig getExtractorConfigFromLocation(NdPromProject project,
                                                      NdLocation location)
    throws NdRomException {
    
        // Same null behaviour as getExtractorFromLocation: anything other than an instance at the
        // location yields null.
        NdRomExtractorConfig result = null;
    
        if (location != null) {
    
            NdPromEntry entry = project.lookupEntryByAbsoluteLocation(location);
    
            if (entry instanceof NdPromItem) {
    
                NdPromItem item = (NdPromItem)entry;
                
                Object obj = item.getItemContent();
    
                if (obj instanceof NdPromInstance) {
    
                    NdPromInstance instance = (NdPromInstance)obj;
    
                    result = getExtractorConfigFromInstance(project,instance);
                }
            }
        }
    
        return result;
    }
    
	/**
	 * This is used to get an extractor config from a PROM instance.
	 * 
     * @param project The PROM project to use.
	 * @param instance The extractor instance.
	 * @return The <code>NdRomExtractorConfig</code>.
	 * @throws NdRomException If there is a problem getting the config or
	 *           if the instance is not an instance of an extractor.
	 */
	public static NdRomExtractorConfig getExtractorConfigFromInstance(NdPromProject  project,
                                                                  NdPromInstance instance)
	throws NdRomException {
	
		NdRomExtractorConfig result = null;
	
		if (instance.getType() == 56) {
	
			// The cast assumes type 56 instances resolve to NdPromXmlEntity content. Other content
			// fails with ClassCastException rather than NdRomException.
			NdPromXmlEntity xmlEntity = 
					(NdPromXmlEntity)instance.getResolvedEntityContent();
	
			try {
	
				NdContentSection section = 
						xmlEntity.getXmlContentSection();
	
				if (section == null) {
	
					throw new NdRomException(NdStrings.getString("ErrorGettingFilterContent"));
				}
	
				String filterConfigContent = 
					section.generate(NdUnresolvedContentHandler.IGNORE);
	
				// The generated text is parsed as an extractor config by the default loader for
				// the project's class loading context.
				result = 
						NdRomExtractorConfigLoader.
                                getDefaultRomExtractorConfigLoader(project.getTemplateManager().
                                                                       getProviderContext().
                                                                           getClassLoadingContext()).
                                                                                   load(new StringBuffer(filterConfigContent));
			} catch (NdTemplateException e) {
	
				// A template failure gets the same message as a missing section, and the caught
				// exception is not attached as its cause.
				throw new NdRomException(NdStrings.getString("ErrorGettingFilterContent"));
			}
		}
		else {
	
			throw new NdRomException(NdStrings.getString("CannotGetFilterFromNonFilterInstance"));
		}
	
		return result;
	}

    /**
     * This is used to get the ROM item filter from the extractor
     * configuration.
     * 
     * @param project The PROM project to use to load the item
     *                  filter factory class for.
     * @param romExtractorConfig The configuration for the ROM
     *                  extractor being configured.
     * @return The item filter. May be <code>null</code> if the
     *                  configuration did not specify a filter.
     */
    public static NdPromItemFilter getItemFilterFromExtractorConfig(NdPromProject project,
                                                             NdRomExtractorConfig romExtractorConfig) {
    
        // Returns null when either the filter config or its factory is absent. No exception is
        // thrown for a missing filter.
        NdPromItemFilter filter = null;
    
        NdPromItemFilterConfig filterConfig = romExtractorConfig.getPromItemFilterConfig();
        
        if (filterConfig != null) {
    
            if (filterConfig.getRomExtractorFilterFactory() != null) {
    
                // Item filters get a project context built with 1, while entity filters use 0.
                // Keep the two values distinct when changing either method.
                filter =    (NdPromItemFilter)filterConfig.getRomExtractorFilterFactory().
                                                    newExtractorFilter(filterConfig,new NdPromProjectFilterContext(project,
                                                                       1));
            }
        }
    
        return filter;
    }

    /**
     * This is used to get the ROM entity filter from the extractor
     * configuration.
     * 
     * @param project The PROM project to use to load the entity
     *                  filter factory class for.
     * @param romExtractorConfig The configuration for the ROM
     *                  extractor being configured.
     * @return The entity filter. May be <code>null</code> if the
     *                  configuration did not specify a filter.
     */
    public static NdPromEntityFilter getEntityFilterFromExtractorConfig(NdPromProject project,
                                                                 NdRomExtractorConfig romExtractorConfig) {
    
        NdPromEntityFilter filter = null;
    
        NdPromEntityFilterConfig filterConfig = romExtractorConfig.getPromEntityFilterConfig();
        
        if (filterConfig != null) {
    
            if (filterConfig.getRomExtractorFilterFactory() != null) {
    
                filter =    (NdPromEntityFilter)filterConfig.getRomExtractorFilterFactory().
                                                    newExtractorFilter(filterConfig,new NdPromProjectFilterContext(project,
                                                                        0));
            }
        }
    
        return filter;
    }

    /**
     * This is used to see if the provided ROM entry is a filter.
     * 
     * @param project The ROM project.
     * @param romEntry The entry to test.
     * @return <code>true</code> if its a filter object.
     */
    public static boolean isEntryFilter(NdPromProject project,
                                        NdRomEntry romEntry) {
                                
        boolean result = false;
                                
        // A new schema support is built on every call from the ROM connection context's schema
        // manager.
        NdRomSchemaSupport romSchemaSupport = 
                               new NdRomSchemaSupport(project.
                                                            getRomConnectionContext().
                                                               getSchemaManager());

        // Entries that are not items are never filters. Items count as filters only when their
        // schema type is 56, the same code the instance checks use.
        if (romEntry instanceof NdRomItem) {

            int type = romSchemaSupport.getType((NdRomItem)romEntry); 

            result = (type == 56);
        }

        return result;
    }
}
