/*
 * Presents an enumeration section of a template, found as the srl/enumeration named content,
 * through its comment, name and item list, and renders it as text. Each getter first calls
 * loadEnumeration, which looks the content up and caches it in enumerationContent. Later calls
 * reuse the cached node.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class SrlEnumerationEntityImpl extends AbstractTemplateSection
	implements NdTemplateRepositorySrlEnumerationEntity {
	/**
	 * Cached enumeration node; it stays null until a lookup finds it.
	 */
	private NdNamedContent enumerationContent;

    SrlEnumerationEntityImpl(String name, TemplateDirectory templateDirectory, NdTemplateRepositoryManager aRepositoryManager) {
		super(name, templateDirectory);
		
	}
	
	/**
	 * The lookup runs only while the cache is null, so if it returns null the next getter repeats
	 * it.
	 */
	private void loadEnumeration() {
		if (enumerationContent == null)
			enumerationContent = findNamedContent("srl", "enumeration");
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity#getComment()
	 */
	public String getComment() {
		loadEnumeration();
		return SrlObjectBase.getTextContent(
			enumerationContent.getChildByName("comment"));
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity#getName()
	 */
	public String getName() {
		loadEnumeration();
		return SrlObjectBase.getTextContent(
			enumerationContent.getChildByName("name"));
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity#getEnumItems()
	 */
	public String[] getEnumItems() {
		loadEnumeration();
		NdContentContainer enumItems = 
			(NdContentContainer)enumerationContent.getChildByName("enum-items");
		// Items keep the child order of enum-items, and each child's text becomes one entry.
		int count = enumItems.getElementCount();
		String[] result = new String[count];
		for (int i=0; i < count; i++)
			result[i] = SrlObjectBase.getTextContent(
				(NdNamedContent)enumItems.getElementAt(i));
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity#setComment(java.lang.String)
	 */
	public void setComment(String comment) {
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity#setName(java.lang.String)
	 */
	public void setName(String name) {
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity#setEnumItems(java.lang.String[])
	 */
	public void setEnumItems(String[] enumItems) {
	}
	
	/**
	 * Example: comment Colors, name Color and items red and green give the lines "// Colors",
	 * "Color is one of {", "red,", "green", "}". With no items the braces enclose one empty line,
	 * and a null comment omits the first line.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		String comment = getComment();
		if (comment != null)
			sb.append("// ").append(comment).append('\n');
		sb.append(getName()).append(" is one of {\n");
		String[] enumItems = getEnumItems();
		for (int i=0; i < enumItems.length; i++) {
			if (i > 0)
				sb.append(",\n");
			sb.append(enumItems[i]);
		}
		sb.append("\n}\n");
		return sb.toString();
	}

}
