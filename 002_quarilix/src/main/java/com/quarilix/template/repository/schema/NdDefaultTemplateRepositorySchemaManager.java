/*
 * Finds the schema entry that describes a repository element from its attributes.
 * lookupSchemaElement gathers the values of the "type", "subType", "contentType" and "target"
 * attributes and turns each into its integer code through one of four static name tables filled by
 * the static blocks. It then scans the schemaElements table for the entry whose four codes all
 * match. A bad name, a missing attribute or a combination the table lacks ends in
 * NdTemplateRepositorySchemaElementException. The name tables are shared by all instances and only
 * read after class loading, while each instance builds its own copy of the table.
 */
package com.quarilix.template.repository.schema;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryAttribute;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;

import java.util.Hashtable;

public class NdDefaultTemplateRepositorySchemaManager
		implements NdTemplateRepositorySchemaManager, NdTemplateRepositorySchemaConstants {

	public NdDefaultTemplateRepositorySchemaManager(
			NdTemplateRepositorySchemaManagerConfig pzConfig)
			{
	}

	/**
	 * Returns the field's own array, not a copy, so a caller that writes into it changes what
	 * later lookups on this instance find.
	 */
	public NdTemplateRepositorySchemaElement[] getSchemaElements() {
		return schemaElements;
	}

	/**
	 * Fourteen entries, each pairing four codes with the element code handed to its factory. Every
	 * four-code combination occurs once, so order matters only if a duplicate is added, because
	 * the scan returns the first match. Example: type "srl event rule", subType "property",
	 * contentType "static" and target "srl" give 26, 3, 3 and 1, which select the tenth entry,
	 * built with ELEMENT_SRL_PROPERTY_EVENT_RULE (19). Many names known to typesByName, such as
	 * "query", have no entry and end in SchemaElementNotFound.
	 */
	private NdTemplateRepositorySchemaElement[] schemaElements = {
			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_CLASS,
					SUB_TYPE_NONE,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_SRL_CLASS),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_NAMED_OBJECT,
					SUB_TYPE_NONE,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_SRL_NAMED_OBJECT),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_ENUMERATION,
					SUB_TYPE_NONE,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_SRL_ENUMERATION),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_VARIABLE,
					SUB_TYPE_NONE,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_SRL_VARIABLE),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_PATTERN,
					SUB_TYPE_NONE,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_SRL_PATTERN),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_RULESET,
					SUB_TYPE_NONE,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_SRL_RULESET),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_FUNCTION,
					SUB_TYPE_NONE,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_SRL_FUNCTION),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_RULE,
					SUB_TYPE_NONE,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_SRL_RULE),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_EVENT_RULE,
					SUB_TYPE_OBJECT,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_SRL_OBJECT_EVENT_RULE),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_EVENT_RULE,
					SUB_TYPE_PROPERTY,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_SRL_PROPERTY_EVENT_RULE),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_OTHER,
					SUB_TYPE_NONE,
					CONTENT_TYPE_TEMPLATE,
					TARGET_REPOSITORY,
					ELEMENT_TEMPLATE),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_RULEFLOW,
					SUB_TYPE_NONE,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_RULEFLOW),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_REGION,
					SUB_TYPE_NONE,
					CONTENT_TYPE_INSTANCE,
					TARGET_REPOSITORY,
					ELEMENT_REGION),

			new NdDefaultTemplateRepositorySchemaElement(
					TYPE_QUESTION_SET,
					SUB_TYPE_NONE,
					CONTENT_TYPE_STATIC,
					TARGET_SRL,
					ELEMENT_QUESTION_SET),

	};

	public NdTemplateRepositorySchemaElement lookupSchemaElement(
			NdTemplateRepositoryElement pzRepositoryElement)
			throws NdTemplateRepositoryException {
		// The element's attribute array is searched as is; a null element throws
		// NullPointerException before any lookup.
		return lookupSchemaElement(pzRepositoryElement.getAttributes());
	}

	public NdTemplateRepositorySchemaElement lookupSchemaElement(
			NdTemplateRepositoryAttribute[] ppzRepositoryAttributeArray)
			throws NdTemplateRepositoryException {
		// Each stays null unless an attribute with the matching name appears.
		String lzTypeName = null;
		String lzSubTypeName = null;
		String lzContentTypeName = null;
		String lzTargetName = null;

		// Names are compared with equals, so case and spelling must match the constants exactly.
		// Other names are skipped, and if a name repeats, the last value wins. A null array or a
		// null attribute name throws NullPointerException.
		for (int lnIndex = 0; lnIndex < ppzRepositoryAttributeArray.length;
			 lnIndex++) {
			String lzAttributeName =
					ppzRepositoryAttributeArray[lnIndex].getName();
			String lzAttributeValue =
					ppzRepositoryAttributeArray[lnIndex].getValue();

			if (lzAttributeName.equals(TYPE)) {
				lzTypeName = lzAttributeValue;
			} else if (lzAttributeName.equals(SUB_TYPE)) {
				lzSubTypeName = lzAttributeValue;
			} else if (lzAttributeName.equals(CONTENT_TYPE)) {
				lzContentTypeName = lzAttributeValue;
			} else if (lzAttributeName.equals(TARGET)) {
				lzTargetName = lzAttributeValue;
			}
		}

		// Each name must be known to its table before the search starts, and an unknown value
		// throws the matching Invalid message with that value. A missing attribute leaves its name
		// null, which throws the matching Invalid message as well.
		int lnType = lookupType(lzTypeName);
		int lnSubType = lookupSubType(lzSubTypeName);
		int lnContentType = lookupContentType(lzContentTypeName);
		int lnTarget = lookupTarget(lzTargetName);

		// Linear scan over the table; a match needs all four codes equal, and the first match is
		// returned.
		for (int lnSchemaIndex = 0;
			 lnSchemaIndex < schemaElements.length;
			 lnSchemaIndex++) {
			if ((schemaElements[lnSchemaIndex].getType() == lnType) &&
				(schemaElements[lnSchemaIndex].getSubType() == lnSubType) &&
				(schemaElements[lnSchemaIndex].getContentType() ==
						lnContentType) &&
				(schemaElements[lnSchemaIndex].getTarget() == lnTarget)) {
				return schemaElements[lnSchemaIndex];
			}
		}
		// Reached only when all four names are valid but no entry has that combination; the
		// message gets the four names in the order type, subType, contentType, target.
		throw new NdTemplateRepositorySchemaElementException(
				NdStrings.formatFour("SchemaElementNotFound",
						lzTypeName,
						lzSubTypeName,
						lzContentTypeName,
						lzTargetName));
	}

	/**
	 * The null test comes first because Hashtable.containsKey throws NullPointerException on a
	 * null key; with it, a missing attribute reports InvalidType with a null value. Example: "srl
	 * class" returns 11, while "Srl Class" throws.
	 */
	private int lookupType(String pzTypeName)
			throws NdTemplateRepositorySchemaElementException {
		if (pzTypeName == null || typesByName.containsKey(pzTypeName) == false) {
			throw new NdTemplateRepositorySchemaElementException(
					NdStrings.formatOne("InvalidType", pzTypeName));
		}
		return ((Integer) typesByName.get(pzTypeName)).intValue();
	}

	/**
	 * Same check as lookupType against the sub type names; a missing subType is rejected rather
	 * than treated as 0, so "none" must be sent explicitly.
	 */
	private int lookupSubType(String pzSubTypeName)
			throws NdTemplateRepositorySchemaElementException {
		if (pzSubTypeName == null || subTypesByName.containsKey(pzSubTypeName) == false) {
			throw new NdTemplateRepositorySchemaElementException(
					NdStrings.formatOne("InvalidSubType", pzSubTypeName));
		}
		return ((Integer) subTypesByName.get(pzSubTypeName)).intValue();
	}

	/**
	 * Same check against the five content type names, throwing InvalidContentType.
	 */
	private int lookupContentType(String pzContentTypeName)
			throws NdTemplateRepositorySchemaElementException {
		if (pzContentTypeName == null || contentTypesByName.containsKey(pzContentTypeName) == false) {
			throw new NdTemplateRepositorySchemaElementException(
					NdStrings.formatOne("InvalidContentType",
							pzContentTypeName));
		}
		return ((Integer) contentTypesByName.get(pzContentTypeName))
				.intValue();
	}

	/**
	 * Same check against the three target names, throwing InvalidTarget.
	 */
	private int lookupTarget(String pzTargetName)
			throws NdTemplateRepositorySchemaElementException {
		if (pzTargetName == null || targetsByName.containsKey(pzTargetName) == false) {
			throw new NdTemplateRepositorySchemaElementException(
					NdStrings.formatOne("InvalidTarget", pzTargetName));
		}
		return ((Integer) targetsByName.get(pzTargetName)).intValue();
	}

	//
	// Private data section.
	//
	private static Hashtable<String,Integer> typesByName = new Hashtable<String,Integer>(50);
	/**
	 * Static initializers run in textual order at class loading, so all four tables are filled
	 * before any constructor or lookup runs; typesByName is created at its declaration, the others
	 * in their own blocks.
	 */
	private static Hashtable<String,Integer> subTypesByName;
	private static Hashtable<String,Integer> contentTypesByName;
	private static Hashtable<String,Integer> targetsByName;

	static {
		// Thirty type names, each with a distinct code. The name "other" also appears in the
		// content type and target tables, where it maps to 0 as well; the tables are separate, so
		// the same text never clashes.
		typesByName.put(TYPE_OTHER_STRING, new Integer(TYPE_OTHER));
		typesByName.put(TYPE_CODE_STRING, new Integer(TYPE_CODE));
		typesByName.put(TYPE_ENUMERATION_ITEMS_STRING,
				new Integer(TYPE_ENUMERATION_ITEMS));
		typesByName.put(TYPE_INFORMATION_STRING, new Integer(TYPE_INFORMATION));
		typesByName.put(TYPE_NAME_STRING, new Integer(TYPE_NAME));
		typesByName.put(TYPE_PROJECT_ITEMS_STRING,
				new Integer(TYPE_PROJECT_ITEMS));
		typesByName.put(TYPE_PROPERTIES_STRING, new Integer(TYPE_PROPERTIES));
		typesByName.put(TYPE_RULESET_ITEMS_STRING,
				new Integer(TYPE_RULESET_ITEMS));
		typesByName.put(TYPE_CLASS_STRING, new Integer(TYPE_CLASS));
		typesByName.put(TYPE_CLASS_PROVIDER_STRING,
				new Integer(TYPE_CLASS_PROVIDER));
		typesByName.put(TYPE_ENUMERATION_STRING, new Integer(TYPE_ENUMERATION));
		typesByName.put(TYPE_NAMED_OBJECT_STRING,
				new Integer(TYPE_NAMED_OBJECT));
		typesByName.put(TYPE_VARIABLE_STRING, new Integer(TYPE_VARIABLE));
		typesByName.put(TYPE_PATTERN_STRING, new Integer(TYPE_PATTERN));
		typesByName.put(TYPE_RULESET_STRING, new Integer(TYPE_RULESET));
		typesByName.put(TYPE_FUNCTION_STRING, new Integer(TYPE_FUNCTION));
		typesByName.put(TYPE_EVENT_RULE_STRING, new Integer(TYPE_EVENT_RULE));
		typesByName.put(TYPE_RULE_STRING, new Integer(TYPE_RULE));
		typesByName.put(TYPE_RULEFLOW_STRING, new Integer(TYPE_RULEFLOW));
		typesByName.put(TYPE_QUERY_STRING, new Integer(TYPE_QUERY));
		typesByName.put(TYPE_SERVICE_STRING, new Integer(TYPE_SERVICE));
		typesByName.put(TYPE_ACTION_STRING, new Integer(TYPE_ACTION));
		typesByName.put(TYPE_TRACE_STRING, new Integer(TYPE_TRACE));
		typesByName.put(TYPE_INSTANCE_STRING, new Integer(TYPE_INSTANCE));
		typesByName.put(TYPE_DEPLOYMENT_STRING, new Integer(TYPE_DEPLOYMENT));
		typesByName.put(TYPE_QUESTION_SET_STRING,
				new Integer(TYPE_QUESTION_SET));
		typesByName.put(TYPE_REGION_STRING, new Integer(TYPE_REGION));
		typesByName.put(TYPE_VALUE_PROVIDER_STRING,
				new Integer(TYPE_VALUE_PROVIDER));
		typesByName.put(TYPE_BUSINESS_TERM_STRING,
				new Integer(TYPE_BUSINESS_TERM));
		typesByName.put(TYPE_MANAGEMENT_PROPERTY_TYPE_STRING,
				new Integer(TYPE_MANAGEMENT_PROPERTY_TYPE));
	}

	static {
		// Four sub type names; "decision table" passes lookupSubType, but no table entry uses code
		// 1, so it always ends in SchemaElementNotFound.
		subTypesByName = new Hashtable<String,Integer>(10);
		subTypesByName.put(SUB_TYPE_NONE_STRING, new Integer(SUB_TYPE_NONE));
		subTypesByName.put(SUB_TYPE_DECISION_TABLE_STRING,
				new Integer(SUB_TYPE_DECISION_TABLE));
		subTypesByName.put(SUB_TYPE_OBJECT_STRING,
				new Integer(SUB_TYPE_OBJECT));
		subTypesByName.put(SUB_TYPE_PROPERTY_STRING,
				new Integer(SUB_TYPE_PROPERTY));
	}

	static {
		// Five content type names; only the static, template and instance codes appear in table
		// entries, so "other" or "executable" pass lookupContentType but find no entry.
		contentTypesByName = new Hashtable<String,Integer>(10);
		contentTypesByName.put(CONTENT_TYPE_OTHER_STRING,
				new Integer(CONTENT_TYPE_OTHER));
		contentTypesByName.put(CONTENT_TYPE_TEMPLATE_STRING,
				new Integer(CONTENT_TYPE_TEMPLATE));
		contentTypesByName.put(CONTENT_TYPE_INSTANCE_STRING,
				new Integer(CONTENT_TYPE_INSTANCE));
		contentTypesByName.put(CONTENT_TYPE_STATIC_STRING,
				new Integer(CONTENT_TYPE_STATIC));
		contentTypesByName.put(CONTENT_TYPE_EXECUTABLE_STRING,
				new Integer(CONTENT_TYPE_EXECUTABLE));
	}

	static {
		// Three target names; "other" passes lookupTarget, but every table entry uses srl or
		// repository.
		targetsByName = new Hashtable<String,Integer>(10);
		targetsByName.put(TARGET_OTHER_STRING, new Integer(TARGET_OTHER));
		targetsByName.put(TARGET_SRL_STRING, new Integer(TARGET_SRL));
		targetsByName.put(TARGET_REPOSITORY_STRING,
				new Integer(TARGET_REPOSITORY));
	}
}
