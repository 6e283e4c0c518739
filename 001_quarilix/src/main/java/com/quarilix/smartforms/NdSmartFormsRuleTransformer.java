package com.quarilix.smartforms;

import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsRule;

/***********************************************
 * <p/>
 * This interface is to be implemented by
 * objects that wish to transform the actual
 * contents of a rule between its
 * runtime model and its persistent form
 * in the repository.
 */

public interface NdSmartFormsRuleTransformer
{

	/**
	 * This method transforms an NdPromSmartFormsRule object
	 * which is an representation from the repository to
	 * the rule model used internally by this project.
	 *
	 * @param rule the innovator NdPromSmartFormsRule object
	 * @return the rule object
	 */

	NdSmartFormsRuleModel transformToRuleModel(NdPromSmartFormsRule rule) throws NdSmartFormsRuleTransformException;

	/**
	 * This method transforms the contents of a rule
	 * from the object representation model used
	 * internally to the repository model.
	 *
	 * @param ruleObject     the rule model to transform
	 * @param existingObject the existing repository rule object
	 * @return the repository rule object
	 * @throws NdSmartFormsRuleTransformException
	 *          if an error occurs in the transformation
	 */
	NdPromSmartFormsRule transformToInnovatorModel(NdSmartFormsRuleModel ruleObject, NdPromSmartFormsRule existingObject) throws NdSmartFormsRuleTransformException;
}
