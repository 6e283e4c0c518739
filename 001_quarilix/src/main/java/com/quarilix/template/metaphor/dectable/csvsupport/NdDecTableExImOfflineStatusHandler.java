/*
 * Console status handler that prints messages to standard output, filtered by a threshold level
 * fixed at construction. setMessage stores a message with a warning or error label prefixed, while
 * showMessage(String, int) stores it unprefixed before printing. showMessage() prints the stored
 * message only when its level is at least the threshold, preceded by the level name and a status
 * label keyed by the current task name. showQuestion never waits for an answer and always returns
 * true, so callers treat every question as accepted.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

public class NdDecTableExImOfflineStatusHandler implements NdDecTableExImStatusHandler{

    private int statusLevel;
    private String taskName = OFFLINE_OP_TASK;
    private String message;
    private int messageLevel;

    public NdDecTableExImOfflineStatusHandler(int thisStatusLevel) {
        statusLevel = thisStatusLevel;
        // The chosen threshold is announced as soon as the handler is created.
        System.out.println(NdStrings.formatOne("InitStatusMsgHandler", getLogLevelName(thisStatusLevel)));
    }

    public void setMessage(String thisMessage, int thisMessageLevel) {
        messageLevel = thisMessageLevel;
        message = thisMessage;

        switch(messageLevel) {
            case WARNING : {
                message = NdStrings.getString("WarningLabel") + message;
                break;
            }
            case ERROR: {
                message = NdStrings.getString("ErrorLabel") + message;
                break;
            }
            default:
                break;
        }
    }

    public void showMessage() {
        // With FINE=0, WARNING=1, ERROR=2 and NONE=10, a WARNING threshold prints WARNING and
        // ERROR but not FINE, and a NONE threshold suppresses all three.
        if (messageLevel >= statusLevel) {
            String finalMsg = getLogLevelName(messageLevel) + " : "
                            + NdStrings.getString(taskName+"Status") + message;
            System.out.println(finalMsg);
        }
    }

    public void showMessage(String msgKeyText, int messageLevel) {
        this.messageLevel = messageLevel;
        // Unlike setMessage, no warning or error label is prefixed here.
        message = msgKeyText;
        showMessage();
    }

    public boolean showQuestion(String msgKeyText, int messageLevel) {
        showMessage(msgKeyText, messageLevel);
        return true;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String thisTaskName) {
        taskName = thisTaskName;
    }

    public int getStatusLevel() {
        return statusLevel;
    }

    private String getLogLevelName(int logLevel) {
        switch (logLevel) {
            case NONE: {
                return NdStrings.getString("LogLevelNONE");
            }
            case ERROR: {
                return NdStrings.getString("LogLevelERROR");
            }
            case WARNING: {
                return NdStrings.getString("LogLevelWARNING");
            }
            case FINE: {
                return NdStrings.getString("LogLevelFINE");
            }
            // Any level outside the four constants is named as FINE.
            default: {
                return NdStrings.getString("LogLevelFINE");
            }
        }
    }
}
