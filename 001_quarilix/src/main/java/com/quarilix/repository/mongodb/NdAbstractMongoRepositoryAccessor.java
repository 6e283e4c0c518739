/*
 * Defines the driver-neutral contract that a MongoDB-backed repository uses. Documents, ids,
 * cursors and collections are passed as plain Object, and a concrete accessor implements each
 * abstract method by casting them to its driver's types. The constructor binds the accessor to one
 * repository, which subclasses read back through getRepository. A nested adapter presents a
 * repository connection as an admin connection: name calls go to the wrapped connection, while
 * user, password and a credentials object are kept in step locally. toMongoUrl normalizes a
 * connection URL before a client is built.
 */
package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdUserCredentials;
import com.quarilix.repository.base.NdUserPasswordCredentials;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.credentials.NdAdminConnection;
import com.quarilix.util.credentials.NdBaseCredentials;
import com.quarilix.util.credentials.NdBaseCredentialsFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public abstract class NdAbstractMongoRepositoryAccessor
{

  /**
   * Lets a credentials provider be asked for admin credentials without touching the repository
   * connection's own user and password. Name, repository name, description, connection args and
   * setName pass through to the wrapped connection; user, password and credentials live only in
   * this adapter.
   */
  static class AdminConnectionAdapter implements NdAdminConnection
  {

    private final NdMongoRepositoryConnection connection;

    private String userName;
    private String password;
    private NdBaseCredentials credentials;
    private NdBaseCredentialsFactory credentialsFactory;

    /**
     * Starts with the connection's credentials factory and an empty user/password credentials
     * object, so syncCredentials can cast the object on first use without creating it.
     */
    AdminConnectionAdapter(final NdMongoRepositoryConnection connection)
    {
      this.connection = connection;
      this.credentialsFactory = this.connection.getCredentialsFactory();
      this.credentials = new NdUserPasswordCredentials();
    }

    /**
     * @return the connection entry's name
     */
    @Override
    public String getName()
    {
      return connection.getName();
    }

    /**
     * @return name of the repository
     */
    @Override
    public String getRepositoryName()
    {
      return connection.getRepositoryName();
    }

    /**
     * @return a general description of the system this connection accesses
     */
    @Override
    public String getSystemDescription()
    {
      return connection.getSystemDescription();
    }

    @Override
    public Hashtable getConnectionArgs()
    {
      return connection.getConnectionArgs();
    }

    @Override
    public void setName(final String name)
    {
      connection.setName(name);
    }

    /**
     * Copies the local user and password into the credentials object once either is non-null; with
     * both null it leaves the credentials untouched. The casts require the held object to be an
     * NdUserPasswordCredentials, so after setCredentials stores another type a later setUser or
     * setPassword throws ClassCastException.
     */
    private void syncCredentials()
    {
      if (userName != null || password != null)
      {
        if (credentials == null)
        {
          credentials = new NdUserPasswordCredentials();
        }
        ((NdUserPasswordCredentials) credentials).setPassword(password);
        ((NdUserPasswordCredentials) credentials).setUser(userName);
      }
    }

    @Override
    public String getUser()
    {
      return userName;
    }

    @Override
    public void setUser(final String user)
    {
      userName = user;
      syncCredentials();
    }

    @Override
    public String getPassword()
    {
      return password;
    }

    @Override
    public void setPassword(final String passwd)
    {
      password = passwd;
      syncCredentials();
    }

    /**
     * Adopts the given object and mirrors its fields into the local ones: user and password from a
     * user/password credential, only the user from a user credential (the password keeps its old
     * value), and both cleared for null. Any other type leaves the local fields unchanged.
     */
    @Override
    public void setCredentials(final NdBaseCredentials creds)
    {
      credentials = creds;
      if (creds instanceof NdUserPasswordCredentials)
      {
        userName = ((NdUserPasswordCredentials) credentials).getUser();
        password = ((NdUserPasswordCredentials) credentials).getPassword();
      }
      else if (creds instanceof NdUserCredentials)
      {
        userName = ((NdUserCredentials) credentials).getUser();
      }
      else if (creds == null)
      {
        userName = null;
        password = null;
      }
    }

    @Override
    public NdBaseCredentials getCredentials()
    {
      return credentials;
    }

    @Override
    public void setCredentialsFactory(final NdBaseCredentialsFactory factory)
    {
      credentialsFactory = factory;
    }

    @Override
    public NdBaseCredentialsFactory getCredentialsFactory()
    {
      return credentialsFactory;
    }
  }

  abstract Object getProjection();

  abstract Object getRootCollection() throws NdRepositoryException;

  abstract Object newId();

  /**
   * The size argument is a capacity hint; the Java driver implementation ignores it.
   */
  abstract Object createEmptyDocument(int size);

  abstract Object createDocument(String name, Object value, int size);

  abstract Object createIntDocument(String name, int value, int size);

  abstract Object createBinaryDocument(String name, byte[] value, int size);

  abstract Object getValue(Object doc, String name);

  abstract void putValue(Object doc, String name, Object value);

  abstract int getInt(Object doc, String name);

  abstract String getString(Object doc, String name);

  abstract byte[] getBytes(Object doc, String name);

  abstract Set getKeys(Object doc);

  abstract int size(Object doc);

  abstract void appendValue(Object doc, String key, Object value);

  abstract void appendInt(Object doc, String key, int value);

  abstract void appendBytes(Object doc, String key, byte[] value);

  /**
   * With upsert a document is inserted when nothing matches the query; with multi every matching
   * document is updated rather than only the first.
   */
  abstract void update(Object collection, Object query, Object update,
                        boolean upsert, boolean multi)
         throws NdRepositoryException;

  abstract Object findOne(Object collection, Object query, Object fields)
         throws NdRepositoryException;

  abstract Object find(Object collection, Object query, Object fields)
         throws NdRepositoryException;

  abstract Iterator getCursorIterator(Object cursor);

  abstract int getCursorSize(Object cursor);

  abstract void closeCursor(Object cursor);

  abstract void remove(Object collection, Object query)
         throws NdRepositoryException;

  private final static String mongoUrlPrefix = "mongodb://";

  /**
   * Collection that holds the repository entries; the Java driver accessor looks it up by this
   * name and indexes it on parentId after connecting.
   */
  final static String rootCollectionName = "repositoryRoot";

  private final NdMongoRepository repository;

  /**
   * Asserts the repository is non-null before storing it; the repository then stays fixed for the
   * accessor's life.
   */
  NdAbstractMongoRepositoryAccessor(final NdMongoRepository repository)
  {
    NdBaseObject.advAssertNonNull(repository);
    this.repository = repository;
  }

  final NdMongoRepository getRepository()
  {
    return repository;
  }

  abstract void connect() throws NdRepositoryException;

  abstract void disconnect() throws NdRepositoryException;

  abstract void dropDatabase() throws NdRepositoryException;

  static String toMongoUrl(final String url)
  {
    String s1 = url.trim();
    if (!s1.toLowerCase().startsWith(mongoUrlPrefix))
    {
      s1 = new StringBuffer().append(mongoUrlPrefix).append(s1).toString();
    }
    return s1;
  }

  abstract void ping() throws NdRepositoryException;
}
