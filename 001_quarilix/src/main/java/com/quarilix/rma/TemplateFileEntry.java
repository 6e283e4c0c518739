/*
 * Template view of a template file. It reads the PROM template from the file's content, answers
 * type questions by passing them to the file, and generates new instance files from it. A template
 * counts as transient when the project's entry filter excludes its file; getFile and instance
 * generation then throw NdAssertionException, unless ignoreTransient was called first. Generation
 * builds the instantiation under the project lock, turns it into an item through the schema
 * manager, adds it to a directory or leaves it without a parent, marks it modified and links the
 * new instance back to this template.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.util.NdAssertionException;

public class TemplateFileEntry extends RmaFileContentBase 
                               implements NdRmaTemplate
{
    /**
     * Set by ignoreTransient() and cleared again at the end of each instance generation.
     */
    private boolean ignoreTransient;

    /**
     * Computed once from the template's reference and then kept; no shown code resets it.
     */
    private String referenceId;

    public TemplateFileEntry( NdRmaTemplateFile tmplFile )
    {
        super( tmplFile );
    }
    
    public final NdPromTemplate getPromTemplate() throws NdRMAException
    {
        return (NdPromTemplate)this.getItemContent();
    }

    public void ignoreTransient()
    {
        this.setIgnoreTransient( true );
    }

    private void setIgnoreTransient( boolean flag )
    {
        this.ignoreTransient = flag;
    }

	public String getReferenceId() throws NdRMAException
	{
		if (this.referenceId == null)
		{
			this.referenceId = getPromTemplate().getReference().toString();
		}
		return this.referenceId;
	}

    /**
     * When the flag is not set, the answer comes from the entry filter manager checking whether
     * the template file is excluded.
     */
    public boolean isTransient()
    {
        if (this.ignoreTransient)
        {
            return false;
        }
        
        EntryFilterManager fm = (EntryFilterManager)
                                this.getRmaProject().
                                getEntryFilterManager();

        NdRmaFile tmplFile = getFileUnchecked();

        return fm.isEntryExcluded( tmplFile );
    }

    public String getDisplayName() throws NdRMAException
    {
        return this.getFileUnchecked().getDisplayName();
    }

    public int getType()
    {
		return this.getFileUnchecked().getType();
	}

    public int getSubType()
    {
		return this.getFileUnchecked().getSubType();
    }

    public int getContentType()
    {
		return this.getFileUnchecked().getContentType();
    }

    public int getTarget()
    {
		return this.getFileUnchecked().getTarget();
    }

    public NdRmaFile getFile()
    {
        this.assertNotTransient( "getFile()" );

        return this.getFileUnchecked();
    }

    /**
     * The type and name getters use this accessor, so they still work on transient templates.
     */
    public NdRmaFile getFileUnchecked()
    {
        // no transient check
		return super.getFile();
    }

    /**
        Check if the template file is a filter template.
        @return True if the template file should be a filter.
    */
    public boolean isFilterTemplate()
    {
        return RmaEntryUtil.isTemplateFileType56( this.getFileUnchecked() );
    }

    /**
     * This template type never reports itself as a query template of any kind.
     */
    public boolean isQueryTemplate()
    {
        return false;
    }

    public boolean isSearchQueryTemplate()
    {
        return false;
    }

    public boolean isComparisonQueryTemplate()
    {
        return false;
    }

    public boolean isVerificationQueryTemplate()
    {
        return false;
    }

    public NdRmaInstance generateInstance( NdRmaDirectory  dir,
                                           String          name ) throws NdRMAException
    {
        return this.generateInstanceInternal( dir, name, false );
    }


    /**
    * Generates an instance; when transientFL is set, the new file is not
    * added to the directory.
    */
    public NdRmaInstance generateInstanceInternal( NdRmaDirectory  dir,
                                           String          name,
                                           boolean         transientFL) throws NdRMAException
    {
        // This check runs before the ignore flag is cleared, so a template marked by
        // ignoreTransient passes it.
        this.assertNotTransient( "generateInstance()" );

		// Transient generation skips name validation and never uses dir; the new file is created
		// with a null parent.
		if (!transientFL)
		{
	        RepositoryDirectory destDir = (RepositoryDirectory)dir;

    	    destDir.validateNewEntryName( name );
		}

        NdPromProject pp = this.getPromProject();
        pp.acquireLock();

        NdPromInstance inst;
        try
        {
            try
            {
               inst = (NdPromInstance)this.getPromTemplate().
                           generateInstantiation( true, true );
            }
            catch( NdDefaultValueException ex )
            {
               // When default values fail, the partially built instantiation carried by the
               // exception is used rather than failing the whole generation.
               inst = (NdPromInstance) ex.getInstantiationElement();
            }
            catch( NdTemplateException ex )
            {
                throw new NdRMAException( ex );
            }

            inst.setName( name );
        }
        finally
        {
            pp.releaseLock();
        }

        NdPromItem item;

        // The lock is taken a second time for item creation, and NdRomException is wrapped as
        // NdRMAException.
        pp.acquireLock();
        try
        {
            NdRomSchemaManager sm = pp.getRomConnectionContext().
                                    getSchemaManager();

            int ty = inst.getType();
            int st = inst.getSubType();
            item = sm.lookupSchemaElement(ty, st,
                                          3,
                                          sm.lookupEntityConfig(ty, st).getTarget()).getItemFactory().newItem(inst, pp);
           
        }
        catch (NdRomException ex)
        {
            throw new NdRMAException(ex);
        }
        finally
        {
            pp.releaseLock();
        }

		InstanceFileEntry newFile;


		if (transientFL)
		{
			newFile = new InstanceFileEntry( item, this.getRmaProject(), null );
		}
		else
		{
			newFile = (InstanceFileEntry)((RepositoryDirectory)dir).addItemToDirectory( item );
		}

		// The new file is marked modified so that it is saved later, whether or not it was added
		// to a directory.
		newFile.setModified( true );

		
		// The ignore flag is reset right after this, so one ignoreTransient call covers only one
		// generation.
		NdRmaInstance instance = newFile.getInstance();

		// Set the templatefile under the instance
		this.setIgnoreTransient( false );
		((RmaInstanceImpl)instance).setTemplate(this);

        return instance;
    }

    /**
     * Throws with the calling method's name in the message whenever isTransient reports true.
     */
    private final void assertNotTransient( String methodName )
            throws NdAssertionException
    {
        if ( this.isTransient() )
        {
            String msg = NdStrings.formatOne(
                    "MethodNotAllowedForTransientTemplate",
                    methodName);
            
            throw new NdAssertionException(msg);
        }
    }
}
