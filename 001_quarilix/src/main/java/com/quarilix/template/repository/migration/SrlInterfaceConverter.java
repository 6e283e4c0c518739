/*
 * Converts the question groups of an SRL interface resource into repository question-set contents
 * and saves each group as its own item. Each question in a group becomes a question content that
 * carries its prompt and, when present, its class and property names. The save of each group is
 * enclosed in item-started and item-finished events.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.engines.rules.interf.NdFileSrlInterfaceResource;
import com.quarilix.engines.rules.interf.NdSrlClassProperty;
import com.quarilix.engines.rules.interf.NdSrlInterface;
import com.quarilix.engines.rules.interf.NdSrlQuestion;
import com.quarilix.engines.rules.interf.NdSrlQuestionsGroup;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.aai.NdPromAaiConstructContentFactory;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionContent;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSetContent;

public class SrlInterfaceConverter extends AbstractMigrator {

	public SrlInterfaceConverter 
		(MigrationNotifier session) {
		super(session);
	}

	/**
	 * The prompt is always set; the class and property names are filled only when the question has
	 * a class property.
	 */
	private NdPromAaiQuestionContent createQuestionContent(NdSrlQuestion srlQuestion) {
		NdPromAaiQuestionContent questionContent = NdPromAaiConstructContentFactory.newAaiQuestionContent();
		questionContent.setPromptContent(MigrationHelper.createTextContent
			(srlQuestion.getSrlQuestionPrompt()));
		
		NdSrlClassProperty classProperty = srlQuestion.getSrlClassProperty();
		
		if (classProperty != null) {
			questionContent.getAaiClassPropertyContent().setClassNameContent
				(MigrationHelper.createTextContent(classProperty.getSrlClass()));
			questionContent.getAaiClassPropertyContent().setPropertyNameContent
				(MigrationHelper.createTextContent(classProperty.getSrlProperty()));
		}
		
		return questionContent;
	}

	private NdPromAaiQuestionSetContent createQuestionSetContent(NdSrlQuestionsGroup srlQuestionsGroup, 
		NdMigrationContext context) {
		
		NdPromAaiQuestionSetContent questionSetContent = NdPromAaiConstructContentFactory.
			newAaiQuestionSetContent(context.getProject());
		// The group's name becomes the set name and its prompt becomes the set comment.
		questionSetContent.setNameContent(MigrationHelper.createTextContent(srlQuestionsGroup.getSrlName()));
		questionSetContent.setCommentContent(MigrationHelper.createTextContent(srlQuestionsGroup.
			getSrlQuestionPrompt()));
		
		NdSrlQuestion[] srlQuestions = srlQuestionsGroup.getSrlQuestion();
		
		if (srlQuestions != null) {
			// Inserting at index i keeps the questions in their source order.
			for (int i = 0; i < srlQuestions.length; i++) {
				questionSetContent.insertAaiQuestionContentAt(createQuestionContent(srlQuestions[i]), i);
			}
		}
		
		return questionSetContent;
	}


	/**
	 * A null interface or a null group array saves nothing. Events go through the inherited
	 * `getMigrationContext()`, while saving uses the context passed in.
	 */
	public void convert(NdFileSrlInterfaceResource srlInterfaceResource, NdMigrationContext migrationContext) 
		throws NdRomException {
		
		NdSrlInterface srlInterface = srlInterfaceResource.getSrlInterface();
		
		if (srlInterface != null) {
			NdSrlQuestionsGroup[] srlQuestionsGroup = srlInterface.getSrlQuestionsGroup();

			if (srlQuestionsGroup != null) {
				for (int i = 0; i < srlQuestionsGroup.length; i++) {
					String itemName = srlQuestionsGroup[i].getSrlName();
					getMigrationContext().fireItemStarted(itemName);
					// If saving throws, the finished event for this item is never fired and the
					// remaining groups are not converted.
					MigrationHelper.saveItem(createQuestionSetContent
						(srlQuestionsGroup[i], migrationContext), migrationContext);
					getMigrationContext().fireItemFinished(itemName);
				}
			}
		}
	}
}
