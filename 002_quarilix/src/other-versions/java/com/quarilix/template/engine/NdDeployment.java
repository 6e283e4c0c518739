/*
 * Holds a named set of deployment descriptors and turns an instantiation name or a descriptor into
 * a loaded, validated NdInstantiation. Loading goes through the NdTemplateManager given by
 * setManager, which must be set before either transform method is called. With a descriptor, each
 * path replacement grafts an element from a source instantiation onto a path in the target, and
 * the result is then validated again. Without a descriptor, the instantiation is only loaded and
 * validated. The public accessors for array state copy the arrays, while the package-level Raw and
 * Direct variants share them.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;

import java.util.Hashtable;
import java.util.Vector;

public class NdDeployment
{
    private String name;
    private NdTemplateManager manager;
    private NdContentSection projectSettings;
    private NdDeploymentDescriptor [] descriptors;
    private NdRepositoryEntryAttribute [] repositoryEntryAttributes;
    
    /**
     * Copies the caller's array, so later changes to it leave this deployment unaffected; name,
     * manager and project settings stay null until set.
     */
    public NdDeployment(NdDeploymentDescriptor [] descriptors)
    {
        this.descriptors = new NdDeploymentDescriptor[descriptors.length];
        System.arraycopy(descriptors,0,this.descriptors,0,descriptors.length);
    }
    
    public NdDeployment()
    {
        name = null;
        this.descriptors = new NdDeploymentDescriptor[0];
    }

    /**
     * Returns a fresh copy, or an empty array when no attributes were set, so callers never
     * receive null.
     */
    public NdRepositoryEntryAttribute [] getRepositoryEntryAttributes()
    {
        NdRepositoryEntryAttribute [] result;
        
        if(repositoryEntryAttributes != null)
        {
            result = new NdRepositoryEntryAttribute[repositoryEntryAttributes.length];
            System.arraycopy(repositoryEntryAttributes,0,result,0,repositoryEntryAttributes.length);
        }
        else
        {
            result = new NdRepositoryEntryAttribute[0];
        }
        return result;
    }
    
    /**
     * Returns the internal array itself, possibly null and with no copy, so any change made to it
     * alters this deployment.
     */
    NdRepositoryEntryAttribute [] getRawRepositoryEntryAttributes()
    {
        return repositoryEntryAttributes;
    }
    
    public void setRepositoryEntryAttributes(NdRepositoryEntryAttribute [] attribs)
    {
        this.repositoryEntryAttributes = new NdRepositoryEntryAttribute[attribs.length];
        System.arraycopy(attribs,0,repositoryEntryAttributes,0,attribs.length);
    }
    
    /**
     * Keeps the caller's array by reference, unlike setRepositoryEntryAttributes, so later writes
     * to that array show through here.
     */
    void setRepositoryEntryAttributesDirect(NdRepositoryEntryAttribute [] attribs)
    {
        this.repositoryEntryAttributes = attribs;
    }

    /**
     * Replaces all descriptors with the vector's contents in their order.
     */
    void setDescriptors(Vector descriptors)
    {
        this.descriptors = new NdDeploymentDescriptor[descriptors.size()];
        descriptors.copyInto(this.descriptors);
    }
    
    public NdDeploymentDescriptor [] getDescriptors()
    {
        NdDeploymentDescriptor [] result = new NdDeploymentDescriptor[this.descriptors.length];
        System.arraycopy(descriptors,0,result,0,result.length);
        return result;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
    
    public void setProjectSettings(NdContentSection content)
    {
        projectSettings = content;
    }
    
    public NdContentSection getProjectSettings()
    {
    	return projectSettings;
    }
    
    public void setManager(NdTemplateManager manager)
    {
        this.manager = manager;
    }

    private NdInstantiation buildInstantiation(NdName name, NdDeploymentDescriptor descriptor) throws NdTemplateException,NdInvalidTemplateException,NdTemplateLinkException
    {
        NdInstantiation instantiation = manager.loadInstantiation(name);
        if(descriptor != null )
        {
            // Cache of instantiations already loaded during this call, keyed by name and seeded
            // with the target. A replacement whose source is the target, or a source used by
            // several replacements, reuses one object instead of being loaded again.
            Hashtable ht = new Hashtable(11,1.0f);
            ht.put(name,instantiation);
            NdPathReplacement [] replacements = descriptor.getPathReplacements();
            for(int j=0; j < replacements.length; j++)
            {
                NdName sourceInstantiationName = replacements[j].getSourceInstantiationName();
                NdInstantiation sourceInstantiation = (NdInstantiation)ht.get(sourceInstantiationName);
                if(sourceInstantiation == null)
                {
                    sourceInstantiation = manager.loadInstantiation(sourceInstantiationName);
                    ht.put(sourceInstantiationName,sourceInstantiation);
                }
                
                // A missing source path is an error, whereas a missing destination path is created
                // on demand just below.
                NdInstantiationElement sourceElement = sourceInstantiation.lookup(replacements[j].getSourcePath());
                if(sourceElement == null)
                    throw new NdTemplateException(NdStrings.formatTwo("NoReplacementSourceNode",replacements[j].getSourcePath(),sourceInstantiationName));
                
                NdInstantiationElement destElement = instantiation.lookup(replacements[j].getDestinationPath());
                if(destElement == null)
                    destElement = instantiation.create(replacements[j].getDestinationPath());
                // A destination element without a parent is rejected with NoReplacementDestNode
                // before anything is attached to it.
                if(destElement.getParent() == null )
                	throw new NdTemplateException(NdStrings.formatTwo("NoReplacementDestNode",replacements[j].getDestinationPath(),sourceInstantiationName));
                destElement.attachInstantiatedElement(sourceElement);
            }
            try
            {
				// After all grafts are made, parameter elements are reset and then the whole
				// instantiation is checked. An NdInvalidInstantiationException from this block is
				// rethrown as NdTemplateException.
				instantiation.resetParameterElements();

				InstantiationValidator validator = new InstantiationValidator(instantiation);
                validator.validate();
            }
            catch(NdInvalidInstantiationException niie )
            {
                throw new NdTemplateException(niie);
            }
        }
        
        try
        {
            // Runs for every build, so an instantiation built from a descriptor is checked both by
            // InstantiationValidator and here.
            instantiation.validate();
            return instantiation;
        }
        catch(NdInvalidInstantiationException niie )
        {
            throw new NdTemplateException(niie);
        }
    }

    public NdInstantiation transform(NdDeploymentDescriptor descriptor) throws NdTemplateException,NdInvalidTemplateException,NdTemplateLinkException
    {
        return buildInstantiation(descriptor.getInstantiationName(),descriptor);
    }
    
    /**
     * Takes the first descriptor whose instantiation name equals the argument. With no match, the
     * descriptor is null and buildInstantiation skips all replacements. Example: with descriptors
     * for A and B, transform(B) applies B's replacements, while transform(C) only loads and
     * validates C.
     */
    public NdInstantiation transform(NdName instantiationName) throws NdTemplateException,NdInvalidTemplateException,NdTemplateLinkException
    {
        NdDeploymentDescriptor descFound = null;
        for(int i=0; i < descriptors.length && descFound == null; i++ )
            if(instantiationName.equals(descriptors[i].getInstantiationName()) )
                descFound = descriptors[i];
        
        return buildInstantiation(instantiationName,descFound);
    }
 }
