package com.quarilix.smartforms;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Editable single-page model. It adds schema-driven property augmentation, event rule and
 * assertion lookups, page identity and an i18n section to the base model it shares with the
 * multi-page form model.
 */
public interface NdDevSmartFormsPageModel extends NdDevSmartFormsPageModelBase
{
	/**
	 * This method augments the properties of the page
	 * with the default values and constraints defined
	 * by the schema.
	 *
	 * @return the report that occurred during the augmentation of the properties
	 */

	NdSmartFormsGenerationReport augmentPropertiesWithSchemaConstraints();

	/**
	 * This method returns all of the event rules
	 * as a list.
	 *
	 * @return all of the event rules as a list
	 */

	ArrayList getAllEventRules();

	/**
	 * This method returns <code>true</code> if
	 * the page contains bound components.
	 *
	 * @return <code>true</code> if the page contains bound components
	 */

	boolean containsBoundComponents();

	/**
	 * This method removes the event rule with the given name.
	 *
	 * @param ruleName the name of the event rule
	 */

	void removeEventRule(String ruleName);

	/**
	 * This method returns the Components FormProperties
	 * that use the specified EventRule Object.
	 *
	 * @param ruleName the rule name you are interrogating components with to see where the rule is referenced
	 * @return all Components FormProperties that use the specified EventRule Object
	 */

	Vector getAllComponentsLinkedToEventRule(String ruleName);

	/**
	 * This method returns the Components that use the
	 * specified Assertion Object.
	 *
	 * @param assertName the assertion name to interrogate components for
	 * @return all of the Components that use the specified Assertion Object
	 */

	Vector getAllComponentsLinkedToAssertion(String assertName);

	/**
	 * This method sets the page's unique identifier.
	 *
	 * @param pageUniqueId the unique identifier for this page
	 */

	void setPageUniqueId(String pageUniqueId);

	/**
	 * This method sets the Page's Resource GUID
	 *
	 * @param resourceGUID the Page's Resource GUID
	 */

	void setResourceGUID(String resourceGUID);

	/**
	 * This method returns the unique identifier of the page model.
	 *
	 * @return the unique identifier of the page model
	 */

	String getPageUniqueId();

	/**
	 * This method sets an internationalization section to this page.
	 *
	 * @param i18nStringsSection the internationalization section to set
	 */

	void setI18NStringsSection(NdI18NStringsSection i18nStringsSection);

	/**
	 * This method gets the internationalization section from this page.
	 *
	 * @return the internationalization section from this page
	 */

	NdI18NStringsSection getI18NStringsSection();

	/**
	 * Redeclared public because Object.clone is protected, so callers can clone through this
	 * interface. How much state the copy shares is left to the implementation.
	 */
	Object clone();
}
