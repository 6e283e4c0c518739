/*
 * Builds an operator set by registering six numeric operator codes in the constructor, then
 * pairing size-style operator names with earlier/later names.
 */
package com.quarilix.template.engine.provider;

public class NdDateTimeOperatorsProvider extends NdOperatorsProvider {

  public NdDateTimeOperatorsProvider() {
    addOperator(301);
    addOperator(311);
    addOperator(322);
    addOperator(342);

    addOperator(362);
    addOperator(382);

    // Each call pairs a smaller/larger name with its earlier/later counterpart.
    addCompatibilityOperator("smaller-than", "earlier-than");
    addCompatibilityOperator("larger-than", "later-than");
    addCompatibilityOperator("smaller-than-or-equal", "earlier-than-or-equal");
    addCompatibilityOperator("larger-than-or-equal", "later-than-or-equal");
  }
}
