/*
 * A saveable repository entity holding a named, described list of questions; getQuestions and
 * setQuestions exchange the whole array at once.
 */
package com.quarilix.template.repository.objects;

/**
 * Interface for an AAI question set.
 */

public interface NdTemplateRepositoryAaiQuestionSet
	extends
		NdTemplateRepositoryEntity {

	String getName();

	String getDescription();

	NdTemplateRepositoryAaiQuestion[] getQuestions();

	void setName(String name);

	void setDescription(String description);

	void setQuestions(NdTemplateRepositoryAaiQuestion questions[]);
}
