package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;
import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reports, for each rule in a ruleset, the rules whose conditions read a member property that the
 * rule assigns in its then or else statements.
 */
public  class NdPromJavaAnalysisDependentRulesQuery extends NdPromJavaAnalysisRulesetQuery {

	/**
	 * This class collects all member property references of an expression tree whose value is read.
	 *
	 */

	static class MemberPropertyCollector extends NdPromDefaultSrlExpressionEvaluator {

		/**
		 * One vector is reused and cleared on every call, and the same instance is returned, so a
		 * result is only valid until the next collectMemberProperties call.
		 */
		private Vector memberProperties = new Vector();

		public MemberPropertyCollector() {
		}

		public Vector collectMemberProperties(NdPromSrlExpression exprTree) throws NdRomQueryException {
			memberProperties.removeAllElements();
			evaluateExpression(exprTree);
			return memberProperties;
		}

		/**
		 * Appends without checking for duplicates, so a property read twice in one condition is
		 * listed twice.
		 */
		public void evaluateMemberProperty(NdPromSrlMemberProperty theSrlMemberProperty) throws NdRomQueryException {
			memberProperties.addElement(theSrlMemberProperty);
		}
	}


	/**
	 * This class collects all member properties assigned in the given statements.
	 */
	static class AssignedPropertyCollector extends NdPromDefaultSrlExpressionEvaluator {

		private Vector assignedProperties = new Vector();

		public AssignedPropertyCollector() {
		}

		/**
		 * Then-statements are walked before else-statements into one shared vector, and that same
		 * vector is returned on every call.
		 */
		public Vector collectAssignedProperties(NdPromSrlStatement[] exprTree1, NdPromSrlStatement[] exprTree2) throws NdRomQueryException {
			assignedProperties.removeAllElements();
			this.evaluateStatements(exprTree1);
			this.evaluateStatements(exprTree2);
			return assignedProperties;
		}

		/**
		 * Only assignees of expression type 22 are recorded; super is still called so the base
		 * handling of the assignment goes on as before.
		 */
		public void evaluateAssignment(NdPromSrlAssignment theSrlAssignment) throws NdRomQueryException {
			NdPromSrlExpression assignee = theSrlAssignment.getAssigneeSrlExpression();
			// 22: the assignee is a member property
			if (assignee.getExpressionType() == 22) {
				assignedProperties.addElement(assignee);
			}
			super.evaluateAssignment(theSrlAssignment);
		}
	}

	/**
	 * Identifies a property by the expression it is read from plus its name, so reads and writes
	 * of the same property on the same object compare equal.
	 */
	protected static class ObjectPropertyKey {

		// This is to facilitate the comparison of property expressions.
		private NdPromSrlExpression expression;
		private String propertyName;

		ObjectPropertyKey(NdPromSrlExpression theExpression, String thePropertyName) {
			expression = theExpression;
			propertyName = thePropertyName;
		}

		public boolean equals(Object another) {

			if (!(another instanceof ObjectPropertyKey)) {
				return false;
			}
			ObjectPropertyKey otherKey = (ObjectPropertyKey) another;

			if (NdBaseObject.areEqual(expression, otherKey.expression) && NdBaseObject.areEqual(propertyName, otherKey.propertyName)) {
				return true;
			}
			return false;
		}

		/**
		 * Equal keys always have equal names, so this stays consistent with equals; the name must
		 * not be null or hashing throws NullPointerException.
		 */
		public int hashCode() {
			// Only the property name is hashed.
			return propertyName.hashCode();
		}

		NdPromSrlExpression getExpression() {
			return expression;
		}

		String getPropertyName() {
			return propertyName;
		}
	}


	/**
	 * Both collectors belong to this query instance and return shared buffers, so one query
	 * instance must not run two analyses at once.
	 */
	protected AssignedPropertyCollector assignExprEvaluator = new AssignedPropertyCollector();
	protected MemberPropertyCollector compareExprEvaluator = new MemberPropertyCollector();
	/**
	 * allReadProperties maps an ObjectPropertyKey to a Hashtable of the rules whose condition
	 * reads it; both tables are rebuilt by getRulesTriggered.
	 */
	protected Hashtable allReadProperties;
	protected Hashtable rulesWrittenProps;


	/**
	 * Constructor of NdPromJavaAnalysisDependentRulesQuery
	 *
	 * @param theQueryManager	a NdRomQueryManager
	 *
	 */
	public NdPromJavaAnalysisDependentRulesQuery(NdRomQueryManager theQueryManager) throws NdRomQueryException {
		super(theQueryManager);

		setName("dependentRules");
		setShortDescription(NdStrings.getString("dependentRulesShortDescription"));
		setDescription(NdStrings.getString("dependentRulesDescription"));
	}

	  /**
	   * For each rule, collect all properties it references and modifies. The read properties are stored in
	   * allReadProperties and the written properties in rulesWrittenProps.
	   *
	   * @param  theRules    array of NdPromSrlRule
	   *
	   * @exception NdRomQueryException thrown while evaluating the rules.
	   *
	   */
	private void collectRuleProperties(NdPromSrlRule[] theRules) throws NdRomQueryException {

		// collect properties of each rule.
		for (int i=0; i<theRules.length; i++) {

			NdPromSrlRuleBody promSRLBody = theRules[i].getSrlRuleBody();
			NdPromSrlExpression promSRLExpression = promSRLBody.getSrlRuleCondition().getSrlExpression();
			NdPromSrlStatement[]  promSRLThenStatements = promSRLBody.getSrlRuleActionThen().getSrlStatements();
			NdPromSrlRuleActionElse promSRLElse = promSRLBody.getSrlRuleActionElse();
			NdPromSrlStatement[]  promSRLElseStatements;
			if (promSRLElse != null) {
				promSRLElseStatements = promSRLElse.getSrlStatements();
			} else {  // there is no else clause.
				// An empty array lets the collector walk the else branch without a null check.
				promSRLElseStatements = new NdPromSrlStatement[0];
			}

			// This is the collector's shared buffer; it is fully consumed before the next rule's
			// call clears it.
			Vector readList = getPropertyExpressionsVector(promSRLExpression);

			// get the references and connect them to rules.
			for (int j=0; j < readList.size(); j++) {

				NdPromSrlMemberProperty jslrProp = (NdPromSrlMemberProperty) readList.elementAt(j);

				ObjectPropertyKey propKey = new ObjectPropertyKey(jslrProp.getSrlExpression(), jslrProp.getPropertyName());
				// the lookup table to find references of a property.
				Hashtable rulesReferencing = (Hashtable) allReadProperties.get(propKey);
				if (rulesReferencing == null) {
					rulesReferencing = new Hashtable();
					allReadProperties.put(propKey, rulesReferencing);
				}

				// Each rule is stored as both key and value, making the table a set, so a rule
				// reading a property twice is recorded once.
				rulesReferencing.put(theRules[i], theRules[i]);
			}

			// find out all the written properties.
			// collect all property expressions whose value this rule will modify when running.
			Vector writeList = new Vector(getAssignedPropertyVector(promSRLThenStatements, promSRLElseStatements));

			rulesWrittenProps.put(theRules[i], writeList);
		}
	}


	/**
	 * Rules with no readers for any written property get no entry, so a null lookup means the rule
	 * triggers nothing; a rule that reads what it writes lists itself.
	 */
	private Hashtable findTriggeredRules(NdPromSrlRule[] theRules) {

		Hashtable triggered = new Hashtable();
		for (int i=0; i < theRules.length; i++) {

			Vector writeList = (Vector) rulesWrittenProps.get(theRules[i]);
			Hashtable deps = null;
			if (writeList != null) {
				for (int j=0; j < writeList.size(); j++) {

					NdPromSrlMemberProperty jslrProp = (NdPromSrlMemberProperty) writeList.elementAt(j);

					// Built the same way as the read keys so the lookup matches on expression and
					// property name.
					ObjectPropertyKey propKey = new ObjectPropertyKey(jslrProp.getSrlExpression(), jslrProp.getPropertyName());

					// the lookup table to find references of a property.
					Hashtable rulesReferencing = (Hashtable) allReadProperties.get(propKey);

					// if there are references to this property, record the referencing rules:
					if (rulesReferencing != null) {

						for (Enumeration e = rulesReferencing.keys(); e.hasMoreElements();) {
							NdPromSrlRule nextRule = (NdPromSrlRule) e.nextElement();
							if (deps == null) {
								deps = new Hashtable();
							}
							deps.put(nextRule, nextRule);
						}
					}
				}
			}

			if (deps != null) {
				triggered.put(theRules[i], deps);
			}
		}
		return triggered;
	}



	/**
	 * Return of vector of member property nodes referenced in this type of queries.
	 *
	 * @param theExpression	A NdPromSrlExpression node
	 * @return	A Vector
	 */
	protected Vector getPropertyExpressionsVector(NdPromSrlExpression theExpression) throws NdRomQueryException {
		return compareExprEvaluator.collectMemberProperties(theExpression);
	}

	/**
	 * Return of vector of property expressions assigned in this type of queries.
	 *
	 * @param theStatements	an array of NdPromSrlStatement
	 * @param theElseStatements	an array of NdPromSrlStatement
	 * @return	A Vector of NdPromSrlMemberProperty.
	 */
	protected Vector getAssignedPropertyVector(NdPromSrlStatement[] theStatements,NdPromSrlStatement[] theElseStatements)
			throws NdRomQueryException {
		return assignExprEvaluator.collectAssignedProperties(theStatements,theElseStatements);
	}

	/**
	 * Return a Hashtable representing the mapping from rules that can trigger other rules.
	 *
	 * @param theRules	an array of NdPromSrlRule
	 * @return	a Hashtable which maps each triggering rule to a Hashtable of the rules it may trigger.
	 */
	protected Hashtable getRulesTriggered(NdPromSrlRule[] theRules)
			throws NdRomQueryException {

		// Fresh tables on each call keep results of an earlier ruleset out of this one.
		allReadProperties = new Hashtable();
		rulesWrittenProps = new Hashtable();

		// All reads must be collected for every rule before writes are matched, since a rule can
		// trigger one that comes later in the array.
		collectRuleProperties(theRules);
		return findTriggeredRules(theRules);
	}

	/**
	 * Run the current query on a ruleset.
	 *
	 * @param theSrlRuleSet	A NdPromSrlRuleSet
	 * @param theVector A Vector to store all the items from the query.
	 * 
	 * @exception NdRomQueryException thrown while evaluating the rules.
	 */
	protected  void runQueryOnRuleset(NdPromSrlRuleset theSrlRuleSet, Vector theVector)
			throws NdRomQueryException {
		NdPromSrlRule[] rulesToTest = getRulesFromRuleset(theSrlRuleSet);
		// first gather all information about rules.
		Hashtable ruleWeb = getRulesTriggered(rulesToTest);
		// Walks rulesToTest rather than ruleWeb so items follow rule order; the order of rules
		// inside one item follows Hashtable key order and is unspecified.
		for (int i = 0; i < rulesToTest.length; i++) {
			Hashtable deps = (Hashtable) ruleWeb.get(rulesToTest[i]);
			if (deps != null) {
				NdPromSrlRule[] rules = new NdPromSrlRule[deps.size()];
				Enumeration e = deps.keys();
				int j = 0;
				while (e.hasMoreElements()) {
					// deps maps each rule to itself, so get returns the key.
					rules[j++] = (NdPromSrlRule) deps.get(e.nextElement());
				}
				// One item per triggering rule: the message names the triggering rule, the array
				// holds the rules it may trigger.
				String msg = NdStrings.formatString("DependentRulesDetails", rulesToTest[i].getName());
				theVector.addElement(new RuleConflictItem(theSrlRuleSet, rules, getDescription(), msg));
			}
		}
	}

	/**
	 * A simple utility to test whether a query is applicable in a given context. This method returns true if and only if
	 * the scope is applicable and the target is a NdPromSrlRuleset.
	 *
	 * @param theContext	A NdRomQueryContext.
	 * @return	true if the query applicable, false if not.
	 * @exception NdRomQueryException thrown by superclass.
	 */
	public boolean isApplicable(NdRomQueryContext theContext) throws NdRomQueryException {
		return isScopeApplicable(theContext.getScope()) && (theContext.getTarget() instanceof NdPromSrlRuleset);
	}
}
