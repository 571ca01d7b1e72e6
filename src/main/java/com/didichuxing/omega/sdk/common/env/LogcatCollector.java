/*
 * Captures recent system log output by running logcat as a child process and reading up to a given
 * number of lines from its standard output. readFilteredLogcat does the same with fixed arguments
 * and also reports whether any kept line contains a keyword. In debug mode only lines tagged with
 * this process id are kept. Each call starts a PoolThread that discards the child's error stream
 * while the caller reads, and any failure yields whatever text was gathered, possibly empty.
 */
package com.didichuxing.omega.sdk.common.env;

import com.didichuxing.omega.sdk.common.Config;
import com.didichuxing.omega.sdk.common.threadpool.PoolThread;
import com.didichuxing.omega.sdk.common.threadpool.ThreadRegistry;
import com.didichuxing.omega.sdk.common.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogcatCollector {
    public static String getRecentLogs() {
        // -t N makes logcat print the last N lines and exit, and -v threadtime sets the line
        // format.
        String[] args = {"-t", String.valueOf(Config.logcatLineCount), "-v", "threadtime"};
        return readLogcat(Config.logcatLineCount, args);
    }

    public static String readLogcat(int lineCount, String[] command) {
        BufferedReader reader = null;

        int pid = android.os.Process.myPid();
        String pidFilter = null;
        // In debug mode a line is kept only if it contains the pid followed by "):", so pid 1234
        // gives "1234):"; otherwise every line is kept.
        if (Config.debugMode && (pid > 0)) {
            pidFilter = Integer.toString(pid) + "):";
        }

        List commandList = new ArrayList();
        commandList.add("logcat");
        // The caller's arguments follow "logcat" unchanged, so they decide how many lines logcat
        // prints, while lineCount only caps how many are read.
        commandList.addAll(Arrays.asList(command));
        StringBuilder sbLogcat = new StringBuilder();
        try {
            final Process process = Runtime.getRuntime().exec(
                    (String[]) commandList.toArray(new String[commandList.size()]));
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 8 * 1024);
            // drain stderr so the logcat process does not block
            new PoolThread() {
                public void run() {
                    ThreadRegistry.register(Thread.currentThread(), getClass().getName());
                    try {
                        InputStream is = process.getErrorStream();
                        byte[] buffer = new byte[8 * 1024];
                        // Reads and discards until the stream ends.
                        while (is.read(buffer) >= 0) {
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }.start();

            // lineCount counts lines read, filtered ones included, so fewer lines may be returned;
            // a null line means logcat closed its output and ends the loop early.
            for (int i = 0; i < lineCount; i++) {
                String line = reader.readLine();
                if (line != null) {
                    if (pidFilter == null || line.contains(pidFilter)) {
                        sbLogcat.append(line).append("\n");
                    }
                } else {
                    break;
                }
            }
        } catch (Throwable t) {
            // Any failure, including exec throwing, is logged, and the lines gathered so far are
            // still returned.
            Logger.warn("LogcatCollector.getLogcat failed!");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sbLogcat.toString();
    }

    public static LogcatResult readFilteredLogcat(int lineCount, String filterKeyword) {
        BufferedReader reader = null;

        int pid = android.os.Process.myPid();
        String pidFilter = null;
        if (Config.debugMode && (pid > 0)) {
            pidFilter = Integer.toString(pid) + "):";
        }

        List commandList = new ArrayList();
        commandList.add("logcat");
        // Unlike readLogcat, the -t count is tied to lineCount, so the request and the read limit
        // always match.
        String[] args = {"-t", String.valueOf(lineCount), "-v", "threadtime"};
        commandList.addAll(Arrays.asList(args));
        StringBuilder sbLogcat = new StringBuilder();
        boolean matched = false;
        try {
            final Process process = Runtime.getRuntime().exec(
                    (String[]) commandList.toArray(new String[commandList.size()]));
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 8 * 1024);
            // drain stderr so the logcat process does not block
            new PoolThread() {
                public void run() {
                    ThreadRegistry.register(Thread.currentThread(), getClass().getName());
                    try {
                        InputStream is = process.getErrorStream();
                        byte[] buffer = new byte[8 * 1024];
                        while (is.read(buffer) >= 0) {
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }.start();

            for (int i = 0; i < lineCount; i++) {
                String line = reader.readLine();
                if (line != null) {
                    if (pidFilter == null || line.contains(pidFilter)) {
                        sbLogcat.append(line).append("\n");
                        // The match latches: once it is true, later lines are not checked. A null
                        // keyword leaves it false, and lines dropped by the pid filter never
                        // count.
                        if (!matched && filterKeyword != null) {
                            matched = line.contains(filterKeyword);
                        }
                    }
                } else {
                    break;
                }
            }
        } catch (Throwable t) {
            Logger.warn("LogcatCollector.getLogcat failed!");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new LogcatResult(sbLogcat.toString(), matched);
    }

    /**
     * Pairs the collected text with the keyword flag; both are set once in the constructor.
     */
    public static class LogcatResult {
        private String text;
        private boolean matched;

        public LogcatResult(String text, boolean matched) {
            this.text = text;
            this.matched = matched;
        }

        public String getText() {
            return this.text;
        }

        public boolean isMatched() {
            return this.matched;
        }
    }
}
