package com.quarilix.repository.base;

/**
 * A rule that may forbid concurrent execution of a continuation with one or more other ones.
 */
public interface NdSchedulingRule {
}
