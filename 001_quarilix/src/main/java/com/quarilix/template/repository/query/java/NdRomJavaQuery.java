package com.quarilix.template.repository.query.java;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.query.NdRomAbstractQuery;
import com.quarilix.template.repository.query.NdRomAbstractQueryExecutor;
import com.quarilix.template.repository.query.NdRomAbstractQuerySession;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryExecContext;
import com.quarilix.template.repository.query.NdRomQueryIterator;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultSetImpl;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.NdRomQuerySessionEvent;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;
import com.quarilix.util.NdBaseObject;

/**
 * A Java based query.</br>
 *</br>
 * To create a Java Query, the developer must provide the following
 * components:
 *</br>
 *</br>
 * Query name</br>
 * Query description</br>
 * Query primitive</br>
 *</br>
 * A Query primitive is built to test if a particular object should
 * be processed by the query, or used to check the validity
 * of one or more related objects, depending on which query class
 * is being extended.
 *</br>
 *</br>
 */
public abstract class NdRomJavaQuery extends NdRomAbstractQuery
{
  /**
   * The query name
   */
  private String           name;

  /**
   * The query short description
   */
  private String           shortDescription;

  /**
   * The query description
   */
  private String           description;

  /**
   * The query category
   */
  private String           category;

  /**
   * The query manager linked to this
   * query.
   */
  private NdRomQueryManager queryManager;

  /**
   * The query primitive used to test for
   * applicability as well as processing.
   */
  private NdRomQueryPrimitive queryPrimitive;

  /**
   * A query iterator used to iterate
   * through objects in the query scope.
   */
  private NdRomQueryIterator iterator;


  /**
   * Creates a new <code>NdRomJavaQuery</code> object.
   *
   * @param queryManager The query manager linked to this query
   */
  public NdRomJavaQuery( NdRomQueryManager queryManager )
  {
    // The manager is stored as given, and getQueryManager returns this same reference.
    this.queryManager    = queryManager;
    // The category starts as "default", so getCategory returns that value until a subclass calls
    // setCategory.
    this.category        = "default";
  }


  /**
   * Returns the query iterator that will be used to iterate through
   * objects in the query scope.
   *
   * @return NdRomQueryIterator
   */
  protected NdRomQueryIterator getIterator(){ return iterator; }

  /**
   * Sets the iterator to be used by the query.
   *
   * @param iterator
   */
  protected void setIterator( NdRomQueryIterator iterator )
  {
    this.iterator = iterator;
  }
  
  /**
   * Returns the query primitive used by the query.
   *
   * @return NdRomQueryPrimitive
   */
  protected NdRomQueryPrimitive getQueryPrimitive(){ return queryPrimitive; }
  
  /**
   * Sets the query primitive used by the query.
   *
   * @param queryPrimitive
   */
  protected void setQueryPrimitive( NdRomQueryPrimitive queryPrimitive )
  {
    this.queryPrimitive = queryPrimitive;
  }

  
  /**
   * Sets the query name
   *
   * @param name The query name
   */
  protected void setName( String name ){ this.name = name; }

  /**
   * Set the query category
   *
   * @param category The category
   */
  protected void setCategory( String category )
  {
    this.category = category;
  }

  
  /**
   * Sets the query short description
   *
   * @param shortDescription The query short description
   */
  protected void setShortDescription( String shortDescription ){ this.shortDescription = shortDescription; }

  
  /**
   * Sets the query description
   *
   * @param description The query description
   */
  protected void setDescription( String description ){ this.description = description; }


  /**
   * Creates the query executor which will be used to
   * execute the query.
   *
   * @param query The parent query
   * @param session The query session
   * @return NdRomAbstractQueryExecutor
   */
  protected NdRomAbstractQueryExecutor createQueryExecutor( NdRomAbstractQuery   query,
                                                            NdRomAbstractQuerySession session  )
  {
    //The default executor broadcasts a query result when the query starts
    return new QueryStartExecutor( query, session );
  }

  /**
   * Determines if the query can be run within the given scope.
   *
   * @param scope The query scope
   * @return true if the scope is applicable
   */
  protected abstract boolean isScopeApplicable( Object scope );
    
  /**
   * Processes query run exceptions. Repository exceptions are added
   * to the session result set and reported to the session as an error
   * event; any other exception is thrown to the caller.
   *
   * @param session The session that runs the query
   * @param exception The query run exception
   *
   * @exception NdRomQueryException The queryrun exception has been
   * processed and this is determined to be fatal.
   */
  protected void handleQueryRunException( NdRomQuerySession session,
                                          Exception         exception
                                        )
    throws NdRomQueryException 
  {
    // A session that is not an NdRomAbstractQuerySession skips everything below. The exception is
    // then neither recorded nor rethrown, and the method returns normally.
    if ( session instanceof NdRomAbstractQuerySession )
    {
      //Create the exception instance to be thrown
      NdRomQueryException exc;

      //Ensure the exception is a query exception
      if ( exception instanceof NdRomQueryException )
      {
        // An existing query exception is reused as is, so the event or the throw carries the
        // caller's own instance.
        exc = (NdRomQueryException)exception;
      }
      else
      {
        // Any other exception is wrapped, so the thrown type always matches the declared
        // NdRomQueryException.
        exc = new NdRomQueryException( exception );
      }

      //Repository exceptions are recorded and the
      //session is notified of the error, any other
      //exception is thrown.
      if ( ( exception instanceof NdRomRuntimeException ) ||
           ( exception instanceof NdRomException         )
         )
      {
        // Only an NdRomQueryResultSetImpl can record the exception. Any other result set gets just
        // the session event. The result set receives the original exception, not the wrapper.
        if ( session.getResultSet() instanceof NdRomQueryResultSetImpl )
        {
          ((NdRomQueryResultSetImpl)session.getResultSet()).addException( exception );
        }
        
        // The event carries the wrapped exception, so listeners always see an NdRomQueryException.
        NdRomQuerySessionEvent event =
          new NdRomQuerySessionEvent( session,
                                      5,
                                      exc
                                    );
      
        ((NdRomAbstractQuerySession)session).notifySessionEvent( event );
      }
      else
      {
        //Default implementation will just throw the
        //exception.
        throw exc; 
      }
    }
  }
  
  /**
   * Used to obtain the query manager that is associated to this
   * query.
   *
   * @return NdRomQueryManager
   */
  public NdRomQueryManager getQueryManager(){ return queryManager; }

  /**
   * Used to obtain the query name.
   *
   * @return String
   */
  public String getName(){ return name; }

  /**
   * Used to obtain the query short description.
   *
   * @return String
   */
  public String getShortDescription(){ return shortDescription; }

  /**
   * Used to obtain the query description.
   *
   * @return String
   */
  public String getDescription(){ return description; }

  /**
   * Return the category this query is part of.
   *
   * @return String
   */
  public String getCategory()
  {
    return category;
  }
  
  /**
   * Used to determine if a query can be run over a specified object.
   *
   * @param queryContext The object to check.
   * @return boolean, true if the query is applicable.
   * @exception NdRomQueryException
   */
  public boolean isApplicable( NdRomQueryContext queryContext )
    throws NdRomQueryException
  {
    // The primitive must be set before applicability is checked. The shown subclasses set it in
    // their constructors.
    NdBaseObject.advAssert( getQueryPrimitive() != null );

    // The && short-circuits. The primitive is asked about the target only when the scope is
    // applicable.
    return 
    (
      isScopeApplicable( queryContext.getScope() ) &&
      getQueryPrimitive().isApplicable( queryContext.getTarget() )

    );
  }
  
  /**
   * Creates the session object to be used to run the query.<br>
   *
   * This method can be overridden by child query classes
   * in order to allow an extended session to be created for
   * the query. By default a <code>NdRomJavaQuerySession</code>
   * is created.
   *
   * @param queryExecContext the query execution context object
   * @return NdRomQuerySession A query session to be used to run the query
   */
  protected NdRomQuerySession createSessionForExecContext( NdRomQueryExecContext queryExecContext )
    throws NdRomQueryException
  {
    // Subclasses override this to supply an extended session. This one shares the exec context,
    // which also holds the cancel flag.
    return new NdRomJavaQuerySession( this, queryExecContext );
  }
  
  /**
   * This is the executor that createQueryExecutor returns by default. Its only addition to the
   * base executor is the broadcast at query start.
   */
  static class QueryStartExecutor extends NdRomAbstractQueryExecutor
  {
    public QueryStartExecutor( NdRomAbstractQuery        query,
                               NdRomAbstractQuerySession session
                             )
    {
      super( query, session );
    }

    protected void handleQueryStart()
    {
      // The broadcast happens in the query-start hook, and the two arguments pass unchanged to the
      // base executor.
      broadcastQueryResult( 2, 0 );
    }

  }

}
