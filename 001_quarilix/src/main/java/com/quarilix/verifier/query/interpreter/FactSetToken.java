/*
 * Token that carries facts through query traversal as a stack of fact sets, one per scope, plus a
 * separate set of collected facts. pushScope and popScope return new tokens whose stack holds this
 * token's entries with one level added or removed. addFact and setFacts write into the top set,
 * and getFacts flattens every level into one array. The NdToken clone callbacks return this same
 * instance, and join, meet and reset do nothing, so one token is shared by all paths.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdAnomalyTypeImpl;
import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.util.NdStack;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FactSetToken implements NdToken
{
	/**
	 * Starts empty, so pushScope must run before addFact or setFacts have a top set to write into;
	 * isOutermost stays false until then.
	 */
	private NdStack factStack = new NdStack();
	private Set collectedFacts;

	private static NdFact[] EMPTY_FACTS = new NdFact[0];

	public NdFact[] getFacts() {
        // Two passes: the first sums the set sizes so the array is sized exactly, the second
        // copies each level's facts in peek index order. For example, levels holding 2 and 3 facts
        // give a 5-element array.
        int depth = factStack.size();
        int total = 0;
        for (int i = 0; i < depth; i++) {
            Set facts = (Set) factStack.peek(i);
            total += facts.size();
        }

        NdFact[] toReturn = new NdFact[total];
        int index = 0;
        for (int i = 0; i < depth; i++) {
            Set facts = (Set) factStack.peek(i);
            for (Iterator iter = facts.iterator(); iter.hasNext();) {
                toReturn[index++] = (NdFact) iter.next();
            }
        }
        return toReturn;
    }

	public void addFact( NdFact entry )
	{
		NdAssert.assertNotNull( entry );
		Set target = (Set) factStack.peek();
		target.add( entry );
	}

	public void setFacts( NdFact[] entries )
	{
		NdAssert.assertNotNull( entries );
		Set target = (Set) factStack.peek();
		// Only the top level is replaced; lower levels keep their facts, and duplicates in entries
		// collapse into one set entry.
		target.clear();
		for( int i = 0; i < entries.length; i++ ) {
			target.add( entries[ i ] );
		}
	}

	public void addCollectedFacts( NdFact[] toAdd )
	{
		NdAssert.assertNotNull( toAdd );
		// The set is created only when there is something to add; an empty array with no set skips
		// the loop, so the null set is never touched.
		if( toAdd.length > 0 && collectedFacts == null ) {
			collectedFacts = new HashSet();
		}

		for( int i = 0; i < toAdd.length; i++ ) {
			collectedFacts.add(  toAdd[ i ] );
		}
	}

	public NdFact[] getCollectedFacts()
	{
		NdFact[] responseArray;
		// Returns the shared empty array when nothing was collected, so callers should not write
		// into the result.
		if( collectedFacts == null || collectedFacts.size() == 0 ) {
			responseArray = EMPTY_FACTS;
		}
		else {
			responseArray = new NdFact[ collectedFacts.size() ];
			int i = 0;
			for( Iterator iter = collectedFacts.iterator(); iter.hasNext(); i++ ) {
				responseArray[ i ] = (NdFact)iter.next();
			}
		}

		return responseArray;
	}

	public FactSetToken pushScope()
	{
		FactSetToken result = copy();

		result.factStack.push( new HashSet() );

		return result;
	}

	public FactSetToken popScope()
	{
		FactSetToken result = copy();

		// The last level is never dropped: a one-level token gives a copy that is still one level
		// deep.
		if( factStack.size() > 1 ) {
			result.factStack.pop();
		}

		return result;
	}

	public boolean isOutermost()
	{
		return factStack.size() == 1;
	}

	public int getDepth()
	{
		return factStack.size();
	}

	private FactSetToken copy()
	{
		FactSetToken result = new FactSetToken();
		result.factStack.addAll( factStack );
		return result;
	}

	public NdToken cloneOnJoin()
	{
		return this;
	}

	public NdToken cloneOnLoopJoin()
	{
		return this;
	}

	public NdToken cloneOnLoopSplit()
	{
		return this;			// single token goes down the loop path
	}

	public NdToken cloneOnSegment(java.lang.String segmentName)
	{
		return this;			// Fact set is preserved when entering a segment
	}

	public NdToken cloneOnSplit()
	{
		return this;			// single token goes down all split paths
	}

	public NdVerificationException getTraversingError()
	{
		return null;
	}

	public boolean hasTraversingError()
	{
		return false;
	}

	public boolean isValid(java.lang.String segmentName)
	{
		return false;
	}

	public void join( NdToken other )
	{
	}

	public void loopJoin( NdToken other )
	{
	}

	public void meet( NdToken other )
	{
	}

	public void reset()
	{
	}

	public void setTraversingError(NdVerificationException exception)
	{
	}

	/**
	 * Every FactSetToken equals every other one, which matches the constant hash code, so sets and
	 * maps treat all such tokens as a single key.
	 */
	public boolean equals( Object other )
	{
		return other != null && other instanceof FactSetToken;
	}

	public int hashCode()
	{
		return 0;
	}

	public static final NdAnomalyType SEMANTIC_QUERY_REPORT_ANOMALY = new NdAnomalyTypeImpl(
	"SemanticQueryReport", // Unique message string
	"SemanticQueryInfo",   // Message info string
	"SemanticQueryMessage", // short description
	0, true);              // Severity and blocker flag
	/**
	 * runQuery fires this type when loading fact clauses overflows the queue.
	 */
	public static final NdAnomalyType SEMANTIC_QUERY_ERROR_ANOMALY = new NdAnomalyTypeImpl(
	"SemanticQueryErrorAnomaly", // Unique message string
	"SemanticQueryErrorInfo",    // Message info string
	"SemanticQueryErrorMessage", // short description
	2, true);

}
