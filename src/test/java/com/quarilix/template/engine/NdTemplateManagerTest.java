package com.quarilix.template.engine;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarilix.util.TypeIdException;

import org.junit.Test;

/**
 * The engine's callers start by creating a template manager. Its constructor asks the licence
 * service for the engine's feature, and in this build that service refuses.
 */
public class NdTemplateManagerTest
{
    @Test
    public void managerIsRefusedByTheLicenceCheck()
    {
        TypeIdException refusal = assertThrows(TypeIdException.class, () -> new NdTemplateManager());
        assertTrue(refusal.getMessage(), refusal.getMessage().startsWith("No licence for feature"));
    }
}
