package com.quarilix.template.repository.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.engine.NdBusinessTemplateAssociation;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdAssociatedBttListProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;

import java.util.Vector;

/**
 * Subclass of the AssociatedBttListProvider whose setClassArgument() and
 * isClassApplicable() methods treat the "class" argument as an instance of
 * NdExternalClass (a BOM class) rather than a simple string value.
 */
public class NdPromAssociatedBttListProvider extends
NdAssociatedBttListProvider
{
    /** Object that represents bom class. */
    private NdExternalClass mBomClass;

    /**
     * Retrieve BOM support from project.
     * @param context provider context.
     * @return returns non-null bom support.
     * @throws NdTemplateException - thrown if bom support is missing.
     */
    private NdPromBomSupport requireBomSupport(NdProviderContext context)
        throws NdTemplateException
    {
        // Throws NdPromNoBomSupportException when the project is not a rules project or has no BOM
        // support, so callers never receive null.
        NdPromProject project =
            NdPromProviderUtil.getPromProject(context);
        NdPromBomSupport bomSupport = null;
        /* if project is defined and it is RulesProject */
        if (project instanceof NdPromRulesProject)
        {
            /* extract BOM support defined in project */
            bomSupport = ((NdPromRulesProject)project).getBomSupport();
        }
        if (bomSupport == null)
        {
            throw new NdPromNoBomSupportException();
        }
        return bomSupport;
    }

    /**
     * Stores the argument as the BOM class it names.
     * @param context provider context.
     * @param arg argument's value string.
     */
    protected void setClassArgument(NdProviderContext context, String arg) throws
        NdTemplateException
    {
        /* obtain the BOM support */
        NdPromBomSupport bomSupport =
            requireBomSupport(context);

        /* obtain the BOM class represented by given argument value */
        NdExternalClass bomClass = bomSupport.getBomClass(arg);

        /* cache class retrieved above */
        mBomClass = bomClass;
    }

    /**
     * Checks whether the class of the given association is the class defined
     * by the argument or inherits from it.
     * @param context provider context.
     * @param association The association to be checked.
     * @return True if the association is of a type defined by the argument,
     *  false otherwise.
     */
    protected boolean isClassApplicable(NdProviderContext context,
        NdBusinessTemplateAssociation association) throws
        NdTemplateException
    {
        /* check if associated class (class on which this template is defined)
           is inherited from given class */
        if(mBomClass!=null)
        {
            /* obtain name of the class on which the template is defined */
            String className = association.getClassName();
            /* if template is defined for "global" i.e. without class
               then it is not applicable */
            if(className==null)
            {
                return false;
            }

            /* obtain object representing class on which BTT is associated */
            NdPromBomSupport bomSupport =
                requireBomSupport(context);
            // BOM support is looked up again on every call, so this can throw when the project has
            // none.
            NdPromClass associatedClass = bomSupport.getBomClass(className);

            /* if associated class exists */
            if((associatedClass!=null) && (mBomClass!=null))
            {
                /* check whether associated class is inherited from class that is target
                    of this provider's search */
                if(!mBomClass.isAssignableFrom(associatedClass))
                {
                    /* if it is not the case, then this association is not good for us */
                    return false;
                }
            }
        }
        // Reached when no class argument is set or the associated class cannot be resolved; in
        // both cases the association is accepted.
        return true;
  }

  /**
   * Does nothing for this provider.
   * @param context provider context.
   * @throws NdTemplateException - if initialization fails.
   */
  protected void initialize(NdProviderContext context) throws NdTemplateException
  {
      // empty implementation
  }

  /**
     * Reset this provider to default state. This allows recycling provider object
     * instances. If underlying values are cached then the cached values should
     * be discarded.
     * @param context provider context.
     * @throws NdTemplateException - if reset fails.
     */
    public void reset(NdProviderContext context) throws NdTemplateException
    {
        super.reset(context);
        // Clears the cached class so that a recycled provider stops filtering by the previous
        // argument.
        mBomClass = null;
    }

    /**
     * Returns argument descriptors for this provider, without the "template"
     * argument.
     * @param context provider context.
     * @return array of argument descriptors.
     * @throws NdTemplateException - if process fails.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
        throws NdTemplateException
    {
        // Drops only the "template" descriptor and keeps the remaining ones in their original
        // order.
        NdDesignProviderArg[] args = super.getArgumentDescriptors(context);
        int nArgCount = args.length;
        Vector resultArgs = new Vector();
        for(int i=0; i<nArgCount; i++)
        {
            if(!args[i].getName().equals("template"))
            {
                resultArgs.addElement(args[i]);
            }
        }
        NdDesignProviderArg[] modifiedArgs =
            new NdDesignProviderArg[resultArgs.size()];
        resultArgs.copyInto(modifiedArgs);
        return modifiedArgs;
    }

}
