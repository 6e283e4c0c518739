/*
 * Checks that removing the only internal component of a location gives the plain external path,
 * equal to a location built from that path.
 */
package com.quarilix.repository.naming;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NdLocationFactoryTest {

    @Test
    public void removingTheOnlyInternalComponentGivesTheExternalLocation() throws Exception {
        NdLocation location = NdLocationFactory.createLocation("/pricing/discount.rule").removeLastInternalComponent();
        assertEquals("/pricing/discount", location.toString());
        assertEquals(NdLocationFactory.createLocation("/pricing/discount"), location);
    }
}
