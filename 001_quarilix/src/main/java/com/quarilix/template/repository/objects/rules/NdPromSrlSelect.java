/*
 * Statement holding a tested expression, an array of cases, an otherwise part and a
 * case-insensitivity flag.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlSelect extends NdPromSrlStatement {
    NdPromSrlExpression getSrlExpression();
    NdPromSrlCase[] getSrlCases();
    NdPromSrlOtherwise getSrlOtherwise();
    boolean getCaseInsensitive();
}
