/*
 * Base for providers that offer repository items as a list of choices, with item ids as
 * instantiation and content values and display names as values. Subclasses supply the item filter
 * and build the id-to-name map, normally from getAllMatchingPromItems, which extracts items from
 * the context's project or a chosen subproject. Arguments arrive through setArgs, are cleared by
 * reset and are read by getArgumentValue. Every list and conversion method rebuilds the map on
 * each call rather than caching it.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdMissingDynamicArgumentException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlTypeArg;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base class for SmartForms ROM item selection providers.
 */
public abstract class NdPromSmartFormsEntityProvider extends NdDefaultConstrainedListProvider implements NdRomSchemaConstants, NdDesignProvider{
    /**
     * Shared name of the document type argument: its argInfo key, its design argument name, and
     * the name subclasses read its value by.
     */
    protected static String DOCUMENT_TYPE = "Document Type";

    /**
     * Subclasses use this in place of a null or empty document type on an item, so such items
     * match only when the Document Type argument is literally BLANK.
     */
    protected String _BLANK_DOC_TYPE = "BLANK";
    /**
     * Argument name to descriptor table read by getDescriptor; subclasses register extra arguments
     * in their constructors after super() has added these two.
     */
    protected Hashtable argInfo = new Hashtable(3, 1.0F);

    /**
     * Null before setArgs and after reset; may hold several entries with one name, in which case
     * getArgumentValue takes the first.
     */
    protected NdProviderStaticArg[] argValues;

    public NdPromSmartFormsEntityProvider() {
        super();
        argInfo.put("subproject", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argInfo.put(DOCUMENT_TYPE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));

    }

    public void reset(NdProviderContext context){
        // After this, getArgumentValue returns an empty string for every name until setArgs is
        // called again.
        this.argValues = null;
    }

    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException{
        this.argValues = args;
    }

    public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException{
        // Keys come out in the map's iteration order, unsorted, so their positions need not line
        // up with the sorted array from getAllowedDisplayValues.
        return (String[])getAllMatchingEntities(context).keySet().toArray(new String[0]);
    }

    public Object[] getAllowedDisplayValues(NdProviderContext context) throws NdTemplateException{
        // Every display value must be a String, or toArray into a String array fails with
        // ArrayStoreException; sorting is then alphabetical, so Beta and Alpha come back as Alpha,
        // Beta.
        Object[] displayObjs = getAllMatchingEntities(context).values().toArray(new String[0]);
        Arrays.sort(displayObjs);
        return displayObjs;
    }

    public String convertToContentValue(NdProviderContext context, String instantiationValue) throws NdTemplateException{
        return instantiationValue;
    }

    public Object convertToDisplayValue(NdProviderContext context, String instantiationValue) throws NdTemplateException{
        return getAllMatchingEntities(context).get(instantiationValue);
    }

    /**
     * Linear reverse lookup returning the first key whose display value equals the argument, or
     * null if none does. displayValue must be non-null because its equals is called; when two
     * items share a display name, which id comes back depends on map iteration order.
     */
    public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException{
        Map map = getAllMatchingEntities(context);
        Set keySet = map.keySet();
        Iterator iter = keySet.iterator();
        while (iter.hasNext()){
            String key = (String) iter.next();
            if (displayValue.equals(map.get(key))){
                return key;
            }
        }
        return null;
    }

    /**
     * Subproject is selectable with an empty choice list and document type is mandatory, both
     * defaulting to an empty string. The ruleset subclass overrides this and repeats both
     * definitions, so edits here need the same change there.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException{

        NdDesignProviderSelectableArg subProjectArg = new NdDesignProviderSelectableArg("subproject");
        subProjectArg.setDisplayName(NdStrings.getString("SubProjectArgDisplayName"));
        subProjectArg.setDescription(NdStrings.getString("SubProjectArgDescription"));
        subProjectArg.setChoices(new String[] {});
        subProjectArg.setDefaultValue(""); //$NON-NLS-1$

        NdDesignProviderSrlTypeArg docTypeArg = new NdDesignProviderSrlTypeArg(DOCUMENT_TYPE);
        docTypeArg.setDisplayName(NdStrings.getString("DocumentTypeArgDisplayName"));
        docTypeArg.setDescription(NdStrings.getString("DocumentTypeArgDescription"));
        docTypeArg.setDefaultValue(""); //$NON-NLS-1$
        docTypeArg.setMandatory(true);
        return new NdDesignProviderArg[]{subProjectArg, docTypeArg};
    }

    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException{
        NdProviderArgDescriptor argDesc = (NdProviderArgDescriptor) argInfo.get(argName);
        if (argDesc == null){
            // Unknown names fail with a message naming the argument and the concrete provider
            // class.
            throw new NdUnsupportedProviderArgException(NdStrings.formatMessage("InvalidArgumentName", argName, getClass().getName()));
        } else{
            return argDesc;
        }

    }

    /**
     * Return the list of items that we are interested in.
     *
     * @return items we are interested in.
     */
    protected NdPromItem[] getAllMatchingPromItems(NdProviderContext context) throws NdTemplateException{
        NdPromItem[] schemaItems;
        // The context's project is the default working project; a ROM failure anywhere below is
        // rethrown wrapped in NdTemplateException.
        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
        try{
            String selectedSubProject = getArgumentValue("subproject", context); //$NON-NLS-1$
            // An empty subproject argument, or one equal to the current project's location string,
            // leaves the project unchanged; an unset argument reads as an empty string and skips
            // the lookup.
            if(selectedSubProject != null && selectedSubProject.length() > 0 && ! promProject.getLocation().toString().equals(selectedSubProject) ) {
                // user choose a subproject so lookup the subproject and use it as working PROM
                promProject = NdPromProjectUtil.lookupSubProject(promProject, selectedSubProject);
            }

            // If promProject is null here, an empty item array is returned instead of an error.
            if(promProject != null) {
                NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(promProject.getRomConnectionContext().getSchemaManager());
                NdPromDefaultItemExtractor extractor = new NdPromDefaultItemExtractor(schemaSupport);
                // The subclass's filter, built on the same schema support as the extractor,
                // decides which items are extracted.
                extractor.setFilter(getEntityFilter(schemaSupport));
                schemaItems = extractor.extract(promProject);
            } else {
                schemaItems = new NdPromItem[0];
            }
        }catch(NdRomException e) {
            throw new NdTemplateException(e);
        }
        return schemaItems;
    }

    /**
     * Never returns null on the paths shown: no array, no matching name or an empty value all give
     * an empty string. Only when the value is empty and the argument is flagged not available is
     * missingDynamicArgument given the reason first. Example: with subproject empty and template
     * set, asking for subproject returns an empty string.
     */
    protected String getArgumentValue(String argumentName, NdProviderContext context) throws NdMissingDynamicArgumentException{
        // May be more than one with same name (if more than one value allowed).
        // First one wins!
        NdProviderStaticArg arg = null;
        if (argValues != null && argValues.length > 0){
            for (int iArg = 0; iArg < argValues.length; ++iArg){
                if (argValues[iArg].getName().equals(argumentName)){
                    arg = argValues[iArg];
                    break;
                }
            }
        }

        if (arg == null){
            return ""; //$NON-NLS-1$
        } else{
            String value = arg.getValue();
            if (value != null && value.length() > 0)
                return value;

            if (arg.isNotAvailable()){
                missingDynamicArgument(argumentName, context, arg.getNotAvailableReason());
                return ""; //$NON-NLS-1$
            }

            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Return the NdPromSchemaTypeFilter to be used
     *
     * @param schemaSupport NdRomSchemaSupport to use
     */
    protected abstract NdPromSchemaTypeFilter getEntityFilter(NdRomSchemaSupport schemaSupport);

    /**
     * Returns the list of items of schemaType of interest for given context
     *
     * @param context NdProviderContext used to gather information needed to gather list
     * @return Map containing items of interest, keyed by id, with value being its display name
     * @throws NdTemplateException if there was an error gathering items
     */

    protected abstract Map getAllMatchingEntities(NdProviderContext context) throws NdTemplateException;

}
