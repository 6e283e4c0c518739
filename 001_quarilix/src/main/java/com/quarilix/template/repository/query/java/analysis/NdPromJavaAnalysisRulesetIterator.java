package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.query.java.NdPromJavaQueryIterator;

/**
 * NdPromJavaAnalysisRulesetIterator is an iterator class which traverses rulesets
 * for checking them with analysis queries.
 */

public class NdPromJavaAnalysisRulesetIterator extends NdPromJavaQueryIterator
{
	/**
	 * Checks whether the given element is traversed during iteration.
	 *
	 * @param	object	An object being checked for traversability
	 * @return	true if the given element is traversed during iteration.
	 */

	protected boolean elementIsTraversed(Object object)
	{
		// Any object that is not a ruleset, rule or directory is left out of traversal. runQuery
		// casts each returned element to a ruleset inside its per-ruleset try block.
		return ((object instanceof NdPromSrlRuleset) || (object instanceof NdPromSrlRule) ||
				(object instanceof NdRomDirectory));
	};
};
