/*
 * Builds template repository elements of one kind, which is fixed when the factory is constructed,
 * so a caller keeps one factory per element type and calls newElement again and again with a name,
 * a parent directory and a manager. newElement switches on the stored type code and constructs the
 * matching element class under the given parent. For most kinds it then stamps a four-entry
 * attribute array of type, subType, contentType and target before returning the element. The root
 * and directory cases return without attributes, and an unrecognised code fails with an exception.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;
import com.quarilix.template.repository.schema.NdTemplateRepositorySchemaConstants;

public class NdDefaultTemplateRepositoryElementFactory
	implements
		NdTemplateRepositoryElementFactory,
		NdTemplateRepositorySchemaConstants {

	/**
	 * Element type code chosen at construction and assigned nowhere else, so every newElement call
	 * on one factory takes the same switch branch.
	 */
	private int type;

	/**
	 * The code is not checked here against the supported cases; an unsupported code only shows up
	 * when newElement is called and throws.
	 */
	public NdDefaultTemplateRepositoryElementFactory(int elementType) {

		this.type = elementType;
	}

	public NdTemplateRepositoryElement newElement(String name,
			NdTemplateRepositoryDirectory parentDirectory,
			NdTemplateRepositoryManager manager)
			throws NdTemplateRepositoryException {

		// The cast runs before the switch, so a parent that is not a TemplateDirectory raises
		// ClassCastException for every type, even root, which never uses the directory; a null
		// parent passes the cast.
		TemplateDirectory directory = (TemplateDirectory) parentDirectory;
		NdTemplateRepositoryElement element;
		switch (type) {
			case 2 : { // root
				// The root is built from the name and manager only; its constructor can throw
				// NdRepositoryException, which is wrapped so callers only ever see
				// NdTemplateRepositoryException.
				try {
					element = new TemplateRoot(name, manager);
				} catch (NdRepositoryException error) {
					throw new NdTemplateRepositoryException(error);
				}
				break;
			}
			case 10 : { // class
				element = new ClassEntity(name, directory, manager);
				// Attributes are applied after construction with a fresh array on each call; the
				// cases from 10 to 17 all use subType none, contentType static and target srl, and
				// differ only in the type string.
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"srl class"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			case 11 : { // named object
				element = new NamedObjectEntity(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"srl named object"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			case 12 : { // enumeration
				element = new SrlEnumerationEntityImpl(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"srl enumeration"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			case 13 : { // variable
				element = new VariableEntity(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"srl variable"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			case 14 : { // pattern
				element = new PatternEntity(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"srl pattern"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			case 15 : { // ruleset
				element = new RulesetEntity(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"srl ruleset"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			case 16 : { // function
				element = new SrlFunctionEntityImpl(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"srl function"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			case 17 : { // rule
				element = new SrlRuleEntityImpl(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"srl rule"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			// Both event rule kinds use type srl event rule and are told apart only by subType:
			// object here, property in the next case. For example, a factory built with 19 yields
			// a PropertyEventRuleEntity whose attributes are type=srl event rule,
			// subType=property, contentType=static, target=srl.
			case 18 : { // object event rule
				element = new ObjectEventRuleEntity(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"srl event rule"),
								new NdTemplateRepositoryAttribute("subType",
										"object"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			case 19 : { // property event rule
				element = new PropertyEventRuleEntity(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"srl event rule"),
								new NdTemplateRepositoryAttribute("subType",
										"property"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			// Plain directory elements get no manager and no attributes; this branch and the root
			// branch are the only ones that skip setAttributes.
			case 20 : { // directory
				element = new TemplateElement(name, directory);
				break;
			}
			// Region is the only kind stamped with contentType instance and target repository;
			// every other kind that gets attributes uses static and srl.
			case 21 : { // region
				element = new TemplateRegion(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"region"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"instance"),
								new NdTemplateRepositoryAttribute("target", "repository")});
				break;
			}
			// Ruleflow and question set keep subType none and the static/srl pair, but their type
			// strings lack the srl prefix that the entity cases above use.
			case 22 : { // ruleflow
				element = new RuleflowEntity(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"ruleflow"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			case 23 : { // question set
				element = new AaiQuestionSetImpl(name, directory, manager);
				element
						.setAttributes(new NdTemplateRepositoryAttribute[]{
								new NdTemplateRepositoryAttribute("type",
										"question set"),
								new NdTemplateRepositoryAttribute("subType",
										"none"),
								new NdTemplateRepositoryAttribute(
										"contentType",
										"static"),
								new NdTemplateRepositoryAttribute("target", "srl")});
				break;
			}
			// Any code other than 2 and 10 to 23 ends here, including 3 to 9; the thrown exception
			// carries no message or cause.
			default : {
				throw new NdTemplateRepositoryException();
			}
		}
		return element;
	}
}
