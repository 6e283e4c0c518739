/*
 * Forwards each NdRepositoryAccessor call to a remote object over Java RMI, using the stream-based
 * RemoteCall protocol. Each method opens a call on the inherited RemoteRef with its own fixed
 * index into the operations table and the shared interfaceHash. It then writes its arguments in
 * declaration order, lets the reference invoke the call, reads back one return value if the method
 * has one, and ends the call with done. Failures are sorted the same way in every method: errors
 * writing arguments become MarshalException, and errors reading the return become
 * UnmarshalException. Runtime, remote and declared repository exceptions pass through unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.repository.server.NdRepositoryRemoteEntry;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.Hashtable;

/**
 * The class keeps no fields of its own besides the two static constants, so nothing carries over
 * from one call to the next. Every method works only through the ref field inherited from the RMI
 * base classes, and each invocation gets a fresh RemoteCall from newCall.
 */
public final class NdRmiRepositoryAccessorImpl_Stub extends RemoteStub implements NdRepositoryAccessor, Remote {
  /**
   * The position of each entry is the operation number that the matching method passes to newCall,
   * so this table and those hard-coded indexes must change together. For example, inserting an
   * entry before getEntries would move it from 17 to 18, and every later method would then name
   * its neighbour's operation. Entries are in alphabetical order of signature, with overloads kept
   * together, such as createServerRepository at 10, 11 and 12. Array return types are written
   * after the parameter list, as in getEntries(...)[] and the two-dimensional
   * getHistories(...)[][].
   */
  private static final Operation[]    operations       = { new Operation("void addDirectory(java.lang.Object, java.lang.String, java.lang.String, com.quarilix.repository.base.NdRepositoryEntryAttribute[])"),
                                                      new Operation("void addItem(java.lang.Object, java.lang.String, java.lang.String, com.quarilix.repository.base.NdRepositoryItemContent, com.quarilix.repository.base.NdRepositoryEntryAttribute[])"),
                                                      new Operation("void cancelCheckOut(java.lang.Object, com.quarilix.repository.naming.NdLocation[])"),
                                                      new Operation("void cancelDelete(java.lang.Object, com.quarilix.repository.naming.NdLocation[])"),
                                                      new Operation("void checkAuthorizationRequest(java.lang.Object, java.lang.String, java.lang.String, java.lang.Object, int)"),
                                                      new Operation("void checkIn(java.lang.Object, com.quarilix.repository.naming.NdLocation[], java.lang.String)"),
                                                      new Operation("void checkOut(java.lang.Object, com.quarilix.repository.naming.NdLocation[])"),
                                                      new Operation("void closeAuthorizationConnection(java.lang.Object)"),
                                                      new Operation("void closeConnection(java.lang.Object)"),
                                                      new Operation("void create(java.lang.Object, com.quarilix.repository.config.NdRepositoryConfig)"),
                                                      new Operation("java.lang.Object createServerRepository(com.quarilix.repository.base.NdWorkspaceConnection)"),
                                                      new Operation("java.lang.Object createServerRepository(com.quarilix.repository.config.NdRepositoryConfig)"),
                                                      new Operation("java.lang.Object createServerRepository(java.util.Hashtable)"),
                                                      new Operation("void delete(java.lang.Object, com.quarilix.repository.naming.NdLocation[])"),
                                                      new Operation("void deleteLabel(java.lang.Object, com.quarilix.repository.naming.NdLocation[], java.lang.String)"),
                                                      new Operation("java.lang.String difference(java.lang.Object, com.quarilix.repository.naming.NdLocation, java.lang.String, java.lang.String)"),
                                                      new Operation("void enablePersistentConnection(java.lang.Object, boolean)"),
                                                      new Operation("com.quarilix.repository.server.NdRepositoryRemoteEntry getEntries(java.lang.Object, java.lang.String)[]"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryEntryAttribute getEntryAttributes(java.lang.Object, java.lang.String)[]"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryEntryAttribute getEntryAttributes(java.lang.Object, java.lang.String, java.lang.String[])[]"),
                                                      new Operation("java.lang.String getEntryFilterClass(java.lang.Object)"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryEntryLockInfo getEntryLockInfo(java.lang.Object, java.lang.String)"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryVersionHistory getHistories(java.lang.Object, com.quarilix.repository.naming.NdLocation[])[][]"),
                                                      new Operation("com.quarilix.repository.server.NdRepositoryRemoteEntry getItemByVersion(java.lang.Object, com.quarilix.repository.naming.NdLocation, java.lang.String)"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryItemContent getItemContent(java.lang.Object, java.lang.String)"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryItemContentConverter getItemContentConverter(java.lang.Object)"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryVersionLabel getLabels(java.lang.Object, com.quarilix.repository.naming.NdLocation[])[][]"),
                                                      new Operation("java.util.Date getLastModified(java.lang.Object, java.lang.String)"),
                                                      new Operation("int getLockConcurrencyModel()"),
                                                      new Operation("java.lang.String getRepositoryName(java.lang.Object)"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryItemContentConverter getSerializationConverter()"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryVersionResultSet getStatusInfos(java.lang.Object, com.quarilix.repository.naming.NdLocation[])[]"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryEntryLockInfo getVersionedEntryLockInfos(java.lang.Object, com.quarilix.repository.naming.NdLocation[])[]"),
                                                      new Operation("boolean hasAuthorizationManager(java.lang.Object)"),
                                                      new Operation("boolean hasVersionManager(java.lang.Object)"),
                                                      new Operation("boolean isConnected(java.lang.Object)"),
                                                      new Operation("boolean isDirectoryLocked(java.lang.Object, java.lang.String, boolean)"),
                                                      new Operation("boolean isFeatureSupported(java.lang.Object, int)"),
                                                      new Operation("boolean isItemLocked(java.lang.Object, java.lang.String, boolean)"),
                                                      new Operation("boolean isPersistentConnectionEnabled(java.lang.Object)"),
                                                      new Operation("boolean isServerConnected(java.lang.Object)"),
                                                      new Operation("boolean isVersioned(java.lang.Object, com.quarilix.repository.naming.NdLocation, boolean)"),
                                                      new Operation("boolean lockDirectory(java.lang.Object, java.lang.String)"),
                                                      new Operation("boolean lockItem(java.lang.Object, java.lang.String)"),
                                                      new Operation("com.quarilix.repository.server.NdRepositoryRemoteEntry lookupEntry(java.lang.Object, java.lang.String, java.lang.String)"),
                                                      new Operation("void openAuthorizationConnection(java.lang.Object)"),
                                                      new Operation("void openConnection(java.lang.Object, int)"),
                                                      new Operation("void populateWorkspace(java.lang.Object, com.quarilix.repository.base.NdWorkspaceConnection, java.lang.String)"),
                                                      new Operation("com.quarilix.repository.base.NdRepositoryEntryLockInfo releaseCheckedOutItems(java.lang.Object, java.lang.String, java.lang.String)[]"),
                                                      new Operation("void removeDirectory(java.lang.Object, java.lang.String, java.lang.String)"),
                                                      new Operation("void removeItem(java.lang.Object, java.lang.String, java.lang.String)"),
                                                      new Operation("void setEntryAttributes(java.lang.Object, java.lang.String, com.quarilix.repository.base.NdRepositoryEntryAttribute[])"),
                                                      new Operation("void setItemContent(java.lang.Object, java.lang.String, com.quarilix.repository.base.NdRepositoryItemContent)"),
                                                      new Operation("void setLabel(java.lang.Object, com.quarilix.repository.naming.NdLocation[], java.lang.String)"),
                                                      new Operation("void setRepositoryEntryFactory(java.lang.Object, java.lang.String)"),
                                                      new Operation("void unlockDirectory(java.lang.Object, java.lang.String)"),
                                                      new Operation("void unlockItem(java.lang.Object, java.lang.String)"),
                                                      new Operation("void update(java.lang.Object, com.quarilix.repository.naming.NdLocation, boolean)"),
                                                      new Operation("void update(java.lang.Object, com.quarilix.repository.naming.NdLocation[])") };

  /**
   * Passed unchanged to newCall on every call, next to the operation number. In this RMI protocol
   * the remote side uses the pair to identify the operation, so the value has to stay in step with
   * the operations table and with the remote implementation.
   */
  private static final long           interfaceHash    = 1984260125936309969L;

  /**
   * Leaves the inherited remote reference unset. Every method below dereferences ref as its first
   * step, so a stub created this way cannot make calls until a reference has been supplied to it.
   */
  public NdRmiRepositoryAccessorImpl_Stub() {
  }

  /**
   * Binds the stub to the given RemoteRef, which carries out the transport for every method. The
   * base class stores the reference, and nothing here checks it for null.
   */
  public NdRmiRepositoryAccessorImpl_Stub(RemoteRef ref) {
    super(ref);
  }

  /**
   * Operation 0 sends the repository handle, the parent path, the new name and the attribute
   * array, and returns once the remote side has finished. serverRepository is typed as a plain
   * Object, so its runtime class decides how it is written. A serializable value is copied into
   * the stream, an exported remote object is written as its stub, and anything else fails in
   * writeObject.
   */
  public void addDirectory(Object serverRepository, String path, String name, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException, RemoteException {
    try {
      // newCall opens the call and names it by index 0 of operations, the addDirectory entry,
      // together with interfaceHash. Any RemoteException it throws, such as one from a failed
      // connection, skips everything below and leaves through the outer catch unchanged.
      RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);

      try {
        // The stream is positional: values must go out in exactly the order and with the same
        // write methods the remote side uses to read them. Swapping path and name here would
        // silently deliver each value in the other's place.
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        out.writeObject(name);
        // A null array, like any null argument, is written as a null reference and arrives as
        // null. If an element is not serializable, writeObject throws NotSerializableException,
        // which is an IOException and so goes to the catch below.
        out.writeObject(attributes);
      } catch (IOException e) {
        // MarshalException is a RemoteException subclass, so wrapping the IOException this way
        // lets it leave through the RemoteException catch below. It is not wrapped a second time
        // in UnexpectedException.
        throw new MarshalException("error marshalling arguments", e);
      }

      // invoke sends the call and waits for the outcome. If the remote method threw, invoke
      // rethrows that exception here, which is how an NdRepositoryException raised remotely
      // reaches the catches below.
      ref.invoke(call);
      // There is no return value to read, so done follows invoke directly and lets the reference
      // release what it holds for this call.
      ref.done(call);
    } catch (RuntimeException e) {
      // Unchecked exceptions are caught first and rethrown as they are, so the final catch of
      // Exception never wraps them.
      throw e;
    } catch (RemoteException e) {
      // Covers transport failures from newCall and invoke as well as the MarshalException built
      // above; all are rethrown unchanged.
      throw e;
    } catch (NdRepositoryException e) {
      // The declared repository exception, as rethrown by invoke, leaves as itself, so callers can
      // handle it as if the call had been local.
      throw e;
    } catch (Exception e) {
      // Whatever checked exception is left here is one the interface method does not declare.
      // Wrapping it in UnexpectedException, which is itself a RemoteException, keeps the method
      // within its throws clause.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 1 follows the same flow as addDirectory, with the item content written between name
   * and attributes, five objects in all. The method returns nothing, so success is shown only by
   * the absence of an exception.
   */
  public void addItem(Object serverRepository, String path, String name, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        out.writeObject(name);
        // If content cannot be serialized, the failure surfaces as MarshalException from the catch
        // below, and invoke is never reached.
        out.writeObject(content);
        out.writeObject(attributes);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 2 sends the handle and the whole NdLocation array in a single writeObject, so the
   * remote side receives the batch as one value. An empty array is sent as an empty array, which
   * is distinct from null.
   */
  public void cancelCheckOut(Object serverRepository, NdLocation[] locations) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        // The array is serialized together with its elements, so each NdLocation in it must be
        // serializable or the call fails with MarshalException.
        out.writeObject(locations);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 3 has the same two-argument shape as cancelCheckOut, and only the index differs.
   * Passing 2 here by mistake would run the check-out cancellation on the remote side instead,
   * with no error.
   */
  public void cancelDelete(Object serverRepository, NdLocation[] locations) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 4 declares NdRepositoryAuthorizationException rather than NdRepositoryException, so
   * the third catch passes through only that type. Any other checked exception rethrown by invoke
   * ends up wrapped in UnexpectedException.
   */
  public void checkAuthorizationRequest(Object serverRepository, String subject, String action, Object resource, int access) throws NdRepositoryAuthorizationException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(subject);
        out.writeObject(action);
        // resource is typed Object, so its runtime class decides how it is serialized. That class
        // must also be loadable on the receiving side for the call to be read.
        out.writeObject(resource);
        // access is a primitive int, so writeInt sends it as four raw bytes rather than as a boxed
        // object. The remote side has to read it with the matching primitive read, or every later
        // value would be misaligned.
        out.writeInt(access);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryAuthorizationException e) {
      throw e;
    } catch (Exception e) {
      // This branch also catches NdRepositoryException, if the remote method ever throws it,
      // because that type is not among the catches above.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 5 writes the comment string after the location array. A null comment is sent as a
   * null reference and is not replaced with a default here.
   */
  public void checkIn(Object serverRepository, NdLocation[] locations, String comment) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
        // The order handle, locations, comment must match the signature text of operations entry
        // 5.
        out.writeObject(comment);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 6 sends the handle and the location batch and expects no reply value.
   */
  public void checkOut(Object serverRepository, NdLocation[] locations) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      // Any NdRepositoryException raised by the remote check-out comes back through invoke, so
      // done below runs only on success.
      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 7 writes only the handle. Like checkAuthorizationRequest, it lets
   * NdRepositoryAuthorizationException through instead of NdRepositoryException.
   */
  public void closeAuthorizationConnection(Object serverRepository) throws NdRepositoryAuthorizationException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryAuthorizationException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 8 has the same single-argument shape as closeAuthorizationConnection but reports
   * failures under the general repository exception.
   */
  public void closeConnection(Object serverRepository) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 9 sends the handle and an NdRepositoryConfig; the config object is serialized as a
   * whole into the argument stream.
   */
  public void create(Object serverRepository, NdRepositoryConfig config) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        // The config is written as one object, so all of its fields must be serializable or the
        // call fails with MarshalException before invoke.
        out.writeObject(config);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 10 is the first of three overloads that differ only in argument type and operation
   * number. It returns whatever Object the remote method produced, with no cast.
   */
  public Object createServerRepository(NdWorkspaceConnection connection) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        // Only the connection is written; unlike most operations, this one sends no
        // serverRepository handle.
        out.writeObject(connection);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      // After invoke succeeds, the reply stream holds the return value. It has to be read before
      // done, because done ends the call.
      ref.invoke(call);

      Object result;

      try {
        ObjectInput in = call.getInputStream();

        // The value is returned as read, so null or any type reaches the caller unchanged.
        result = in.readObject();
      } catch (IOException e) {
        // A read failure becomes UnmarshalException, a RemoteException, which the outer catch then
        // passes on unchanged.
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        // readObject throws ClassNotFoundException when the reply names a class this JVM cannot
        // load. It is reported the same way as a stream failure.
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        // Because done is in finally, it runs whether reading succeeds, fails or is cut short by
        // an unchecked exception, so the call is closed before the method leaves.
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 11: Java overload resolution picks this method by the static argument type. The
   * remote side learns which overload is wanted only from the index 11, not from the type of the
   * value.
   */
  public Object createServerRepository(NdRepositoryConfig config) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        // A null config is still sent under index 11, so the remote config overload is the one
        // that receives it.
        out.writeObject(config);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      Object result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 12 serializes the whole Hashtable, so every key and value in it must be
   * serializable, or marshalling fails with MarshalException.
   */
  public Object createServerRepository(Hashtable properties) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        // The raw Hashtable type is kept here to match the interface signature and the operations
        // entry, which names java.util.Hashtable.
        out.writeObject(properties);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      Object result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 13 is the batch delete for an array of locations, with no reply value.
   */
  public void delete(Object serverRepository, NdLocation[] locations) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 14 writes the label after the locations and mirrors setLabel at index 53, apart from
   * the operation number.
   */
  public void deleteLabel(Object serverRepository, NdLocation[] locations, String label) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
        // The label goes out as an object, so a null label arrives as null rather than as an empty
        // string.
        out.writeObject(label);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 15 sends four objects, the handle, one location and two version strings, and reads
   * back a String.
   */
  public String difference(Object serverRepository, NdLocation location, String firstVersion, String secondVersion) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(location);
        out.writeObject(firstVersion);
        out.writeObject(secondVersion);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      String result;

      try {
        ObjectInput in = call.getInputStream();

        // The cast runs inside the inner try, but that try does not catch its failure. A reply of
        // another type raises ClassCastException, the finally still calls done, and the outer
        // RuntimeException catch passes it on unwrapped. A null reply casts without error and is
        // returned as null.
        result = (String) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 16 writes the flag with writeBoolean after the handle, and no reply value follows.
   */
  public void enablePersistentConnection(Object serverRepository, boolean enabled) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        // writeBoolean sends a single byte rather than a Boolean object, so the receiver must read
        // a primitive at this position.
        out.writeBoolean(enabled);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 17 sends the handle and a path and reads back an array of NdRepositoryRemoteEntry as
   * one object.
   */
  public NdRepositoryRemoteEntry[] getEntries(Object serverRepository, String path) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryRemoteEntry[] result;

      try {
        ObjectInput in = call.getInputStream();

        // The whole array arrives in one readObject and is then cast. Both an empty array and null
        // are possible replies, and each is returned as it came.
        result = (NdRepositoryRemoteEntry[]) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 18 asks for all attributes of the path. The overload that also takes a names array
   * uses index 19.
   */
  public NdRepositoryEntryAttribute[] getEntryAttributes(Object serverRepository, String path) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryEntryAttribute[] result;

      try {
        ObjectInput in = call.getInputStream();

        result = (NdRepositoryEntryAttribute[]) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 19 writes the names array after the path. A null names array is sent as null and is
   * not turned into a request for all attributes here; only the remote side decides what null
   * means.
   */
  public NdRepositoryEntryAttribute[] getEntryAttributes(Object serverRepository, String path, String[] names) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        // The String array is serialized whole, so its length and null elements reach the remote
        // side exactly as the caller built them.
        out.writeObject(names);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryEntryAttribute[] result;

      try {
        ObjectInput in = call.getInputStream();

        result = (NdRepositoryEntryAttribute[]) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 20 declares only RemoteException, so its catch chain has no repository-exception
   * step. Any checked exception from invoke that is not a RemoteException is wrapped in
   * UnexpectedException.
   */
  public String getEntryFilterClass(Object serverRepository) throws RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      String result;

      try {
        ObjectInput in = call.getInputStream();

        // A reply that is not a String surfaces as ClassCastException, which passes through the
        // RuntimeException catch after done has run.
        result = (String) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 21 reads back a single NdRepositoryEntryLockInfo for the path, which may be null if
   * the remote side returns null.
   */
  public NdRepositoryEntryLockInfo getEntryLockInfo(Object serverRepository, String path) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryEntryLockInfo result;

      try {
        ObjectInput in = call.getInputStream();

        result = (NdRepositoryEntryLockInfo) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 22 reads a two-dimensional reply in one readObject and casts it to
   * NdRepositoryVersionHistory[][]. A reply of a different array shape, such as a one-dimensional
   * array, fails that cast with ClassCastException.
   */
  public NdRepositoryVersionHistory[][] getHistories(Object serverRepository, NdLocation[] locations) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryVersionHistory[][] result;

      try {
        ObjectInput in = call.getInputStream();

        // Inner arrays of the reply are not checked here, so a null row or rows of differing
        // lengths reach the caller as they were sent.
        result = (NdRepositoryVersionHistory[][]) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 23 sends a single location and a version string and reads back one entry. The
   * version string is passed on as given, without parsing.
   */
  public NdRepositoryRemoteEntry getItemByVersion(Object serverRepository, NdLocation location, String version) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(location);
        out.writeObject(version);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryRemoteEntry result;

      try {
        ObjectInput in = call.getInputStream();

        // A null reply is returned as null; the stub does not signal a missing version by any
        // other means.
        result = (NdRepositoryRemoteEntry) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 24 sends a path and reads one NdRepositoryItemContent back, cast after reading.
   */
  public NdRepositoryItemContent getItemContent(Object serverRepository, String path) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryItemContent result;

      try {
        ObjectInput in = call.getInputStream();

        // The content is rebuilt on this side from the reply stream, so its class must be loadable
        // here, or the caller gets UnmarshalException.
        result = (NdRepositoryItemContent) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 25 reads back a converter object, whose concrete class must be loadable locally, or
   * readObject throws ClassNotFoundException, which is reported as UnmarshalException.
   */
  public NdRepositoryItemContentConverter getItemContentConverter(Object serverRepository) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryItemContentConverter result;

      try {
        ObjectInput in = call.getInputStream();

        result = (NdRepositoryItemContentConverter) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 26 reads and casts a two-dimensional reply in one step, like getHistories.
   */
  public NdRepositoryVersionLabel[][] getLabels(Object serverRepository, NdLocation[] locations) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 26, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryVersionLabel[][] result;

      try {
        ObjectInput in = call.getInputStream();

        // Casting to NdRepositoryVersionLabel[][] checks only the outer array type; what each row
        // holds is whatever the reply carried.
        result = (NdRepositoryVersionLabel[][]) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 27 sends handle and path, and the Date comes back as a serialized object.
   */
  public Date getLastModified(Object serverRepository, String path) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 27, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      Date result;

      try {
        ObjectInput in = call.getInputStream();

        // A null reply is returned as null rather than being replaced with a default date.
        result = (Date) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 28 takes no arguments, so there is no argument-writing block: the call goes straight
   * from newCall to invoke. It declares only RemoteException.
   */
  public int getLockConcurrencyModel() throws RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 28, interfaceHash);

      ref.invoke(call);

      int result;

      try {
        ObjectInput in = call.getInputStream();

        // readInt cannot raise ClassNotFoundException, so only IOException is turned into
        // UnmarshalException. The result is a primitive and has no null case.
        result = in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 29 sends the handle and reads a String back. A null name is returned as null.
   */
  public String getRepositoryName(Object serverRepository) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 29, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      String result;

      try {
        ObjectInput in = call.getInputStream();

        result = (String) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 30 has no arguments, like getLockConcurrencyModel. It still returns an object and
   * declares NdRepositoryException, so it keeps both the ClassNotFoundException catch and the
   * repository-exception catch.
   */
  public NdRepositoryItemContentConverter getSerializationConverter() throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 30, interfaceHash);

      // With nothing to marshal, invoke is the first step that can fail after newCall.
      ref.invoke(call);

      NdRepositoryItemContentConverter result;

      try {
        ObjectInput in = call.getInputStream();

        result = (NdRepositoryItemContentConverter) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 31 sends the location batch and reads a one-dimensional array of
   * NdRepositoryVersionResultSet back.
   */
  public NdRepositoryVersionResultSet[] getStatusInfos(Object serverRepository, NdLocation[] locations) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 31, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryVersionResultSet[] result;

      try {
        ObjectInput in = call.getInputStream();

        // The reply array's length is whatever the remote side chose. Nothing here matches it
        // against the number of locations sent.
        result = (NdRepositoryVersionResultSet[]) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 32 sends the location batch and reads an array of lock records back, cast as a
   * whole.
   */
  public NdRepositoryEntryLockInfo[] getVersionedEntryLockInfos(Object serverRepository, NdLocation[] locations) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 32, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryEntryLockInfo[] result;

      try {
        ObjectInput in = call.getInputStream();

        result = (NdRepositoryEntryLockInfo[]) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 33 is the first of the boolean queries. Each reads its reply with readBoolean and so
   * catches only IOException while reading.
   */
  public boolean hasAuthorizationManager(Object serverRepository) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 33, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        // A primitive boolean reply has no null case and needs no cast; a malformed stream shows
        // up as UnmarshalException.
        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 34 has the same shape as hasAuthorizationManager: handle out, boolean back.
   */
  public boolean hasVersionManager(Object serverRepository) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 34, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 35 sends only the handle and returns the remote boolean unchanged.
   */
  public boolean isConnected(Object serverRepository) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 35, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 36 writes the path as an object and the flag with writeBoolean, in that order, then
   * reads a boolean.
   */
  public boolean isDirectoryLocked(Object serverRepository, String path, boolean flag) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 36, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        // The flag is the last value in the stream, so adding an argument after it needs a
        // matching change in operations entry 36.
        out.writeBoolean(flag);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 37 sends the feature code with writeInt. Because the method declares only
   * RemoteException, its catch chain ends with the UnexpectedException wrap straight after
   * RemoteException.
   */
  public boolean isFeatureSupported(Object serverRepository, int feature) throws RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 37, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        // The feature code is sent as is; no range is enforced on this side, so any int, including
        // negative values, reaches the remote method.
        out.writeInt(feature);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 38 has the same argument layout as isDirectoryLocked, and only the index tells the
   * remote side which query is meant.
   */
  public boolean isItemLocked(Object serverRepository, String path, boolean flag) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 38, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        out.writeBoolean(flag);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 39 sends the handle and reads a boolean back. Like getEntryFilterClass, it declares
   * only RemoteException.
   */
  public boolean isPersistentConnectionEnabled(Object serverRepository) throws RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 39, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 40 has the same shape as isConnected at 35; only the operation number tells the two
   * queries apart on the remote side.
   */
  public boolean isServerConnected(Object serverRepository) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 40, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 41 writes the location object and then the flag, and reads back a boolean.
   */
  public boolean isVersioned(Object serverRepository, NdLocation location, boolean flag) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 41, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(location);
        out.writeBoolean(flag);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 42 returns the remote boolean as it is; the stub attaches no meaning of its own to
   * false.
   */
  public boolean lockDirectory(Object serverRepository, String path) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 42, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 43 is the item counterpart of lockDirectory, with the same argument shape and a
   * different index.
   */
  public boolean lockItem(Object serverRepository, String path) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 43, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      boolean result;

      try {
        ObjectInput in = call.getInputStream();

        // As in all the boolean replies, the value is read before done in the finally below
        // releases the call.
        result = in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 44 sends a path and a name and reads back a single entry. A null reply passes
   * through the cast and is returned as null.
   */
  public NdRepositoryRemoteEntry lookupEntry(Object serverRepository, String path, String name) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 44, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        out.writeObject(name);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryRemoteEntry result;

      try {
        ObjectInput in = call.getInputStream();

        result = (NdRepositoryRemoteEntry) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 45 is void and writes only the handle. It lets NdRepositoryAuthorizationException
   * through, and other checked exceptions are wrapped.
   */
  public void openAuthorizationConnection(Object serverRepository) throws NdRepositoryAuthorizationException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 45, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryAuthorizationException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 46 writes the mode with writeInt after the handle. The value is sent as given, with
   * no range check here.
   */
  public void openConnection(Object serverRepository, int mode) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 46, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeInt(mode);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 47 serializes the NdWorkspaceConnection as an argument, so whatever state the object
   * holds at this moment is written into the stream. A serializable object is copied, and any
   * change the remote side makes to that copy is not seen here.
   */
  public void populateWorkspace(Object serverRepository, NdWorkspaceConnection connection, String path) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 47, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(connection);
        out.writeObject(path);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 48 sends a path and an owner string and reads back an array of lock records, cast as
   * a whole.
   */
  public NdRepositoryEntryLockInfo[] releaseCheckedOutItems(Object serverRepository, String path, String owner) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 48, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        out.writeObject(owner);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);

      NdRepositoryEntryLockInfo[] result;

      try {
        ObjectInput in = call.getInputStream();

        // An empty array and null are both passed to the caller as received; nothing here tells
        // them apart.
        result = (NdRepositoryEntryLockInfo[]) in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }

      return result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 49 has the same handle, path and name layout as removeItem at 50, and neither
   * returns a value.
   */
  public void removeDirectory(Object serverRepository, String path, String name) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 49, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        out.writeObject(name);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 50 mirrors removeDirectory; a wrong index here would remove a directory instead of
   * an item without any local error.
   */
  public void removeItem(Object serverRepository, String path, String name) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 50, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        out.writeObject(name);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 51 writes the attribute array after the path. A null array is sent as null, and an
   * empty one as empty.
   */
  public void setEntryAttributes(Object serverRepository, String path, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 51, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        out.writeObject(attributes);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 52 writes the content object last. Any failure serializing it occurs before invoke
   * and is reported as MarshalException.
   */
  public void setItemContent(Object serverRepository, String path, NdRepositoryItemContent content) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 52, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
        out.writeObject(content);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 53 is the write counterpart of deleteLabel at 14, with identical argument order.
   */
  public void setLabel(Object serverRepository, NdLocation[] locations, String label) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 53, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
        out.writeObject(label);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 54 sends the class name as a plain string, so no class is loaded on this side. The
   * method declares only RemoteException, so remote checked exceptions other than that arrive
   * wrapped in UnexpectedException.
   */
  public void setRepositoryEntryFactory(Object serverRepository, String factoryClassName) throws RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 54, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(factoryClassName);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 55 sends handle and path and returns nothing; it pairs by name with lockDirectory at
   * 42.
   */
  public void unlockDirectory(Object serverRepository, String path) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 55, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 56 has the same shape as unlockDirectory; only the index selects the item form.
   */
  public void unlockItem(Object serverRepository, String path) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 56, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(path);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 57 sends a single location plus a boolean flag; the array overload below uses 58.
   */
  public void update(Object serverRepository, NdLocation location, boolean flag) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 57, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(location);
        // The flag is written as a primitive after the location object, matching the boolean at
        // the end of operations entry 57.
        out.writeBoolean(flag);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Operation 58 is the last entry of operations. A new operation placed after it alphabetically
   * would be appended as index 59. One that sorts earlier would shift every later index.
   */
  public void update(Object serverRepository, NdLocation[] locations) throws NdRepositoryException, RemoteException {
    try {
      RemoteCall call = ref.newCall(this, operations, 58, interfaceHash);

      try {
        ObjectOutput out = call.getOutputStream();

        out.writeObject(serverRepository);
        out.writeObject(locations);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }

      ref.invoke(call);
      ref.done(call);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NdRepositoryException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
