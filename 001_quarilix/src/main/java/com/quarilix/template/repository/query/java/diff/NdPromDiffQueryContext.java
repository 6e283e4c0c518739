/*
 * Wraps another query context so a query can compare two repository entries. It keeps the first
 * two entries given, a version id for each and an optional diff config, and forwards category,
 * execution type, query manager, scope, the multiple-results flag, class loading and session
 * access to the wrapped context. The comparator factory is built on the first call to
 * getComparatorFactory and then kept. With no class name the element factory is used. A name
 * matching one of the two built-in factories constructs that factory directly. Any other name is
 * loaded by reflection and must have a public constructor taking this context type.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryRuntimeException;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.NdRomQuerySessionManagingContext;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class NdPromDiffQueryContext implements NdRomQueryContext, NdRomQuerySessionManagingContext {

	private NdPromEntry entry1;
	private NdPromEntry entry2;
	/**
	 * Both version ids start as "LocalVersion" and change only through their setters.
	 */
	private String versionId1;
	private String versionId2;
	private NdRomQueryContext delegateQueryContext;
	private NdPromDiffQueryConfig diffQueryConfig;
	/**
	 * Cached factory, null until getComparatorFactory or createDefaultComparatorFactory first
	 * builds one.
	 */
	private NdPromQueryComparatorFactory comparatorFactory;
	/**
	 * Null selects the element factory; otherwise the name is compared against the fully qualified
	 * names of the built-in factories.
	 */
	private String comparatorFactoryClassName;


	public NdPromDiffQueryContext( NdRomQueryContext delegateQueryContext,
			NdPromEntry[] entries, NdPromDiffQueryConfig diffQueryConfig,
			String comparatorFactoryClassName ){
		super();

		this.delegateQueryContext = delegateQueryContext;
		// Only the first two entries are kept below, so any entries beyond the second are ignored.
		NdBaseObject.advAssert( entries != null && entries.length >= 2 );
		this.diffQueryConfig = diffQueryConfig;
		this.entry1 = entries[0];
		this.entry2 = entries[1];
		this.comparatorFactoryClassName = comparatorFactoryClassName;
		this.versionId1 = "LocalVersion";
		this.versionId2 = "LocalVersion";
	}


	public NdPromDiffQueryContext( NdRomQueryContext delegateQueryContext,
			NdPromEntry[] entries, String comparatorFactoryClassName ){
		// This form supplies a fresh default config; the two-argument form passes null, so
		// getDiffQueryConfig then returns null.
		this( delegateQueryContext, entries, new NdPromDiffQueryConfig(),
				comparatorFactoryClassName );
	}


	public NdPromDiffQueryContext( NdRomQueryContext delegateQueryContext,
			NdPromEntry[] entries ){
		this( delegateQueryContext, entries, null, null );
	}


	public NdPromDiffQueryContext( NdRomQueryContext delegateQueryContext,
			NdPromEntry[] entries, NdPromDiffQueryConfig diffQueryConfig ){
		this( delegateQueryContext, entries, diffQueryConfig, null );
	}


	private NdPromQueryComparatorFactory selectComparatorFactory()
			throws NdRomQueryException{
		NdPromQueryComparatorFactory comparatorFactory;

		// A name equal to either built-in factory skips reflection; for example, the innovator
		// factory's full name goes to the second branch.
		if( getElementComparatorFactoryClass().getName().equals(
				this.comparatorFactoryClassName ) ){
			comparatorFactory = new NdPromElementDiffQueryComparatorFactory(
					this );
		} else if( getInnovatorComparatorFactoryClass().getName().equals(
				this.comparatorFactoryClassName ) ){
			comparatorFactory = new NdInnovatorDiffQueryComparatorFactory( this );
		} else{
			// Any other name goes through reflective loading and its checked failures.
			comparatorFactory = this.instantiateComparatorFactory();
		}
		return comparatorFactory;
	}


	private NdPromQueryComparatorFactory instantiateComparatorFactory()
			throws NdRomQueryException{
		NdPromQueryComparatorFactory comparatorFactory = null;

		try{
			Class clas = Class.forName( this.comparatorFactoryClassName );
			// getConstructor matches parameter types exactly, so a factory whose constructor takes
			// a supertype such as NdRomQueryContext is not found and ends in
			// NoSuchMethodException.
			Constructor constructor = clas.getConstructor( getContextClass() );
			if( constructor == null ){
				throw new NdRomQueryException( NdStrings
						.getString( "IncorrectClassForComparatorFactory" ) );
			}
			Object factoryObject = constructor.newInstance( this );
			// A class with the right constructor but the wrong type is rejected only after it has
			// already been constructed.
			if( !( factoryObject instanceof NdPromQueryComparatorFactory ) ){
				throw new NdRomQueryException( NdStrings
						.getString( "IncorrectClassForComparatorFactory" ) );
			}
			comparatorFactory = ( NdPromQueryComparatorFactory )factoryObject;
		} catch( ClassNotFoundException e ){
			throw new NdRomQueryException( NdStrings
					.getString( "IncorrectClassForComparatorFactory" ), e );
		} catch( InstantiationException e ){
			throw new NdRomQueryException( NdStrings
					.getString( "CannotInstantiateComparatorFactoryClass" ), e );
		} catch( IllegalAccessException e ){
			throw new NdRomQueryException( NdStrings
					.getString( "CannotAccessComparatorFactoryClass" ), e );
		} catch( NoSuchMethodException e ){
			throw new NdRomQueryException(
					NdStrings
							.getString( "CannotFindConstructorForComparatorFactoryClass" ),
					e );
		} catch( InvocationTargetException e ){
			throw new NdRomQueryException(
					NdStrings
							.getString( "ErrorCallingConstructorForComparatorFactoryClass" ),
					e );
		}
		return comparatorFactory;
	}


	private NdPromQueryComparatorFactory createDefaultComparatorFactory(){
		// Keeps an already cached factory rather than replacing it.
		if( this.comparatorFactory == null ){
			this.comparatorFactory = new NdPromElementDiffQueryComparatorFactory(
					this );
		}
		return this.comparatorFactory;
	}


	public NdClassLoadingContext getClassLoadingContext(){
		return this.delegateQueryContext.getClassLoadingContext();
	}


	public NdRomQueryContext getDelegateQueryContext(){
		return this.delegateQueryContext;
	}


	public Object getTarget1(){
		return this.entry1;
	}


	public Object getTarget2(){
		return this.entry2;
	}


	public String getVersionId1(){
		return this.versionId1;
	}


	public void setVersionId1( String versionId1 ){
		this.versionId1 = versionId1;
	}


	public String getVersionId2(){
		return this.versionId2;
	}


	public void setVersionId2( String versionId2 ){
		this.versionId2 = versionId2;
	}


	public NdPromQueryComparatorFactory getComparatorFactory()
			throws NdRomQueryException{
		// Only the first successful call builds the factory. If selection throws, the field stays
		// null and the next call tries again.
		if( this.comparatorFactory == null ){
			if( this.comparatorFactoryClassName == null ){
				this.comparatorFactory = createDefaultComparatorFactory();
			} else{
				this.comparatorFactory = selectComparatorFactory();
			}
		}
		return this.comparatorFactory;
	}


	public Object getTarget(){
		// Returns a new array on each call, so callers that change it do not affect the stored
		// entries.
		NdPromEntry targetArray[] = new NdPromEntry[2];
		targetArray[0] = this.entry1;
		targetArray[1] = this.entry2;
		return targetArray;
	}


	public String getCategory(){
		return this.delegateQueryContext.getCategory();
	}


	public int getExecutionType(){
		return this.delegateQueryContext.getExecutionType();
	}


	public NdRomQueryManager getQueryManager(){
		return this.delegateQueryContext.getQueryManager();
	}


	public Object getScope(){
		return this.delegateQueryContext.getScope();
	}


	public boolean isMultipleResultsPerItem(){
		return this.delegateQueryContext.isMultipleResultsPerItem();
	}


	/**
	 * Category, execution type and the multiple-results flag belong to the delegate; this wrapper
	 * refuses to change them and throws at runtime.
	 */
	public void setCategory( String category ){
		throw new NdRomQueryRuntimeException(
				NdStrings.formatSingle( "MethodNotSupported", "setCategory" ) );
	}


	public void setExecutionType( int executionType ){
		throw new NdRomQueryRuntimeException(
				NdStrings.formatSingle( "MethodNotSupported", "setExecutionType" ) );
	}


	public void setMultipleResultsPerItem( boolean multipleResultsPerItem ){
		throw new NdRomQueryRuntimeException(
				NdStrings.formatSingle( "MethodNotSupported", "setMultipleResultsPerItem" ) );
	}


	public NdRomQuerySession getCurrentQuerySession(){
		// Session access works only when the delegate manages sessions itself; otherwise it fails
		// with a runtime exception rather than returning null.
		if( this.delegateQueryContext instanceof NdRomQuerySessionManagingContext ){
			return ( ( NdRomQuerySessionManagingContext )this.delegateQueryContext )
					.getCurrentQuerySession();
		}
		throw new NdRomQueryRuntimeException( NdStrings
				.getString( "ParentContextCannotManageSession" ) );
	}


	public void setCurrentQuerySession( NdRomQuerySession currentQuerySession ){
		if( this.delegateQueryContext instanceof NdRomQuerySessionManagingContext ){
			( ( NdRomQuerySessionManagingContext )this.delegateQueryContext )
					.setCurrentQuerySession( currentQuerySession );
		} else{
			throw new NdRomQueryRuntimeException( NdStrings
					.getString( "ParentContextCannotManageSession" ) );
		}
	}


	public NdPromDiffQueryConfig getDiffQueryConfig(){
		return this.diffQueryConfig;
	}
	/**
	 * Class handles are loaded lazily and cached across all instances, for the name comparisons
	 * and the constructor lookup.
	 */
	private static Class elementComparatorFactoryClass = null;


	private static Class getElementComparatorFactoryClass(){
		if( elementComparatorFactoryClass == null ){
			// If the class cannot be loaded, classForName turns the failure into
			// NoClassDefFoundError.
			elementComparatorFactoryClass = classForName( "com.quarilix.template.repository.query.java.diff.NdPromElementDiffQueryComparatorFactory" );
		}
		return elementComparatorFactoryClass;
	}
	private static Class innovatorComparatorFactoryClass = null;


	private static Class getInnovatorComparatorFactoryClass(){
		if( innovatorComparatorFactoryClass == null ){
			innovatorComparatorFactoryClass = classForName( "com.quarilix.template.repository.query.java.diff.NdInnovatorDiffQueryComparatorFactory" );
		}
		return innovatorComparatorFactoryClass;
	}
	private static Class contextClass = null;


	private static Class getContextClass(){
		if( contextClass == null ){
			contextClass = classForName( "com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContext" );
		}
		return contextClass;
	}


	/**
	 * Converts the checked ClassNotFoundException into an error with the same message, so callers
	 * need no checked handling; the original exception is not attached as the cause.
	 */
	static Class classForName( String className ){
		try{
			return Class.forName( className );
		} catch( ClassNotFoundException e ){
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
