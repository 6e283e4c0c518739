/*
 * Starts a main class in a child JVM, using this JVM's java home and a class path made absolute,
 * and lets a test drive it. A daemon thread copies the merged output and error streams into a
 * shared buffer. await and occurrences poll that buffer, while type and closeInput feed standard
 * input. A test usually awaits a prompt, types a line, and ends with waitFor or destroy.
 */
package com.quarilix.repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class of the project in its own JVM, for programs that read a console menu or end
 * with System.exit. Lines for the menu are written one at a time, each after the program has
 * printed the given prompt.
 */
public class JavaProcess {

    private final Process process;
    /**
     * This is a StringBuffer because the reader thread appends to it while the test thread reads
     * it.
     */
    private final StringBuffer output = new StringBuffer();

    public JavaProcess(File directory, Class<?> mainClass, String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", absoluteClassPath(), mainClass.getName()));
        command.addAll(Arrays.asList(args));
        // Error output is merged into standard output, so one reader sees both and the child never
        // blocks on a full error pipe.
        process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                int c;
                // Reading char by char, not by line, puts a prompt that ends without a line break
                // into the buffer at once.
                while ((c = in.read()) != -1) {
                    output.append((char) c);
                }
            } catch (IOException e) {
                // the process ended
            }
        });
        // The thread is a daemon, so a child that never ends does not keep the test JVM alive
        // through it.
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits until the output holds the text for the n-th time, at most 30 seconds. */
    public void await(String text, int times) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (count(text) < times) {
            // A process that has died ends the wait at once instead of after the full 30 seconds.
            if (System.currentTimeMillis() > end || !process.isAlive() && count(text) < times) {
                throw new AssertionError("no '" + text + "' in:\n" + output);
            }
            Thread.sleep(50);
        }
    }

    private int count(String text) {
        String s = output.toString();
        int n = 0;
        // The search resumes one char after each hit, so overlapping hits count: "aa" occurs twice
        // in "aaa".
        for (int i = s.indexOf(text); i >= 0; i = s.indexOf(text, i + 1)) {
            n++;
        }
        return n;
    }

    /** Writes one line to the program's standard input. */
    public void type(String line) throws IOException {
        OutputStream in = process.getOutputStream();
        // The line is encoded with the platform charset. The flush sends it to the child now
        // rather than when a buffer fills.
        in.write((line + "\n").getBytes());
        in.flush();
    }

    /** Closes the program's standard input, so its next read meets the end of input. */
    public void closeInput() throws IOException {
        process.getOutputStream().close();
    }

    /** How often the output holds the text. */
    public int occurrences(String text) {
        return count(text);
    }

    public int waitFor() throws InterruptedException {
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            String text = output.toString();
            // Only the last 4000 characters go into the message, which keeps it short for a
            // program that prints a lot.
            throw new AssertionError("still running:\n" + text.substring(Math.max(0, text.length() - 4000)));
        }
        return process.exitValue();
    }

    public void destroy() {
        process.destroyForcibly();
    }

    public String output() {
        return output.toString();
    }

    /** The class path of this JVM with each entry made absolute, since the program runs in another folder. */
    private static String absoluteClassPath() {
        StringBuilder path = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (path.length() > 0) {
                path.append(File.pathSeparator);
            }
            path.append(new File(entry).getAbsolutePath());
        }
        return path.toString();
    }

    /**
     * The socket closes when the method returns, so the port is free again for the child to bind.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
