/*
 * Interface that adds a kind code to the statement type constants it inherits.
 */
package com.quarilix.template.repository.objects.rules;

public interface StatementKind
        extends NdPromSrlStatementTypeConstants {
    int getKind();
}
