/*
 * Holds the state of one report run and drives its generation, either on the calling thread or on
 * a worker thread. configure reads the location, in-memory and asynchronous settings from an
 * NdReportConfig. finish wraps the work in a GenerationTask, creates the session through
 * NdDefaultReportSession.getInitializedSession, and then either queues the task on a
 * ReportExecutionThread or runs it directly. The task runs the generator from the subclass's
 * createReportGenerator, optionally under a progress service, and sets the session to finished in
 * a finally block. During generation notifyCurrentSession advances the monitor, turns a monitor
 * cancel into a session cancel request and informs listeners.
 */
package com.quarilix.template.repository.reports;

import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.progress.NdProgressMonitor;
import com.quarilix.util.progress.NdProgressService;
import com.quarilix.util.progress.NdRunnableWithProgress;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public abstract class NdReportDetails implements NdReportConstants {
	private String prefix;
	private String location;

	private boolean asynchronous;
	private Vector exceptions = new Vector();

	private NdReportConfig config;
	private NdHashMap contentMap;
	private NdDefaultReportSession session;

	private Vector sessionListeners;
	private Hashtable sharedTable = new Hashtable();
	private Hashtable lookupTable = new Hashtable();
	private HashMap options = new HashMap();
	
	private NdProgressMonitor progressMonitor;
	private ReportExecutionThread executionThread;
	private String title;
	
	/**
	 * Returns the live table, not a copy, so other classes in this package share its contents.
	 */
	Hashtable getSharedTable() {
		return sharedTable;
	}

	Hashtable getLookupTable() {
		return lookupTable;
	}

	protected void configure(NdReportConfig config) {
		this.config = config;		
		
		// A missing location stays null unless inMemory is set, in which case the empty string
		// stands for in-memory output.
		String location = this.config.getStringProperty(CONF_LOCATION);
		if(location == null) {
			// we are generating in memory only if location is not specified
			if(this.config.getBooleanProperty(CONF_IN_MEMORY)) {
				location = "";
			}
		}
		setLocation(location);
		// Read only here; finish uses it to choose between the worker-thread path and the direct
		// path.
		asynchronous = this.config.getBooleanProperty(CONF_ASYNCHRONOUS);
	}
	
	protected boolean canDisplayGenerationMessage() {
		// if there have been general exceptions, then we won't display or
		// log that the report was generated 
		return !hasExceptions();
	}

	protected void setLocation(String location) {
		this.location = location;
	}

	protected void setPrefix(String prefix) {
		// The stored prefix goes through makeNameValid, but the title keeps the prefix exactly as
		// given.
		this.prefix = NdReportUtility.makeNameValid(prefix);
		setTitle(prefix);
	}

	protected String getContentsFileName() {
		// For example, prefix "Sales" gives "SalesContents.html".
		return new StringBuffer().append(getPrefix()).append(CONTENTS_SUFFIX).append(".html").toString();
	}

	//--- abstracts
	protected abstract int getEstimatedSize();
	protected abstract String getTaskDescription();
	protected abstract NdReportGenerator createReportGenerator();	
	protected abstract Object getReportContextObject();

	//--- accessors ---------------------------------------------------
	public NdReportConfig getConfig() {
		if (config == null) {
			config = new NdReportConfig();
		}
		return config;
	}

	public String getLocation() {
		return this.location;
	}
	
	public String getPrefix() {
		return this.prefix;
	}

	public void finish() throws NdReportException {
		finish(null);
	}

	/**
	 * A null progressService makes generation run with no progress monitor, so
	 * notifyCurrentSession then reports no progress and checks no cancel.
	 */
	public void finish(NdProgressService progressService) throws NdReportException {
		GenerationTask generationTask = new GenerationTask(this, progressService);
		if (asynchronous) {
			// Each asynchronous call creates a new worker in the caller's thread group and passes
			// it the caller's thread-local locale, which processRequest applies on the worker
			// before generating.
			executionThread = new ReportExecutionThread(Thread.currentThread().getThreadGroup(), "ReportExecutionThread");			
			executionThread.setLocale(NdThreadLocalLocale.getLocale());
			session = NdDefaultReportSession.getInitializedSession(this, getEstimatedSize(), getReportContextObject(), executionThread);
			if (!executionThread.isAlive()) {
				// start thread
				executionThread.start();
			}
			try {
				// marked running before queueing, so the worker's finished state is not overwritten
				session.setState(NdReportSession.STATE_RUNNING);						
				// queue up request			
				executionThread.postRequest(generationTask);
			} catch (InterruptedException ie) {
				// The task was never queued, so the session is set to finished here before the
				// exception propagates.
				session.setState(NdReportSession.STATE_FINISHED);
				throw new NdReportException(ie);				
			}
		} else {
			// The synchronous session has no thread; if execute throws, the next line is skipped,
			// but performGeneration's finally block has already set the finished state.
			session = NdDefaultReportSession.getInitializedSession(this, getEstimatedSize(), getReportContextObject(), null);
			generationTask.execute();			
			session.setState(NdReportSession.STATE_FINISHED); 		
		}
	}

	//--- content access ------------------------------------------------  
	/**
	 * Returns map of all content.
	 */
	public NdHashMap getContentMap() {
		if (contentMap == null) {
			this.contentMap = new NdHashMap();
		}
		return contentMap;
	}

	/**
	 * Sets content map.
	 */
	protected void setContentMap(NdHashMap reportContent) {
		this.contentMap = reportContent;
	}

	public boolean hasExceptions() {
		return exceptions.size() > 0;
	}

	public void addException(Exception ex) {
		exceptions.addElement(ex);
	}

	public Exception[] getExceptions() {                   
		int n = exceptions.size();
		Exception[] acc = new Exception[n];
		exceptions.copyInto(acc);
		// The worker's failure is appended to a fresh array on each call and is never added to
		// exceptions, so hasExceptions does not count it.
		if (executionThread != null && executionThread.getFailure() != null) {
			// add the exception thrown in the execution thread to the exceptions of the report
			Exception[] newAcc = new Exception[n+1];
			System.arraycopy(acc, 0, newAcc, 0, acc.length);
			newAcc[acc.length] = executionThread.getFailure();
			acc = newAcc;
		}
		return acc;
	}

	public String[] getWarningMessages() {
		// there are no warnings
		return new String[0];
	}

	public String[] getStatusMessages() {
		if (canDisplayGenerationMessage()) {
			// For location "out" and prefix "Sales" the path is "out" + FILE_SEP +
			// "SalesContents.html".
			String msg = NdStrings.formatOne("GeneratedReportLocatedIn", getLocation() + FILE_SEP + getContentsFileName());
			return new String[]{msg};
		} else {
			return new String[0];
		}
	}

	//--- session management ---
	public NdReportSession getSession() {
		return session;
	}
	
	public void addReportSessionListener(NdReportSessionListener listener) {
		// The list is created lazily under the instance lock; a Vector allows duplicates, so a
		// listener added twice is notified twice.
		synchronized(this) {
			if(sessionListeners == null) {
				sessionListeners = new Vector();
			}
			sessionListeners.addElement(listener);
		}
	}

	public void removeReportSessionListener(NdReportSessionListener listener) {
		synchronized(this) {
			if(sessionListeners != null) {
				// removeElement drops only the first matching entry.
				sessionListeners.removeElement(listener);
			}
		}
	}

	public void notifyCurrentSession() {
		// progressMonitor is non-null only while performGeneration runs with a monitor, so each
		// call then adds one unit of work out of the estimated size.
		if (progressMonitor != null) {
			progressMonitor.worked(1);
			if (progressMonitor.isCanceled()) {
				session.requestCancel();
			}				
		}
		NdReportSessionEvent event = new NdReportSessionEvent(session);
		NdReportSessionListener[] sessionListenerList = new NdReportSessionListener[0];
		// Listeners are copied under the lock and called outside it, so a listener may add or
		// remove listeners during notification without changing this loop.
		synchronized (this) {
			if (sessionListeners != null) {
				sessionListenerList = new NdReportSessionListener[sessionListeners.size()];
				sessionListeners.copyInto(sessionListenerList);
			}
		}
		for (int i = 0; i < sessionListenerList.length; i++) {
			sessionListenerList[i].onReportSessionEvent(event);
		}
	}

	public void addOption(String name, Object value) {
		this.options.put(name, value);
	}

	public Object getOption(String name) {
		return this.options.get(name);
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	// ----- init/helper classes -------------------------------------------------------------------
	static class ReportExecutionThread extends NdAsyncRequestHandlerThread {
		private Exception failure;
		private Locale locale;

		public ReportExecutionThread(ThreadGroup group, String name) {
			super(group, name);
		}
		public void processRequest(Object request) {
			NdThreadLocalLocale.setLocale(this.locale);
			try {
				((GenerationTask)request).execute();
			} catch (NdReportException e) {
				// Only the latest failure is kept; getExceptions appends it to the report's
				// exceptions.
				failure = e;
			}
		}
		public void setLocale(Locale locale) {
			this.locale = locale;
		}
		public Exception getFailure() {
			return failure;
		}
	}

	private final class GenerationTask implements NdRunnableWithProgress {
		private final NdReportDetails details;
		private final NdProgressService progressService;
		
		public GenerationTask(NdReportDetails details, NdProgressService progressService) {
			this.details = details;
			this.progressService = progressService;
		}

		private void performGeneration(NdProgressMonitor monitor) throws NdReportException {
			// Stored in the outer instance so notifyCurrentSession can use it; the finally block
			// clears it.
			NdReportDetails.this.progressMonitor = monitor;
			if (monitor != null) {
				// Total work equals the session's estimated size, matching one unit per
				// notifyCurrentSession call.
				monitor.beginTask(getTaskDescription(), NdReportDetails.this.getSession().getEstimatedSize());
			}
			NdReportGenerator generator = details.createReportGenerator();
			try {
				generator.generateReport(details);
			} catch(NdReportException e) {
				// Cancel exceptions are swallowed, so a cancelled run returns normally with the
				// session set to finished.
				if(e.getType() == NdReportException.TYPE_CANCEL) {
					// do not propagate cancel exception
				} else {
					throw e;
				}
			} finally {
				((NdDefaultReportSession)details.getSession()).setState(NdReportSession.STATE_FINISHED);
				if (monitor != null) {
					monitor.done();
				}
				NdReportDetails.this.progressMonitor = null;
			}			
		}

		public void execute() throws NdReportException {
			// The progress service calls back run, which wraps report exceptions in
			// InvocationTargetException; here they are unwrapped so callers get the original
			// NdReportException, while any other wrapped throwable or an interruption is wrapped
			// anew.
			if (progressService != null) {
				try {
					progressService.runWithProgress(this);
				} catch (InvocationTargetException e) {
					Throwable wrappedThrowable = e.getTargetException();
					if (wrappedThrowable instanceof NdReportException) {
						throw (NdReportException)wrappedThrowable;
					} else {
						throw new NdReportException(e);
					}
				} catch (InterruptedException e) {
					throw new NdReportException(e);
				}
			} else {
				performGeneration(null);
			}
		}

		//-- runnable with progress interface
		public void run(NdProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			try {
				performGeneration(monitor);
			} catch(NdReportException e) {
				throw new InvocationTargetException(e);
			}			
		}		
	}
}
