/*
 * Classifies template families by exact, case-sensitive name matches. The static string checks
 * test a family name directly. The instance checks first find the element's family through
 * getFamilyOf and then compare it. getFamilyOf returns null when the template is null or valued,
 * or when it throws one of the two caught exceptions. Each instance check then returns false,
 * because the literal's equals is called with null, or because the string check rejects null.
 */
package com.quarilix.template.metaphor;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Helpers for recognizing metaphor template families by name.
 */
public class NdMetaphorSupport {

    /**
     * Accepts twelve names; null returns false before any comparison, and letter case and spacing
     * must match exactly.
     */
    public static boolean isMetaphorFamily(String familyName) {
        if (familyName == null)
            return false;
        return familyName.equals("Decision Table Template") ||
                familyName.equals("Decision Tree Template") ||
                familyName.equals("Decision Graph Template") ||
                familyName.equals("Score Model Template") ||
                familyName.equals("Ruleflow Template") ||
                familyName.equals("Ruleflow Task Template") ||
                familyName.equals("Ruleflow Decision Template") ||
                familyName.equals("Ruleflow Decision Branch Template") ||
                familyName.equals("Ruleflow Loop Template") ||
                familyName.equals("Ruleflow Eventset Template") ||
                familyName.equals("Ruleflow Subflow Template") ||
                familyName.equals("Ruleflow Subprocess Template");
    }

    /**
     * Accepts seven names, all of them also accepted by isMetaphorFamily; "Ruleflow Template"
     * itself is not among them.
     */
    public static boolean isRuleflowItemMetaphorFamily(String familyName) {
        if (familyName == null)
            return false;
        return familyName.equals("Ruleflow Task Template") ||
                familyName.equals("Ruleflow Decision Template") ||
                familyName.equals("Ruleflow Decision Branch Template") ||
                familyName.equals("Ruleflow Loop Template") ||
                familyName.equals("Ruleflow Eventset Template") ||
                familyName.equals("Ruleflow Subflow Template") ||
                familyName.equals("Ruleflow Subprocess Template");
    }

    public static boolean isDecisionGraphMetaphorFamily(String familyName) {
        if (familyName == null)
            return false;
        return familyName.equals("Decision Graph Template");
    }

    /**
     * Only a non-valued template is cast to NdStructuredTemplate to read its family, so that cast
     * fails with an uncaught ClassCastException for any other non-valued template type. The
     * instance must be non-null, or getTemplate throws NullPointerException.
     */
    private static String getFamilyOf(NdInstantiationElement instance) {
        String templateName = null;
        try {
            NdTemplate template = instance.getTemplate();
            if (template != null && !template.isValued())
                templateName = ((NdStructuredTemplate) template).getFamily();
        } catch (NdTemplateException ex) {
            // Ignore
        } catch (NdInstantiationRuntimeException ex) {
            // Ignore
        }
        return templateName;
    }

    public static boolean isDecisionTableInstance(NdInstantiationElement instance) {
        String family = getFamilyOf(instance);
        return "Decision Table Template".equals(family);
    }

    public static boolean isDecisionTreeInstance(NdInstantiationElement instance) {
        String family = getFamilyOf(instance);
        return "Decision Tree Template".equals(family);
    }

    public static boolean isDecisionGraphInstance(NdInstantiationElement instance) {
        String family = getFamilyOf(instance);
        return "Decision Graph Template".equals(family);
    }

    public static boolean isScoreModelInstance(NdInstantiationElement instance) {
        String family = getFamilyOf(instance);
        return "Score Model Template".equals(family);
    }

    public static boolean isRuleflowInstance(NdInstantiationElement instance) {
        String family = getFamilyOf(instance);
        return "Ruleflow Template".equals(family);
    }

    /**
     * Delegates to the string check, which returns false when getFamilyOf yields null.
     */
    public static boolean isRuleflowItemInstance(NdInstantiationElement instance) {
        String family = getFamilyOf(instance);
        return isRuleflowItemMetaphorFamily(family);
    }

}
