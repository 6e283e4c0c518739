/*
 * Lets any node that holds a sequence of statements return them as an array.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlStatementsContainer {
    NdPromSrlStatement[] getSrlStatements();
}
