/*
 * Runs a generator subclass over template text using the SR prefix. Each SR tag here reaches the
 * Report method of the same name, and its returned string is spliced into the output. item takes
 * the tag's attributes, while items takes its body as a GeneratorSource and expands it as many
 * times as it likes. Failures are collected and read from getExceptions rather than thrown.
 */
package com.quarilix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NdGeneratorTest {

    public static class Report extends NdFileGeneratorBase {
        /**
         * The counter item shares with the loop in items; it holds the number of the current pass.
         */
        private int item;

        public String title() {
            return "T";
        }

        public String item(NdGenerator.CommandAttributes attrs) {
            return "upper".equals(attrs.getProperty("case")) ? "I" + item : "i" + item;
        }

        public String items(NdGenerator.GeneratorSource source) {
            StringBuilder text = new StringBuilder();
            // The outer value is saved and restored so that a nested items block leaves the
            // enclosing block's counter as it found it.
            int outer = item;
            for (int i = 1; i <= 2; i++) {
                item = i;
                text.append(expandSource(source));
            }
            item = outer;
            return text.toString();
        }
    }

    @Test
    public void commandsCallTheGeneratorAndBlocksRepeatTheirBody() {
        Report report = new Report();
        report.setGeneratorPrefix("SR");
        String text = report.generateFromSource(new NdGenerator.GeneratorSource(report, "t",
            "<h1><SR:title/></h1><SR:items>[<SR:item case=\"upper\"/><SR:items>(<SR:item/>)</SR:items>]</SR:items>"));
        // Trace: the outer pass 1 gives "[I1", the nested block adds "(i1)(i2)" and then restores
        // 1, and "]" closes it. Pass 2 repeats this with I2.
        assertEquals("<h1>T</h1>[I1(i1)(i2)][I2(i1)(i2)]", text);
        assertEquals(0, report.getExceptions().length);
    }

    @Test
    public void unknownCommandIsLeftOutAndKept() {
        Report report = new Report();
        report.setGeneratorPrefix("SR");
        // An unknown tag expands to nothing, and the failure is recorded instead of stopping
        // generation.
        assertEquals("a-b", report.generateFromSource(new NdGenerator.GeneratorSource(report, "t", "a-<SR:nothing/>b")));
        assertEquals(1, report.getExceptions().length);
        assertTrue(report.getExceptions()[0].getMessage().indexOf("nothing") >= 0);
    }
}
