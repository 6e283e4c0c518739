/*
 * Checks that the NQL syntax support splits a query into its syntax elements and reports a syntax
 * error at its character offset.
 */
package com.quarilix.verifier.query.ui;

import com.quarilix.metaphor.code.NdCodeSyntaxElement;
import com.quarilix.metaphor.code.NdCodeSyntaxError;
import com.quarilix.template.repository.NdPromRulesProject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class NdQueryNqlCodeProviderTest {

    @Test
    public void givesSyntaxElementsAndErrorsOfAQuery() {
        NdQueryNqlCodeProvider provider = new NdQueryNqlCodeProvider();
        NdQueryNqlCodeProvider.NqlCodeSyntaxSupport support =
            (NdQueryNqlCodeProvider.NqlCodeSyntaxSupport) provider.createCodeSyntaxSupport((NdPromRulesProject) null);

        String query = "find all rules such that rule name \"R1\".";
        NdCodeSyntaxElement[] elements = support.getSyntaxElements(query);
        // find all rules such that rule name "R1" .
        assertEquals(9, elements.length);
        // A query without errors gives null, not an empty array.
        assertNull(support.getSyntaxErrors(query));

        NdCodeSyntaxError[] errors = support.getSyntaxErrors("find all rules such that rule name .");
        assertNotNull(errors);
        assertEquals(1, errors.length);
        // The zero-based offset of the final period, where the object of name is missing.
        assertEquals(35, errors[0].getStartOffset());
    }
}
