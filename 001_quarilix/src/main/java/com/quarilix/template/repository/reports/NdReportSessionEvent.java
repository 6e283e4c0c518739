/*
 * Event given to session listeners; its source is the NdReportSession, which getReportSession
 * casts back.
 */
package com.quarilix.template.repository.reports;

import java.util.EventObject;

public class NdReportSessionEvent extends EventObject {
	/**
	 * @serial
	 */	
	private static final long serialVersionUID = -6845375260676004906L;
	
	public NdReportSessionEvent(NdReportSession source) {
		super(source);
	}
	
	public NdReportSession getReportSession() {
		return (NdReportSession)getSource();
	}
}
