/*
 * Lists the valued templates of project items that lie within the validation scope returned by the
 * inherited getValidationScope. An item extractor, filtered by content type and bounded by that
 * scope, pulls items from the project. Each item's template is kept if it is valued; otherwise its
 * valued direct children are kept instead. The other methods return fixed type, display and key
 * strings and reuse the base class's argument descriptors.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.Vector;

/**
 * 
 * <code>NdPromProviderReferenceProvider</code> returns the valued
 * templates, including those nested in structured templates, of the
 * project items within the validation scope.
 * <p>
 */
public class NdPromProviderReferenceProvider extends ValidationScopeProvider
			implements NdDesignProvider, NdRomSchemaConstants {
	
	protected NdTemplate[] getAllowedTemplates(final NdProviderContext context)
						throws NdRomException {
		final NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
		
		// The schema support is final because the anonymous filter below uses it to read each
		// item's content type.
		final NdRomSchemaSupport support = 
			new NdRomSchemaSupport(promProject.getRomConnectionContext().getSchemaManager());
		NdPromDefaultItemExtractor extractor = new NdPromDefaultItemExtractor(support);
		extractor.setFilter(new NdPromItemFilter() {
						
			public boolean isPromItemIncluded(NdPromItem item) {
				// Only items whose content type is 5 or 2 pass the filter, so extract returns
				// nothing else.
				int contentType = support.getContentType(item);
				return contentType == 5 	||
					   contentType == 2;
			}
		});
		// The breadth set from the validation scope limits which project items extract visits.
		extractor.setBreadth(getValidationScope());
		NdPromItem[] promItems = extractor.extract(promProject);
		Vector templates = new Vector();
		
		for (int i = 0; i < promItems.length; i++) {
		
			NdTemplate template = 
				(NdTemplate)promItems[i].getItemContent();
			
			if (template.isValued())
				templates.addElement(template);
			else {
				// Any template that is not valued is cast to a structured template, and only its
				// direct children that are valued are added, so templates nested deeper are not
				// searched.
				NdStructuredTemplate sTemplate = 
					(NdStructuredTemplate)template;
				NdTemplate[] sTemplates = 
					sTemplate.getTemplates();

				for (int j = 0; j < sTemplates.length; j++) {
					NdTemplate sTemp = sTemplates[j];
					if (sTemp.isValued())
						templates.addElement(sTemp);
				}
			}

		}
		
		// The array keeps extraction order, with children in their parent's order, and is empty
		// when nothing matches.
		NdTemplate[] allowedTemplates = 
			new NdTemplate[templates.size()];
		templates.copyInto(allowedTemplates);
		return allowedTemplates;
	}

	public String getProviderType(NdProviderContext context)
			throws NdTemplateException {
		return "Provider reference provider";
	}

	public String getDisplayName(NdProviderContext context)
			throws NdTemplateException {
        return NdStrings.getString("ProviderReferenceProviderDisplayName");
	}

	public String getDescription(NdProviderContext context)
			throws NdTemplateException {
        return NdStrings.getString("ProviderReferenceProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context)
			throws NdTemplateException {
        return "ProviderReferenceProvider";
	}

	/**
	 * @see com.quarilix.template.engine.provider.NdDesignProvider#getArgumentDescriptors(com.quarilix.template.engine.NdProviderContext)
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
			throws NdTemplateException {
		// Returns the base class's descriptors unchanged.
		return super.getArgumentDescriptors(context);
	}
}
