package com.quarilix.template.repository.query.java;

import com.quarilix.template.repository.query.NdRomAbstractQuerySession;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryExecContext;
import com.quarilix.template.repository.query.NdRomQuerySessionEvent;

/**
 * A Java Query Session, used to run a Java Query
 * and return results in the session result set.
 */
public class NdRomJavaQuerySession extends NdRomAbstractQuerySession
{
  /**
   * Creates a new <code>NdRomJavaQuerySession</code> object
   *
   * @param query The query that the session will execute
   * @param queryContext The query execution context
   */
  public NdRomJavaQuerySession( NdRomQuery            query,
                                NdRomQueryExecContext queryContext
                              )
  {
    super( query, queryContext );
  }

  
  /**
   * Determines if query session has been cancelled
   *
   * @return boolean. True if query session cancelled.
   */
  public boolean isCancelled()
  {
    // The cancel state lives in the exec context, not the session. Any holder of the same context
    // sees the request.
    return getQueryExecContext().isCancelRequested();
  }

  
  /**
   * Cancel the query session. </p>
   *</br>
   * Requests cancellation of the query that is
   * in process through its execution context.
   *</br>
   * @exception NdRomQueryException
   */
  public void cancel()
    throws NdRomQueryException
  {
    // This records the request in the exec context, where isCancelled reads it back. It does not
    // wait for the query to stop.
    getQueryExecContext().setCancelRequested( true );
  }
  
  
  /**
   * Receives query notification events
   *
   * @param event The session event object
   */
  public void notifySessionEvent( NdRomQuerySessionEvent event )
  {
    // This delegates unchanged to the base session.
    super.notifySessionEvent( event );
  }
  
}
