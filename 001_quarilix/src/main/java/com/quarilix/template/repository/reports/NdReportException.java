package com.quarilix.template.repository.reports;

import com.quarilix.util.NdWrappedException;

/**
 * Report failure carrying a type code; constructors without a type argument set TYPE_DEFAULT.
 */
public class NdReportException extends NdWrappedException {
	/**
	 * @serial
	 */
	private static final long serialVersionUID = -4192729210327698716L;
	
	/**
	 * Default exception type.
	 */
	public static final int TYPE_DEFAULT = 0;
	
	/**
	 * Used to indicate that the generation operation was cancelled
	 * by the user.  Report generation consumer may choose not to display 
	 * this exception.
	 */
	public static final int TYPE_CANCEL = 1;
	
	/**
	 * @serial
	 */
	private int type;
	
	public NdReportException() {
		super();
		type = TYPE_DEFAULT;
	}

	public NdReportException(Throwable t) {
		super(t);
		type = TYPE_DEFAULT;
	}

	public NdReportException(String msg) {
		super(msg);
		type = TYPE_DEFAULT;
	}

	public NdReportException(String msg, Throwable t) {
		super(msg, t);
		type = TYPE_DEFAULT;
	}
	
	/**
	 * Used for TYPE_CANCEL, which GenerationTask swallows instead of rethrowing.
	 */
	public NdReportException(int type) {
		super();
		this.type = type;
	}
	
	public NdReportException(String msg, int type) {
		super(msg);
		this.type = type;
	}
	
	public int getType() {
		return type;
	}	
}
