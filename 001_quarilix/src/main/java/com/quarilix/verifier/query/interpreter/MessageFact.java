/*
 * Wraps an AST node and a label as an NdFact with no type tag: getSlot exposes only the node, and
 * toString joins the node's display name and the label.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.er.NdExternalAstNode;

/**
 * A fact that carries a message label for an AST node. Query verification reports the label as
 * the text of its query report.
 */
public class MessageFact implements NdFact {

   private final NdExternalAstNode container;
   private final String label;

   public MessageFact(NdExternalAstNode container, String label) {
      this.container = container;
      this.label = label;
   }

   public String getLabel() {
      return this.label;
   }

   public NdExternalAstNode getAstToken() {
      return this.container;
   }

   public Object getSlot(String slot) {
      // Only "CONTAINER_NODE" is known; the label is read through getLabel.
      return slot.equals("CONTAINER_NODE") ? this.container : null;
   }

   /**
    * No type tag: the name slot is null and the tag is 0.
    */
   public String getTypeTagNameSlot() {
      return null;
   }

   public long getTypeTagSlot() {
      return 0;
   }

   /**
    * Dereferences container, so a fact built with a null node fails here.
    */
   public String toString() {
      return this.container.getDisplayName() + ": " + this.label;
   }
}
