/*
 * Builds an operating-system process from a program name, arguments, extra environment entries and
 * a working folder, starts it, and hands it back wrapped in a RunningProcess.
 */
package com.quarilix.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts programs.
 */
public class ProcessManager
{
    ProcessManager()
    {
    }

    /**
     * Starts a program.
     *
     * @param executable the program
     * @param args its arguments, or null
     * @param envp its environment as <code>NAME=value</code> strings added to this program's
     *        own, or null
     * @param workingDirectory the folder it runs in, or null for the current one
     */
    public RunningProcess exec(String executable, String[] args, String[] envp, String workingDirectory) throws IOException
    {
        List command = new ArrayList();
        command.add(executable);
        for (int i = 0; args != null && i < args.length; i++)
        {
            command.add(args[i]);
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        if (envp != null)
        {
            // The environment map starts as a copy of this program's environment, so the entries
            // here add to it or replace variables of the same name.
            Map environment = builder.environment();
            for (int i = 0; i < envp.length; i++)
            {
                int equals = envp[i].indexOf('=');
                // Entries with no equals sign, or that start with one, are skipped. Only the first
                // equals sign splits, so A=b=c sets A to b=c.
                if (equals > 0)
                {
                    environment.put(envp[i].substring(0, equals), envp[i].substring(equals + 1));
                }
            }
        }
        if (workingDirectory != null)
        {
            builder.directory(new File(workingDirectory));
        }
        return new RunningProcess(builder.start());
    }
}
