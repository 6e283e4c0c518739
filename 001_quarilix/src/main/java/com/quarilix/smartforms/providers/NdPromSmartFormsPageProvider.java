/*
 * Lists SmartForms page items as choices, keyed by reference string and shown by page name,
 * keeping only pages whose page model's document type equals the Document Type argument.
 * Candidates come from the base class extraction with a filter built on code 302; for each one a
 * page model is created, given the Base64-decoded model content and compared. It also maps a
 * linked path to a repository location by resolving the segment before the first dot through the
 * unwrapped project's template manager.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.smartforms.NdDevSmartFormsPageModel;
import com.quarilix.smartforms.NdDevSmartFormsPageModelFactory;
import com.quarilix.smartforms.NdSmartFormsInitializationException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.deploy.proxy.NdFilteredPromProjectProxy;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsModelContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsPageContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsPageContentImpl;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBase64;

import java.util.HashMap;
import java.util.Map;

public class NdPromSmartFormsPageProvider extends NdPromSmartFormsEntityProvider implements NdLinkedPromEntityContentProvider {


	/**
	 * False when no page model could be built; a null or empty model type counts as BLANK.
	 * Example: an empty model type with argument BLANK gives true, while an unset argument, read
	 * as an empty string, matches no page.
	 */
	private boolean matchesDocumentType(NdPromSmartFormsPageContent smartForms, String documentType){
        NdDevSmartFormsPageModel pageModel = getPageModel(smartForms);
        if (pageModel == null) {
            return false;
        }
        String pageModelDocumentType = pageModel.getDocumentType();
        if(pageModelDocumentType == null || "".equals(pageModelDocumentType)){ //$NON-NLS-1$
            pageModelDocumentType = _BLANK_DOC_TYPE;
        }
        return pageModelDocumentType.equals(documentType);
	}

	protected Map getAllMatchingEntities(NdProviderContext context) throws NdTemplateException{
		NdPromItem[] promItems = getAllMatchingPromItems(context);
		Map matchingEntities = new HashMap(promItems.length);
		for (int i = 0; i < promItems.length; i++) {
			try {
				// The filter must yield only page content of this class, or the cast throws
				// ClassCastException.
				NdPromSmartFormsPageContentImpl smartFormsPage = (NdPromSmartFormsPageContentImpl) promItems[i].getItemContent();
				String id = smartFormsPage.getReference().toString();

				// Read again for each item, though the value is the same for the whole loop.
				String documentType = getArgumentValue(DOCUMENT_TYPE, context);
				if (documentType != null) {
					if (matchesDocumentType(smartFormsPage, documentType)) {
						matchingEntities.put(id, smartFormsPage.getName());
					}
				}
			} catch (NdRomException e) {
				throw new NdTemplateException(e);
			}
		}
		return matchingEntities;


	}

    protected NdPromSchemaTypeFilter getEntityFilter(NdRomSchemaSupport schemaSupport){
    	return new PageTypeFilter(schemaSupport);
    }

    public String getDescription(NdProviderContext providerContext) throws NdTemplateException
    {
        return NdStrings.getString("PageProviderDescription"); //$NON-NLS-1$
        
    }


    public String getDisplayKey(NdProviderContext providerContext) throws NdTemplateException
    {
    	// Fixed key, unlike the localized name and description.
    	return "SmartFormProvider"; //$NON-NLS-1$
    }

   
    public String getDisplayName(NdProviderContext providerContext) throws NdTemplateException
    {
        return NdStrings.getString("PageProviderDisplayName"); //$NON-NLS-1$
    }


	/**
	 * Passes code 302 to the superclass filter and adds no inclusion rule of its own.
	 */
	private class PageTypeFilter extends NdPromSchemaTypeFilter {

		PageTypeFilter(NdRomSchemaSupport schemaSupport) {
			super(302, schemaSupport);
		}
		
	}
	 

    
    /**
     * Base64-decodes the content's string form and builds text from the bytes with the platform
     * default charset.
     */
    private String decodeModelContent(NdPromSmartFormsModelContent modelContent){
        return new String(decodeBase64(modelContent.toString()));
    }
    
    private byte[] decodeBase64(String string) {
    	return NdBase64.decode(string);
    }

    /**
     * Creates a new model on each call, so every page comparison decodes and initializes again;
     * returns null when the factory offers no model or initialization fails, after printing the
     * stack trace.
     */
    private NdDevSmartFormsPageModel getPageModel(NdPromSmartFormsPageContent smartForms){
        NdDevSmartFormsPageModel smartFormsPageModel= null;
        try {
            smartFormsPageModel = NdDevSmartFormsPageModelFactory.tryGetSmartFormPageModelInstance();
            if (smartFormsPageModel != null) {
                smartFormsPageModel.initialize(decodeModelContent(smartForms.getPageModelContent()));
            }
       }catch (NdSmartFormsInitializationException e) {
            e.printStackTrace();
            smartFormsPageModel = null;
       }
       return smartFormsPageModel;
    }

    /**
     * A filtered proxy is unwrapped so its target's template manager does the resolution; an
     * IllegalArgumentException from building the reference is rethrown as NdTemplateException.
     */
    private NdLocation resolveLocation(NdProviderContext context, String location) throws NdTemplateException {
        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
		if (promProject instanceof NdFilteredPromProjectProxy) {
			promProject = (NdPromProject) ((NdFilteredPromProjectProxy) promProject).getProxyTarget();
		}
		NdTemplateManager templateManager = promProject.getTemplateManager();

        NdRepositoryItemReference reference;
        try {
			reference = templateManager.getReferenceFactory().createRepositoryItemReference(location);
		} catch (IllegalArgumentException e) {
			throw new NdTemplateException(e);
		}
        NdLocation smartFormsPageLocation = templateManager.getReferenceResolver().resolveReference(reference);
        return smartFormsPageLocation;
    }

    /**
     * Only the segment before the first dot is resolved and the rest is dropped; for example,
     * forms/Main.Field resolves forms/Main.
     */
    public NdLocation getLinkedPromEntityContentLocation(NdProviderContext providerContext, String path) throws NdTemplateException {
		int indexOfDot = path.indexOf('.');
		String pathToLookup;
		if (indexOfDot == -1) {
			pathToLookup = path;
		} else {
			pathToLookup = path.substring(0, indexOfDot);
		}
		return resolveLocation(providerContext, pathToLookup);
	}

}
