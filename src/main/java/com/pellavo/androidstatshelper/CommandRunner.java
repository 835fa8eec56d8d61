/*
 * Runs one command through Runtime.exec and returns at most its first two stdout lines, each
 * ending with a newline. When the process cannot start it returns an empty string. Standard error
 * is opened only to be closed, and the process is destroyed once reading ends.
 */
package com.pellavo.androidstatshelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class CommandRunner {
    private String tag = "CommandRunner";
    private String command;
    /**
     * Rebuilt from empty on each execute call.
     */
    private String output;

    public CommandRunner(String cmd) {
        this.command = cmd;
    }

    public String execute() {
        output = "";
        Process process = null;
        BufferedReader successInfo = null;
        BufferedReader errorInfo = null;
        try {
            // A single command string is split on whitespace into arguments; no shell interprets
            // it.
            process = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            Logger2.logInfo(tag, "Execute cmd[" + command + "] with Error:" + e.getMessage());
            return output;
        }
        successInfo = new BufferedReader(new InputStreamReader(process.getInputStream()));
        errorInfo = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        try {
            // Read at most the first two lines of output
            int countLine = 2;
            String value;
            // readLine runs before the counter test, so a third line is read and dropped before
            // the loop exits.
            while ((value = successInfo.readLine()) != null && countLine > 0) {
                output += value + "\n";
                countLine--;
            }
        } catch (IOException e) {
            Logger2.logInfo(tag, "Execute cmd with Error:" + e.getMessage());
        } finally {
            try {
                successInfo.close();
            } catch (IOException e) {
                Logger2.logInfo(tag, "Close stream with Error:" + e.getMessage());
            }
            try {
                errorInfo.close();
            } catch (IOException e) {
                Logger2.logInfo(tag, "Close stream with Error:" + e.getMessage());
            }
            // Destroying here stops the child even if it still has output pending.
            process.destroy();
        }

        return output;
    }
}
