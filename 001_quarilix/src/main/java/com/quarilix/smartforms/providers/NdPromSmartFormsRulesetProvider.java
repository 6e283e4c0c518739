/*
 * Lists SmartForms ruleset instances as choices, keyed by repository GUID and shown as name plus
 * location, keeping only those whose ruleset document type equals the Document Type argument.
 * Beyond the base arguments it registers a mandatory template argument, whose value getTemplate
 * turns into a reference and loads. For linked paths it resolves the segment before the first dot
 * to a location, finds the instance there in the unwrapped project, and looks up any remaining
 * dotted segments inside that instance.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlTypeArg;
import com.quarilix.template.engine.provider.NdDesignProviderStructuredTemplateArg;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.deploy.proxy.NdFilteredPromProjectProxy;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsContentFactory;
import com.quarilix.template.repository.provider.NdLinkedInstantiationElementProvider;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.HashMap;
import java.util.Map;

public class NdPromSmartFormsRulesetProvider extends NdPromSmartFormsEntityProvider implements NdLinkedInstantiationElementProvider {

	/**
	 * Reads the document type through a ruleset view built by the content factory; a null or empty
	 * type counts as BLANK, so an unset argument, read as an empty string, matches nothing.
	 */
	private boolean matchesDocumentType(NdPromInstance smartFormsRuleset, String documentType){
        String rulesetDocumentType = (String)NdPromSmartFormsContentFactory.createPromRuleset(smartFormsRuleset).getDocumentTypeString();
        if(rulesetDocumentType == null || "".equals(rulesetDocumentType)){ //$NON-NLS-1$
            rulesetDocumentType = _BLANK_DOC_TYPE;
        }
        return rulesetDocumentType.equals(documentType);
	}

    public NdPromSmartFormsRulesetProvider(){
        super();
        // Registers the template argument so getDescriptor accepts it alongside the two base
        // arguments.
        argInfo.put("template", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    public String getDisplayName(NdProviderContext providerContext) throws NdTemplateException{
        return NdStrings.getString("RulesetProviderDisplayName");
    }

    public String getDescription(NdProviderContext providerContext) throws NdTemplateException{
        return NdStrings.getString("RulesetProviderDescription");
    }

    public String getDisplayKey(NdProviderContext providerContext) throws NdTemplateException{
        return "SmartFormsRulesetsProvider";
    }

    /**
     * Must stay equal to the key registered in the constructor.
     */
    public static final String ARG_TEMPLATE = "template";
    /**
     * Set by getTemplate and kept between calls; if argValues holds no template entry, the value
     * from an earlier call, or null, is what gets loaded.
     */
    NdRepositoryItemReference templateReference;

    protected NdPromSchemaTypeFilter getEntityFilter(NdRomSchemaSupport schemaSupport){
        return new RulesetInstanceFilter(schemaSupport);
    }

    protected Map getAllMatchingEntities(NdProviderContext context) throws NdTemplateException{
		NdPromItem[] promItems = getAllMatchingPromItems(context);
		Map matchingEntities = new HashMap(promItems.length);
		for (int i = 0; i < promItems.length; i++) {
			try {
				// The cast holds because RulesetInstanceFilter admits only NdPromInstance content.
				NdPromInstance smartFormsRuleset = (NdPromInstance) promItems[i].getItemContent();
				String id = smartFormsRuleset.getRepositoryItemGUID().toString();
                String documentType = getArgumentValue(DOCUMENT_TYPE, context);
				if (documentType != null) {
					if (matchesDocumentType(smartFormsRuleset, documentType)) {
                        // Display text is the name, then the full location minus its first
                        // character in parentheses; for example, name Checks at /forms/Checks
                        // becomes Checks (forms/Checks).
                        String baseLocation = smartFormsRuleset.getFullLocation().toString();
                        StringBuffer b = new StringBuffer();
                        b.append(smartFormsRuleset.getName()).append(" (");
                        b.append(baseLocation.substring(1)).append(")");
						// Keyed by GUID string, so two instances with the same name remain
						// separate entries.
						matchingEntities.put(id, b.toString());
					}
				}
			} catch (NdRomException e) {
				throw new NdTemplateException(e);
			}
		}
		return matchingEntities;
    }

    /**
     * Requires, on top of the superclass's inclusion test for code 305, that the item content be
     * an NdPromInstance.
     */
    private class RulesetInstanceFilter extends NdPromSchemaTypeFilter {
        RulesetInstanceFilter(NdRomSchemaSupport schemaSupport) {
            super(305, schemaSupport);
        }

        public boolean isPromItemIncluded(NdPromItem promItem) throws NdRomException {
            boolean itemInFilter = super.isPromItemIncluded(promItem);
            return itemInFilter && promItem.getItemContent() instanceof NdPromInstance;
        }
    }

    /**
     * Replaces the base descriptors, repeating subproject and document type and adding the
     * template argument, which is mandatory, allows global and local templates and is marked as
     * imported.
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

        NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        templateArg.setDisplayName(NdStrings.getString("TemplateArgDisplayName"));
        templateArg.setDescription(NdStrings.getString("TemplateArgDescription"));
        templateArg.setGlobalTemplateAllowed(true);
        templateArg.setLocalTemplateAllowed(true);
        templateArg.setTemplateImported(true);
        templateArg.setMandatory(true);

        return new NdDesignProviderArg[]{subProjectArg, docTypeArg, templateArg};


    }

    /**
     * argValues must already be set by setArgs, since the loop reads its length; when several
     * template entries exist the last one wins, unlike getArgumentValue where the first wins.
     */
    public NdTemplate getTemplate(NdProviderContext context) throws NdTemplateException{
        for(int i=0;i<argValues.length;i++){
            if(argValues[i].getName().equals(ARG_TEMPLATE)){
               templateReference = createRepositoryItemReference(context, argValues[i].getValue());
            }
        }
        try{
            // An NdInvalidTemplateException from loading is rethrown wrapped as
            // NdTemplateException.
            return context.getTemplateManager().loadTemplate(templateReference, null);
        } catch (NdInvalidTemplateException e){
            throw new NdTemplateException(e);
        }
    }

    private NdPromInstance findInstance(NdProviderContext providerContext, NdLocation location){
        NdPromProject promProject = NdPromProviderUtil.getPromProject(providerContext);
        return lookupInstance(promProject, location);
    }

    /**
     * Unwraps a filtered proxy, builds a reference from the string with its template manager and
     * resolves it; a bad string surfaces as NdTemplateException.
     */
    private NdLocation resolveInstanceLocation(NdProviderContext context, String location) throws NdTemplateException{
        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
        if(promProject instanceof NdFilteredPromProjectProxy){
            promProject = (NdPromProject) ((NdFilteredPromProjectProxy) promProject).getProxyTarget();
        }
        NdTemplateManager templateManager = promProject.getTemplateManager();

        NdRepositoryItemReference reference;
        try{
            reference = templateManager.getReferenceFactory().createRepositoryItemReference(location);
        } catch (IllegalArgumentException e){
           throw new NdTemplateException(e);
        }
        NdLocation smartFormsRulesetLocation = templateManager.getReferenceResolver().resolveReference(reference);
        return smartFormsRulesetLocation;
    }

    /**
     * Unwraps a filtered proxy before the absolute-location lookup; returns null when no entry
     * exists there or the ROM lookup fails, and casts any found content to NdPromInstance.
     */
    private NdPromInstance lookupInstance(NdPromProject promProject, NdLocation location){
        if (promProject instanceof NdFilteredPromProjectProxy) {
            promProject = (NdPromProject)((NdFilteredPromProjectProxy)promProject).getProxyTarget();
        }

        NdPromInstance instance = null;
        NdPromItem item;
        try {
            item = (NdPromItem)promProject.lookupEntryByAbsoluteLocation(location);
            if (item != null)
                instance = (NdPromInstance)item.getItemContent();
        } catch (NdRomException e) {
            instance = null;
        }

        return instance;
    }

    /**
     * The part before the first dot names the ruleset and the rest, if any, is looked up inside
     * it. Example: forms/R1.a.b resolves forms/R1, then asks that instance for a.b; with no dot
     * the instance itself is returned, and null if none is found.
     */
    public NdInstantiationElement getLinkedInstantiationElement(NdProviderContext providerContext, String path) throws NdTemplateException{
        int indexOfDot = path.indexOf('.');
        String pathToLookup;
        if (indexOfDot == -1){
            pathToLookup = path;
        } else{
            pathToLookup = path.substring(0, indexOfDot);
        }

        NdLocation smartFormsRulesetLocation = resolveInstanceLocation(providerContext, pathToLookup);

        NdInstantiationElement root = findInstance(providerContext, smartFormsRulesetLocation);
        if (indexOfDot != -1 && root != null)
            root = root.lookup(path.substring(indexOfDot + 1));

        return root;
    }
}
