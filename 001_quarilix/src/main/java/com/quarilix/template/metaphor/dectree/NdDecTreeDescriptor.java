/*
 * Describes a decision tree metaphor: it reports type 0 and holds a tree layout integer that is
 * stored and returned unchanged.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;

public class NdDecTreeDescriptor extends NdDecisionMetaphorDescriptor {

	private int treeLayout;

	public int getType() {
		return 0;
	}

	//--- Extensions

	public void setTreeLayout(int value) {
		treeLayout = value;
	}

	public int getTreeLayout() {
		return treeLayout;
	}
}
