/*
 * Base for rule nodes that hold a statement list. SrlNodeFactory builds the statements from the
 * enumeration container on first request and keeps them, and subclasses expose them as child
 * nodes.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.ContainerContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

public abstract class AbstractStatementsContainer extends ContainerContentNode
		implements RuleMarker, NdPromSrlStatementsContainer {

	/**
	 * A shared zero-length sentinel meaning the statements are not built yet.
	 */
	private static final NdPromSrlStatement[] EMPTY_STATEMENTS = new NdPromSrlStatement[0];

	private NdPromSrlStatement[] statements = EMPTY_STATEMENTS;

	protected AbstractStatementsContainer(NdNamedContent content,
			NdPromEntityNode parent) {
		super(content, parent);
	}

	public NdPromSrlStatement[] getSrlStatements() {
		// This is an identity check against the sentinel, so a built array is reused on later
		// calls.
		if (this.statements == EMPTY_STATEMENTS) {
			statements = SrlNodeFactory.createStatements(
					buildEnumerationContainer(), this);
		}
		return statements;
	}

	protected NdPromEntityNode[] getStatementNodes() {
		return this.getSrlStatements();
	}

	protected int getContentType() {
		return 1;
	}

}
