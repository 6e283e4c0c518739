/*
 * Runs an NdScmCommand as a generated shell or batch script and returns its combined output.
 * setCommand must come first: it calls prepareArguments, which groups the command's files by
 * directory and builds one argument array per directory. execute then calls runCommand once per
 * group, or once with the raw command content when there are no files. For each run, runCommand
 * writes a temporary script that changes directory and holds one command line, then starts it with
 * Runtime.exec. It polls the process, drains stdout and stderr, records success on the command
 * from the exit code, and deletes the script.
 */
package com.quarilix.repository.file;

import com.quarilix.scm.NdScmCommandExecution;
import com.quarilix.scm.config.NdScmCommand;
import com.quarilix.scm.config.CommandException;
import com.quarilix.util.DeterminatorKey;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class FileCommandExecutor implements NdScmCommandExecution {

    private NdScmCommand command;
    /**
     * Distinct working directories in first-seen order; index i pairs with element i of
     * argumentSets. Null when the command has no files.
     */
    private String[] directories;
    /**
     * Each element is a String[] of command content followed by quoted file names, or a single raw
     * content array when there are no files.
     */
    private Vector argumentSets;
    /**
     * When non-null, passed to Runtime.exec as the child's whole environment, replacing the
     * inherited one.
     */
    private String[] environment;

    /**
     * Holds the directory computed for the last file in prepareArguments, or null when no files
     * were given; runCommand falls back to it when it is handed no usable directory.
     */
    private String workingDirectory;

    public void setEnvironment(String[] env) {
        environment = env;
    }

    public void setCommand(NdScmCommand command) throws CommandException {
        this.command = command;
        prepareArguments();
    }

    /**
     * Concatenates the outputs of all per-directory runs with no separator beyond what runCommand
     * adds; the command's success flag reflects only the last run.
     */
    public String execute() throws CommandException {
        Object container;
        StringBuffer output = new StringBuffer();
        container = null;
        String errMsg;
        if (directories != null && directories.length > 0) {
            for (int i = 0; i < directories.length; i++) {
                String[] arguments = (String[]) argumentSets.elementAt(i);
                errMsg = null;
                output.append(runCommand(directories[i], arguments));
            }

            return output.toString();
        } else {
            // Without files this path runs with a null directory; the element may itself be null
            // when the command has no content, giving a script with no command line.
            String[] arguments = (String[]) argumentSets.elementAt(0);
            return executeArgs(arguments);
        }
    }

    private String executeArgs(String args[]) throws CommandException {
        return runCommand(null, args);
    }

    /**
     * Builds and runs one temporary script; the script file is created relative to the process's
     * current directory.
     */
    private String runCommand(String directory, String args[]) throws CommandException {
        Process process;
        Runtime runtime;
        process = null;
        runtime = null;
        runtime = Runtime.getRuntime();
        Object out = null;
        InputStream compOut = null;
        InputStream compErr = null;
        StringBuffer stdout = new StringBuffer();
        StringBuffer errout = new StringBuffer();
        StringBuffer failedFiles = null;

        String failedFile;
        int seconds = 0;

        DeterminatorKey determinatorKey = new DeterminatorKey(this);
        String randomKey = determinatorKey.generateKey(62);
        // Path separators are replaced so the generated key cannot put the script into another
        // directory.
        randomKey = randomKey.replace('\\', '_');
        randomKey = randomKey.replace('/', '_');

        String batFileName = new StringBuffer("temp").append(randomKey).
                append("execution").toString();

        // A backslash file separator selects a .bat script, otherwise .sh.
        if (System.getProperty("file.separator").equals("\\"))
            batFileName = new StringBuffer(String.valueOf(batFileName)).append(".bat").toString();
        else
            batFileName = new StringBuffer(String.valueOf(batFileName)).append(".sh").toString();

        File execFile;
        try {
            execFile = new File(batFileName);
            FileWriter writer = new FileWriter(execFile);
            String old = System.getProperty("user.dir");
            // A directory equal to user.dir is treated like no directory and falls to the
            // workingDirectory branch.
            if (directory != null && !directory.equals(old) &&
                    directory.length() > 0) {
                // switch to the target drive first when it differs from the current one
                if (!isSameDrive(directory, old)) {
                    // For "D:\src" the colon is at index 1, so substring(0, 2) yields "D:", the
                    // batch line that switches drives.
                    String dir = directory.substring(directory.indexOf(":") - 1, 2);
                    writer.write(new StringBuffer(String.valueOf(dir)).
                            append("\n").toString());
                }
                // The directory is quoted so spaces and shell characters stay part of the path.
                writer.write(new StringBuffer("cd ").append(quoteArgument(directory)).
                        append("\n").toString());
            } else {
                if (workingDirectory != null)
                    writer.write(new StringBuffer("cd ").
                            append(quoteArgument(workingDirectory)).append("\n").toString());
            }
            // Arguments go on one line, each followed by a space and with no trailing newline.
            // Command-content entries are written unquoted; only file names were quoted in
            // prepareArguments.
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {

                    writer.write(new StringBuffer(String.valueOf(args[i])).
                            append(" ").toString());
                }
                writer.flush();
            }
            writer.close();
            // A .sh script must be executable for Runtime.exec to start it directly.
            execFile.setExecutable(true);
            String bat = execFile.getAbsolutePath();
            if (environment != null)
                process = runtime.exec(bat, environment);
            else
                process = runtime.exec(bat);
        } catch (IOException ioe) {
            // An IOException while writing or starting the script becomes a CommandException, and
            // nothing is deleted in that case.
            throw new CommandException(ioe.getMessage(), ioe);
        }
        int exitCode;
        if (process != null) {
            compOut = process.getInputStream();
            compErr = process.getErrorStream();
        }
        // poll until the process ends, draining its output meanwhile
        do {
            try {
                // exitValue throws IllegalThreadStateException while the child is still running,
                // which drives the polling loop.
                exitCode = process.exitValue();
            } catch (IllegalThreadStateException ex) {
                // Draining both pipes while waiting keeps the child from blocking on a full output
                // buffer.
                if (compOut != null)
                    readStream(compOut, stdout);
                if (compErr != null)
                    readStream(compErr, errout);
                try {
                    // Sleeps a random 0 to 99 ms between polls.
                    Thread.sleep((long) (Math.random() * 100D));
                } catch (Exception e) {
                }
                continue;
            }
            break;
        } while (true);
        // A final drain picks up output written just before exit.
        if (compOut != null)
            readStream(compOut, stdout);
        if (compErr != null)
            readStream(compErr, errout);
        if (exitCode == 0)
            command.setCommandSuccessful(true);
        else
            command.setCommandSuccessful(false);

        // The script is removed before output is assembled.
        if (execFile != null)
            execFile.delete();
        // Stdout comes first, followed by a newline, then stderr. For stdout "ok" and empty stderr
        // the result is "ok\n".
        StringBuffer result = new StringBuffer();
        if (stdout != null && stdout.length() > 0)
            result.append(new StringBuffer(String.valueOf(stdout.toString())).append("\n").toString());
        if (errout != null && errout.length() > 0)
            result.append(errout.toString());

        return result.toString();
    }

    /**
     * Reads only what available() reports, in one read, so it never blocks; bytes are decoded with
     * the platform default charset.
     */
    private static void readStream(InputStream in, StringBuffer stream) {
        if (in != null)
            try {
                int avail = in.available();
                if (avail == 0)
                    return;
                byte buf[] = new byte[avail];
                in.read(buf, 0, avail);
                stream.append(new String(buf));
            } catch (IOException ioe) {
                // A read failure is recorded as text inside the captured output rather than
                // thrown.
                stream.append(ioe.getMessage());
            }
    }

    /**
     * Rebuilds directories, workingDirectory and argumentSets from the current command; both
     * directory fields are reset first, so a command without files leaves them null.
     */
    private void prepareArguments() throws CommandException {
        int argLength = 0;
        Object container = null;
        Hashtable hashD = null;
        directories = null;
        workingDirectory = null;
        String args[] = command.getCommandContent();
        if (args != null && args.length > 0)
            argLength = args.length;
        String dirs[] = command.getFiles();
        Object container1;
        if (dirs != null && dirs.length > 0) {
            container1 = null;
            Vector vec = new Vector();
            String dir = null;
            Vector files = null;
            hashD = new Hashtable();
            // group the selected files by their directory
            for (int i = 0; i < dirs.length; i++) {
                File file = new File(dirs[i]);
                String fileName = file.getName();
                // With the go-selected-directory option, a directory entry becomes its own working
                // directory; otherwise the file's parent is used. Grouping keys are path strings
                // as given, so "src" and "./src" form separate groups.
                if (command.getGoSelectedDirectory() && file.isDirectory())
                    workingDirectory = file.getAbsolutePath();
                else
                    workingDirectory = file.getParent();

                // A bare name such as "a.txt" has no parent and is grouped under user.dir.
                if (workingDirectory == null)
                    workingDirectory = System.getProperty("user.dir");
                Vector filesInDir = (Vector) hashD.get(workingDirectory);
                if (filesInDir == null) {
                    filesInDir = new Vector();
                    filesInDir.addElement(fileName);
                    // The Vector records first-seen order, because the Hashtable does not keep
                    // one.
                    vec.addElement(workingDirectory);
                    hashD.put(workingDirectory, filesInDir);
                } else {
                    filesInDir.addElement(fileName);
                }
            }

            directories = new String[vec.size()];
            vec.copyInto(directories);
        }
        argumentSets = new Vector();
        if (directories != null && directories.length > 0) {
            for (int i = 0; i < directories.length; i++) {
                Vector files = (Vector) hashD.get(directories[i]);
                // Files "src/A.java" and "src/B.java" with content ["cvs","update"] give, on a
                // Unix-like system, ["cvs","update","'A.java'","'B.java'"] for directory "src".
                String tempArgs[] = new String[argLength + files.size()];
                int k = 0;
                for (k = 0; k < argLength; k++)
                    tempArgs[k] = args[k];

                for (int j = 0; j < files.size(); j++) {
                    String tfile = (String) files.elementAt(j);
                    // The group's Vector is overwritten with quoted names; it is local to this
                    // call, so nothing is quoted twice.
                    files.setElementAt(quoteArgument(tfile), j);
                    // In go-selected-directory mode the file slots are filled with empty strings,
                    // so only the command content plus trailing spaces reaches the script.
                    if (!command.getGoSelectedDirectory())
                        tempArgs[j + argLength] = (String) files.elementAt(j);
                    else
                        tempArgs[j + argLength] = "";
                }

                argumentSets.addElement(tempArgs);
            }

        } else {
            argumentSets.addElement(args);
        }
    }

    /**
     * Null or empty values are returned unchanged.
     */
    private static String quoteArgument(String value) {
        if (value == null || value.length() == 0)
            return value;
        // The batch form drops embedded double quotes and doubles '%' so variables are not
        // expanded: 50%"x becomes "50%%x".
        if (System.getProperty("file.separator").equals("\\"))
            return new StringBuffer("\"").append(value.replace("\"", "").replace("%", "%%"))
                    .append("\"").toString();
        // The sh form closes the quote, escapes the quote mark and reopens it: it's becomes
        // 'it'\''s'.
        return new StringBuffer("'").append(value.replace("'", "'\\''")).append("'").toString();
    }

    /**
     * Compares the letter before the first colon of each path, ignoring case, so "C:\a" and "c:\b"
     * match.
     */
    private static boolean isSameDrive(String filePath, String cwd) {
        if (filePath.indexOf(":") > 0 && cwd.indexOf(":") > 0) {
            int filePathColon = filePath.indexOf(":");
            int cwdColon = cwd.indexOf(":");
            String path = filePath.substring(filePathColon - 1, 1);
            String cwdDir = cwd.substring(cwdColon - 1, 1);
            if (path.equalsIgnoreCase(cwdDir))
                return true;
            else
                return false;
        } else {
            // When either path has no colon, they count as the same drive, so no drive-switch line
            // is written.
            return true;
        }
    }
}
