/*
 * Describes one question as a prompt paired with a class name and a property, each of which can be
 * read and set.
 */
package com.quarilix.template.repository.objects;

/**
 * Interface for an AAI question.
 */

public interface NdTemplateRepositoryAaiQuestion {

	String getPrompt();

	String getClassName();

	String getProperty();

	void setPrompt(String prompt);

	void setClassName(String name);

	void setProperty(String property);
}
