/*
 * Creates smart-forms content objects: page and form contents, forms, rulesets, rules, and the
 * named-content trees behind event rules, models, external items and the meta collections. Most
 * builders create an NdNamedContent node with a fixed element name, add the child nodes that the
 * wrapper starts with, and wrap the node with a null parent. Event rules also receive a generated
 * local id and the parent project's management properties. The other builders return the wrapper
 * without further setup.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.PromContentUtils;

public class NdPromSmartFormsContentFactory implements NdInnovatorConstants {

	public static NdPromSmartFormsPageContent newSmartFormsPageContent(
			NdPromProject parentProject) {
		return (NdPromSmartFormsPageContent) new NdPromSmartFormsPageContentImpl(
				parentProject);
	}

	public static NdPromSmartFormsFormContent newSmartFormsFormContent(
			NdPromProject parentProject) {
		return (NdPromSmartFormsFormContent) new NdPromSmartFormsFormContentImpl(
				parentProject);
	}

	public static NdPromSmartFormsForm createSmartFormsForm(
			NdPromInstance instance) {

		return new SmartFormsForm(instance);
	}

	public static NdPromSmartFormsEventRuleContent newSmartFormsEventRuleContent(
			NdPromProject parentProject) {
		// Builds the tree event-rule with children name, local-id and rule-model, where rule-model
		// holds content, so the wrapper starts with these children already present.
		NdNamedContent newContent = new NdNamedContent("event-rule");
		newContent.addElement(new NdNamedContent("name"));
		newContent.addElement(new NdNamedContent("local-id"));
		NdNamedContent modelContent = new NdNamedContent("rule-model");
		modelContent.addElement(new NdNamedContent("content"));
		newContent.addElement(modelContent);

		// Passing null leaves the new rule without a parent ruleset, unlike wrapEventRuleContent,
		// which receives one.
		NdPromSmartFormsEventRuleContent eventContent = new SmartFormsEventRule(
				newContent, null);
		// The id is generated on the new wrapper first, and then the project's management
		// properties are applied to it.
		eventContent.generateLocalId();
		PromContentUtils.applyManagementProperties(eventContent, parentProject);

		return eventContent;
	}

	/**
	 * Package-private: wraps event-rule content that already exists under a ruleset, so no nodes
	 * are built, no local id is generated and no properties are applied.
	 */
	static NdPromSmartFormsEventRuleContent wrapEventRuleContent(
			NdNamedContent content, NdPromEntityNode parentRuleset) {
		return new SmartFormsEventRule(content, parentRuleset);
	}

	/**
	 * Model content is a single empty "content" node with no parent.
	 */
	public static NdPromSmartFormsModelContent newModelContent() {
		NdNamedContent namedContent = new NdNamedContent("content");
		return new SmartFormsModelContent(namedContent, null);
	}

	public static NdPromSmartFormsExternalItemContent newExternalItemContent() {
		NdNamedContent namedContent = new NdNamedContent("page-item");
		namedContent.addElement(new NdNamedContent("name"));
		namedContent.addElement(new NdNamedContent("content"));
		return new SmartFormsExternalItem(namedContent, null);
	}

	public static NdPromSmartFormsExternalCollectionContent newExternalItemCollectionContent() {
		NdNamedContent content = new NdNamedContent("page-items");
		return new ExternalItemCollection(content, null);
	}

	public static NdPromSmartFormsMetaCollectionContent newPageRefCollectionContent() {
		NdNamedContent content = new NdNamedContent("page-refs");
		return new PageRefCollection(content, null);
	}

	public static NdPromSmartFormsMetaCollectionContent newVariablesCollectionContent() {
		NdNamedContent content = new NdNamedContent("variables");
		return new VariableCollection(content, null);
	}

	public static NdPromSmartFormsMetaCollectionContent newParametersCollectionContent() {
		NdNamedContent content = new NdNamedContent("parameters");
		return new ParameterCollection(content, null);
	}

	public static EventRuleHolder newEventRulesCollectionContent() {
		NdNamedContent content = new NdNamedContent("event-rules");
		return new EventRuleCollection(content, null);
	}

	/**
	 * Same result as createPromRuleset; both return a new SmartFormsRulesetImpl over the instance.
	 */
	public static NdPromSmartFormsRuleset newRuleset(NdPromInstance instance) {
		return createPromRuleset(instance);
	}

	public static NdPromSmartFormsRule createPromRule(
			NdInstantiationElement ruleElement) {
		return new SmartFormsRuleImpl(ruleElement);
	}

	public static NdPromSmartFormsRuleset createPromRuleset(
			NdPromInstance instance) {
		return new SmartFormsRulesetImpl(instance);
	}

}
