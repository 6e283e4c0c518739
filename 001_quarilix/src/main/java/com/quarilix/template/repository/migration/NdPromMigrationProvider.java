/*
 * Converts a stored provider entry of a template into the newer repository form. The entry point
 * is migrate. For a root template it first resets the source manager and looks up a definition
 * key. It then rebuilds the IDE name from the reference and rewrites the arguments: it drops the
 * template argument, renames arguments through a table and resolves values that hold references.
 * Next it maps old engine provider class names to repository ones, and entries without a
 * containing template are handed to the target manager. The notifier field is shared state that
 * migrate sets before any warning is reported.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticMultiArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderMultiArg;
import com.quarilix.template.engine.provider.NdDesignProviderTemplateArg;
import com.quarilix.template.engine.provider.NdDesignProviderTypedArg;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdPromMigrationProvider extends NdPromProvider
{
    /**
     * Assigned at the start of migrate and used without a null check by resolveSingleArgReference,
     * so argument resolution only works after migrate has stored a notifier here.
     */
    private MigrationNotifier migrationNotifier;

    public NdPromMigrationProvider(String inName, NdPromProject inProject)
    {
        super(inName,inProject);
    }

    /**
     * Keeps the text after the last '.', or after the last '/' when there is no dot; with neither,
     * pos is -1 and substring(0) keeps the whole string. For example, "a/b.c" gives "c" and "a/b"
     * gives "b".
     */
    private void updateIdeName()
    {
        String refStr=getReference().toString();
        int pos=refStr.lastIndexOf(".");
        if (pos<0)
            pos=refStr.lastIndexOf("/");
        setIdeName(refStr.substring(pos+1));
    }

    /**
     * Matches exact, case-sensitive class names and returns null for anything not listed,
     * including names that are already repository names, so mapping an already migrated name
     * leaves the caller to keep it.
     */
    public static String mapProviderClassName(String providerClassName)
    {
        String newClassName=null;
        if (providerClassName.equals("com.quarilix.template.engine.provider.NdFunctionsProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlFunctionsProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdRulesetsProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlRulesetsProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdClassesProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlClassesProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdClassPropertiesProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlClassPropertiesProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdClassPropertyTypeProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlClassPropertyTypeProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdEnumerationsProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlEnumerationsProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdEnumerationItemsProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlEnumerationItemsProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdNamedObjectPropertiesProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlNamedObjectPropertiesProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdNamedObjectPropertyValueProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlNamedObjectPropertyValueProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdSrlEntitiesProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdSrlEntityTypeProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlEntityTypeProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdTypeOperatorsProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlTypeOperatorsProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdTypeValuesProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromSrlTypeValuesProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdAssociatedBttListProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromAssociatedBttListProvider";
        else if (providerClassName.equals("com.quarilix.template.engine.provider.NdExpressionBttListProvider"))
            newClassName="com.quarilix.template.repository.provider.NdPromExpressionBttListProvider";
        return newClassName;
    }

    /**
     * Lets the lookups below accept either an old engine class name or its repository replacement,
     * because an unmapped name passes through unchanged.
     */
    private static String resolveProviderName(String loadedProvName)
    {
        String newName=mapProviderClassName(loadedProvName);
        if (newName==null)
            newName=loadedProvName;
        return newName;
    }

    /**
     * Removes only the first argument whose name matches. It loops over the array fetched before
     * the removal and stops right after it, so the removal cannot disturb the iteration.
     */
    private void removeArgumentNamed(String argName)
    {
        NdProviderStaticArg arg;
        NdProviderStaticArg[] allArgs=getArguments();
        for (int i=0;i<allArgs.length;i++)
        {
            arg=allArgs[i];
            if (arg.getName().equals(argName))
            {
                removeArgument(arg);
                break;
            }
        }
    }

    /**
     * Builds a new table on each call and never returns null; only the named-object property value
     * provider gets entries, and every other name yields an empty table.
     */
    private static Hashtable getArgumentNameMap(String providerName)
    {
        Hashtable argNameMap=new Hashtable();
        if (providerName.equals("com.quarilix.template.repository.provider.NdPromSrlNamedObjectPropertyValueProvider"))
        {
            argNameMap.put("object","namedObject");
            argNameMap.put("property","member");
            // Each argument is looked up once by its original name, so "property-of-property"
            // becomes "property" while an original "property" becomes "member"; the renames do not
            // chain.
            argNameMap.put("property-of-property","property");
        }
        return argNameMap;
    }

    /**
     * Returns null when the argument has no new name. For example, the old
     * NdNamedObjectPropertyValueProvider name with "object" first resolves to the repository name
     * and then returns "namedObject".
     */
    public static String mapArgumentName(String provName,String argName)
    {
        provName=resolveProviderName(provName);
        String retVal=null;
        Hashtable argNames=getArgumentNameMap(provName);
        if (argNames!=null)
            retVal=(String) argNames.get(argName);
        return retVal;
    }

    public static boolean hasArgumentNameMap(String provName)
    {
        provName=resolveProviderName(provName);
        return (getArgumentNameMap(provName)!=null);
    }

    /**
     * Names the argument that migrateArguments strips. NdPromSrlClassPropertyTypeProvider and
     * NdPromSrlTypeOperatorsProvider are not listed, so they, like unknown providers, return null
     * and keep all arguments.
     */
    public static String getProviderTemplateArgName(String provName)
    {
        provName=resolveProviderName(provName);
        if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlFunctionsProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlRulesetsProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlEnumerationsProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlEnumerationItemsProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlClassesProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlClassPropertiesProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlNamedObjectPropertiesProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlNamedObjectPropertyValueProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlEntityTypeProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromSrlTypeValuesProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromAssociatedBttListProvider"))
            return "template";
        else if (provName.equals("com.quarilix.template.repository.provider.NdPromExpressionBttListProvider"))
            return "template";
        else
            return null;
    }

    /**
     * Holds two lists of argument names: those that are definitely references and those that may
     * be. The getters hand out the live Vectors, and collectArgumentReferences fills them by
     * adding directly.
     */
    public static class ReferenceArguments
    {
        private Vector referenceArguments;
        private Vector possibleReferenceArguments;

        public ReferenceArguments()
        {
            referenceArguments=new Vector();
            possibleReferenceArguments=new Vector();
        }

        public Vector getReferenceArguments()
        {
            return referenceArguments;
        }

        public Vector getPossibleReferenceArguments()
        {
            return possibleReferenceArguments;
        }
    }

    /**
     * Recurses into multi-argument descriptors and puts nested names into the same flat lists, so
     * later matching works by name alone, whatever the nesting level.
     */
    private static void collectArgumentReferences(NdDesignProviderArg[] args,ReferenceArguments refArgs)
    {
        for (int i=0;i<args.length;i++)
        {
            NdDesignProviderArg arg=args[i];
            if (arg instanceof NdDesignProviderTemplateArg)
            {
                String sigName=arg.getName();
                refArgs.getReferenceArguments().addElement(sigName);
            }
            else if (arg instanceof NdDesignProviderMultiArg)
            {
                NdDesignProviderArg[] subArgs=((NdDesignProviderMultiArg) arg).getArgumentDescriptors();
                collectArgumentReferences(subArgs,refArgs);
            }
            // typed arguments of type 5 may hold a reference
            else if ((arg instanceof NdDesignProviderTypedArg)&&(((NdDesignProviderTypedArg) arg).getType()==5))
            {
                String sigName=arg.getName();
                refArgs.getPossibleReferenceArguments().addElement(sigName);
            }
        }
    }

    /**
     * Asks the provider for an uninitialized instance, reads its argument descriptors with the
     * project's provider context and then releases it. A null or non-design provider yields empty
     * lists, so no argument is treated as a reference.
     */
    public static ReferenceArguments findReferenceArguments(NdPromProvider provider,NdMigrationContext context) throws NdTemplateException
    {
        ReferenceArguments refArgs=new ReferenceArguments();
        NdTemplateValueProvider prov=provider.getUninitializedProvider();
        if (prov!=null)
        {
            if (prov instanceof NdDesignProvider)
            {
                NdDesignProvider dprov=(NdDesignProvider) prov;
                collectArgumentReferences(dprov.getArgumentDescriptors(context.getProject().getTemplateManager().getProviderContext()),refArgs);
            }
            provider.releaseProvider();
        }
        return refArgs;
    }

    private void resolveSingleArgReference(NdProviderStaticSingleArg sarg,ReferenceArguments refArgs,NdMigrationContext context)
    {
        boolean isRefArg=false;
        boolean isPossibleRef=false;
        String argName=sarg.getName();
        // isPossibleRef is assigned inside the condition and tested first; when the name is in the
        // possible list, short-circuiting skips the definite check. A name present in both lists
        // is therefore handled as a possible reference.
        if ((isPossibleRef=refArgs.getPossibleReferenceArguments().contains(argName))||refArgs.getReferenceArguments().contains(argName))
            isRefArg=true;
        if (isRefArg)
        {
            String checkStr=sarg.getValue();
            // Null or empty values are left alone, because there is nothing to resolve.
            if ((checkStr!=null)&&(checkStr.length()>0))
            {
                String fitStr=MigrationHelper.resolveReferenceString(this,checkStr,context);
                // An unchanged result means the reference could not be resolved. A possible
                // reference then keeps its value and only warns if it looks like a template
                // reference, while a definite reference warns and is removed.
                if (checkStr.equals(fitStr))
                {
                    if (isPossibleRef)
                    {
                        if (MigrationHelper.isTemplateReference(checkStr))
                            migrationNotifier.reportWarning(NdStrings.formatThree("InvalidPossibleReferenceInArgument",checkStr,argName,getIdeName()));
                    }
                    else
                    {
                        migrationNotifier.reportWarning(NdStrings.formatThree("InvalidReferenceInArgument",checkStr,argName,getIdeName()));
                        removeArgument(sarg);
                    }
                }
                else
                    sarg.setValue(fitStr);
            }
        }
    }

    /**
     * Each element of the multi-value goes through the same single-argument rules, using the
     * flattened name lists.
     */
    private void resolveMultiArgReferences(NdProviderStaticMultiArg marg,ReferenceArguments refArgs,NdMigrationContext context)
    {
        NdProviderStaticSingleArg[] sargs=marg.getMultiValue();
        for (int i=0;i<sargs.length;i++)
            resolveSingleArgReference(sargs[i],refArgs,context);
    }

    /**
     * The order matters. The template argument is removed before the argument array is fetched, so
     * it is not renamed or resolved. Renaming happens before reference resolution, so the name
     * lookups compare the new names.
     */
    private void migrateArguments(NdMigrationContext context) throws NdTemplateException
    {
        String provName=getProviderName();
        String tempArg=getProviderTemplateArgName(provName);
        if (tempArg!=null)
            removeArgumentNamed(tempArg);
        NdProviderStaticArg arg;
        NdProviderStaticArg[] allArgs=getArguments();
        // hasArgumentNameMap is true for every provider, because the table is never null. For
        // providers without entries, mapArgumentName returns null and the names stay as they are.
        if (hasArgumentNameMap(provName))
        {
            for (int i=0;i<allArgs.length;i++)
            {
                arg=allArgs[i];
                String argName=mapArgumentName(provName,arg.getName());
                if (argName!=null)
                    arg.setName(argName);
            }
        }

        // Reference resolution works on the array fetched before any removal inside
        // resolveSingleArgReference, so removing one argument does not shift the loop.
        ReferenceArguments refArgs=findReferenceArguments(this,context);
        for (int i=0;i<allArgs.length;i++)
        {
            arg=allArgs[i];
            // The cast relies on isMultiValue agreeing with the argument's concrete class.
            if (arg.isMultiValue())
                resolveMultiArgReferences((NdProviderStaticMultiArg) arg,refArgs,context);
            else
                resolveSingleArgReference((NdProviderStaticSingleArg) arg,refArgs,context);
        }
    }

    /**
     * Runs after migrateArguments, which therefore still sees the old provider name; unknown names
     * are kept.
     */
    private void updateProviderName()
    {
        String providerName=mapProviderClassName(getProviderName());
        if (providerName!=null)
            setProviderName(providerName);
    }

    /**
     * The notifier is stored first because argument resolution reports warnings through it.
     */
    public void migrate(NdMigrationContext context,MigrationNotifier notifier) throws NdTemplateException
    {
        migrationNotifier=notifier;
        DeterminatorKey targetGuid;
        targetGuid=null;
        // Only the root template clears the source cache, calls set5xSrlProviders and looks up a
        // definition key from its full location, which it then records as its repository item
        // GUID.
        if (getRootTemplate()==this)
        {
            context.getSourceManager().clearCache();
            context.getSourceManager().set5xSrlProviders();
            targetGuid=context.getDefinition(getFullLocation().toString());
            setRepositoryItemGUID(targetGuid);
        }
        updateIdeName();
        migrateArguments(context);
        updateProviderName();
        // Entries without a containing template are detached from the source repository. The GUID
        // is set again after the item reference is cleared, so the key found for a root template
        // is the one that remains.
        if (getContainingTemplate()==null)
        {
            setRepositoryLocation(null);
            clearRepositoryItemReference();
            if (targetGuid!=null)
                setRepositoryItemGUID(targetGuid);
            setLoadedFromRepository(false);
            // Ownership passes to the target manager, and the entry is marked as not loaded from
            // the repository.
            setManager(context.getTargetManager());
        }
    }
}
