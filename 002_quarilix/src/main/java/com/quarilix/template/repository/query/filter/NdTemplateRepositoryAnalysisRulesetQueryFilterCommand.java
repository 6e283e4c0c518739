package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryResultItem;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryResultItemImpl;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Template for rule analyses: execute() gathers the rulesets under the scope, and each subclass
 * adds RuleMatchGroup items per ruleset. extractResults() then turns those items into query result
 * items.
 */
public abstract class NdTemplateRepositoryAnalysisRulesetQueryFilterCommand
implements NdTemplateRepositoryAnalysisQueryFilterCommand {

	/**
	 * Overwritten by every execute() and read by extractResults(), so two concurrent execute()
	 * calls on one instance would share a single scope.
	 */
	private NdTemplateRepositoryElement scope;

	/**
	 * This is a convenience class intended for use in subclasses to encapsulate
	 * a collection of matching rules together with the ruleset they belong to. When the results
	 * are iterated, the entity will be the parent and the rules will be children.
	 * The "details" field is an optional string that can be used to describe the
	 * matching condition. It is possible for an entity to appear in a query result
	 * multiple times with different details strings.
	 */
	protected static class RuleMatchGroup
	{
		private NdTemplateRepositorySrlRulesetEntity entity;
		private NdTemplateRepositorySrlRule[] rules;
		private String details;

		public RuleMatchGroup (NdTemplateRepositorySrlRulesetEntity entity, NdTemplateRepositorySrlRule[] rules, String details)
		{
			this.entity = entity;
			this.rules = rules;
			this.details = details;
		}

		public RuleMatchGroup (NdTemplateRepositorySrlRulesetEntity entity, NdTemplateRepositorySrlRule[] rules)
		{
			// Details default to the empty string, never null.
			this (entity, rules, "");
		}

		public NdTemplateRepositorySrlRulesetEntity getEntity ()
		{
			return (entity);
		}

		public NdTemplateRepositorySrlRule[] getRules ()
		{
			return (rules);
		}
    
		public String getDetails ()
		{
			return (details);
		}
	}

	/**
	 * Walks subdirectories depth first and appends rulesets in element order. Elements that are
	 * neither rulesets nor directories are skipped.
	 */
	protected void getRulesetsFromDir (NdTemplateRepositoryDirectory dir, Vector rulesets)
	throws NdTemplateRepositoryQueryException
	{
		try
		{
			NdTemplateRepositoryElement[] elements = dir.getElements ();
			for (int i = 0; i < elements.length; i++)
			{
				if (elements [i] instanceof NdTemplateRepositorySrlRulesetEntity)
				{
					rulesets.addElement (elements [i]);
				}
				else if (elements [i] instanceof NdTemplateRepositoryDirectory)
				{
					getRulesetsFromDir ((NdTemplateRepositoryDirectory)(elements [i]), rulesets);
				}
			}
		}
		catch (NdTemplateRepositoryException repEx)
		{
			// The wrapped message names the directory whose listing failed.
			throw (new NdTemplateRepositoryQueryException (NdStrings.formatString ("ErrorGettingRulesetsFromDirectory", dir.getElementName ()), repEx));
		}
	}

	protected NdTemplateRepositorySrlRulesetEntity[] getRulesets (NdTemplateRepositoryElement elem)
	throws NdTemplateRepositoryQueryException
	{
		Vector rulesets = new Vector ();

		// A region expands to all its directories, a directory is searched recursively, and a
		// ruleset stands for itself. Any other element, including null, yields an empty array and
		// so no results.
		if (elem instanceof NdTemplateRepositoryRegion)
		{
			try
			{
				NdTemplateRepositoryDirectory[] dirs = ((NdTemplateRepositoryRegion)elem).getDirectories ();
				for (int i = 0; i < dirs.length; i++)
				{
					getRulesetsFromDir (dirs [i], rulesets);
				}
			}
			catch (NdTemplateRepositoryException repEx)
			{
				throw (new NdTemplateRepositoryQueryException (NdStrings.formatString ("ErrorGettingDirectoryFromRegion", elem.getElementName ()), repEx));
			}
		}
		else if (elem instanceof NdTemplateRepositoryDirectory)
		{
			getRulesetsFromDir ((NdTemplateRepositoryDirectory)elem, rulesets);
		}
		else if (elem instanceof NdTemplateRepositorySrlRulesetEntity)
		{
			rulesets.addElement (elem);
		}

		NdTemplateRepositorySrlRulesetEntity[] rsArray = new NdTemplateRepositorySrlRulesetEntity [rulesets.size ()];
		rulesets.copyInto (rsArray);
		return (rsArray);
	}

	protected NdTemplateRepositorySrlRule[] getRulesFromRuleset (NdTemplateRepositorySrlRulesetEntity ruleSet)
	{
		// Only rule items are kept, in ruleset order; other ruleset items are dropped.
		NdTemplateRepositorySrlRulesetItem[] item = ruleSet.getSrlRulesetItems ();
	
		Vector rules = new Vector ();
		for (int i = 0; i < item.length; i++)
		{
			if (item [ i ] instanceof NdTemplateRepositorySrlRule)
			{
				rules.addElement (item [ i ]);
			}
		}
	
		NdTemplateRepositorySrlRule[] ruleArray = new NdTemplateRepositorySrlRule [rules.size ()];
		rules.copyInto (ruleArray);
		return (ruleArray);
	}

	/**
	 * This method returns the vector as an array of query result objects
	 */
	protected NdTemplateRepositoryQueryResultItem[] extractResults (Vector results)
	{
		// Starts as an empty array, so an empty results vector returns an empty array rather than
		// null.
		NdTemplateRepositoryQueryResultItem[] resultItem = new NdTemplateRepositoryQueryResultItemImpl [0];
		
		/**
		 * Create a query result item structure that matches the query scope.
		 * When the query scope is a Ruleset, no parent element is shown. Nor is
		 * any details information. Otherwise all elements that match have
		 * the Ruleset as a parent.
		 */
		if ((scope instanceof NdTemplateRepositorySrlRulesetEntity) && (results.size () > 0))
		{
			// The rules of the first group become top-level items with no parent and no details
			// string.
			RuleMatchGroup matchGroup = (RuleMatchGroup)(results.elementAt (0));
			NdTemplateRepositorySrlRule[] rules = matchGroup.getRules ();
			resultItem = new NdTemplateRepositoryQueryResultItemImpl [rules.length];
			for (int i = 0; i < rules.length; i++)
			{
				resultItem [ i ] = new NdTemplateRepositoryQueryResultItemImpl (rules [ i ]);
			}
		}
		else
		{
			// One parent item per group, so a ruleset with several groups appears several times.
			resultItem = new NdTemplateRepositoryQueryResultItemImpl [results.size ()];
			int resultIndex = 0;
			for (Enumeration e = results.elements (); e.hasMoreElements (); )
			{
				RuleMatchGroup matchGroup = (RuleMatchGroup)(e.nextElement ());
				NdTemplateRepositorySrlRule[] rules = matchGroup.getRules ();
				NdTemplateRepositorySrlRulesetEntity ruleSet = matchGroup.getEntity ();
				String details = matchGroup.getDetails ();

				NdTemplateRepositoryQueryResultItemImpl parentItem = new NdTemplateRepositoryQueryResultItemImpl (ruleSet, details);
				for (int i = 0; i < rules.length; i++)
				{
					parentItem.addChild (new NdTemplateRepositoryQueryResultItemImpl (rules [ i ]));
				}
				resultItem [resultIndex++] = parentItem;
			}
		}

		return (resultItem);
	}

	/**
	 * This method receives a single parent ruleset, extracts a set of rules that match
	 * the criteria of the analysis, and returns the information to the results vector.
	 * The construction of the information added to the results vector is up to you. In
	 * short, this method does the work of producing the query result items described
	 * above.
	 */
	protected abstract void executeOnRuleSet (NdTemplateRepositorySrlRulesetEntity ruleSet, Vector results)
	throws NdTemplateRepositoryQueryException;

	/**
	 * This is a convenience method that returns the query scope of the analysis
	 * execution. This is useful when the specific rule analysis needs to know
	 * about the element from where the query originated.
	 */
	public NdTemplateRepositoryElement getScope ()
	{
		return (scope);
	}

	/**
	 * Results follow the order from getRulesets(), then the order in which executeOnRuleSet()
	 * appends groups.
	 */
	public NdTemplateRepositoryQueryResultItem[] execute (NdTemplateRepositoryElement inputScope)
	throws NdTemplateRepositoryQueryException
	{
		// Stored first because extractResults() and subclasses read it through getScope().
		this.scope = inputScope;

		// Get all of the rulesets in the scope
		NdTemplateRepositorySrlRulesetEntity[] ruleSets = getRulesets (inputScope);

		// Each ruleset is searched looking for matching rules
		Vector results = new Vector ();
		for (int i = 0; i < ruleSets.length; i++)
		{
			executeOnRuleSet (ruleSets [i], results);
		}

		return (extractResults (results));
	}
}
