/*
 * Runs SCM commands as operating-system processes and passes their output lines to the command's
 * listener callbacks. For a plain tool, execute starts a new process whose arguments are the
 * tool's followed by the command's. It drains stdout and stderr on two daemon threads, waits for
 * the exit code and then reports it. For an interactive tool, the constructor starts one process.
 * Each execute points the single shared stdout reader at the new command, then writes an optional
 * directory change, the command line and the tool's marker to stdin, and reads stderr until the
 * tool accepts a completion line. Interactive commands share these streams, so one must finish
 * before the next is sent, and dispose ends the process.
 */
package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.system.NdNativeThread;
import com.quarilix.system.NdThreadUtil;
import com.quarilix.util.ProcessManager;
import com.quarilix.util.ProcessRunner;
import com.quarilix.util.RunningProcess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs commands of an NdScmCommandTool. A plain tool gets a new process for each command. An
 * interactive tool gets one long-lived process, started in the constructor, and its stdin, stdout
 * and stderr are reused by every command until dispose.
 */
public class NdScmCommandExecutor {

    /**
     * Supplies the executable, arguments, environment and working directory, and also the
     * interactive hooks when it implements NdScmInteractiveCommandTool.
     */
    private NdScmCommandTool commandTool;

    private ProcessManager processManager;

    /**
     * Fixed at construction from the tool's runtime type; it selects which path execute takes.
     */
    private boolean interactive;

    /**
     * Stays null for a plain tool, and dispose relies on that to skip closing streams that were
     * never opened.
     */
    private RunningProcess interactiveProcess;

    /**
     * Shared stdout of the interactive process, read only by the one task held in
     * interactiveOutputTask.
     */
    private BufferedReader outputReader;

    /**
     * Created on the first interactive command and kept for the life of the process; later
     * commands only swap its listener.
     */
    private StreamReaderTask interactiveOutputTask;

    /**
     * Shared stderr of the interactive process, read by a new InteractiveErrorReader for each
     * command.
     */
    private BufferedReader errorReader;

    /**
     * Writes lines to the interactive process's stdin; every write in executeInteractive is
     * flushed so the process sees it at once.
     */
    private PrintWriter commandWriter;

    /**
     * Last fallback for the working directory when neither the command nor the tool names one.
     */
    private String defaultWorkingDirectory;

    public NdScmCommandExecutor(NdScmCommandTool commandTool,
                                String defaultWorkingDirectory) throws IOException {
        this.commandTool = commandTool;
        this.defaultWorkingDirectory = defaultWorkingDirectory;

        this.processManager = ProcessRunner.getProcessManager();

        interactive = (commandTool instanceof NdScmInteractiveCommandTool);
        if (interactive) {
            // interactive tools keep one process open for all commands
            interactiveProcess = startInteractiveProcess((NdScmInteractiveCommandTool) commandTool);
        }
    }

    /**
     * Ends the interactive tool's process and closes its streams; a plain tool keeps no process.
     */
    public void dispose() throws IOException {
        // Plain-tool processes are destroyed inside execute, so only the interactive process and
        // its three pipe wrappers need releasing here.
        if (interactiveProcess != null) {
            interactiveProcess.destroy();
            commandWriter.close();
            outputReader.close();
            errorReader.close();
        }
    }

    public int execute(NdScmCommand lcmd) throws IOException {
        // Stays -1 if the wait on the plain path is interrupted; the interrupt is then stored on
        // the command instead of being thrown.
        int exitCode = -1;
        if (interactive) {
            exitCode = executeInteractive(lcmd);
        } else {
            RunningProcess process;
            try {
                process = startProcess(lcmd);

                ProcessRunner.waitForStartup(process, 500);
                // Each stream is drained on its own daemon thread, so the child cannot stall on a
                // full pipe while waitFor blocks.
                NdNativeThread outThread = startStreamThread(process, lcmd, true);
                NdNativeThread errorThread = startStreamThread(process, lcmd, false);

                // Fired after both reader threads are started, so lines may already be reaching
                // the listener by then.
                lcmd.onCommandStarted();

                exitCode = process.waitFor();
                // release the processor for a bit
                Thread.yield();

                // Joining after waitFor makes sure every stdout and stderr line has reached the
                // listener before onCommandFinished receives the exit code.
                outThread.join();
                errorThread.join();
                lcmd.onCommandFinished(exitCode);

                process.destroy();
            } catch (InterruptedException e) {
                lcmd.setException(e);
            }
        }

        // Runs for both paths and turns a failure with captured error lines into a stored
        // exception.
        reportFailure(lcmd);
        return exitCode;
    }

    /**
     * Builds an exception only when the command has failed, has no exception yet and is an
     * NdDefScmCommand with at least one error line. The message for key "ScmCommandFailed" takes
     * the command line, the failure code and the first error line. An exception already stored,
     * such as an interrupt, is kept.
     */
    private void reportFailure(NdScmCommand cmd) {
        if (cmd.hasFailed() && cmd.getException() == null && cmd instanceof NdDefScmCommand) {
            List errors = ((NdDefScmCommand) cmd).getErrors();
            if (!errors.isEmpty()) {
                cmd.setException(new NdRepositoryException(NdStrings.formatWithThreeArgs(
                    "ScmCommandFailed", buildCommandLine(cmd), new Integer(cmd
                        .getFailureCode()), (String) errors.get(0))));
            }
        }
    }

    /**
     * Gives the command's failure code if it has failed by the time stderr reaches the completion
     * line, otherwise 0.
     */
    private int executeInteractive(NdScmCommand lcmd) throws IOException {
        NdScmInteractiveCommandTool interactiveCommandTool = (NdScmInteractiveCommandTool) commandTool;

        // The shared stdout reader is pointed at this command before the command is sent.
        if (interactiveOutputTask == null) {
            // The reader thread is a daemon, so it never keeps the JVM alive; it ends when the
            // process closes stdout.
            interactiveOutputTask = new StreamReaderTask(outputReader, lcmd, true);
            NdNativeThread outThread = NdThreadUtil.getNativeThreadFactory().newNativeThread(
                interactiveOutputTask);
            outThread.setDaemon(true);
            outThread.start();
        } else {
            // The listener field is volatile, so the running reader thread sees the new command
            // without being restarted.
            interactiveOutputTask.listener = lcmd;
        }

        // The directory change is sent before the command so that the command runs there; without
        // one, the process stays in whatever directory it was already in.
        if (lcmd.getWorkingDirectory() != null) {
            String cwdCommand = interactiveCommandTool.getChangeWorkingDirectoryCommand(lcmd
                .getWorkingDirectory());

            commandWriter.println(cwdCommand);
            commandWriter.flush();
        }

        String cmd = buildCommandLine(lcmd);
        commandWriter.println(cmd);

        commandWriter.flush();

        // The marker line follows the command; the stderr read below ends once hasCommandCompleted
        // accepts a line.
        commandWriter.println(interactiveCommandTool.getCommandMarker());
        commandWriter.flush();

        // read the error stream until we encounter the expected line.
        InteractiveErrorReader errorReader2 = new InteractiveErrorReader(errorReader,
            interactiveCommandTool, lcmd);
        NdNativeThread errorThread = NdThreadUtil.getNativeThreadFactory().newNativeThread(
            errorReader2);
        errorThread.setDaemon(true);
        errorThread.start();
        try {
            // Returns at the completion line, at end of stream, or on an IOException.
            errorThread.join();
        } catch (InterruptedException e) {
            // ignore
        }

        if (lcmd.hasFailed()) {
            return lcmd.getFailureCode();
        }

        return 0;
    }

    /**
     * Joins the arguments with single spaces and deletes the trailing space. For example,
     * ["status", "-v"] builds "status -v " and then "status -v". The result is the stdin line on
     * the interactive path and the text in failure messages; plain processes receive the argument
     * array instead.
     */
    private String buildCommandLine(NdScmCommand lcmd) {
        List arguments = lcmd.getArguments();
        StringBuffer command = new StringBuffer();
        for (Iterator iterator = arguments.iterator(); iterator.hasNext();) {
            String argument = (String) iterator.next();
            command.append(argument).append(' ');
        }

        command.delete(command.length() - 1, command.length());

        String cmd = command.toString();
        return cmd;
    }

    /**
     * A true _output reads stdout and false reads stderr; the started thread is returned so that
     * the caller can join it.
     */
    private NdNativeThread startStreamThread(RunningProcess process, NdScmCommandListener lcmd,
                                             boolean _output) throws IOException {
        InputStream stream = null;
        if (_output) {
            stream = process.getInputStream();
        } else {
            stream = process.getErrorStream();
        }

        return startReaderThread(new BufferedReader(new InputStreamReader(stream)), lcmd, _output);
    }

    private NdNativeThread startReaderThread(BufferedReader reader, NdScmCommandListener lcmd,
                                             boolean _output) throws IOException {
        NdNativeThread lfOutThread = NdThreadUtil.getNativeThreadFactory().newNativeThread(
            new StreamReaderTask(reader, lcmd, _output));
        lfOutThread.setDaemon(true);
        lfOutThread.start();
        return lfOutThread;
    }

    private void initCommandWriter(OutputStream stdin) throws IOException {
        commandWriter = new PrintWriter(stdin);
    }

    private void initOutputReader(InputStream stdout) throws IOException {
        outputReader = new BufferedReader(new InputStreamReader(stdout));
    }

    private void initErrorReader(InputStream stderr) throws IOException {
        errorReader = new BufferedReader(new InputStreamReader(stderr));
    }

    /**
     * Launches the long-lived process with the tool's arguments and environment, passing null for
     * either when the tool gives none. It runs in the tool's working directory, or else in the
     * executor's default.
     */
    private RunningProcess startInteractiveProcess(NdScmInteractiveCommandTool commandTool2)
        throws IOException {

        String[] cmnd = null;
        if (commandTool2.getArguments() != null) {
            cmnd = (String[]) commandTool2.getArguments().toArray(new String[0]);
        }

        String[] envp = null;
        if (commandTool2.getEnvironment() != null) {
            envp = (String[]) commandTool2.getEnvironment().toArray(new String[0]);
        }

        final String jobWorkingDirectory = commandTool2.getWorkingDirectory();
        String workingDirectory;
        if (jobWorkingDirectory == null) {
            workingDirectory = defaultWorkingDirectory;
        } else {
            workingDirectory = jobWorkingDirectory;
        }

        RunningProcess process = processManager.exec(commandTool2.getExecutable(), cmnd, envp,
            workingDirectory);

        // The pipe wrappers are kept in fields so that every command and dispose use the same
        // reader and writer objects.
        initCommandWriter(process.getOutputStream());
        initOutputReader(process.getInputStream());
        initErrorReader(process.getErrorStream());

        return process;
    }

    /**
     * Arguments are the tool's and then the command's: tool [--quiet] with command [log, -5] runs
     * [--quiet, log, -5]. The working directory is the command's, else the tool's, else the
     * default.
     */
    private RunningProcess startProcess(NdScmCommand lcmd) throws IOException {
        final java.lang.String lcmdAsString = buildCommandLine(lcmd);

        final java.util.List<String> arguments = new java.util.ArrayList<String>();
        if (commandTool.getArguments() != null) {
            arguments.addAll(commandTool.getArguments());
        }
        if (lcmd.getArguments() != null) {
            arguments.addAll(lcmd.getArguments());
        }
        final String cmnd[] = arguments.toArray(new String[0]);

        final String[] envp;
        if (commandTool.getEnvironment() != null) {
            envp = (String[]) commandTool.getEnvironment().toArray(new String[0]);
        } else {
            envp = null;
        }

        String workDir = null;
        final String localWorkingDirectory = lcmd.getWorkingDirectory();
        if (localWorkingDirectory == null) {
            workDir = commandTool.getWorkingDirectory();
        } else {
            workDir = localWorkingDirectory;
        }
        if (workDir == null) {
            workDir = defaultWorkingDirectory;
        }

        return processManager.exec(commandTool.getExecutable(), cmnd, envp,
            workDir);
    }

    /**
     * Forwards each line to onOutput or onError until end of stream. An IOException ends the loop
     * silently, and no further lines are delivered.
     */
    private static class StreamReaderTask implements Runnable {

        private BufferedReader reader;

        /**
         * Volatile because executeInteractive reassigns it from another thread while run is
         * reading.
         */
        private volatile NdScmCommandListener listener;

        private boolean isOutput;

        public StreamReaderTask(BufferedReader reader,
                                NdScmCommandListener listener,
                                boolean isOutput) {
            this.reader = reader;
            this.listener = listener;
            this.isOutput = isOutput;
        }

        public void run() {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (this.isOutput) {
                        listener.onOutput(line);
                    } else {
                        listener.onError(line);
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads the interactive process stderr for one command. Stops at the completion line or at end
     * of stream. An IOException is stored on the command.
     */
    private static class InteractiveErrorReader implements Runnable {

        private BufferedReader reader;

        private NdScmCommand command;

        private NdScmInteractiveCommandTool tool;

        public InteractiveErrorReader(BufferedReader reader,
                                      NdScmInteractiveCommandTool tool,
                                      NdScmCommand lcmd) {
            this.command = lcmd;
            this.tool = tool;
            this.reader = reader;
        }

        public void run() {
            String line;
            try {
                do {
                    line = reader.readLine();
                    if (line == null) {
                        // End of stream means stderr was closed; the command then gets no
                        // completion line and no exception.
                        return;
                    } else if (tool.hasCommandCompleted(line)) {
                        // The completion line itself is consumed and never passed to onError.
                        break;
                    } else {
                        command.onError(line);
                    }
                } while (true);
            } catch (IOException e) {
                command.setException(e);
            }
        }
    }
}
