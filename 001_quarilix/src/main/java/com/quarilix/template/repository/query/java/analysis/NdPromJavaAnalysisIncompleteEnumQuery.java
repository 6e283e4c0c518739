package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.objects.base.NdExternalEnumeration;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlComparison;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reports enumeration comparisons across a ruleset that do not cover every item of the
 * enumeration, naming the items left out.
 */
public  class NdPromJavaAnalysisIncompleteEnumQuery extends NdPromJavaAnalysisRulesetQuery {


	/**
	 * Groups equality comparisons by compared expression, enumeration and sibling conjunct. For a
	 * rule "E == a and F == b", E's comparison gets other = "F == b" and F's gets compared = "E ==
	 * a", so only rules with the same sibling condition share a group.
	 */
	private static class EnumComparisonKey {

		private NdPromSrlExpression expression;
		private NdPromEnumeration enumeration;
		private NdPromSrlExpression comparedExpression;
		private NdPromSrlExpression otherExpression;

		EnumComparisonKey(NdPromSrlExpression theExpression, NdPromEnumeration theEnumeration) {
			this(theExpression, theEnumeration, null, null);
		}

		EnumComparisonKey(NdPromSrlExpression theExpression,
							NdPromEnumeration theEnumeration,
							NdPromSrlExpression theComparedExpression,
							NdPromSrlExpression otherExpression
							) {
			expression = theExpression;
			enumeration = theEnumeration;
			comparedExpression = theComparedExpression;
			this.otherExpression = otherExpression;
		}

		public boolean equals(Object another) {

			if (!(another instanceof EnumComparisonKey)) {
				return false;
			}
			EnumComparisonKey otherKey = (EnumComparisonKey) another;

			if (NdBaseObject.areEqual(expression, otherKey.expression) &&
				NdBaseObject.areEqual(comparedExpression, otherKey.comparedExpression) &&
				NdBaseObject.areEqual(otherExpression, otherKey.otherExpression)&&
				NdBaseObject.areEqual(enumeration, otherKey.enumeration)
				) {
				return true;
			}
			return false;
		}

		/**
		 * A constant hash keeps every key in one bucket; this is consistent with equals, but each
		 * lookup compares against all keys.
		 */
		public int hashCode() {
			return 1;
		}

		NdPromEnumeration getEnumeration() {
			return enumeration;
		}
	}

	private static class RuleEnumReference {

		private NdPromSrlRule rule;
		private NdPromSrlIdentifier identifier;

		RuleEnumReference(NdPromSrlRule theRule, NdPromSrlIdentifier theIdentifier) {
			rule = theRule;
			identifier = theIdentifier;
		}

		NdPromSrlRule getRule() {
			return rule;
		}

		NdPromSrlIdentifier getIdentifier() {
			return identifier;
		}
	}

	// This string stores the names of the enumeration items that are not covered in a ruleset.
	private String missingEnumItems;

	/**
	 * Constructor of NdPromJavaAnalysisIncompleteEnumQuery
	 *
	 * @param theQueryManager	a NdRomQueryManager
	 *
	 */
	public NdPromJavaAnalysisIncompleteEnumQuery(NdRomQueryManager theQueryManager) throws NdRomQueryException {
		super(theQueryManager);

		// Description title of the query.
		setName("incompleteEnum");
		// Summary description
		setShortDescription(NdStrings.getString("incompleteEnumShortDescription"));
		// Detailed description
		setDescription(NdStrings.getString("incompleteEnumDescription"));
	}

	/**
	 * Marks the first item whose name matches; names not in the enumeration are ignored and
	 * marking twice has no further effect.
	 */
	private void markMatchedItem(String theItemName, String[] enumItemNames, boolean[] marked) {

		int indexToMark = -1;
		for (int j = 0; j < enumItemNames.length; j++) {
			if (enumItemNames[j].equals(theItemName)) {
				indexToMark = j;
				break;
			}
		}
		if (indexToMark != -1) {
			marked[indexToMark] = true;
		}
	}

	/**
	 * Resolves in the current context's scope: an enumeration is returned directly, a variable is
	 * resolved through its declared type, and anything else gives null.
	 */
	private NdPromEnumeration lookupEnumeration(final String typeName) throws NdRomQueryException {
		final Object tempObj = this.getCuerrentQueryContext().getLookup().lookupElement(typeName, this.getCuerrentQueryContext().getScope());
		NdPromEnumeration enumForChecking = null;
		if (tempObj instanceof NdPromEnumeration) {
			enumForChecking = (NdPromEnumeration)tempObj;
		}
		else if (tempObj instanceof NdPromSrlVariable) {
			enumForChecking = lookupEnumerationByType(((NdPromSrlVariable)tempObj).getSrlGenericType());
		}
		return enumForChecking;
	}

	private NdPromEnumeration lookupEnumerationByType(final NdPromSrlGenericType type) throws NdRomQueryException {
		final String typeName = this.getCuerrentQueryContext().getLookup().getTypeName(type);
		return this.lookupEnumeration(typeName);
	}

	/**
	 * Only identifier expressions (type 18) are resolved; every other expression gives null.
	 */
	private NdPromEnumeration resolveEnumeration(NdPromSrlExpression exp) throws NdRomQueryException {

		NdPromEnumeration enumToCheck = null;

		// 18: identifier expression
		if (exp.getExpressionType() == 18) {
			enumToCheck = this.lookupEnumeration(((NdPromSrlIdentifier)exp).toString());
		}

		return enumToCheck;
	}

	/**
	 * Test whether an expression is an identifier that resolves to an enumeration.
	 *
	 * @param exp
	 *            a NdPromSrlExpression
	 * @return true if the expression refers to an enumeration
	 */
	private boolean isEnumReference(NdPromSrlExpression exp) throws NdRomQueryException {

		boolean result = false;
		if (exp.getExpressionType() == 18) {
			if (resolveEnumeration(exp)!=null) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Items are matched by their toString form against the literal's text.
	 */
	private boolean hasItem(NdPromEnumeration theEnum, String itemLiteral) throws NdRomQueryException {

		boolean bFound = false;
		
		NdPromEnumerationItem[] enumItemsOfEnum;
		try {
			enumItemsOfEnum = NdPromQueryUtil.castToPropEnumerationItems(theEnum.getAllDeclaredStaticProperties());
		} catch (NdInconsistentPropertySignatureException e) {
			throw new NdRomQueryException(e);
		}
		String[] enumItemNames = new String[enumItemsOfEnum.length];
		
		for (int i = 0; i < enumItemsOfEnum.length; i++) {
			enumItemNames[i] = enumItemsOfEnum[i].toString();
		}

		for (int i=0; i<enumItemNames.length; i++) {
			if (enumItemNames[i].equals(itemLiteral)) {
				bFound = true;
				break;
			}
		}
		return bFound;
	}


	private boolean isEqualityComparison(NdPromSrlExpression expression) {
		return expression instanceof NdPromSrlComparison && ((NdPromSrlComparison)expression).getSrlComparisonOp()==5;
	}

	/**
	 * Only the left operand is tested for an enumeration; comparisons whose item is not part of
	 * that enumeration are not recorded.
	 */
	private void recordEnumComparison(NdPromSrlRule theRule,
									NdPromSrlBinaryExpression comparison,
									NdPromSrlExpression comparedExpression,
									NdPromSrlExpression otherExpression,
									Hashtable enumCheckTable) throws NdRomQueryException {
		// This is a comparison with an enumeration object.
		if (isEnumReference(comparison.getSrlExpression1()) && comparison.getSrlExpression2() instanceof NdPromSrlIdentifier) {

			NdPromEnumeration enumToCheck = resolveEnumeration(comparison.getSrlExpression1());
			// This checks only the right hand side of the equality expression.
			NdPromSrlIdentifier itemLiteral = (NdPromSrlIdentifier) comparison.getSrlExpression2();

			// check to see if the item is actually included in the enumeration.
			if (hasItem(enumToCheck, itemLiteral.toString())) {
				EnumComparisonKey enumKey = new EnumComparisonKey(comparison.getSrlExpression1(),
																enumToCheck,
																comparedExpression,
																otherExpression
																);
				Vector relatedRules = (Vector) enumCheckTable.get(enumKey);
				if (relatedRules == null) {
					//create a new list
					relatedRules = new Vector();
					enumCheckTable.put(enumKey, relatedRules);
				}
				relatedRules.addElement(new RuleEnumReference(theRule, itemLiteral));
			}
		}
	}

	/**
	 * Only two condition shapes are examined: a top-level equality comparison, or a logical
	 * expression with operator 1 whose two direct operands are checked. Deeper nesting is not
	 * searched.
	 */
	private Hashtable collectEnumComparisons(NdPromSrlRule[] theRules) throws NdRomQueryException {

		// enumCheckTable collects the items found associated with distinct enumeration objects directly from the ruleset
		// references.
		Hashtable enumCheckTable = new Hashtable();
		
		for (int i=0; i<theRules.length; i++) {
			
			NdPromSrlRule rule = theRules[i];
			
			NdPromSrlExpression theExpression = rule.getSrlRuleBody().getSrlRuleCondition().getSrlExpression();

			// If the comparison is a simple expression:
			if (isEqualityComparison(theExpression)) {
				recordEnumComparison(rule, (NdPromSrlBinaryExpression)theExpression, null, null, enumCheckTable);
			}

			// If the comparison has two levels (4: logical expression):
			if (theExpression.getExpressionType() == 4) {
				NdPromSrlLogical logicalExpression = (NdPromSrlLogical) theExpression;
				if (logicalExpression.getSrlLogicalOp() == 1) {
					NdPromSrlExpression comparison1 = logicalExpression.getSrlExpression1();
					NdPromSrlExpression comparison2 = logicalExpression.getSrlExpression2();

					if (isEqualityComparison(comparison1)) {
						recordEnumComparison(rule, (NdPromSrlBinaryExpression)comparison1, null, comparison2, enumCheckTable);
					}
					if (isEqualityComparison(comparison2)) {
						recordEnumComparison(rule, (NdPromSrlBinaryExpression)comparison2, comparison1, null, enumCheckTable);
					}
				}
			}
		}

		return enumCheckTable;
	}

	/**
	 * Besides the result, this resets missingEnumItems to a comma-separated list of unmarked
	 * items. For items A, B, C with only B referenced, it sets "A, C" and returns false; for an
	 * enumeration with no items it sets "" and returns true.
	 */
	private boolean checkEnumComplete(NdPromEnumeration enumToCheck, Vector relatedRules) throws NdRomQueryException {
		
		boolean complete = true;
		NdPromEnumerationItem[] enumItems;
		try {
			enumItems = NdPromQueryUtil.castToPropEnumerationItems(enumToCheck.getAllDeclaredStaticProperties());
		} catch (NdInconsistentPropertySignatureException e) {
			throw new NdRomQueryException(e);
		}
				
		String[] enumItemNames = new String[enumItems.length];
		for (int j = 0; j < enumItems.length; j++) {
			enumItemNames[j] = enumItems[j].toString();
		}
		boolean[] allItemsMarked = new boolean[enumItemNames.length];

		for (int k = 0; k < relatedRules.size(); k++) {
			markMatchedItem(((RuleEnumReference) relatedRules.elementAt(k)).getIdentifier().toString(), enumItemNames, allItemsMarked);
		}

		// check if the marked array is complete.
		missingEnumItems = "";
		for (int j = 0; j < allItemsMarked.length; j++) {
			if (allItemsMarked[j] == false) {
				// complete is still true until the first missing item is found, so it decides
				// whether a separator is needed.
				if (complete) {
					missingEnumItems += enumItemNames[j];
				}
				else {
					missingEnumItems += ", "+enumItemNames[j];
				}
				// enum is not complete.
				complete = false;
			}
		}
		return complete;
	}

	/**
	 * Run the current query on a ruleset.
	 *
	 * @param theSrlRuleSet	A NdPromSrlRuleSet
	 * @param theVector A Vector to store all the items from the query.
	 * 
	 * @exception NdRomQueryException thrown while evaluating the rules.
	 * 
	 */
	protected void runQueryOnRuleset(NdPromSrlRuleset theSrlRuleSet, Vector theVector)
			throws NdRomQueryException {

		NdPromSrlRule[] rules = getRulesFromRuleset(theSrlRuleSet);

		// Collect the enumeration comparisons of the rules.
		Hashtable enumCheckTable = collectEnumComparisons(rules);

		// now check for incomplete enums.
		for (Enumeration e1 = enumCheckTable.keys(); e1.hasMoreElements();) {

			EnumComparisonKey nextKey = (EnumComparisonKey) e1.nextElement();
			Vector relatedRules = (Vector) enumCheckTable.get(nextKey);

			NdPromEnumeration enumToCheck = nextKey.getEnumeration();

			// checking algorithm:
			if (!checkEnumComplete(enumToCheck, relatedRules)) {

				// a conflict has been detected:
				NdPromSrlRule[] subsumedArray = new NdPromSrlRule[relatedRules.size()];
				for (int k=0; k < relatedRules.size(); k++) {
					subsumedArray[k] = ((RuleEnumReference) relatedRules.elementAt(k)).getRule();
				}

				// missingEnumItems here is the value set by the checkEnumComplete call just above.
				theVector.addElement(new RuleConflictItem(theSrlRuleSet,
													subsumedArray,
													this.getDescription(),
													NdStrings.formatString("IncompleteEnumDetails",
													((NdExternalEnumeration)enumToCheck).getName(),missingEnumItems)));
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
