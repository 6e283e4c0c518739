package com.quarilix.template.metaphor.dectable.csvsupport;

/**
 * Levels are plain ints so handlers can compare them numerically: FINE 0 < WARNING 1 < ERROR 2 <
 * NONE 10.
 */
public interface NdDecTableExImStatusHandler {
    String IMPORT_TASK = "Import";
    String IMPORT_SANITY_CHECK_TASK = "ImportSanityCheck";
    String EXPORT_TASK = "Export";
    String OFFLINE_OP_TASK = "OfflineOperation";
    int NONE = 10;
    int FINE = 0;
    int ERROR = 2;
    int WARNING = 1;

    void showMessage();

    void setMessage(String msg, int msgLevel);

    void showMessage(String message, int logLevel);

    /**
     * Waits for answer from user if in GUI mode, else returns OK
     */
    boolean showQuestion(String message, int logLevel);

}
