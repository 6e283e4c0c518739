/*
 * Checks getTargetIndex of NdPromPatchOpCommand through a minimal subclass whose calculateParent
 * gives null and whose execute does nothing. With source order A, B, C, D and target entries C, D,
 * entry B gets index 0, ahead of C.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Where a patch command inserts an entry restored from the source into the target's entries.
 */
public class NdPromPatchOpCommandTest {

    private static class Command extends NdPromPatchOpCommand {
        Command() {
            super(null, null);
        }

        protected Object calculateParent(Object fragment) {
            return null;
        }

        public void execute() {
        }
    }

    @Test
    public void entryBeforeTheFirstTargetEntryGoesFirst() throws Exception {
        // B comes before C in the source, so restoring it into [C, D] gives [B, C, D].
        assertEquals(0, new Command().getTargetIndex("B",
                new Object[] {"A", "B", "C", "D"}, new Object[] {"C", "D"}));
    }
}
