package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

/**
  * I am the abstract base class for XREF composed of sub query primitives.
  */
public abstract class NdPromXRefSubComposedOfQueryPrimitive extends NdPromAbstractXRefQueryPrimitive
{
    /**
      * Constructor.
      */
    public NdPromXRefSubComposedOfQueryPrimitive(NdPromAbstractXRefQueryPrimitive isrParent)
    {
        super(isrParent);
    }

    /**
      * Check match.  
      */
    public boolean checkMatch(Object parent, Object potentialComposerRef) throws NdRomQueryException
    {
        // The match test is delegated to the parent primitive; this sub primitive only accumulates
        // the isComposedOf state.
        return getParentQueryPrimitive().checkMatch(parent, potentialComposerRef);
    }
                        
    protected void resetCommand(Object isrCommand, Object iabSeed)
    {
        super.resetCommand(isrCommand, iabSeed);
        
        // Clear the flag after the base reset so a match found for the previous command does not
        // carry over to the next one.
        isComposedOf = false;
    }

    /**
      * Evaluate to see if the argument is composed of the given item. This adjusts the state.
      */
    protected void setComposedOf(Object potentialChildRef)
    {
        // Once set, the flag stays true; later non-matching children cannot clear it until
        // resetCommand runs again.
        if(!isComposedOf)
        {
            // A null child never matches. Equality is decided by the child's equals against the
            // current argument.
            if(potentialChildRef != null && potentialChildRef.equals(this.getArgument()))
            {
                isComposedOf = true;
            }
            else
            {
                // Only reached while the flag is already false, so this branch leaves the state as
                // it was.
                isComposedOf = false;
            }
        }
    }
    
    /**
      * Evaluate to see if the argument is composed of any of the given items. This adjusts
      * the state.
      */
    protected void setComposedOf(Object [] potentialChildRefs)
    {
        // A null array is treated as empty and leaves the flag unchanged.
        int iNum = potentialChildRefs == null ? 0 : potentialChildRefs.length;
        
        for(int i = 0; i < iNum; i++)
        {
            setComposedOf(potentialChildRefs[i]);
            
            // Stop at the first match; the remaining elements are not examined.
            if(isComposedOf)
            {
                break;
            }
        }
    }
    
    /**
      * Evaluate to see if the ITEMS in the given directory are composed of any
      * composed-of-able items. This recurses to handle nested directories.  This 
      * adjusts the state as it traverses the tree.
      */
    protected void evaluateDir(NdPromDirectory isrParent) throws NdRomException
    {
        // A null directory is skipped without error.
        if(isrParent != null)
        {
            // Only entries that are not deleted are considered.
            NdRomEntry [] asrChildren = RepositoryEntryUtil.getAllEntries(isrParent,false);
            
            for(int i = 0; i < asrChildren.length; i++)
            {
                // Entries that are neither items nor directories are ignored. The walk continues
                // over every entry even after a match, but the flag stays set.
                if(asrChildren[i] instanceof NdRomItem)
                {
                    setComposedOf(asrChildren[i]);
                }
                else if(asrChildren[i] instanceof NdPromDirectory)
                {
                    evaluateDir((NdPromDirectory) asrChildren[i]);
                }
            }
        }
    }
    
    /**
      * Evaluate to see if the ITEMS in the given directories are composed of any composed-of-able items.
      * This recurses to adjust the state as it traverses the tree.
      */
    protected void evaluateDirs(NdPromDirectory [] asrParents) throws NdRomException
    {
        // A null array is treated as empty.
        int iNum = asrParents == null ? 0 : asrParents.length;
        
        for(int i = 0; i < iNum; i++)
        {
            evaluateDir(asrParents[i]);
        }
    }

    /**
      * Evaluate to see if the items in the given projects are composed of any composed-of-able items. 
      * This adjusts the state as it traverses the tree.
      */
    protected void evaluateProjects(NdPromProject [] asrProjects) throws NdRomException
    {
        // A null array is treated as empty.
        int iNum = asrProjects == null ? 0 : asrProjects.length;
        
        for(int i = 0; i < iNum; i++)
        {
            evaluateProject(asrProjects[i]);
        }
    }
    
    /**
      * Evaluate to see if items in the given project are composed of any composed-of-able items.
      * This adjusts the state as it traverses the tree.
      */
    protected void evaluateProject(NdPromProject isrProject) throws NdRomException
    {
        // isrProject must not be null; unlike the array and directory variants, there is no null
        // guard here.
        this.evaluateDirs(isrProject.getDirectories());
    }

    /**
      * Indicates whether or not the argument is composed of a composedOf-able item.
      */
    protected boolean isComposedOf = false;

}
