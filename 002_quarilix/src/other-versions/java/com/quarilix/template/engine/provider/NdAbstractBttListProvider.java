/*
 * Adds a mandatory "template" argument to the template list provider chain. setArgs records that
 * argument and resolves its name against the repository. initialize then looks the name up as a
 * structured template and, when the subclass reports isTyped, derives a class model from it. reset
 * clears this state, so initialize must run again after each reset.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;

abstract public class NdAbstractBttListProvider extends NdTemplateListProvider
{
    public static final String ARG_TEMPLATE="template";
    
    /**
     * Holds only the descriptor for the template argument; names not found here fall back to the
     * superclass in getDescriptor.
     */
    private static java.util.Hashtable argDescriptors2=new java.util.Hashtable(11,1.0f);

    static
    {
        argDescriptors2.put(ARG_TEMPLATE,
            new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,false));
    }
    
    private NdName templateName;
    private NdProviderStaticArg templateArg;
    private NdStructuredTemplate template;
    private ClassModel typeHierarchy;   
    
    /**
     * Answers "template" from the local table and passes every other name to the superclass, so
     * subclasses keep their inherited arguments.
     */
    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
    {
        Object obj=argDescriptors2.get(argName);
        if (obj==null)
        {
            obj=super.getDescriptor(argName);
        }
        return (NdProviderArgDescriptor)obj;
    }
    
    
    public void reset(NdProviderContext ctx) throws NdTemplateException 
    {
        // Superclass state is reset first, then the four fields are nulled so the next initialize
        // resolves everything again.
        super.reset(ctx);
        templateName=null;
        templateArg=null;
        template=null;
        typeHierarchy=null;
    }


    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args) throws NdTemplateException  
    {
        NdRepository repository=ctx.getTemplateManager().getRepository();
        // If "template" appears more than once, the last occurrence wins for both the name and the
        // argument kept for lookups.
        for (int i=0;i<args.length;i++)
        {
            String name=args[i].getName();
            String value=args[i].getValue();
            if (name.equals(ARG_TEMPLATE))
            {
                templateArg=args[i];
                templateName=NdName.createName(value,repository);
            }
        }
        // All arguments, including "template", still reach the superclass so it can process its
        // own.
        super.setArgs(ctx,args);
    }

    
    protected NdName getTemplateName(NdProviderContext ctx)
    {
        return templateName;
    }    
    
    protected ClassModel getSrlTypeHierarchy()
    {
        return typeHierarchy;
    }
    
    protected void initialize(NdProviderContext ctx) throws NdTemplateException 
    {
        super.initialize(ctx);

        if (getTemplateName(ctx)==null)
            missingArgument(ARG_TEMPLATE,ctx);

        try
        {
            // The looked-up template must be structured. A ClassCastException from the cast
            // becomes a NotAStructuredTemplate error, and a null result becomes
            // UnableToLocateTemplate.
            template=(NdStructuredTemplate)ctx.lookupTemplate(getTemplateName(ctx),templateArg);
            if (template==null)
                throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate",
                                                                      getTemplateName(ctx).getName()));
        }
        catch (NdInvalidTemplateException e)
        {
            throw new NdTemplateException(e);
        }
        catch (ClassCastException exc)
        {
            throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate",
                                                                  getTemplateName(ctx).getName()));
        }

        if (isTyped(ctx))
        {
            NdInstantiationElement nested=ctx.getCurrentElement();
            // Without a current element, the class model comes from the looked-up template's root
            // template. Inside a nested element, it comes from the template of that element's
            // instantiation.
            NdTemplate type=(nested==null)?template.getRootTemplate():nested.getInstantiation().getTemplate();
            typeHierarchy=ClassModelCache.getInstance(ctx.getTemplateManager()).getClassModel(type);
            // A dynamic model from the cache is replaced by a new ClassModel populated from the
            // nested instantiation itself; with no nested element, the cached model is kept.
            if (typeHierarchy.isDynamic() &&
                nested!=null)
            {
                typeHierarchy=new ClassModel();
                typeHierarchy.populate(nested.getInstantiation());
            }
        }
    }

    
    abstract protected boolean isTyped(NdProviderContext ctx) throws NdTemplateException;
    
    /**
     * Resolves another template by name, passing the stored template argument to the lookup, and
     * wraps an invalid-template error in NdTemplateException.
     */
    protected NdTemplate locateTemplate(NdProviderContext ctx, String name)  throws NdTemplateException
    {
        try
        {
            return ctx.lookupTemplate(name,templateArg);
        }
        catch (NdInvalidTemplateException exc)
        {
            throw new NdTemplateException(exc);
        }
    }    
    
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx) throws NdTemplateException 
    {
        // Copies the superclass descriptors into an array one slot longer and appends the template
        // argument at the end.
        NdDesignProviderArg[] a=super.getArgumentDescriptors(ctx);
        int len=a.length;
        NdDesignProviderArg[] args=new NdDesignProviderArg[len+1];
        System.arraycopy(a,0,args,0,len);

        NdDesignProviderStructuredTemplateArg arg=new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        arg.setDisplayName(NdStrings.getText("AbstractBttTemplateArgDisplayName"));
        arg.setDescription(NdStrings.getText("AbstractBttTemplateArgDescription"));
        arg.setGlobalTemplateAllowed(true);
        arg.setLocalTemplateAllowed(true);
        arg.setTemplateImported(true);
        arg.setMandatory(true);
        String[] allowedFamilies={"Project Items Template"};
        String[] disallowedFamilies={"Decision Table Template"};
        arg.setAllowedTemplateFamilies(allowedFamilies);
        arg.setDisallowedTemplateFamilies(disallowedFamilies);
        args[len++]=arg;

        return args;
    }        
}
