/*
 * Marks smart-forms items and lets them run a model method chosen by model type. The constants are
 * the type codes that NdPromSmartFormsContentUtil maps to model classes, with the rule and
 * event-rule types sharing one class.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItem;

public interface NdPromSmartFormsEntity extends NdPromGroupItem,
		NdPromSrlProjectItem {
	public static final int FORM_MODEL_TYPE = 100;
	public static final int PAGE_MODEL_TYPE = 200;
	public static final int RULE_MODEL_TYPE = 300;
	public static final int EVENT_RULE_MODE_TYPE = 400;

	public Object invoke(int modelType, String methodName);

	public Object invoke(int modelType, String methodName,
			Class[] parameterTypes, Object[] arguments);
}
