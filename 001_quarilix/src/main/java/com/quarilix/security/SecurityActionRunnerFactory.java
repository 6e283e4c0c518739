/*
 * Gives out runners: getInstance and getRunner return the same shared runner, createRunner a new
 * one on each call, and all of them share the static per-thread counters.
 */
package com.quarilix.security;

/**
 * Hands out security action runners.
 */
public class SecurityActionRunnerFactory
{
    private static final SecurityActionRunner instance = new SecurityActionRunner();

    /**
     * Returns the shared runner.
     */
    public static SecurityActionRunner getInstance()
    {
        return instance;
    }

    public static SecurityActionRunner getRunner()
    {
        return instance;
    }

    /**
     * Returns a new runner.
     */
    public static SecurityActionRunner createRunner()
    {
        return new SecurityActionRunner();
    }
}
