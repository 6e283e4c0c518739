/*
 * Base for smart-forms entities whose node holds a "local-id" text child and an optional "i18n"
 * child. Both are wrapped on first use and cached in two fields. generateLocalId fills the
 * local-id text from a DeterminatorKey and writes the renamed content back at the subclass's
 * index. Cloning clears both caches so the copy builds its own wrappers and gets a fresh id.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.ManagedEntityContent;
import com.quarilix.util.DeterminatorKey;

public abstract class EntityWithLocalId extends ManagedEntityContent implements NdPromSmartFormsEntityContent {
	public EntityWithLocalId(NdNamedContent content, NdPromEntityNode node) {
		super(content, node);
		localIdContent = null;
		i18nContent = null;		
	}
		
	// I18N element
	public NdPromSmartFormsModelContent getI18NContent() {
		// Wraps the i18n child on the first call only; later calls return the cached wrapper until
		// addI18NSection or resetContents replaces it.
		if (i18nContent == null)
			i18nContent = new SmartFormsModelContent(node().getChildByName("i18n"), this);
		return i18nContent;
	}
	
	public abstract void setI18NContent(NdPromSmartFormsModelContent _i18nContent); 
	
	public void addI18NSection() {
		// Adds an empty i18n element only when none exists, so repeated calls never duplicate it;
		// the cached wrapper is rebuilt either way.
		if (node().getChildByName("i18n") == null) {
			NdNamedContent i18nContent = new NdNamedContent("i18n");
			node().addElement(i18nContent);
		}
		i18nContent = new SmartFormsModelContent(node().getChildByName("i18n"), this);
	}
	
	// LOCAL-ID element 
	/**
	 * Creates local-id itself, replacing any existing text with a newly generated id.
	 */
	public void generateLocalId() {		
		// Runs only while the local-id is not cached, so once getLocalId or an earlier call has
		// cached it, no new id is generated.
		if (localIdContent == null) {
			localIdContent = PromContentUtils.toTextContent(node().getChildByName("local-id"));
			if (! "".equals(localIdContent.getContentContainer().getText())) {
				localIdContent.getContentContainer().removeAllChildren();			
			}
			DeterminatorKey determinatorKey = new DeterminatorKey(this);
			localIdContent.getContentContainer().addText(determinatorKey.generate(DeterminatorKey.LOCAL_ID));
			localIdContent=PromContentUtils.renameTextContent("local-id", localIdContent);
			// The subclass's getLocalIdIndex decides where the local-id element sits among the
			// names from allNames.
			PromContentUtils.updateNamedContent(node(), localIdContent, allNames(), getLocalIdIndex());
		}
	}
	
	protected abstract int getLocalIdIndex();
	
	public NdPromTextContent getLocalId() {
		if (localIdContent == null)
			localIdContent = PromContentUtils.toTextContent(node().getChildByName("local-id"));
		return localIdContent;
	}
	
	public NdRepositoryItemReference getReference() {
		NdPromTemplate template = findTemplate();
		return template != null? template.getReference() : null;
	}
	
	/**
	 * @return clone with a newly generated local id
	 */
	public Object clone() {
		EntityWithLocalId cloned = (EntityWithLocalId) super.clone();
		// The cached wrappers are cleared first; otherwise generateLocalId would see a non-null
		// local-id field and skip making the new id.
		cloned.resetContents();
		cloned.generateLocalId();
		cloned.getI18NContent();
		cloned.getI18NContent();
		return cloned;
	}
	
	private void resetContents() {
		localIdContent = null;
		i18nContent = null;
		i18nContent = null;		
	}
	
	private NdPromTextContent localIdContent = null;
	protected NdPromSmartFormsModelContent i18nContent;	
}
