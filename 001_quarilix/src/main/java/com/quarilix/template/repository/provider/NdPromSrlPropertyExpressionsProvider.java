/*
 * Builds the list of SRL entity names that a template can pick from, keeping those whose type fits
 * the target type and, if asked, adding dotted property paths found by walking each entity's
 * declared properties. `reset` sets defaults for read-only inclusion, sort order and depth, and
 * `setArgs` then overrides them from template arguments after the superclass has read its own.
 * Both `processEntity` and the inner `PropertyEntityNameExtractor` call the recursive
 * `addPropertyNames`, which looks up each type's class and applies `includeEntity` to every
 * non-static, non-expert property. Unless the context is validating,
 * `getAllowedInstantiationValues` sorts the superclass's list in place.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.RulesTypeNames;
import com.quarilix.engines.rules.java.NdAdvisorExternalJavaClass;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassWrapper;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderBooleanArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSortOptionArg;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdItemSortOption;
import com.quarilix.util.NdItemSorter;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdPromSrlPropertyExpressionsProvider extends NdPromSrlEntitiesProvider
{
    public static final String ARG_MAX_DEPTH = "max-depth";
    public static final String ARG_INCLUDE_READONLY = "include-readonly";
    public static final NdDesignProviderSortOptionArg ARG_SORT_OPTION = new NdDesignProviderSortOptionArg();
    /**
     * Used as both the display choices and the values of the depth argument in
     * `getArgumentDescriptors`, though `setArgs` parses any integer it is given.
     */
    private static final String[] DEPTH_CHOICES = new String[] {"1","2","3","4","5"};
    private static final int DEFAULT_MAX_DEPTH = 1;

    /**
     * Holds descriptors for the two argument names this class adds; `getDescriptor` checks here
     * first and falls back to the superclass for any other name.
     */
    private static NdHashMap ARG_DESCRIPTORS2 = new NdHashMap(11,1f);
    static {
        ARG_DESCRIPTORS2.put(ARG_MAX_DEPTH,
                             new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        ARG_DESCRIPTORS2.put(ARG_INCLUDE_READONLY,
                             new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    public NdProviderArgDescriptor getDescriptor(String argName)
        throws NdTemplateException
    {
        NdProviderArgDescriptor descr = (NdProviderArgDescriptor)ARG_DESCRIPTORS2.get(argName);
        if (descr == null) {
            descr = super.getDescriptor(argName);
        }
        return descr;
    }

    public void reset(NdProviderContext context)
    {
        // A depth of 1 turns off nested expansion, since both expansion paths run only when
        // `maxDepth` is above 1.
        includeReadonly = true;
        sortOption = NdItemSortOption.SORT_CASE_INSENSITIVE;
        maxDepth = DEFAULT_MAX_DEPTH;
        super.reset(context);
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
        // The superclass reads its own arguments first; this loop then picks out only the names
        // this class handles and ignores the rest.
        super.setArgs(context, args);
        for (int i = 0; i < args.length; i++) {
            String argName = args[i].getName();
            String argValue = args[i].getValue();
            if (argName.equals(ARG_INCLUDE_READONLY)) {
                // A null value keeps the current setting; `Boolean.valueOf` gives false for any
                // text other than "true" in any case.
                if (argValue != null) includeReadonly = Boolean.valueOf(argValue).booleanValue();
            }
            else if (argName.equals(ARG_SORT_OPTION.getName())) {
               // Unlike the other two arguments, the value is replaced even when the argument
               // value is null, with whatever `findMatchingSortOption` returns.
               sortOption = ARG_SORT_OPTION.findMatchingSortOption(argValue);
            }
            else if (argName.equals(ARG_MAX_DEPTH)) {
                // An empty value keeps the current depth; text that is not an integer makes
                // `Integer.parseInt` throw `NumberFormatException`.
                if (argValue != null && argValue.length() != 0) {
                    maxDepth = Integer.parseInt(argValue);
                }
            }
        }
    }

    protected void addCacheArgs(NdProviderContext context, Vector cacheArgs)
    {
        super.addCacheArgs(context, cacheArgs);
        // Adds this class's depth and read-only settings to the cache arguments, after the
        // superclass's own entries.
        cacheArgs.addElement(new NdProviderStaticSingleArg(ARG_MAX_DEPTH,String.valueOf(maxDepth)));
        cacheArgs.addElement(new NdProviderStaticSingleArg(ARG_INCLUDE_READONLY,String.valueOf(includeReadonly)));
    }

    public String[] getAllowedInstantiationValues(NdProviderContext context)
        throws NdTemplateException
    {
        String[] items = super.getAllowedInstantiationValues(context);
        // The sorted result is copied back over the same array, so the caller gets the
        // superclass's array reordered, not a new one.
        if (!context.isValidating() && (sortOption != null) && sortOption.isSorting()) {
            System.arraycopy(new NdItemSorter(items, sortOption.isCaseInsensitive()).
                            getSortedItems(),
                        0, items, 0, items.length);
        }
        return items;
    }

    protected EntityInfoProvider createEntityInfoExtractor()
    {
        return new PropertyEntityNameExtractor();
    }

    protected class PropertyEntityNameExtractor extends DefaultEntityInfoExtractor implements ParameterTypeProvider
    {
        /**
         * Nested names found by the latest `getEntityInfo` call, waiting for `getParameterTypes`
         * to collect them.
         */
        private String[] pendingNames;
        protected PropertyEntityNameExtractor()
        {
            super();
        }

        public String getEntityInfo(ResolvedDefinition resolvedRulesetDefinition,
                                    PlaceholderResolver resolver) throws NdTemplateException
        {
            if (isExcludedByRuleset(resolvedRulesetDefinition,resolver))
                return null;

            NdNamedContent srlItemContent = getLastContent(resolvedRulesetDefinition);
            String typeName = getTypeValue(srlItemContent,resolver);
            // Only content named "variable" counts as writable; any other SRL item is read-only
            // for `includeEntity`.
            boolean writable = srlItemContent.getName().equals("variable");
            boolean matches = NdPromSrlPropertyExpressionsProvider.this.includeEntity(typeName,writable);
            String propFullname = getNameValue(srlItemContent,resolver);
            // Expansion adds as many levels as `maxDepth`; for example, with `maxDepth` 2 it adds
            // the entity's properties at depth 1 and their properties at depth 2, then stops at
            // depth 3.
            if ((maxDepth > 1) && (typeName != null)) {
                EntityInfo pentity = new EntityInfo(null,propFullname,typeName,false);
                ArrayList names = new ArrayList();
                NdPromSrlPropertyExpressionsProvider.this.addPropertyNames(pentity,1,names);
                pendingNames = (String[]) names.toArray(new String[names.size()]);
            }
            // Nested names are kept in `pendingNames` even when the entity itself is filtered out
            // and null is returned.
            return matches ? propFullname : null;
        }

        public String[] getParameterTypes()
        {
            // Hands the pending names out once and clears them, so a second call returns null
            // until another expansion runs.
            String[] paramTypes = pendingNames;
            pendingNames = null;
            return paramTypes;
        }
    }

    protected void processEntity(NdPromNamed prompEntity, String promEntityType)
        throws NdTemplateException
    {
        // Only `NdPromSrlVariable` entities count as writable here.
        boolean writable = (prompEntity instanceof NdPromSrlVariable);
        if (includeEntity(promEntityType,writable)) addEntityName(prompEntity.getName());
        // Nested names are added after the entity's own name, in depth-first order.
        if (maxDepth > 1) {
            EntityInfo pentity = new EntityInfo(null,prompEntity.getName(),promEntityType,writable);
            ArrayList names = new ArrayList();
            addPropertyNames(pentity,1,names);
            for (int i = 0; i < names.size(); i++) {
                addEntityName((String)names.get(i));
            }
        }
    }

    // Read-only entities are only included when the include-readonly argument allows it.
    protected boolean includeEntity(String typeName, boolean writable)
    {
        return matchesAnyTargetType(typeName) && (writable || includeReadonly);
    }

    private boolean matchesAnyTargetType(String typeName)
    {
        String targetType = getTargetType();
        boolean matches = false;
        // With no target type every entity matches, even one whose type name is null.
        if (targetType == null) {
            matches = true;
        }
        else if (targetType.indexOf('|') >= 0) {
            // A target such as "A|B" is tried one alternative at a time, stopping at the first one
            // the type is assignable to.
            StringTokenizer targetTypes =
                new StringTokenizer(targetType,"|",false);
            while (targetTypes.hasMoreElements()) {
                if ((matches = isAssignableFrom(typeName,targetTypes.nextToken())) == true) {
                    break;
                }
            }
        }
        else {
            matches = isAssignableFrom(typeName, targetType);
        }
        return matches;
    }

    protected boolean isAssignableFrom(String objectType, String targetType)
    {
        // A null type name never matches an explicit target type.
        if (objectType == null) {
            return false;
        }
        // This special source type is accepted for the special target type before the general
        // superclass check.
        if (objectType.equals(RulesTypeNames.SPECIAL_SOURCE_TYPE) &&
            targetType.equals(RulesTypeNames.SPECIAL_TARGET_TYPE)) {
            return true;
        }
        else {
            return super.isAssignableFrom(objectType,targetType);
        }
    }

    private void addPropertyNames(EntityInfo entity, int depth, List names)
        throws NdTemplateException
    {
        // Stops the recursion once the depth passes `maxDepth`.
        if (depth > maxDepth) return;

        EntityInfo[] childEntities = null;
        try {
          childEntities = getChildEntities(entity);
        }
        catch (NdInconsistentPropertySignatureException e) {
          // The signature exception is rethrown as the template exception this method declares.
          throw new NdTemplateException(e);
        }

        // Null here means the class was not found, is expert or hidden, or hides its properties.
        if ((childEntities != null) && (childEntities.length > 0)) {
            for (int i = 0; i < childEntities.length; i++) {
                EntityInfo childEntity = childEntities[i];
                if (includeEntity(childEntity.getTypeName(),childEntity.isWritable())) {
                    names.add(childEntity.getQualifiedName());
                }
                // Recursion goes on even into properties that were filtered out, so matching
                // properties nested under a non-matching one are still listed.
                addPropertyNames(childEntity,depth+1,names);
            }
        }
    }

    private EntityInfo[] getChildEntities(EntityInfo entity)
        throws NdInconsistentPropertySignatureException
    {

        NdPromClass npc = lookupPromClass(entity.getTypeName());
        // Expert or hidden classes are not expanded; null tells the caller there are no children.
        if ((npc == null) || npc.isExpert() || npc.isHidden()) return null;
        if (npc instanceof NdExternalClassWrapper) {
          NdExternalClass extClass = ((NdExternalClassWrapper)npc).getWrappedClass();
          // Classes of this external Java kind can ask to have their properties hidden, which also
          // stops expansion.
          if (extClass instanceof NdAdvisorExternalJavaClass) {
            NdAdvisorExternalJavaClass xjclass = (NdAdvisorExternalJavaClass)extClass;
            if (xjclass.hidesProperties()) return null;
          }
        }

        NdExternalProperty[] properties = npc.getAllDeclaredProperties();
        List entities = new ArrayList();
        for (int i = 0; i < properties.length; i++) {
            // Static and expert properties are skipped and never appear in the list.
            if (!properties[i].isStatic() && !properties[i].isExpert()) {
                entities.add(createEntityInfo(entity,properties[i]));
            }
        }

        return (EntityInfo[]) entities.toArray(new EntityInfo[entities.size()]);
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
        throws NdTemplateException
    {
        Vector args = new Vector();
        // Descriptors come in this order: the superclass's arguments, then include-readonly, the
        // sort option and max-depth.
        NdDesignProviderArg[] superArgs = super.getArgumentDescriptors(context);
        for (int i = 0; i < superArgs.length; i++) {
            args.addElement(superArgs[i]);
        }

        // The default of true matches the value that `reset` sets.
        NdDesignProviderBooleanArg includeReadOnly = new NdDesignProviderBooleanArg(ARG_INCLUDE_READONLY,true);
        includeReadOnly.setDisplayName(NdStrings.getString("IncludeReadonlyEntitiesArgDisplayName"));
        includeReadOnly.setDescription(NdStrings.getString("IncludeReadonlyEntitiesArgDescription"));
        includeReadOnly.setMandatory(true);
        args.addElement(includeReadOnly);

        args.addElement(ARG_SORT_OPTION);

        NdDesignProviderSelectableArg maxDepths = new NdDesignProviderSelectableArg(ARG_MAX_DEPTH);
        maxDepths.setDisplayName(NdStrings.getString("PropertyDepthArgDisplayName"));
        maxDepths.setDescription(NdStrings.getString("PropertyDepthArgDescription"));
        maxDepths.setDisplayChoices(DEPTH_CHOICES);
        maxDepths.setChoices(DEPTH_CHOICES);
        // The default value is 1, which the UI offers as the lowest depth choice.
        maxDepths.setDefaultValue(String.valueOf(DEFAULT_MAX_DEPTH));
        args.addElement(maxDepths);

        NdDesignProviderArg[] allArgs = new NdDesignProviderArg[args.size()];
        args.copyInto(allArgs);
        return allArgs;
    }


    /**
     * These fields are set by `reset` and `setArgs` and read by the inner extractor through the
     * enclosing instance.
     */
    private NdItemSortOption sortOption;
    private int maxDepth;
    private boolean includeReadonly;
}
