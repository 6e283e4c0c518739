/*
 * Holds the settings for reaching a MongoDB-backed repository and converts them to and from a
 * Hashtable of string-keyed connection arguments. The Hashtable constructor reads those arguments,
 * picks which user and password keys to use by whether the connection is for a private workspace,
 * a shared workspace or a plain repository, and checks the authentication type and repository
 * name. getConnectionArgs writes the same keys back into the same table, so a table read in can be
 * rebuilt from the object. A marker string meaning no credentials becomes a null class name when
 * read and is written back in place of null. isSameWorkspace matches on name, mode flags and a
 * normalized URL, while equals adds an exact match of every MongoDB setting after the superclass
 * check.
 */
package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdAbstractWorkspaceConnection;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdSharedRepositoryWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdCredentialsFactory;
import com.quarilix.repository.config.NdRepositoryAdminFactory;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.credentials.NdBaseCredentialsFactory;

import java.util.Hashtable;

/**
 * A connection to a MongoDB Repository Database.
 */
public class NdMongoRepositoryConnection extends NdAbstractWorkspaceConnection implements NdWorkspaceConnection, NdSharedRepositoryWorkspaceConnection {
    /**
     * Keys under which the Hashtable constructor reads, and getConnectionArgs writes, the server
     * URL, the authentication type as a decimal string and the SSL flag as a "true"/"false"
     * string.
     */
    public static final String REPOSITORY_CONNECTION_MONGODB_URL_TAG = "com_quarilix_repository_mongodb_url";
    public static final String REPOSITORY_CONNECTION_MONGODB_AUTHENTICATION_TYPE_TAG = "com_quarilix_repository_mongodb_authentication_type";
    public static final String REPOSITORY_CONNECTION_MONGODB_USE_SSL_TAG = "com_quarilix_repository_mongodb_use_ssl";

    /*
     * mongodb authentication types
     */
    public static final int MONGODB_AUTHENTICATION_TYPE_NONE = 0;
    /**
     * Only these two values pass validateAuthenticationType; any other number is rejected.
     */
    public static final int MONGODB_AUTHENTICATION_TYPE_MONGODB = 1;

    /**
     * The longest name of a Repository that is allowed.
     */
    public static final int MAX_REPOSITORY_NAME_LENGTH_CHARS = 62;

    /**
     * The Factory for the repository admin used with this connection.
     */
    private static final NdRepositoryAdminFactory repositoryAdminFactory =
            new NdRepositoryAdminFactory( "com.quarilix.repository.mongodb.NdMongoRepositoryAdmin" );

    /**
     * Called by the Hashtable constructor before the parsed type is stored, so a value such as 2
     * throws IllegalArgumentException and the field is left unchanged.
     */
    static void validateAuthenticationType( int authenticationType ) {
        switch ( authenticationType ) {
            case MONGODB_AUTHENTICATION_TYPE_NONE :
                break;
            case MONGODB_AUTHENTICATION_TYPE_MONGODB :
                break;
            default :
                throw new IllegalArgumentException( NdStrings.formatOneArg( "UnsupportedMongoDBAuthenticationType",
                                                                           Integer.toString( authenticationType ) ) );
        }
    }

    /**
     * Holds the same table object the caller passed in, not a copy, so getConnectionArgs later
     * writes its entries into that caller's table.
     */
    private Hashtable connectionArgs;
    /**
     * Null means no credentials class; getCredentialsFactory may fill it in from the credentials
     * object.
     */
    private String credentialsClassName;
    private String mongoDBUrl;
    private int mongoDBAuthenticationType;
    private boolean useSSL;
    /**
     * sharedWorkspace only has effect together with workspaceConnection; see isSharedWorkspace.
     */
    private boolean workspaceConnection;
    private boolean sharedWorkspace;
    /**
     * Built lazily on the first getSystemDescription call, or set directly.
     */
    private String systemDescription;

    /**
     * Leaves every field at its default and does not call setRepositoryName, so no name validation
     * runs here.
     */
    public NdMongoRepositoryConnection() {
        super();
    }

    /**
     * With null userargs every field keeps its default and setRepositoryName(null) still runs,
     * which validateDatabaseName rejects with IllegalArgumentException.
     */
    public NdMongoRepositoryConnection( final Hashtable userargs ) {
        String repositoryName = null;

        if ( userargs != null ) {
            connectionArgs = userargs;

            // the workspace flag may be given as a Boolean or as a String
            Object work = userargs.get( "com_quarilix_repository_isForWorkspace" );

            if ( work != null ) {
                if ( work instanceof Boolean ) {
                    workspaceConnection = (( Boolean ) work ).booleanValue();
                } else {
                    // Any non-Boolean value is turned into a string and parsed, so "TRUE" or
                    // "true" gives true and "yes" or "1" gives false.
                    workspaceConnection = Boolean.valueOf( String.valueOf( work ) ).booleanValue();
                }
            } else {
                workspaceConnection = false;
            }

            if ( workspaceConnection ) {
                repositoryName = ( String ) userargs.get( "com_quarilix_repository_workspacename" );

                // A missing or blank workspace name makes this a shared workspace, which is named
                // by the repository name and logs in with the plain username and password keys,
                // not the workspace ones.
                if ( repositoryName == null || repositoryName.trim().length() < 1 ) {
                    sharedWorkspace = true;
                    repositoryName = ( String ) userargs.get( "com_quarilix_repository_repositoryname" );
                    setUser( ( String ) userargs.get( "com_quarilix_repository_username" ) );
                    setPassword( ( String ) userargs.get( "com_quarilix_repository_password" ) );
                } else {
                    setUser( ( String ) userargs.get( "com_quarilix_repository_workspaceuser" ) );
                    setPassword( ( String ) userargs.get( "com_quarilix_repository_workspacepassword" ) );
                }
            } else {
                repositoryName = ( String ) userargs.get( "com_quarilix_repository_repositoryname" );
                setUser( ( String ) userargs.get( "com_quarilix_repository_username" ) );
                setPassword( ( String ) userargs.get( "com_quarilix_repository_password" ) );
            }

            // A missing key leaves the class name null, the same as the no-credentials marker
            // below.
            credentialsClassName = ( String ) userargs.get( "com_quarilix_repository_credentials_class" );

            /*
             * the no-credentials marker means no credentials class
             */
            if ( "com.quarilix.repository.base.NO_CREDENTIALS".equals( credentialsClassName ) ) {
                // Mapped to null here so that getConnectionArgs writes the marker back and
                // getCredentialsFactory returns null.
                credentialsClassName = null;
            }

            /*
             * get mongodb URL
             */
            mongoDBUrl = ( String ) userargs.get( REPOSITORY_CONNECTION_MONGODB_URL_TAG );

            /*
             * get mongodb authentication type
             */
            String str = ( String ) userargs.get( REPOSITORY_CONNECTION_MONGODB_AUTHENTICATION_TYPE_TAG );
            if ( str != null && str.length() > 0 ) {
                // A non-numeric string such as "abc" makes Integer.valueOf throw
                // NumberFormatException; a number outside the two supported types is rejected by
                // the validation call next.
                int authType = Integer.valueOf( str );
                validateAuthenticationType( authType );
                mongoDBAuthenticationType = authType;
            } else {
                // An absent or empty tag means no authentication.
                mongoDBAuthenticationType = MONGODB_AUTHENTICATION_TYPE_NONE;
            }

            /*
             * get useSSL option
             */
            str = ( String ) userargs.get( REPOSITORY_CONNECTION_MONGODB_USE_SSL_TAG );
            if ( str != null && str.length() > 0 ) {
                // Boolean.valueOf yields true only for "true" in any letter case, so any other
                // text turns SSL off.
                useSSL = Boolean.valueOf( str );
            } else {
                useSSL = false;
            }
        }

        // Runs for every constructed connection, so the chosen workspace or repository name must
        // pass validateDatabaseName.
        setRepositoryName( repositoryName );
    }

    /**
     * Validate the database name.
     *
     * @param dbName the database name
     * @throws IllegalArgumentException if the database name is invalid
     */
    public static void validateDatabaseName( String dbName )
            throws IllegalArgumentException {
        // Rejects null and "" first, then anything over 62 characters, then the first forbidden
        // character; for example "sales.data" fails on '.', and a 63-character name fails on
        // length before any character is looked at.
        if ( dbName == null || dbName.length() < 1 ) {
            throw new IllegalArgumentException( NdStrings.getString( "InvalidRepositoryNameNullOrZeroLength" ) );
        } else if ( dbName.length() > MAX_REPOSITORY_NAME_LENGTH_CHARS ) {
            throw new IllegalArgumentException( NdStrings.formatTwoArgs( "InvalidRepositoryNameTooLong",
                                                                        dbName,
                                                                        Integer.toString( MAX_REPOSITORY_NAME_LENGTH_CHARS ) ) );
        } else {
            /*
             * check for invalid characters
             */
            char c;

            // Every character is checked; a space or '?' anywhere rejects the whole name.
            for ( int i = 0; i < dbName.length(); i++ ) {
                c = dbName.charAt( i );

                switch ( c ) {
                    case '/' :
                    case '\\' :
                    case '.' :
                    case ' ' :
                    case '"' :
                    case '*' :
                    case '<' :
                    case '>' :
                    case ':' :
                    case '|' :
                    case '?' :
                        throw new IllegalArgumentException( NdStrings.formatOneArg( "InvalidRepositoryNameContainsIllegalChar",
                                                                                   dbName ) );
                    default :
                        break;
                }
            }
        }
    }

    @Override
    public void setRepositoryName( String name ) {
        // The name is handed to the superclass before it is checked, and every caller of this
        // setter, the Hashtable constructor included, goes through the check.
        super.setRepositoryName( name );
        validateDatabaseName( name );
    }

    /**
     * @see com.quarilix.repository.base.NdRepositoryConnection#getSystemDescription()
     */
    public String getSystemDescription() {
        // Cached after the first call, so a later setRepositoryName does not change the
        // description unless setSystemDescription resets it.
        if ( systemDescription == null ) {
            systemDescription = NdStrings.formatOneArg( "MongoDBRepository", getRepositoryName() );
        }

        return systemDescription;
    }

    @Override
    public void setSystemDescription( String description ) {
        systemDescription = description;
    }

    /**
     * @see com.quarilix.repository.base.NdRepositoryConnection#getCredentialsFactory()
     */
    public NdBaseCredentialsFactory getCredentialsFactory() {
        // When no class name is known but a credentials object exists, its runtime class name is
        // recorded in the field, and that name then also appears in getConnectionArgs and equals.
        if ( credentialsClassName == null && getCredentials() != null ) {
            credentialsClassName = getCredentials().getClass().getName();
        }

        /*
         * validate credentials class
         */
        if ( credentialsClassName != null && credentialsClassName.length() > 0
             && !"com.quarilix.repository.base.NO_CREDENTIALS".equals( credentialsClassName ) ) {
            // A new factory is created on each call; null is returned when the name is null, empty
            // or the no-credentials marker.
            return new NdCredentialsFactory( credentialsClassName );
        }

        return null;
    }

    /**
     * @see com.quarilix.repository.base.NdRepositoryConnection#getCredentialsClassName()
     */
    public String getCredentialsClassName() {
        return credentialsClassName;
    }

    /**
     * @see com.quarilix.repository.base.NdRepositoryConnection#setCredentialsClassName(java.lang.String)
     */
    public void setCredentialsClassName( String credentialsClassName ) {
        this.credentialsClassName = credentialsClassName;
    }

    /**
     * @see com.quarilix.repository.base.NdWorkspaceConnection#isWorkspaceConnection()
     */
    public boolean isWorkspaceConnection() {
        return this.workspaceConnection;
    }

    /**
     * @see com.quarilix.repository.base.NdWorkspaceConnection#setWorkspaceConnection(boolean)
     */
    public void setWorkspaceConnection( boolean workspaceConnection ) {
        this.workspaceConnection = workspaceConnection;
    }

    /**
     * @see com.quarilix.repository.base.NdSharedRepositoryWorkspaceConnection#isSharedWorkspace()
     */
    public boolean isSharedWorkspace() {
        // True only when both flags are set, so setSharedWorkspace(true) on a non-workspace
        // connection still reports false.
        return workspaceConnection && sharedWorkspace;
    }

    /**
     * @see com.quarilix.repository.base.NdSharedRepositoryWorkspaceConnection#setSharedWorkspace(boolean)
     */
    public void setSharedWorkspace( boolean shared ) {
        sharedWorkspace = shared;
    }

    /**
     * Get the URL for the Mongo Server.
     *
     * @return Returns the mongoDBUrl.
     */
    public String getMongoDBUrl() {
        return mongoDBUrl;
    }

    /**
     * Set the URL for the Mongo Server
     *
     * @param url the new url to use
     */
    public void setMongoDBUrl( String url ) {
        mongoDBUrl = url;
    }

    /**
     * Get the Authentication type. This is one of the MONGODB_AUTHENTICATION_TYPE_* constants.
     *
     * @return authentication type
     */
    public int getMongoDBAuthenticationType() {
        return mongoDBAuthenticationType;
    }

    public void setMongoDBAuthenticationType( int authenticationType ) {
        // Stored as given; only the Hashtable constructor runs validateAuthenticationType.
        mongoDBAuthenticationType = authenticationType;
    }

    /**
     * Should use SSL for communication with MongoDB
     *
     * @return true if SSL should be used
     */
    public boolean isUseSSLEnabled() {
        return useSSL;
    }

    public void setUseSSLEnabled( boolean useSSL ) {
        this.useSSL = useSSL;
    }

    /**
     * @see com.quarilix.repository.base.NdRepositoryConnection#getConnectionArgs()
     */
    public Hashtable getConnectionArgs() {
        // The returned table is the stored one, created and kept on first use when none exists, so
        // repeated calls hand back the same object. Entries are only added or overwritten, never
        // removed.
        Hashtable outargs = connectionArgs;

        if ( outargs == null ) {
            outargs = new Hashtable();
            connectionArgs = outargs;
        }

        // The key chosen matches the one the constructor reads for this mode: the plain username
        // key for shared workspaces and plain repositories, the workspace user key for private
        // workspaces. A null user writes nothing, so any earlier value under that key stays.
        if ( getUser() != null ) {
            if ( workspaceConnection ) {
                if ( sharedWorkspace ) {
                    outargs.put( "com_quarilix_repository_username", getUser() );
                } else {
                    outargs.put( "com_quarilix_repository_workspaceuser", getUser() );
                }
            } else {
                outargs.put( "com_quarilix_repository_username", getUser() );
            }
        }

        if ( getPassword() != null ) {
            if ( workspaceConnection ) {
                if ( sharedWorkspace ) {
                    outargs.put( "com_quarilix_repository_password", getPassword() );
                } else {
                    outargs.put( "com_quarilix_repository_workspacepassword", getPassword() );
                }
            } else {
                outargs.put( "com_quarilix_repository_password", getPassword() );
            }
        }

        // Records this object's runtime class name, so a subclass writes its own name here.
        outargs.put( "com_quarilix_repository_connectionclass", getClass().getName() );

        if ( credentialsClassName != null ) {
            outargs.put( "com_quarilix_repository_credentials_class", credentialsClassName );
        } else {
            // Writes the marker in place of null so the constructor, reading this table, sets the
            // class name back to null.
            outargs.put( "com_quarilix_repository_credentials_class", "com.quarilix.repository.base.NO_CREDENTIALS" );
        }

        if ( mongoDBUrl != null ) {
            outargs.put( REPOSITORY_CONNECTION_MONGODB_URL_TAG, mongoDBUrl );
        }

        // Always written, as a decimal string such as "1", which the constructor parses with
        // Integer.valueOf.
        outargs.put( REPOSITORY_CONNECTION_MONGODB_AUTHENTICATION_TYPE_TAG, Integer.toString( mongoDBAuthenticationType ) );

        // Always written as "true" or "false", the form the constructor reads with
        // Boolean.valueOf.
        outargs.put( REPOSITORY_CONNECTION_MONGODB_USE_SSL_TAG, (new Boolean( useSSL ).toString() ) );

        String repositoryName = getRepositoryName();

        if ( repositoryName != null ) {
            if ( workspaceConnection ) {
                // Only set when a repository name exists; for a non-workspace connection the flag
                // key is not written, and the constructor treats a missing flag as false.
                outargs.put( "com_quarilix_repository_isForWorkspace", Boolean.TRUE );

                if ( sharedWorkspace ) {
                    outargs.put( "com_quarilix_repository_repositoryname", repositoryName );
                } else {
                    outargs.put( "com_quarilix_repository_workspacename", repositoryName );
                }
            } else {
                outargs.put( "com_quarilix_repository_repositoryname", repositoryName );
            }
        }

        return outargs;
    }

    /**
     * Copy the shared connection info from this connection to another workspace connection.
     *
     * @param workspaceConnection the workspace connection to set the shared connection info on
     */
    public boolean copySharedConnectionInfoTo( NdSharedRepositoryWorkspaceConnection workspaceConnection ) {
        // Copies only the URL, authentication type and SSL flag, not the name, user, password or
        // credentials class; returns false and copies nothing when the target is not a MongoDB
        // connection.
        boolean copied = false;

        if ( workspaceConnection instanceof NdMongoRepositoryConnection ) {
            final NdMongoRepositoryConnection conn = ( NdMongoRepositoryConnection ) workspaceConnection;

            conn.setMongoDBUrl( mongoDBUrl );
            conn.setMongoDBAuthenticationType( mongoDBAuthenticationType );
            conn.setUseSSLEnabled( useSSL );

            copied = true;
        }

        return copied;
    }

    private static String normalizeUrl( final String url ) {
        if ( url == null ) {
            return null;
        }

        String normalizedURL = url.trim().toLowerCase();

        /*
         * remove leading mongodb prefix
         */
        if ( normalizedURL.startsWith( "mongodb://" ) ) {
            normalizedURL = normalizedURL.substring( 10 );
        }

        /*
         * remove trailing options
         */
        int index = normalizedURL.indexOf( '?' );

        // A '?' at position 0 is left in place, since only an index above 0 cuts the string.
        if ( index > 0 ) {
            normalizedURL = normalizedURL.substring( 0, index );
        }

        return normalizedURL;
    }

    /**
     * @see com.quarilix.repository.base.NdWorkspaceConnection#isSameWorkspace(com.quarilix.repository.base.NdWorkspaceConnection)
     */
    public boolean isSameWorkspace( NdWorkspaceConnection otherWorkspaceConnection ) {
        // A true result from the superclass is returned as is; the checks below only run when it
        // is false.
        boolean result = super.isSameWorkspace( otherWorkspaceConnection );

        if ( !result ) {
            // Requires the same repository name and that the other side is a MongoDB connection
            // before it is cast.
            result = NdBaseObject.areIdentical( getRepositoryName(), otherWorkspaceConnection.getRepositoryName() )
                     && otherWorkspaceConnection instanceof NdMongoRepositoryConnection;

            if ( result ) {
                final NdMongoRepositoryConnection conn = ( NdMongoRepositoryConnection ) otherWorkspaceConnection;
                result = ( workspaceConnection == conn.workspaceConnection
                           && sharedWorkspace == conn.sharedWorkspace && NdBaseObject.areIdentical( normalizeUrl( mongoDBUrl ),
                                                                                                    normalizeUrl( conn.mongoDBUrl ) ) );
            }
        }

        return result;
    }

    /**
     * Unlike isSameWorkspace, this compares the URL exactly, with no normalizing, and also
     * requires the same authentication type, SSL flag and credentials class name.
     */
    private boolean isSameSettings( final NdRepositoryConnection otherConn ) {
        boolean result = ( otherConn instanceof NdMongoRepositoryConnection );

        if ( result ) {
            NdMongoRepositoryConnection conn = ( NdMongoRepositoryConnection ) otherConn;
            result = ( workspaceConnection == conn.workspaceConnection && sharedWorkspace == conn.sharedWorkspace
                       && NdBaseObject.areIdentical( mongoDBUrl, conn.mongoDBUrl )
                       && mongoDBAuthenticationType == conn.mongoDBAuthenticationType && useSSL == conn.useSSL && NdBaseObject.areIdentical( credentialsClassName,
                                                                                                                                            conn.credentialsClassName ) );
        }

        return result;
    }

    /**
     * @see com.quarilix.repository.base.NdRepositoryConnection#equals(com.quarilix.repository.base.NdRepositoryConnection)
     */
    @Override
    public boolean equals( final NdRepositoryConnection otherConn ) {
        // The type check runs first so that isSameSettings is only reached for MongoDB connections
        // that also pass the superclass comparison.
        boolean result = ( otherConn instanceof NdMongoRepositoryConnection );

        if ( result ) {
            result = super.equals( otherConn );

            if ( result ) {
                result = ( result && isSameSettings( otherConn ) );
            }
        }
        return result;
    }

    /**
     * @see com.quarilix.repository.base.NdRepositoryConnection#getRepositoryAdminFactory()
     */
    @Override
    public NdRepositoryAdminFactory getRepositoryAdminFactory() {
        // One static factory built from a class name is shared by every instance of this
        // connection.
        return repositoryAdminFactory;
    }

    /**
     * @see com.quarilix.repository.base.NdRepositoryConnection#getRepositoryClassName()
     */
    public String getRepositoryClassName() {
        return "com.quarilix.repository.mongodb.NdMongoRepository";
    }
}
