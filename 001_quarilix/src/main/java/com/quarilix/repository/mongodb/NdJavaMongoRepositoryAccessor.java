/*
 * Implements the accessor contract on the legacy MongoDB Java driver, so every Object parameter is
 * cast to a MongoClient-era type such as DBCollection, DBObject or DBCursor. connect lazily builds
 * a client, optionally authenticates with a user and an encrypted password, and then sets the root
 * collection that getRootCollection and ping depend on; the document helpers need no connection. A
 * failed connect is cached in connectionFailure and rethrown by later connect, dropDatabase and
 * getRootCollection calls. resetConnection closes the client and clears the connection fields; it
 * runs on disconnect, after a database drop, and in the openConnection failure paths that call it.
 */
package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdUserPasswordCredentials;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.credentials.NdAdminCredentialsProvider;
import com.quarilix.util.credentials.NdBaseCredentialsProviderUtil;
import com.quarilix.util.credentials.NdCredentialsException;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoException;
import com.mongodb.WriteResult;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

import org.bson.BSONObject;
import org.bson.BasicBSONObject;
import org.bson.types.Binary;
import org.bson.types.ObjectId;

public class NdJavaMongoRepositoryAccessor
       extends NdAbstractMongoRepositoryAccessor
{

  private MongoClient client;
  private DB database;
  /**
   * Volatile because openConnection reads it outside the lock as its fast path. It is assigned
   * last, after authentication, so a non-null value means the client is authenticated.
   */
  private volatile DBCollection rootCollection;
  /**
   * Holds the first exception that ensureConnected saw from openConnection. Nothing in this class
   * clears it, so once set the accessor stays failed, even across disconnect.
   */
  private NdRepositoryException connectionFailure;

  /**
   * Shared field selector built once in the static block; queries given it return only name,
   * parentId and entryType, plus _id, which MongoDB includes by default.
   */
  private final static BasicDBObject projection = new BasicDBObject();

  static
  {
    projection.put("name", 1);
    projection.put("parentId", 1);
    projection.put("entryType", 1);
  }

  Object getProjection()
  {
    return projection;
  }

  /**
   * Tests the cached failure before the null check, so callers see the original connect error
   * rather than the generic message. It never tries to connect itself.
   */
  final Object getRootCollection() throws NdRepositoryException
  {
    if (connectionFailure != null)
    {
      throw connectionFailure;
    }
    if (rootCollection == null)
    {
      throw new NdRepositoryException(NdStrings.getString("UnableToObtainRepositoryRootCollection"));
    }
    return rootCollection;
  }

  Object newId()
  {
    return new ObjectId();
  }

  /**
   * The size hint is ignored because BasicDBObject grows as needed.
   */
  Object createEmptyDocument(final int size)
  {
    return new BasicDBObject();
  }

  Object createDocument(String name, Object value, int size)
  {
    return new BasicDBObject(name, value);
  }

  Object createIntDocument(String name, int value, int size)
  {
    return new BasicDBObject(name, value);
  }

  /**
   * Wrapping the bytes in Binary stores them as BSON binary data; appendBytes does the same.
   */
  Object createBinaryDocument(String name, byte[] value, int size)
  {
    return new BasicDBObject(name, new Binary(value));
  }

  Object getValue(Object doc, String name)
  {
    return ((BSONObject) doc).get(name);
  }

  int getInt(Object doc, String name)
  {
    return ((BasicBSONObject) doc).getInt(name);
  }

  String getString(Object doc, String name)
  {
    return ((BasicBSONObject) doc).getString(name);
  }

  /**
   * Reads cast the stored value straight to byte[], while writes wrap bytes in Binary, so this
   * depends on the driver handing back byte[] for those binary fields.
   */
  byte[] getBytes(Object doc, String name)
  {
    return (byte[]) ((BSONObject) doc).get(name);
  }

  void putValue(Object doc, String key, Object value)
  {
    ((BSONObject) doc).put(key, value);
  }

  Set getKeys(Object doc)
  {
    return ((BSONObject) doc).keySet();
  }

  int size(Object doc)
  {
    return ((BasicBSONObject) doc).size();
  }

  void appendValue(Object doc, String key, Object value)
  {
    ((BasicBSONObject) doc).append(key, value);
  }

  void appendInt(Object doc, String key, int value)
  {
    ((BasicBSONObject) doc).append(key, value);
  }

  void appendBytes(Object doc, String key, byte[] value)
  {
    ((BasicBSONObject) doc).append(key, new Binary(value));
  }

  /**
   * Checks a write result without a custom message, so only the driver's cause is wrapped.
   */
  private void checkWriteResult(final WriteResult wr) throws NdRepositoryException
  {
    checkWriteResultWithMessage(wr, null);
  }

  /**
   * Reads the driver's last-error report for the write and turns any reported exception into
   * NdRepositoryException, using the message when one is given. A write with no reported error
   * returns normally.
   */
  private void checkWriteResultWithMessage(final WriteResult wr,
                                           final String message)
          throws NdRepositoryException
  {
    MongoException me = wr.getLastError().getException();
    if (me != null)
    {
      if (message == null)
      {
        throw new NdRepositoryException(me);
      }
      else
      {
        throw new NdRepositoryException(message, me);
      }
    }
  }

  /**
   * Errors arrive by two routes, a MongoException thrown by the call or one reported in the write
   * result, and both come out as NdRepositoryException.
   */
  void update(Object collection, Object query,
               Object update, boolean upsert, boolean multi)
               throws NdRepositoryException
  {
    try
    {
      checkWriteResult(((DBCollection) collection).
                       update((DBObject) query, (DBObject) update,
                              upsert, multi));
    }
    catch (MongoException me)
    {
      throw new NdRepositoryException(me);
    }
  }

  /**
   * Returns null when no document matches; fields limits the returned keys, for example to the
   * shared projection.
   */
  Object findOne(Object collection, Object query, Object fields)
         throws NdRepositoryException
  {
    try
    {
      return ((DBCollection) collection).
             findOne((DBObject) query, (DBObject) fields);
    }
    catch (MongoException me)
    {
      throw new NdRepositoryException(me);
    }
  }

  /**
   * Returns a DBCursor that the caller owns and must release through closeCursor. The query runs
   * when the cursor is iterated, so server errors can surface then, outside this try.
   */
  Object find(Object collection, Object query, Object fields)
         throws NdRepositoryException
  {
    try
    {
      return ((DBCollection) collection).
             find((DBObject) query, (DBObject) fields);
    }
    catch (MongoException me)
    {
      throw new NdRepositoryException(me);
    }
  }

  /**
   * DBCursor is itself an Iterator, so the same cursor is returned; iterating it and closing it
   * act on one object.
   */
  Iterator getCursorIterator(final Object cursor)
  {
    return (DBCursor) cursor;
  }

  int getCursorSize(final Object cursor)
  {
    return ((DBCursor) cursor).size();
  }

  void closeCursor(final Object cursor)
  {
    ((DBCursor) cursor).close();
  }

  /**
   * Like update, both thrown and reported errors become NdRepositoryException.
   */
  void remove(Object collection, Object query) throws NdRepositoryException
  {
    try
    {
      checkWriteResult(((DBCollection) collection).
                       remove((DBObject) query));
    }
    catch (MongoException me)
    {
      throw new NdRepositoryException(me);
    }
  }

  public NdJavaMongoRepositoryAccessor(NdMongoRepository repository)
  {
    super(repository);
  }

  /**
   * Returns at once when the root collection is set; the client check is repeated under the lock so two threads
   * cannot both build one. Order: client, database, optional authentication, then root collection
   * and index.
   */
  private void openConnection() throws NdRepositoryException
  {
    if (rootCollection != null)
    {
      return;
    }
    // The repository name is also the database name passed to getDB below.
    String repositoryName = getRepository().getName();
    synchronized (this)
    {
      // A non-null client means another caller built it while this one waited for the lock.
      if (client != null)
      {
        return;
      }
      NdMongoRepositoryConnection connection = (NdMongoRepositoryConnection) getRepository().
                                                                             getRepositoryConnection();
      String mongodbUrlString = toMongoUrl(connection.getMongoDBUrl());
      try
      {
        // The authentication type is validated before any client is created. Only type 1 runs the
        // authentication block below; any other accepted type connects without credentials.
        int authType = connection.getMongoDBAuthenticationType();
        NdMongoRepositoryConnection.validateAuthenticationType(authType);
        MongoClientOptions.Builder mco;
        // With SSL enabled the JVM's default SSLSocketFactory carries the connection, so trust and
        // key material come from the default JSSE settings.
        if (connection.isUseSSLEnabled())
        {
          mco = new MongoClientOptions.Builder().socketFactory(SSLSocketFactory.
                                                               getDefault());
        }
        else
        {
          mco = new MongoClientOptions.Builder();
        }
        // Builder options are combined with any options given in the URL string.
        MongoClientURI mcu = new MongoClientURI(mongodbUrlString, mco);
        client = new MongoClient(mcu);
        database = client.getDB(repositoryName);
        // user and password authentication
        if (authType == 1)
        {
          // Obtain credentials prior to password decryption
          NdCredentialsProvider cp = getRepository().getCredentialsProvider();
          // Completion runs only when a provider is set; it fills the connection's user and
          // password before they are read below. A provider failure is rethrown as
          // NdRepositoryException.
          if (cp != null)
          {
            try
            {
              NdBaseCredentialsProviderUtil.performCredentialsCompletion(connection,
                                                                         cp);
            }
            catch (NdCredentialsException ce)
            {
              throw new NdRepositoryException(ce);
            }
          }
          String user = connection.getUser();
          // An empty user is rejected but an empty password is accepted. These two exceptions are
          // NdMongoRepositoryEntryException, which the outer catch rethrows unchanged, so
          // resetConnection is not called for them.
          if (user == null || user.length() < 1)
          {
            throw new NdMongoRepositoryEntryException(NdStrings.
                    formatTwoArgs("CouldNotConnectDBNullOrEmptyUser",
                                  repositoryName,
                                  mongodbUrlString), getRepository());
          }
          String password = connection.getPassword();
          if (password == null)
          {
            throw new NdMongoRepositoryEntryException(NdStrings.
                    formatThreeArgs("CouldNotConnectDBNullPassword", user,
                                    repositoryName,
                                    mongodbUrlString), getRepository());
          }
          // Only a non-empty stored password is decrypted; an empty one is used as is. Decryption
          // runs as a privileged action, and any failure resets the client and is reported as a
          // connection failure with the cause attached.
          if (password != null && password.length() > 0)
          {
            /* Password is stored encrypted */
            final NdMongoRepositoryConnection conn = connection;
            final String pass2 = password;
            try
            {
              password = (String) NdAccessController.
                      doPrivileged(new NdPrivilegedExceptionAction()
              {
                @Override
                public Object run() throws Exception
                {
                  return NdRepositorySupport.decryptPassword(conn, pass2);
                }
              });
            }
            catch (Exception e)
            {
              resetConnection();
              throw new NdMongoRepositoryEntryException(NdStrings.
                      formatTwoArgs("CouldNotConnectDB",
                                    repositoryName,
                                    mongodbUrlString), getRepository(), e);
            }
          }
          // The driver takes the password as a char array; pass keeps the repository user's
          // password even after the variable password is reused for admin credentials.
          char[] pass = null;
          if (password != null)
          {
            pass = password.toCharArray();
          }
          /* confirm that connected repository has correct user and password */
          boolean passCorrect = false;
          try
          {
            // A false return means the credentials were rejected; thrown driver errors are
            // reported by the two catch blocks with the same authorization-error message.
            passCorrect = database.authenticate(user, pass);
          }
          catch (IllegalStateException e)
          {
            resetConnection();
            throw new NdMongoRepositoryEntryException(NdStrings.
                    formatThreeArgs("CouldNotConnectDBErrorDuringAuthorization",
                                    user,
                                    repositoryName,
                                    mongodbUrlString), getRepository(), e);
          }
          catch (MongoException e)
          {
            resetConnection();
            throw new NdMongoRepositoryEntryException(NdStrings.
                    formatThreeArgs("CouldNotConnectDBErrorDuringAuthorization",
                                    user, repositoryName,
                                    mongodbUrlString), getRepository(), e);
          }
          if (!passCorrect)
          {
            /* authentication failed--possibly a new database whose user
             * does not exist yet; over localhost try to add the user
             * directly, otherwise use admin credentials
             */
            boolean needAdminAuthorization = false;
            List hosts = mcu.getHosts();
            if (hosts.size() == 1 &&
                ("localhost".equalsIgnoreCase((String) hosts.get(0)) ||
                 "127.0.0.1".equals(hosts.get(0))))
            {
              boolean softAuthFails = false;
              boolean userSet = false;
              DBCollection coll;
              try
              {
                coll = database.getCollection("system.users");
                // userSet is true when system.users has no document for this user, meaning the
                // user still needs adding. A lookup error sends the flow to the admin path
                // instead.
                userSet = (coll.findOne(new BasicDBObject("user", user)) == null);
              }
              catch (MongoException mexp)
              {
                softAuthFails = true;
                needAdminAuthorization = true;
              }
              /* only add the user if the lookup succeeded and found no
               * such user
               */
              if (!softAuthFails && userSet)
              {
                /* All this does is patch up the user */
                try
                {
                  // A failed addUser only flags the admin path. The retry below still runs and
                  // throws at once if authentication is rejected again, so the admin path is
                  // reached from here only when the retry succeeds.
                  checkWriteResultWithMessage(database.addUser(user, pass),
                                              NdStrings.formatTwoArgs("CouldNotConnectDB",
                                                                      repositoryName,
                                                                      mongodbUrlString));
                }
                catch (NdRepositoryException rpe)
                {
                  needAdminAuthorization = true;
                }
                try
                {
                  // When the user already exists locally this retry is skipped, passCorrect stays
                  // false, and the final check below rejects the connection.
                  passCorrect = database.authenticate(user, pass);
                  if (!passCorrect)
                  {
                    resetConnection();
                    throw new NdMongoRepositoryEntryException(NdStrings.
                            formatThreeArgs("CouldNotConnectDBNotAuthorized",
                                            user,
                                            repositoryName,
                                            mongodbUrlString), getRepository());
                  }
                }
                catch (IllegalStateException e)
                {
                  resetConnection();
                  throw new NdMongoRepositoryEntryException(NdStrings.
                          formatThreeArgs("CouldNotConnectDBErrorDuringAuthorization",
                                          user,
                                          repositoryName,
                                          mongodbUrlString), getRepository(), e);
                }
                catch (MongoException e)
                {
                  resetConnection();
                  throw new NdMongoRepositoryEntryException(NdStrings.
                          formatThreeArgs("CouldNotConnectDBErrorDuringAuthorization",
                                          user,
                                          repositoryName,
                                          mongodbUrlString), getRepository(), e);
                }
              }
            }
            else
            {
              needAdminAuthorization = true;
            }
            if (needAdminAuthorization)
            {
              boolean authorizedForAdmin = false;
              String muser = null;
              char[] mpass = null;
              // A null or non-admin provider skips this block and leaves authorizedForAdmin false.
              // Admin credentials are requested through the adapter, so the provider sees the
              // connection's name and args but not the repository user's credentials.
              if (cp instanceof NdAdminCredentialsProvider)
              {
                try
                {
                  NdAbstractMongoRepositoryAccessor.AdminConnectionAdapter mconn =
                          new NdAbstractMongoRepositoryAccessor.AdminConnectionAdapter(connection);
                  NdUserPasswordCredentials admCreds =
                          (NdUserPasswordCredentials) cp.getCredentials(mconn);
                  muser = admCreds.getUser();
                  // The admin password reuses the password variable; the repository user's
                  // password was already copied into pass, so the later addUser and authenticate
                  // calls still use the user's own password.
                  password = admCreds.getPassword();
                  if (muser != null && muser.length() > 0 && password != null)
                  {
                    if (password != null)
                    {
                      mpass = password.toCharArray();
                    }
                    // A successful login to the admin database lets this client add the user in
                    // the repository database.
                    authorizedForAdmin = client.getDB("admin").
                                         authenticate(muser, mpass);
                  }
                }
                catch (MongoException me)
                {
                  resetConnection();
                  throw new NdRepositoryException(NdStrings.
                          formatTwoArgs("CouldNotConnectDB",
                                        "admin", mongodbUrlString), me);
                }
                catch (NdWrappedException ndwe)
                {
                  resetConnection();
                  throw new NdRepositoryException(NdStrings.
                          formatTwoArgs("CouldNotConnectDB",
                                        "admin", mongodbUrlString), ndwe);
                }
                catch (RuntimeException e)
                {
                  resetConnection();
                  throw new NdRepositoryException(NdStrings.
                          formatTwoArgs("CouldNotConnectDB",
                                        "admin", mongodbUrlString), e);
                }
              }
              // Performs the same lookup and addUser as the local path. Here, however, an addUser
              // failure resets the client and rethrows instead of falling back.
              if (authorizedForAdmin)
              {
                boolean errorDuringUserChange = false;
                boolean userSet = false;
                DBCollection coll;
                try
                {
                  coll = database.getCollection("system.users");
                  userSet = (coll.findOne(new BasicDBObject("user", user)) == null);
                }
                catch (MongoException mexp)
                {
                  errorDuringUserChange = true;
                }
                /* only add the user if the lookup succeeded and found no
                 * such user
                 */
                if (!errorDuringUserChange && userSet)
                {
                  try
                  {
                    /* All this does is patch up the user */
                    checkWriteResultWithMessage(database.addUser(user, pass),
                                                NdStrings.
                                                formatTwoArgs("CouldNotConnectDB",
                                                              repositoryName,
                                                              mongodbUrlString));
                  }
                  catch (NdRepositoryException rpe)
                  {
                    resetConnection();
                    throw rpe;
                  }
                  try
                  {
                    passCorrect = database.authenticate(user, pass);
                    if (!passCorrect)
                    {
                      resetConnection();
                      throw new NdMongoRepositoryEntryException(NdStrings.
                              formatThreeArgs("CouldNotConnectDBNotAuthorized",
                                              user,
                                              repositoryName,
                                              mongodbUrlString), getRepository());
                    }
                  }
                  catch (IllegalStateException e)
                  {
                    resetConnection();
                    throw new NdMongoRepositoryEntryException(NdStrings.
                            formatThreeArgs("CouldNotConnectDBErrorDuringAuthorization",
                                            user,
                                            repositoryName,
                                            mongodbUrlString), getRepository(), e);
                  }
                  catch (MongoException e)
                  {
                    resetConnection();
                    throw new NdMongoRepositoryEntryException(NdStrings.
                            formatThreeArgs("CouldNotConnectDBErrorDuringAuthorization",
                                            user,
                                            repositoryName,
                                            mongodbUrlString), getRepository(), e);
                  }
                }
              }
            }
            // passCorrect is still false here when, for example, the user already exists on a
            // local server, no admin provider is configured, or the admin login fails.
            if (!passCorrect)
            {
              resetConnection();
              throw new NdMongoRepositoryEntryException(NdStrings.
                      formatThreeArgs("CouldNotConnectDBNotAuthorized", user,
                                      repositoryName,
                                      mongodbUrlString), getRepository());
            }
          }
        }
        // Assigned only after authentication, so the unlocked fast path never sees a client that
        // is not yet authenticated. The parentId index serves queries that filter on parentId.
        rootCollection = database.getCollection(rootCollectionName);
        rootCollection.ensureIndex("parentId");
      }
      catch (NdMongoRepositoryEntryException e)
      {
        throw e;
      }
      catch (MongoException e)
      {
        resetConnection();
        // The server's "unauthorized db:" message is reported with the not-authorized text instead
        // of the generic connection text.
        if (e.getMessage().startsWith("unauthorized db:"))
        {
          throw new NdMongoRepositoryEntryException(NdStrings.
                  formatThreeArgs("CouldNotConnectDBNotAuthorized",
                                  connection.getUser(),
                                  repositoryName,
                                  mongodbUrlString), getRepository());
        }
        throw new NdMongoRepositoryEntryException(NdStrings.
                formatTwoArgs("CouldNotConnectDB",
                              repositoryName,
                              mongodbUrlString), getRepository(), e);
      }
      catch (Exception e)
      {
        resetConnection();
        throw new NdMongoRepositoryEntryException(NdStrings.
                formatTwoArgs("CouldNotConnectDB",
                              repositoryName,
                              mongodbUrlString), getRepository(), e);
      }
    }
  }

  /**
   * Once a connect attempt fails, that exception is cached and rethrown on every later call
   * without a retry. After a success nothing is cached, and later calls return at openConnection's
   * fast path.
   */
  private void ensureConnected() throws NdRepositoryException
  {
    if (connectionFailure != null)
    {
      throw connectionFailure;
    }
    try
    {
      openConnection();
    }
    catch (NdRepositoryException e)
    {
      connectionFailure = e;
      throw e;
    }
  }

  /**
   * Make sure the repository is connected.
   *
   * @throws NdRepositoryException if repository does not connect
   */
  public void connect() throws NdRepositoryException
  {
    ensureConnected();
  }

  /**
   * A second call does nothing because client is already null. It locks on the same monitor as
   * openConnection, so a reset cannot interleave with a connect in progress; the lock is
   * reentrant, so the calls made from openConnection and disconnect do not block. The repository
   * id is cleared along with the connection fields.
   */
  private void resetConnection()
  {
    synchronized (this)
    {
      if (client != null)
      {
        client.close();
        client = null;
        database = null;
        rootCollection = null;
        getRepository().setId(null);
      }
    }
  }

  public void disconnect() throws NdRepositoryException
  {
    synchronized (this)
    {
      resetConnection();
    }
  }

  /**
   * Connects first if needed, drops the database, and only then closes the client, so a failed
   * drop leaves the client open.
   */
  public void dropDatabase() throws NdRepositoryException
  {
    ensureConnected();
    try
    {
      database.dropDatabase();
    }
    catch (MongoException e)
    {
      throw new NdRepositoryException(NdStrings.
              getString("CouldNotDeleteDatabase"), e);
    }
    resetConnection();
  }

  /**
   * Unlike the other calls, this throws IllegalStateException rather than NdRepositoryException
   * when not connected, and it never connects. Any findOne that completes counts as reachable,
   * including one that returns null on an empty collection.
   */
  void ping() throws NdRepositoryException
  {
    if (rootCollection == null)
    {
      throw new IllegalStateException(NdStrings.getString("NoConnection"));
    }
    else
    {
      try
      {
        rootCollection.findOne();
      }
      catch (MongoException e)
      {
        throw new NdRepositoryException(e);
      }
    }
  }
}
