package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents how a group of templates are deployed
 */
public class NdDeployment {
	private String deploymentName;
	private NdTemplateManager templateManager;
	private NdContentSection projectSettings;
	/**
	 * Never null: both constructors and setDescriptors always assign an array.
	 */
	private NdDeploymentDescriptor[] descriptors;
	private NdRepositoryEntryAttribute[] repositoryEntryAttributes;
	private DeterminatorKey identifier;
	private boolean initialized;

	/**
	 * Construct an instance of NdDeployment with the specified descriptors.
	 * @param descriptors the descriptors for this instance
	 */
	public NdDeployment(NdDeploymentDescriptor[] descriptors) {
		// Copied, so later changes to the caller's array do not affect this deployment. A null
		// argument throws NullPointerException.
		this.descriptors = new NdDeploymentDescriptor[descriptors.length];
		System.arraycopy(descriptors, 0, this.descriptors, 0, descriptors.length);
	}

	/**
	 * Construct an instance of NdDeployment.
	 */	
	public NdDeployment() {
    	deploymentName = null;
		descriptors = new NdDeploymentDescriptor[0];
	}

    /**
     * Get the repository entry attributes for this deployment.
     * 
     * @return the attributes.
     */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes() {
		// Returns a copy so callers cannot alter the stored array. When unset, the result is
		// empty, never null.
		NdRepositoryEntryAttribute[] result;
		if ( repositoryEntryAttributes != null ) {
			result = new NdRepositoryEntryAttribute[repositoryEntryAttributes.length];
			System.arraycopy(repositoryEntryAttributes, 0, result, 0, repositoryEntryAttributes.length);
		}
		else {
			result = new NdRepositoryEntryAttribute[0];
		}

		return result;
	}
	
	/**
	 * Returns the stored array itself, with no copy, and null when unset.
	 */
	NdRepositoryEntryAttribute[] getRawRepositoryEntryAttributes() {
		return repositoryEntryAttributes;
	}

    /**
     * Set the identifier for this deployment. It may only be set once.
     * 
     * @param nonIncrementalKey the identifier.
     */
	void setIdentifier(DeterminatorKey nonIncrementalKey) {
        // A second call always throws, even with the same key.
        if (identifier!=null) {
        	throw new NdTemplateRuntimeException(NdStrings.getString("IllegalSetGUID"));
        } else {
            identifier = nonIncrementalKey;
        }
    }

    /**
     * Get the identifier for this deployment, creating it on first use.
     * 
     * @return the identifier.
     */
	DeterminatorKey getIdentifier() {
        // Created lazily from this deployment. After this, setIdentifier always throws, because
        // the field is no longer null.
        if (identifier==null) {
        	identifier = new DeterminatorKey(this);
        }
        return identifier;
    }

    /**
     * Determine if this deployment has been initialized.
     *
     * @return true if initialized.
     */
	boolean isInitialized() {
        return initialized;
    }

    void markInitialized() {
    	initialized = true;
    }

    /**
     * Set the repository entry attribute for this deployment.
     * 
     * @param repositoryEntryAttributes the attributes.
     */
	public void setRepositoryEntryAttributes(NdRepositoryEntryAttribute[] 
			repositoryEntryAttributes) {
		// Copied, so the caller's array stays independent. A null argument throws
		// NullPointerException.
		this.repositoryEntryAttributes = 
			new NdRepositoryEntryAttribute[repositoryEntryAttributes.length];
		System.arraycopy(repositoryEntryAttributes, 0, 
			this.repositoryEntryAttributes, 0, repositoryEntryAttributes.length);
	}
    
    void setRawRepositoryEntryAttributes(NdRepositoryEntryAttribute[] 
			repositoryEntryAttributes) {
		// Stores the caller's array itself, so later changes to it show through here.
		this.repositoryEntryAttributes = repositoryEntryAttributes;
	}

    /**
     * Set all descriptors in the deployment.
     * 
     * @param descriptors vector of descriptors.
     */
	public void setDescriptors(Vector descriptors) {
		// copyInto throws ArrayStoreException if the vector holds anything other than
		// NdDeploymentDescriptor.
		this.descriptors = new NdDeploymentDescriptor[descriptors.size()];
		descriptors.copyInto(this.descriptors);
	}

    /**
     * Retrieve all descriptors in the deployment.
     * 
     * @return array of descriptors.
     */
	public NdDeploymentDescriptor[] getDescriptors() {
        NdDeploymentDescriptor[] result = new NdDeploymentDescriptor[descriptors.length];
        System.arraycopy(descriptors, 0, result, 0, result.length);
		return result;
	}

    /**
     * Set name of deployment.
     * 
     * @param value the name.
     */
	public void setName(String value) {
		deploymentName = value;
	}
	
    /**
     * Retrieve name of deployment.
     * 
     * @return name.
     */
	public String getName() {
		return deploymentName;
	}
	
    /**
     * Set the standard project settings template.
     * 
     * @param projectSettings the standard project settings.
     */
	public void setProjectSettings( NdContentSection projectSettings ) {
		this.projectSettings = projectSettings;
	}

    /**
     * Retrieve the standard project settings template.
     * 
     * @return the standard project settings.
     */
	public NdContentSection getProjectSettings() {
		return this.projectSettings;
	}
	
    /**
     * Set the template manager.
     * 
     * @param templateManager the template manager.
     */
	public void setManager( NdTemplateManager templateManager ) {
		// The transform methods load instantiations through this manager, so it must be set before
		// they are called.
		this.templateManager = templateManager;
	}

    // Loads the instantiation and applies the descriptor's path replacements to it.
    private NdInstantiation loadAndTransform(
                               NdLocation instantiationName,
                               NdDeploymentDescriptor descriptor)
        throws  NdTemplateException, 
                NdInvalidTemplateException, 
                NdTemplateLinkException 
    {
        NdInstantiation defaultInst;
        defaultInst = 
            templateManager.loadInstantiation( instantiationName );
        // The cache is seeded with the loaded instantiation. Replacements whose source is the same
        // location then reuse it instead of loading it again.
        Hashtable srcCache = new Hashtable(11, 1.0f);
        srcCache.put(instantiationName, defaultInst);
        return applyDescriptor(defaultInst, descriptor, srcCache);
    }

    // Copies each replacement's source element into the destination path,
    // loading source instantiations through the cache as needed.
    private NdInstantiation applyDescriptor(
                               NdInstantiation dest,
                               NdDeploymentDescriptor descriptor,
                               Hashtable srcCache)
        throws  NdTemplateException, 
                NdInvalidTemplateException, 
                NdTemplateLinkException 
    {
        if (descriptor!=null) {
            // The cache is null when called from transform(NdInstantiation).
            if (srcCache==null) {
                srcCache = new Hashtable(11, 1.0f);
            }
	        NdPathReplacement[] replacements = descriptor.getPathReplacements();
    	    for (int i=0; i<replacements.length; i++) {
                // A replacement that carries its own instantiation uses it directly and bypasses
                // the cache.
                NdInstantiation src = replacements[i].getSourceInstantiation();
                if (src==null) {
                    NdLocation instName = 
                        replacements[i].getSourceInstantiationLocation();
                    src = (NdInstantiation)srcCache.get(instName);
                    if (src==null) {
	                    src = templateManager.loadInstantiation(instName);
                    }
                    srcCache.put(instName, src);
                }
	        	NdInstantiationElement ie=src.lookup(replacements[i].getSourcePath());
				// A missing source path is an error naming the path and the source location.
				if (ie==null) {
        	   		throw new NdTemplateException(NdStrings.format2("NoReplacementSourceNode", 
						replacements[i].getSourcePath(),
						replacements[i].getSourceInstantiationLocation() ));
				}
                NdInstantiationElement newIe = dest.lookup(replacements[i].getDestinationPath());
	            // A missing destination path is created rather than treated as an error.
	            if (newIe==null) {
    	        	newIe = dest.create(replacements[i].getDestinationPath());
                }
                // A destination element with no parent cannot receive a replacement.
                if (newIe.getParent()==null) {
               		throw new NdTemplateException(NdStrings.format2("NoReplacementDestNode", 
						replacements[i].getDestinationPath(),
						replacements[i].getSourceInstantiationLocation() ));
                }
                // Replacements apply in array order. A later one with the same destination is
                // applied over the earlier one.
                newIe.applyLoadedElement(ie);
            }
            try {
                // Dynamic absolute overrides are cleared before the modified instantiation is
                // validated.
                dest.clearDynamicAbsoluteOverrides();
				InstantiationValidator v = new InstantiationValidator(dest);
				v.validate();
            } catch (NdInvalidInstantiationException ex) {
                throw new NdTemplateException(ex);
            }
        }

        // dest.validate runs only when there is at least one replacement. InstantiationValidator
        // above runs whenever a descriptor is given, even with an empty list.
        try {
            if (descriptor!=null &&
                descriptor.getPathReplacements().length!=0) {
                dest.validate();
            }
        } catch (NdInvalidInstantiationException ex) {
            throw new NdTemplateException(ex);
        }

        return dest;
    }

	/**
	 * Loads the descriptor's own named instantiation. A null descriptor throws
	 * NullPointerException.
	 */
	public NdInstantiation transform( NdDeploymentDescriptor descriptor )
		throws  NdTemplateException, 
				NdInvalidTemplateException, 
				NdTemplateLinkException 
	{
        return loadAndTransform(descriptor.getInstantiationName(), descriptor);
    }

    /**
     * Apply the matching descriptor's path replacements to the instantiation.
     * 
     * @param dest the instantiation to be modified.
     * @return the replaced instantiation.
     */
	public NdInstantiation transform( NdInstantiation dest ) 
		throws  NdTemplateException, 
				NdInvalidTemplateException, 
				NdTemplateLinkException 
	{
        NdDeploymentDescriptor foundDescriptor = null;
        // The first descriptor whose instantiation equals dest wins. With no match, dest comes
        // back unchanged and unvalidated.
        for (int i=0; i<descriptors.length && foundDescriptor==null; i++) {
            if (dest.equals( descriptors[i].getInstantiation() )) {
                foundDescriptor = descriptors[i];
            }
        }
        return applyDescriptor(dest, foundDescriptor, null);
    }

    /**
     * Load the instantiation and apply the matching descriptor's path replacements.
     * 
     * @param instantiationName the name of the instantiation.
     * @return the replaced instantiation.
     */
	public NdInstantiation transform( NdLocation instantiationName )
		throws  NdTemplateException, 
				NdInvalidTemplateException, 
				NdTemplateLinkException 
	{
        NdDeploymentDescriptor foundDescriptor = null;
        for (int i=0; i<descriptors.length && foundDescriptor==null; i++) {
            if (instantiationName.equals( descriptors[i].getInstantiationName() )) {
                foundDescriptor = descriptors[i];
            }
        }
        // With no matching descriptor, the instantiation is returned as loaded, with no
        // replacements or validation.
        return loadAndTransform( instantiationName, foundDescriptor );
	}
}
