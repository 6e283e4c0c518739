/*
 * Loop test variant that adds no members to NdPromSrlLoopTest.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlUntil extends NdPromSrlLoopTest {
}
