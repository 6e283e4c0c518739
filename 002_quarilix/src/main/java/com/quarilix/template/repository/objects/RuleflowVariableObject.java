/*
 * Exposes a ruleflow variable's name, type and optional initial value, each read from a named
 * child of the variable's content.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

class RuleflowVariableObject extends SrlObjectBase
	implements NdTemplateRepositoryRuleflowVariable {
	
	RuleflowVariableObject(NdNamedContent content) {
		super(content);
	}

	public String getName() {
		return SrlObjectBase.getTextContent(
			getContent().getChildByName("name"));
	}

	public NdTemplateRepositorySrlGenericType getSrlGenericType() {
		return SrlObjectBase.parseGenericType(
			getContent().getChildByName("structured-type"));
	}

	public NdTemplateRepositorySrlExpr getInitialValueSrlExpr() {
		NdContentContainer container =
			(NdContentContainer)getContent().getChildByName("structured-value");
		// A missing structured-value child gives null. Otherwise only its first element is parsed
		// as the initial-value expression.
		return (container == null) ? null :
			SrlObjectBase.parseExpr((NdNamedContent)container.getElementAt(0));
	}

	public void setName(String name) {
	}

	public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType) {
	}

	public void setInitialValueSrlExpr(NdTemplateRepositorySrlExpr initialValueSrlExpr) {
	}

}
