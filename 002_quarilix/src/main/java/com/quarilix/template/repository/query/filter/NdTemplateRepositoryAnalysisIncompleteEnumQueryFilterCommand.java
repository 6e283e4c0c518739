package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlBinaryExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlLogical;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This filter command adds rules to the result list that might be accidents in constructing an enumeration.
 * Rules in which the premise is of a certain form are collected together by enumeration. If any enumerations
 * are found to be incompletely covered by the rules, those rules are added to the result list.
 */
public class NdTemplateRepositoryAnalysisIncompleteEnumQueryFilterCommand extends NdTemplateRepositoryAnalysisRulesetQueryFilterCommand
{
	/**
	 * Set by checkEnumCoverage and read for the report text right after that call. Each call
	 * overwrites it, so it must be read before the next coverage check.
	 */
	private String missingItems;

//	--------------------------------------------------------------------------------
	/**
	 * A pair for a rule and an enumerated identifier.
	 */
	private static class RuleIdentifierPair
	{
		private NdTemplateRepositorySrlRule rule;
		private NdTemplateRepositorySrlIdentifier identifier;

//		--------------------------------------------------------------------------------
		/**
		 * Constructor.
		 */
		RuleIdentifierPair( NdTemplateRepositorySrlRule rule, NdTemplateRepositorySrlIdentifier identifier )
		{
			this.rule = rule;
			this.identifier = identifier;
		}

//		--------------------------------------------------------------------------------
		NdTemplateRepositorySrlRule getRule()
		{
			return rule;
		}

//		--------------------------------------------------------------------------------
		NdTemplateRepositorySrlIdentifier getIdentifier()
		{
			return identifier;
		}
	}

//	--------------------------------------------------------------------------------
	/**
	 * A key made of the compared expression, its enumeration entity and the sibling expressions of an AND premise.
	 * Instances of this can be used as keys in a hash table.
	 */
	private static class EnumConditionKey extends Object
	{
		/**
		 * Comparisons fall into the same group only when all four fields are equal, so the same
		 * enumeration compared beside different AND siblings forms separate groups.
		 */
		private NdTemplateRepositorySrlExpr expr;
		private NdTemplateRepositorySrlEnumerationEntity enumEntity;
		private NdTemplateRepositorySrlExpr siblingExpr;
		private NdTemplateRepositorySrlExpr otherSiblingExpr;

		EnumConditionKey( NdTemplateRepositorySrlExpr expr, NdTemplateRepositorySrlEnumerationEntity enumEntity )
		{
			this( expr, enumEntity, null, null );
		}

//		--------------------------------------------------------------------------------
		EnumConditionKey( NdTemplateRepositorySrlExpr expr, NdTemplateRepositorySrlEnumerationEntity enumEntity, NdTemplateRepositorySrlExpr siblingExpr, NdTemplateRepositorySrlExpr otherSiblingExpr )
		{
			this.expr = expr;
			this.enumEntity = enumEntity;
			this.siblingExpr = siblingExpr;
			this.otherSiblingExpr = otherSiblingExpr;
		}

//		--------------------------------------------------------------------------------
		public boolean equals( Object other )
		{
			if( !( other instanceof EnumConditionKey ) )
				return false;

			EnumConditionKey key = (EnumConditionKey)other;
			if( !(
					NdBaseObject.areEqual( this.expr, key.expr )
					&& NdBaseObject.areEqual( this.siblingExpr, key.siblingExpr )
					&& NdBaseObject.areEqual( this.otherSiblingExpr, key.otherSiblingExpr )
					&& NdBaseObject.areEqual( this.enumEntity, key.enumEntity )
					) )
			{
				return false;
			}

			return true;
		}

//		--------------------------------------------------------------------------------
		public int hashCode()
		{
			// A constant hash stays consistent with the field-based equals. Every key shares one
			// bucket, so each Hashtable lookup compares against all stored keys.
			return 1;
		}

//		--------------------------------------------------------------------------------
		NdTemplateRepositorySrlEnumerationEntity getEnumEntity()
		{
			return enumEntity;
		}
	}

//	--------------------------------------------------------------------------------
	private void markItem( String itemName, String[] list, boolean[] markers )
	{
		// Walk the list to find the identifier, then check it off.
		int found = -1;
		// Only the first matching index is marked. A name not in the list is ignored, and marking
		// the same name twice has no further effect.
		for( int i = 0; i < list.length; i++ )
		{
			if( list[i].equals( itemName ) )
			{
				found = i;
				break;
			}
		}
		if( found != -1 )
		{
			// The item was found, mark it.
			markers[found] = true;
		}
	}

//	--------------------------------------------------------------------------------
	private NdTemplateRepositorySrlEnumerationEntity findEnumEntity( String name ) throws NdTemplateRepositoryQueryException
	{
		// Returns null when the name resolves to neither an enumeration nor a variable.
		Object obj = NdTemplateRepositoryQueryFilterCommandUtilities.lookupElement( name, this.getScope() );
		NdTemplateRepositorySrlEnumerationEntity result = null;
		if( obj instanceof NdTemplateRepositorySrlEnumerationEntity )
		{
			result = (NdTemplateRepositorySrlEnumerationEntity)obj;
		}
		else if( obj instanceof NdTemplateRepositorySrlVariable )
		{
			// For a variable, the enumeration is looked up again by the name of its declared type.
			result = findEnumEntityByType( ((NdTemplateRepositorySrlVariable)obj).getSrlGenericType() );
		}
		return result;
	}

//	--------------------------------------------------------------------------------
	private NdTemplateRepositorySrlEnumerationEntity findEnumEntityByType( NdTemplateRepositorySrlGenericType srlGenericType ) throws NdTemplateRepositoryQueryException
	{
		return findEnumEntity( NdTemplateRepositoryQueryFilterCommandUtilities.getTypeName( srlGenericType ) );
	}

//	--------------------------------------------------------------------------------
	/**
	 * Get the enumeration type of the provided expression, or null if it is not an identifier
	 * that resolves to an enumeration.
	 */
	private NdTemplateRepositorySrlEnumerationEntity findEnumEntityOfExpr( NdTemplateRepositorySrlExpr srlExpr ) throws NdTemplateRepositoryQueryException
	{
		NdTemplateRepositorySrlEnumerationEntity result = null;
		// Any expression that is not an identifier yields null.
		if( srlExpr instanceof NdTemplateRepositorySrlIdentifier )
		{
			NdTemplateRepositorySrlIdentifier ident = (NdTemplateRepositorySrlIdentifier)srlExpr;
			result = findEnumEntity( ident.getIdentifier() );
		}
		return result;
	}

//	--------------------------------------------------------------------------------
	private boolean isEnumIdentifier( NdTemplateRepositorySrlExpr srlExpr ) throws NdTemplateRepositoryQueryException
	{
		boolean result = false;
		if( srlExpr instanceof NdTemplateRepositorySrlIdentifier )
		{
			NdTemplateRepositorySrlIdentifier ident = (NdTemplateRepositorySrlIdentifier)srlExpr;
			if( findEnumEntityOfExpr( ident ) != null )
				result = true;
		}
		return result;
	}

//	--------------------------------------------------------------------------------
	private boolean hasEnumItem( NdTemplateRepositorySrlEnumerationEntity srlEnum, String itemName )
	{
		boolean result = false;
		String[] enumItems = srlEnum.getEnumItems();
		// Exact, case-sensitive match against the enumeration's item names.
		for( int i = 0; i < enumItems.length; i++ )
		{
			if( enumItems[i].equals( itemName ) )
			{
				result = true;
				break;
			}
		}
		return result;
	}

//	--------------------------------------------------------------------------------
	private boolean isEqualityExpr( NdTemplateRepositorySrlExpr srlExpr )
	{
		if( srlExpr instanceof NdTemplateRepositorySrlBinaryExpr )
		{
			NdTemplateRepositorySrlBinaryExpr simpleExpr = (NdTemplateRepositorySrlBinaryExpr)srlExpr;
			// Operator 20 is the equality comparison.
			if( simpleExpr.getOperator() == 20 )
				return true;
		}
		return false;
	}

//	--------------------------------------------------------------------------------
	private void collectEnumComparison( NdTemplateRepositorySrlRule srlRule, NdTemplateRepositorySrlBinaryExpr binaryExpr, NdTemplateRepositorySrlExpr sibling1, NdTemplateRepositorySrlExpr sibling2, Hashtable enumResults ) throws NdTemplateRepositoryQueryException
	{
		// Only the left operand is checked for an enumeration, so a comparison with the item on
		// the left and the variable on the right is not collected.
		if( isEnumIdentifier( binaryExpr.getSrlExpr1() ) && binaryExpr.getSrlExpr2() instanceof NdTemplateRepositorySrlIdentifier )
		{
			NdTemplateRepositorySrlEnumerationEntity srlEnum = findEnumEntityOfExpr( binaryExpr.getSrlExpr1() );
			NdTemplateRepositorySrlIdentifier itemIdentifier = (NdTemplateRepositorySrlIdentifier)binaryExpr.getSrlExpr2();
			// Comparisons against a name that is not an item of the enumeration are skipped and
			// never count toward coverage.
			if( hasEnumItem( srlEnum, itemIdentifier.getIdentifier() ) )
			{
				// Rules join a group only if they test the same expression against the same
				// enumeration under the same AND context.
				EnumConditionKey entityCtrl = new EnumConditionKey( binaryExpr.getSrlExpr1(), srlEnum, sibling1, sibling2 );
				Vector idents = (Vector)enumResults.get( entityCtrl );
				// The first comparison for a key starts a new list; later ones append in rule
				// order.
				if( idents == null )
				{
					idents = new Vector();
					enumResults.put( entityCtrl, idents );
				}
				RuleIdentifierPair ruleComp = new RuleIdentifierPair( srlRule, itemIdentifier );
				idents.addElement( ruleComp );
			}
		}
	}

//	--------------------------------------------------------------------------------
	/**
	 * Get all comparisons in the rules that involve enumerated items.
	 * This records each comparison as a RuleIdentifierPair instance in a vector, which is stored in a hash table
	 * keyed by an EnumConditionKey.
	 */
	 private Hashtable collectEnumComparisons( NdTemplateRepositorySrlRule[] rules ) throws NdTemplateRepositoryQueryException
	 {
		// All the enumeration identifiers grouped by enum.
		Hashtable enumResults = new Hashtable();
		for( int i = 0; i < rules.length; i++ )
		{
			NdTemplateRepositorySrlRule rule = rules[i];
			NdTemplateRepositorySrlExpr srlExpr = rule.getSrlRuleBody().getConditionSrlExpr();
			// A bare equality premise is keyed with no siblings, so it groups only with other bare
			// equality premises.
			if( isEqualityExpr(srlExpr) )
			{
				collectEnumComparison( rule, (NdTemplateRepositorySrlBinaryExpr)srlExpr, null, null, enumResults );
			}
			// Nested ANDs and other logical operators are not descended into; only a top-level AND
			// of two operands is examined.
			if( srlExpr instanceof NdTemplateRepositorySrlLogical )
			{
				NdTemplateRepositorySrlBinaryExpr binExpr = (NdTemplateRepositorySrlLogical)srlExpr;
				// Operator 10 is the logical AND.
				if( binExpr.getOperator() == 10 )
				{
					NdTemplateRepositorySrlExpr op1 = binExpr.getSrlExpr1();
					NdTemplateRepositorySrlExpr op2 = binExpr.getSrlExpr2();
					// Each side of the AND is tried on its own, with the other side as context.
					// The left side stores the right as the second sibling and the right side
					// stores the left as the first, so the same pair written in the other order
					// gives a different key. When both sides match, one rule lands in two groups.
					if( isEqualityExpr( op1 ) )
					{
						collectEnumComparison( rule, (NdTemplateRepositorySrlBinaryExpr)op1, null, op2, enumResults );
					}
					if( isEqualityExpr( op2 ) )
					{
						collectEnumComparison( rule, (NdTemplateRepositorySrlBinaryExpr)op2, op1, null, enumResults );
					}
				}
			}
		}
		return enumResults;
	}

//	--------------------------------------------------------------------------------
	/**
	 * Look through the value items to ensure that all the enum items are covered. Returns false
	 * if some enum items are not covered, and records them in missingItems.
	 */
	 private boolean checkEnumCoverage( NdTemplateRepositorySrlEnumerationEntity srlEnum, Vector ruleIdentPairs )
	 {
		boolean success = true;
		// Gather the enum items up into an array, then set the visitation flags.
		String[] enumItems = srlEnum.getEnumItems();
		// Flags start false; an item is set true once any rule in the group compares against it.
		boolean[] visitFlags = new boolean[enumItems.length];
		for( int i = 0; i < ruleIdentPairs.size(); i++ )
		{
			RuleIdentifierPair ruleIdentPair = (RuleIdentifierPair)ruleIdentPairs.elementAt( i );
			NdTemplateRepositorySrlIdentifier opIdent = ruleIdentPair.getIdentifier();
			markItem( opIdent.getIdentifier(), enumItems, visitFlags );
		}
		// Remember the missing items so that we can report them.
		missingItems = "";
		// Example: items red, green, blue, yellow with only red and blue covered give missingItems
		// "green, yellow" and a false result.
		for( int i = 0; i < visitFlags.length; i++ )
		{
			if( !visitFlags[i] )
			{
				// success doubles as a first-missing flag, so the separator goes before every
				// missing item except the first.
				if( success )
				{
					missingItems += enumItems[i];
				}
				else
				{
					missingItems += ", ";
					missingItems += enumItems[i];
				}
				// If we haven't got the full set, then indicate as such.
				success = false;
			}
		}
		return success;
	}

//	--------------------------------------------------------------------------------
	//	Implementation of NdTemplateRepositoryAnalysisRulesetQueryFilterCommand
	//	--------------------------------------------------------------------------------

	/**
	 * Execute the filter on the element which is contained in the given ruleset.
	 * Search the given rule set for rules with premises that form an enumeration that is incompletely
	 * covered.
	 *
	 * @param curRuleset the ruleset containing the rules to examine.
	 * @param ruleMatchGroups a vector that this method will fill with RuleMatchGroup objects.
	 */
	 public void executeOnRuleSet( NdTemplateRepositorySrlRulesetEntity curRuleset, Vector ruleMatchGroups ) throws NdTemplateRepositoryQueryException
	 {
		// Construct a hash-table of the enums encountered and the rules referencing them.
		NdTemplateRepositorySrlRule[] rules = getRulesFromRuleset( curRuleset );
		Hashtable enumResults = collectEnumComparisons( rules );
		// Now walk the resulting hash table and expose any enum that isn't completely covered.
		Enumeration enumKeys = enumResults.keys();
		// Hashtable key order is unspecified, so groups can be added in a different order from the
		// rules.
		while( enumKeys.hasMoreElements() )
		{
			EnumConditionKey enumCtrl = (EnumConditionKey)enumKeys.nextElement();
			// Gather the rule list together.
			Vector ruleIdentPairs = (Vector)enumResults.get( enumCtrl );
			NdTemplateRepositorySrlEnumerationEntity srlEnum = enumCtrl.getEnumEntity();
			// Now that we have our rules and an enumeration, make sure all the items are covered.
			boolean success = checkEnumCoverage( srlEnum, ruleIdentPairs );
			if( !success )
			{
				// Every rule in the group is reported, including those whose items were covered,
				// in the order they were collected.
				NdTemplateRepositorySrlRule[] ruleArray = new NdTemplateRepositorySrlRule[ruleIdentPairs.size()];
				for( int j = 0; j < ruleIdentPairs.size(); j++ )
				{
					NdTemplateRepositorySrlRule rule = ((RuleIdentifierPair)ruleIdentPairs.elementAt( j )).getRule();
					ruleArray[j] = rule;
				}
				RuleMatchGroup ruleMatchGroup = new RuleMatchGroup( curRuleset, ruleArray, NdStrings.formatString( "IncompleteEnumDetails", srlEnum.getName(), missingItems.toString() ) );
				ruleMatchGroups.addElement( ruleMatchGroup );
			}
		}
    }

}
