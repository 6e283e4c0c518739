/*
 * Fact attached to a branch of control flow, made up of named slots plus typed accessors for the
 * test condition, its symbolic form and an optional action AST. Branches also report whether they
 * are a pattern or a flow branch, their position among sibling branches and whether they are
 * closed, and can be copied.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;

public interface NdBranchAnnotation extends NdFact
{
    public void put(String aotSlot, Object slotValue);
    public Object get(String aotSlot);
	public NdTopLevelPredicate getTestCondition();
	public NdTopLevelPredicate getSymbolicTestCondition();
	public boolean hasActionPart();
	public NdPromAstNode getActionAst();
	public boolean isPattern();
	public boolean isFlowBranch();
	public int getOrder();
	public boolean isClosed();
	public NdBranchAnnotation copy();
}
