/*
 * Supplies ruleset names, or their signatures, that a template can offer as values from the
 * context's rule project or a subproject. setArgs, which getValuesCacheKey also calls, records the
 * subproject and display-signatures arguments, and reset clears them.
 * getAllowedInstantiationValues keys the cache on both fields and returns a cached array when
 * present. Otherwise it extracts schema type 16 entities and appends names that
 * extractNamesFromItems resolves from the items extraction could not handle, using
 * RulesetEntryFinder to locate the definitions and FilteredEntityProvider to name them. The
 * combined result is cached under the key.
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
import com.quarilix.template.engine.provider.NdRulesetsProvider;
import com.quarilix.template.engine.provider.ProviderContentLookup;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdHashMap;

public class NdPromSrlRulesetsProvider extends NdRulesetsProvider
        implements NdProviderValuesCacher {
    /**
     * Holds the two accepted argument descriptors, read only by getDescriptor.
     */
    private static NdHashMap argDescriptors13;
    /**
     * When true, names are formatted as signatures instead of plain names; the flag is part of the
     * cache key.
     */
    private boolean displaySignatures;
    private String subProject;
    private boolean subProjectUnavailable;
    private NdTemplateException subProjectUnavailableReason;

    public void reset(NdProviderContext ctxt) {
        displaySignatures = false;
        subProjectUnavailable = false;
        subProjectUnavailableReason = null;
        subProject = null;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so null or any other value
     * leaves the flag false. Unknown argument names are ignored.
     */
    public void setArgs(NdProviderContext ctxt, NdProviderStaticArg[] args)
            throws NdTemplateException {
        for (int i = 0; i < args.length; i++) {
            String name = args[i].getName();
            String value = args[i].getValue();
            if (name.equals("subproject")) {
                if (value != null && value.length() > 0) {
                    subProject = value;
                    continue;
                }
                // An empty subproject value records availability only and keeps any subproject set
                // earlier.
                subProjectUnavailable = args[i].isNotAvailable();
                subProjectUnavailableReason = args[i].getNotAvailableReason();
                continue;
            }
            if (name.equals("display-signatures"))
                displaySignatures = Boolean.valueOf(value).booleanValue();
        }

    }

    public NdProviderValuesCacheKey getValuesCacheKey(NdProviderContext ctxt, NdProviderStaticArg args[])
            throws NdTemplateException {
        setArgs(ctxt, args);
        return buildValuesCacheKey();
    }

    /**
     * The key always has two fields in a fixed order. For example, after reset it is
     * ("subproject", null) and ("display-signatures", "false").
     */
    private NdProviderValuesCacheKey buildValuesCacheKey() {
        NdProviderValuesCacheKey cacheKey;
        NdProviderStaticArg keyArgs[] = new NdProviderStaticArg[2];
        keyArgs[0] = new NdProviderStaticSingleArg("subproject", subProject);
        keyArgs[1] = new NdProviderStaticSingleArg("display-signatures", String.valueOf(displaySignatures));
        cacheKey = new NdProviderValuesCacheKey(getClass(), keyArgs, false);
        return cacheKey;
    }

    public String[] getAllowedInstantiationValues(NdProviderContext ctxt)
            throws NdTemplateException {
        // The check runs before any cache or project access, so an unavailable subproject is never
        // served from the cache.
        if (subProjectUnavailable)
            missingDynamicArgument("subproject", ctxt, subProjectUnavailableReason);
        NdProviderValuesCache cache = ctxt.getTemplateManager().getProviderValuesCache();
        NdProviderValuesCacheKey cacheKey = buildValuesCacheKey();
        String[] cachedValues = (String[]) cache.get(cacheKey);
        if (cachedValues != null)
            return cachedValues;
        NdPromProject project = NdPromProviderUtil.getPromProject(ctxt);
        NdRomSchemaSupport schemaSupport = null;
        NdPromEntity results[];
        NdPromItem unextractedItems[];
        try {
            // The project changes only for a different location, and a null lookup result yields
            // an empty extraction below.
            if (subProject != null && subProject.length() > 0 && !project.getLocation().toString().equals(subProject))
                project = NdPromProjectUtil.lookupSubProject(project, subProject);
            if (project != null) {
                NdRomSchemaManager schemaManager = project.getRomConnectionContext().getSchemaManager();
                schemaSupport = new NdRomSchemaSupport(schemaManager);
                NdPromDefaultEntityExtractor extractor = new NdPromDefaultEntityExtractor(schemaSupport);
                // Only schema type 16 items are extracted, and reportUnextractedItems keeps the
                // rest for template resolution.
                extractor.setFilter(new NdPromSchemaTypeFilter(16, null));
                extractor.reportUnextractedItems();
                results = extractor.extract(project);
                unextractedItems = extractor.getUnextractedItems();
            } else {
                results = new NdPromEntity[0];
                unextractedItems = new NdPromItem[0];
            }
        } catch (NdRomException e) {
            throw new NdMissingAllowedValuesException(ctxt.getCurrentElement(), e);
        }
        String names[] = new String[results.length];
        for (int i = 0; i < results.length; i++) {
            // Each entity is cast to NdPromSrlRuleset, and the same displaySignatures flag picks
            // signature or name here and for the template-resolved names.
            NdPromSrlRuleset rs = (NdPromSrlRuleset) results[i];
            if (displaySignatures)
                names[i] = SrlNodeFactory.formatSignatureSimple(rs);
            else
                names[i] = rs.getName();
        }

        if (unextractedItems.length != 0) {
            // The parameter order is nameFilter, tags, typeFilter, and all three are null here.
            String itemNames[] = extractNamesFromItems(ctxt, schemaSupport, unextractedItems, null, null, null, displaySignatures);
            if (itemNames.length != 0) {
                String allNames[] = new String[names.length + itemNames.length];
                System.arraycopy(names, 0, allNames, 0, names.length);
                System.arraycopy(itemNames, 0, allNames, names.length, itemNames.length);
                names = allNames;
            }
        }
        if (cacheKey != null)
            cache.put(cacheKey, names);
        return names;
    }

    /**
     * Resolves items of schema type 16 or 24 through their templates and appends only non-empty
     * results. A RuntimeException aborts the call, while other exceptions skip the item. Because
     * && binds tighter than ||, the finder includes parameters when signatures are shown, tags are
     * given or typeFilter is non-empty. For example, with displaySignatures false, tags null and
     * typeFilter "x" it is true.
     */
    static String[] extractNamesFromItems(NdProviderContext ctxt, NdRomSchemaSupport schemaSupport, NdPromItem items[], String nameFilter, String tags[], String typeFilter, boolean displaySignatures)
            throws NdPromNoBomSupportException {
        String names[] = new String[0];
        ItemTemplateResolver resolver = new ItemTemplateResolver(ctxt.getTemplateManager());
        RulesetEntryFinder defFinder = new RulesetEntryFinder(displaySignatures || tags != null || typeFilter != null && typeFilter.length() > 0);
        // BOM support comes from the context's own project, not from any subproject chosen by the
        // caller.
        NdPromBomSupport bomSupport = NdPromProviderUtil.getBomSupport(NdPromProviderUtil.getPromProject(ctxt));
        FilteredEntityProvider entity2Name = new FilteredEntityProvider(bomSupport, displaySignatures, nameFilter, tags, typeFilter);
        for (int i = 0; i < items.length; i++) {
            int type = schemaSupport.getType(items[i]);
            if (type == 16 || type == 24)
                try {
                    String itemNames[] = resolver.resolveItems(items[i], schemaSupport, defFinder, entity2Name);
                    if (itemNames.length != 0) {
                        String allNames[] = new String[names.length + itemNames.length];
                        System.arraycopy(names, 0, allNames, 0, names.length);
                        System.arraycopy(itemNames, 0, allNames, names.length, itemNames.length);
                        names = allNames;
                    }
                } catch (RuntimeException re) {
                    throw re;
                } catch (Exception e) {
                    // items that cannot be resolved are skipped
                }
        }

        return names;
    }

    static {
        argDescriptors13 = new NdHashMap(2, 1.0F);
        argDescriptors13.put("subproject", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors13.put("display-signatures", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    /**
     * Selects "ruleset" contents and picks each one's name content through ProviderContentLookup,
     * with includeParameters passed on to AbstractSrlProvider.
     */
    private static class RulesetEntryFinder extends AbstractSrlProvider {

        NdNamedContent[] selectContents(NdContentContainer content, NamedContentExtractor ncis) {
            return ncis.findNamedContents(content, "ruleset");
        }

        NdNamedContent filterContent(NdNamedContent content, NamedContentExtractor ncis) {
            return ProviderContentLookup.findNameContent(content, ncis);
        }

        /**
         * Equality depends only on includeParameters, so two finders created with true are equal.
         */
        public boolean equals(Object object) {
            if (object == this)
                return true;
            if (object instanceof RulesetEntryFinder)
                return includeParameters == ((RulesetEntryFinder) object).includeParameters;
            else
                return false;
        }

        RulesetEntryFinder(boolean includeParameters) {
            super(includeParameters);
        }
    }

    /**
     * Only subproject is described for design time; display-signatures has a descriptor in the map
     * but no design argument.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctxt)
            throws NdTemplateException {
        NdDesignProviderSelectableArg subprojectArg = new NdDesignProviderSelectableArg("subproject");
        subprojectArg.setDisplayName(NdStrings.getString("SubProjectArgDisplayName"));
        subprojectArg.setDescription(NdStrings.getString("SubProjectArgDescription"));
        subprojectArg.setChoices(new String[0]);
        subprojectArg.setDefaultValue("");
        NdDesignProviderArg args[] = {
                subprojectArg
        };
        return args;
    }

    public NdProviderArgDescriptor getDescriptor(String argName)
            throws NdTemplateException {
        // An unknown argument name throws NdUnsupportedProviderArgException naming the argument
        // and this class.
        Object result = argDescriptors13.get(argName);
        if (result == null)
            throw new NdUnsupportedProviderArgException(NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
        else
            return (NdProviderArgDescriptor) result;
    }

}
