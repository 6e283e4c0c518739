package com.quarilix.smartforms;

/***************************************************
 * 
 * Implementations of this interface are used
 * by {@link com.quarilix.smartforms.NdDevSmartFormsFormModel} objects
 * in order to determine which pages belong in
 * a particular form set.
 */
public interface NdDevSmartFormsPageReference {

	/**
	 * This method returns the id of the page.
	 * @return the page id
	 */
	String getId();

	/**
	 * This method returns the display name
	 * of the page.
	 * @return the page name.
	 */
	String getDisplayName();


	/**
	 * This method sets the page's displayName
	 *
	 * @param displayName the displayName
	 */
	void setDisplayName(String displayName);

	/**
	 * Returns the URL of the page.
	 *
	 * @return The URL.
	 */
	String getUrl();

	/**
	 * Sets the URL of the page.
	 *
	 * @param url the URL to set.
	 */
	void setUrl(String url);

	/**
	 * Returns the I18N code for the name attribute
	 *
	 * @return the I18N code for the name attribute
	 */
	String getNameI18NCode();

	/**
	 * Sets the I18N code for the name attribute
	 *
	 * @param nameI18NCode the I18N code for the name attribute
	 */

	void setNameI18NCode(String nameI18NCode);
}
