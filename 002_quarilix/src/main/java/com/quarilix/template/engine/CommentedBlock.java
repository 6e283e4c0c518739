package com.quarilix.template.engine;

import java.util.Vector;

/**
  *
  * <code>CommentedBlock</code> serves as a private container for a labelled 
  * block comment.<p>
  * 
  * Instances of this class also serve as corresponding provider
  * arguments for their embedded contained arguments.<p>
  *
  * Note that this class is for internal use only.
  *
  */
class CommentedBlock extends ProviderArgs implements CommentSetter {

    /** The block comment. */
    private String comment;

    /** The label. */
    private String label;

    /** The items in the block. */
    private Vector items = new Vector();

    
    /**
      * Sets this block's comment.
      */
    public void setComment(String comment) {
        // Public because it implements CommentSetter, whose methods must be public under the
        // language rules.
        this.comment = comment;
    }

    
    /**
      * Retrieves this block's comment.
      */
    String getComment() {
        return this.comment;
    }


    /**
      * Sets this block's label.
      */
    void setLabel(String label) {
        this.label = label;
    }

    
    /**
      * Retrieves this block's label.
      */
    String getLabel() {
        return this.label;
    }

    
    /**
      * Sets this block's items.
      */
    void setItems(Vector items) {
        // Replaces the initial empty vector with the caller's own vector, uncopied. A null
        // argument makes getItems return null.
        this.items = items;
    }

    
    /**
      * Retrieves this block's items.
      */
    Vector getItems() {
        return this.items;
    }
}
