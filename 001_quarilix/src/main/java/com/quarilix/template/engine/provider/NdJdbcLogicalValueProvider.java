package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A JDBC-enabled logical value provider, whose instantiation value is the
 * first column of the first row returned by the selection query. This
 * provider is using the {@link NdAbstractJdbcProvider} class as its base.
 */
public class NdJdbcLogicalValueProvider extends NdAbstractJdbcProvider implements
  NdTemplateLogicalValueProvider,
  NdDesignProvider,
  NdProviderArgInfo
  {
  /**
  * Sets this provider's arguments.
  *
  * @param args
  *   The arguments of this provider.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  */
  public void setArgs( NdProviderContext ctx, NdProviderStaticArg[] args )
    throws NdTemplateException
    {
    // Process every argument that has a non-empty value.
    for( int i = 0; i < args.length; i++ )
      {
      // Arguments with a null or empty value never reach processArgument.
      String arg = args[i].getName();
      String argValue = args[i].getValue();
      if( argValue != null && argValue.length() != 0 )
        processArgument( arg, argValue, ctx );
      }
    // This runs once after all arguments are processed, even when none had a value.
    finishArgumentProcessing();
    }

  /**
  * Returns the instantiation value of this provider, taken from the cache
  * when values are cached, otherwise from the database.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @return
  *   The instantiation value, or <code>null</code> if none was found.
  */
  public String getInstantiationValue( NdProviderContext ctx )
    throws NdTemplateException
    {
    // The return value of this method.
    String retval = null;
    // check to see whether this provider values are cacheable.
    if( areValuesCached() )
      {
      // The list of current provider values within the given cache.
      String[] existingValues = getCachedValues( ctx );
      // Only the first cached value is used. A null or empty cache falls back to the database. A
      // cache hit is stored again below, because retval is then non-null.
      if( existingValues != null && existingValues.length != 0 )
        // We simply keep the first value.
        retval = existingValues[0];
      }
    // If no results exist, then we fall back to getting the instantiation value
    // from the database.
    if( retval == null )
      retval = queryInstantiationValue( ctx );
    // If the query results exist, and the provider is cached, then cache the
    // results, so as to avoid extraneous provider calls.
    if( retval != null && areValuesCached() )
      storeCachedValue( ctx, retval );
    // A null result is never cached, so the next call queries the database again.
    return retval;
    }

  /**
  * Actually connects and executes the given query, in order to return an
  * instantiation value for this provider.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  */
  private String queryInstantiationValue( NdProviderContext ctx )
    throws NdTemplateException
    {
    // Wait for the template manager lock.
    NdTemplateManager tmgr = ctx.getTemplateManager();
    // The template manager lock is held across opening the connection and running the query. It is
    // released in finally even when a SQLException is wrapped and rethrown.
    tmgr.acquireLock();
    try
      { return executeSelectionQuery( ctx, openConnection( ctx ) ); }
    catch( SQLException ex )
      { throw new NdTemplateException( ex ); }
    finally
      { tmgr.releaseLock(); }
    }

  /**
  * Executes the selection query with the selection parameters and returns
  * the first column of the first row.
  *
  * @param ctx
  *   The context for this provider.
  *
  * @param con
  *   The connection to the database.
  *
  * @throws SQLException
  *   An JDBC/SQL exception has occurred.
  */
  private String executeSelectionQuery( NdProviderContext ctx, Connection con )
    throws NdTemplateException, SQLException
    {
    // Make sure the selection query is not null.
    if( getSelectionQuery() == null )
      missingArgument( getSelectionQuery(), ctx );
    // Execute the specified query.
    PreparedStatement pstmt = con.prepareStatement( getSelectionQuery() );
      // Bind the selection parameters in order.
      String[] orderedParams = getSelectionParameters();
      // JDBC parameters are 1-based, so orderedParams[0] binds to parameter 1. Every parameter is
      // bound as a string.
      for( int myIdx = 0; myIdx < orderedParams.length; ++myIdx )
        pstmt.setString( myIdx + 1, orderedParams[myIdx] );
    ResultSet rs = pstmt.executeQuery();
    // Get the current row, then the value at the first column of that row.
    boolean hasRow = rs.next();
    // Only the first column of the first row is read; further rows are ignored. An SQL NULL there
    // gives a null result.
    String ret = hasRow ? rs.getString( 1 ) : null;
    // Close the result set and the statement.
    rs.close();
    pstmt.close();
    return ret;
    }

  /**
  * Returns the display value for this provider, which is, essentially, the
  * retrieved instantiation value.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  *
  * @return
  *   The display value for this provider, which is the instantiation value.
  */
  public Object getDisplayValue( NdProviderContext ctx )
    throws NdTemplateException
    { return getInstantiationValue( ctx ); }

  /**
  * Returns the localized string for the display name of this type of provider.
  *
  * @return
  *   The localized display name.
  */
  public String getDisplayName( NdProviderContext ctx )
    throws NdTemplateException
    { return NdStrings.getString( "JdbcLogicalValueProviderDisplayName" ); }

  /**
  * Returns the localized description of this provider.
  *
  * @return
  *   The localized description.
  */
  public String getDescription( NdProviderContext ctx )
    throws NdTemplateException
    { return NdStrings.getString( "JdbcLogicalValueProviderDescription" ); }

  /**
  * Returns the key for the display name of this type of provider.
  */
  public String getDisplayKey( NdProviderContext ctx )
    throws NdTemplateException
    { return "JdbcLocigalValueProvider"; }
  }
