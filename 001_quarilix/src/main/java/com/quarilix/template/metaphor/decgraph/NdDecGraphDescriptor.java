/*
 * Metaphor descriptor for decision graphs that reports type code 5 and keeps a level count set by
 * its caller.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;

/**
 * Descriptor class for the Decision Graphs metaphor.
 */
public class NdDecGraphDescriptor extends NdDecisionMetaphorDescriptor {

    private int levelCount;

    public int getType() {
        return 5;
    }

    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    public int getLevelCount() {
        return levelCount;
    }
}
