/*
 * Abstract base that stores one edit offset, fixed at construction and read through getEditOffset.
 */
package com.quarilix.template.repository.query.java.diff;

public abstract class NdPromDiffQueryTextEdit {
    private int editOffset;

    public NdPromDiffQueryTextEdit(int editOffset) {
        this.editOffset = editOffset;
    }

    public int getEditOffset() {
        return editOffset;
    }
    
}
