package com.quarilix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class NdAdvancedCommandLineUtilTest {

    private static NdAdvancedCommandLineUtil parse(String... args) {
        return new NdAdvancedCommandLineUtil(args);
    }

    @Test
    public void optionsCarryValuesAndSubArguments() {
        NdAdvancedCommandLineUtil line = parse("-repositoryConnection", "url=jdbc:hsqldb:mem:a;x=1", "User=sa",
            "-Project", "/repo/Loans", "password=p", "-export", "-verbose", "x");
        assertTrue(line.hasArg("-REPOSITORYCONNECTION"));
        assertEquals("jdbc:hsqldb:mem:a;x=1", line.getSubArgValue("-repositoryConnection", "url"));
        assertEquals("sa", line.getSubArgValue("-repositoryConnection", "user"));
        assertFalse(line.hasSubArg("-repositoryConnection", "table"));
        Hashtable project = (Hashtable) line.getArgValue("-project");
        assertEquals("/repo/Loans", project.get("-project"));
        assertEquals("p", line.getSubArgValue("-project", "password"));
        assertEquals("", line.getArgValue("-export"));
        assertEquals("x", line.getArgValue("-verbose"));
        assertNull(line.getArgValue("-missing"));
        assertNull(line.getExtraArgs());
    }

    @Test
    public void repeatedOptionsAndLeadingWordsAreReported() {
        NdAdvancedCommandLineUtil line = parse("stray", "-export", "a", "-export", "b", "-other");
        assertTrue(line.getArgValue("-export") instanceof Vector);
        assertArrayEquals(new String[] { "stray" }, line.getExtraArgs());
    }
}
