/*
 * Declares the model's client start and stop calls, applet id setter, application client start and
 * save operations.
 */
package com.quarilix.template.metaphor.hmi;

import com.quarilix.web.NdHttpSession;

public interface NdMetaphorHmiServerModel {

    String clientStarted(NdHttpSession session, String string);

    String clientStopped(NdHttpSession session, String string);

    void setAppletId(String string);

    String applicationClientStarted(String string, String string1, String string2, String string3);

    String applicationSave();
}
