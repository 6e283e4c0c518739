package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlComparison;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstBuiltIn;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstDate;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstInteger;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstMoney;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstReal;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstString;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstTime;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstTimeStamp;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;

import java.util.Vector;

/**
 * This class finds any rules that contain premises that are true without regard
 * to values that can be set by other rules. This would be the case if a rule
 * condition is the built-in constant true.
 */
public class NdTemplateRepositoryAnalysisTruePremiseQueryFilterCommand
extends NdTemplateRepositoryAnalysisRulesetQueryFilterCommand {

	/**
	 * True only when each object is an instance of the other's class, which means the same runtime
	 * class. A null on either side gives false, and an integer constant against a real constant
	 * gives false.
	 */
	private boolean haveMatchingClasses (Object obj1, Object obj2)
	{
		boolean haveMatchingClasses = false;

		if ((obj1 != null) && (obj2 != null) && obj1.getClass ().isInstance (obj2) && obj2.getClass ().isInstance (obj1))
		{
			haveMatchingClasses = true;
		}

		return (haveMatchingClasses);
	}

	private boolean isConstantExpr (NdTemplateRepositorySrlExpr expr)
	{
		boolean isConstExpr = false;

		// Only literal constant kinds count; variables and composite expressions are not
		// constants.
		if ((expr instanceof NdTemplateRepositorySrlConstBuiltIn) ||
			(expr instanceof NdTemplateRepositorySrlConstDate) ||
			(expr instanceof NdTemplateRepositorySrlConstInteger) ||
			(expr instanceof NdTemplateRepositorySrlConstMoney) ||
			(expr instanceof NdTemplateRepositorySrlConstReal) ||
			(expr instanceof NdTemplateRepositorySrlConstString) ||
			(expr instanceof NdTemplateRepositorySrlConstTime) ||
			(expr instanceof NdTemplateRepositorySrlConstTimeStamp))
		{
			isConstExpr = true;
		}

		return (isConstExpr);
	}

	// Constant operands are not evaluated, so no comparison is reported as always true
	private boolean compareOperands (NdTemplateRepositorySrlExpr expr1, NdTemplateRepositorySrlExpr expr2, int operator)
	{
		return (false);
	}

	/**
	 * This method returns true if the comparison is between two constants of
	 * the same type and compareOperands() judges it to be always true.
	 */
	private boolean isTruePremiseComparison (NdTemplateRepositorySrlComparison comparison)
	{
		boolean truePremise = false;

		NdTemplateRepositorySrlExpr expr1 = comparison.getSrlExpr1 ();
		NdTemplateRepositorySrlExpr expr2 = comparison.getSrlExpr2 ();
		// Checking expr1 alone is enough, since matching classes make expr2 the same kind.
		if (haveMatchingClasses (expr1, expr2) && isConstantExpr (expr1))
		{
			truePremise = compareOperands (expr1, expr2, comparison.getOperator ());
		}

		return (truePremise);
	}

	private boolean isTruePremise (NdTemplateRepositorySrlExpr exp)
	{
		boolean truePremise = false;

		// Any other expression kind, and a null condition, gives false.
		if (exp instanceof NdTemplateRepositorySrlConstBuiltIn)
		{
			// Only a built-in constant whose value is 1 is reported; other built-in values are
			// not.
			truePremise = (((NdTemplateRepositorySrlConstBuiltIn)exp).getValue () == 1);
		}
		else if (exp instanceof NdTemplateRepositorySrlComparison)
		{
			truePremise = isTruePremiseComparison ((NdTemplateRepositorySrlComparison)exp);
		}

		return (truePremise);
	}

	protected void executeOnRuleSet (NdTemplateRepositorySrlRulesetEntity ruleSet, Vector results)
	{
		NdTemplateRepositorySrlRule[] rules = getRulesFromRuleset (ruleSet);
		
		// Process each rule individually searching for any rule conditions that are composed of literals
		// and are therefore guaranteed to be true at runtime.
		Vector truePremiseRules = new Vector ();
		// Each rule is judged on its own condition only; THEN and ELSE blocks are not examined.
		for (int currentRule = 0; currentRule < rules.length; currentRule++)
		{
			// If the premise is sure to be TRUE (e.g. because the expression is the built-in constant true)
			if (isTruePremise (rules [ currentRule ].getSrlRuleBody ().getConditionSrlExpr ()))
			{
				truePremiseRules.addElement (rules [ currentRule ]);
			}
		}

		// A new match group is generated for the ruleset only when one or more rules meet the criteria
		if (truePremiseRules.size () > 0)
		{
			// At most one group per ruleset, holding the matching rules in ruleset order.
			NdTemplateRepositorySrlRule[] rulesArray = new NdTemplateRepositorySrlRule [truePremiseRules.size ()];
			truePremiseRules.copyInto (rulesArray);
			results.addElement (new RuleMatchGroup (ruleSet, rulesArray, NdStrings.getString ("TruePremiseDetails")));
		}
	}
}
