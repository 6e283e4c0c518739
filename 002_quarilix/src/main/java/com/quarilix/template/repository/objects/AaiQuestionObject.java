/*
 * Reads a question's prompt, class name and property from its named content tree. The prompt is
 * the text of the child "questionPrompt", while the class name and the property are the first and
 * second elements of the "classProperty" container.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

class AaiQuestionObject extends SrlObjectBase
	implements NdTemplateRepositoryAaiQuestion {

	AaiQuestionObject(NdNamedContent content) {
		super(content);
	}

	public String getPrompt() {
		return SrlObjectBase.getTextContent(
			(NdNamedContent)getContent().getChildByName("questionPrompt"));	
	}

	/**
	 * The class name is element 0 of classProperty and getProperty reads element 1 of the same
	 * container, so the order of those two children decides which value each getter returns.
	 */
	public String getClassName() {
		NdContentContainer classProperty = 
			(NdContentContainer)getContent().getChildByName("classProperty");
		return SrlObjectBase.getTextContent(
			(NdNamedContent)classProperty.getElementAt(0));
	}

	public String getProperty() {
		NdContentContainer classProperty = 
			(NdContentContainer)getContent().getChildByName("classProperty");
		return SrlObjectBase.getTextContent(
			(NdNamedContent)classProperty.getElementAt(1));
	}

	public void setPrompt(String prompt) {
	}

	public void setClassName(String className) {
	}

	public void setProperty(String property) {
	}

}
