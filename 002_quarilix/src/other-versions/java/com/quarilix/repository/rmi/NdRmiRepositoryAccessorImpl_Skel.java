/*
 * Receives incoming RMI calls for the repository accessor and turns each one into a direct call on
 * the NdRmiRepositoryAccessorImpl server object. dispatch first checks the caller's interface
 * hash. It then uses the operation number to pick a case. Each case reads the arguments from the
 * call's input stream in declared order, releases that stream, invokes the server method, and
 * writes any result to the result stream. The operation number is also the index into the
 * operations table, so the table order and the switch cases must stay aligned.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.server.NdRepositoryRemoteEntry;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Implements the Skeleton contract with static constants only; dispatch works solely with locals
 * and the call object it is given, so no data passes between calls through this class.
 */
public final class NdRmiRepositoryAccessorImpl_Skel implements Skeleton {
  /**
   * Signatures listed in ascending order by method name; position i is the operation number a
   * caller sends for that method, so getEntries is 7 and lands in case 7 of dispatch. The two
   * createServerRepository overloads sit at 5 (config object) and 6 (Hashtable). Inserting,
   * removing or reordering an entry shifts every later number, and that shift must be mirrored in
   * the switch and on the calling side.
   */
  private static final Operation[] operations = {new Operation("void addDirectory(java.lang.Object, java.lang.String, java.lang.String, com.quarilix.repository.base.NdRepositoryEntryAttribute[])"), new Operation("void addItem(java.lang.Object, java.lang.String, java.lang.String, com.quarilix.repository.base.NdRepositoryItemContent, com.quarilix.repository.base.NdRepositoryEntryAttribute[])"), new Operation("void checkAuthorizationRequest(java.lang.Object, java.lang.String, java.lang.String, java.lang.Object, int)"), new Operation("void closeAuthorizationConnection(java.lang.Object)"), new Operation("void closeConnection(java.lang.Object)"), new Operation("java.lang.Object createServerRepository(com.quarilix.repository.config.NdRepositoryConfig)"), new Operation("java.lang.Object createServerRepository(java.util.Hashtable)"), new Operation("com.quarilix.repository.server.NdRepositoryRemoteEntry getEntries(java.lang.Object, java.lang.String)[]"), new Operation("com.quarilix.repository.base.NdRepositoryEntryAttribute getEntryAttributes(java.lang.Object, java.lang.String, java.lang.String[])[]"), new Operation("com.quarilix.repository.base.NdRepositoryEntryLockInfo getEntryLockInfo(java.lang.Object, java.lang.String)"), new Operation("com.quarilix.repository.base.NdRepositoryItemContent getItemContent(java.lang.Object, java.lang.String)"), new Operation("java.util.Date getLastModified(java.lang.Object, java.lang.String)"), new Operation("int getLockConcurrencyModel()"), new Operation("java.lang.String getRepositoryName(java.lang.Object)"), new Operation("boolean hasAuthorizationManager(java.lang.Object)"), new Operation("boolean isConnected(java.lang.Object)"), new Operation("boolean isDirectoryLocked(java.lang.Object, java.lang.String, boolean)"), new Operation("boolean isItemLocked(java.lang.Object, java.lang.String, boolean)"), new Operation("boolean lockDirectory(java.lang.Object, java.lang.String)"), new Operation("boolean lockItem(java.lang.Object, java.lang.String)"), new Operation("com.quarilix.repository.server.NdRepositoryRemoteEntry lookupEntry(java.lang.Object, java.lang.String, java.lang.String)"), new Operation("void openAuthorizationConnection(java.lang.Object)"), new Operation("void openConnection(java.lang.Object, int)"), new Operation("void removeDirectory(java.lang.Object, java.lang.String, java.lang.String)"), new Operation("void removeItem(java.lang.Object, java.lang.String, java.lang.String)"), new Operation("void setEntryAttributes(java.lang.Object, java.lang.String, com.quarilix.repository.base.NdRepositoryEntryAttribute[])"), new Operation("void setItemContent(java.lang.Object, java.lang.String, com.quarilix.repository.base.NdRepositoryItemContent)"), new Operation("void unlockDirectory(java.lang.Object, java.lang.String)"), new Operation("void unlockItem(java.lang.Object, java.lang.String)")};
  /**
   * Holds the same value as the literal that dispatch compares each incoming hash against;
   * dispatch reads the literal, not this field, so changing only this value has no effect on
   * dispatch.
   */
  private static final long interfaceHash = 7350770803069308433L;

  /**
   * Gives the table of signatures, indexed by the same operation numbers dispatch switches on.
   */
  public Operation[] getOperations()
  {
    try
    {
      // Returns a copy, so a caller that writes into the returned array cannot change the shared
      // static table.
      return (Operation[])operations.clone();
    } catch (Throwable t) {
      // Passes any throwable on unchanged; because rethrow is typed to return RuntimeException,
      // the call can sit in a throw statement and the method needs no return after the catch.
      throw rethrow(t);
    }
  }
  
  /**
   * Runs one remote call: opnum selects the method, hash must match the interface, and obj is the
   * server object. Exceptions thrown by the called server method are not caught here and leave
   * dispatch as thrown.
   */
  public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception
  {
    // A call whose hash differs was made against another interface definition, so its operation
    // number cannot be matched to this table; it is rejected before any argument is read.
    if (hash != 7350770803069308433L) {
      throw new SkeletonMismatchException("interface hash mismatch");
    }
    // The cast throws ClassCastException if obj is of another class; no case runs in that event.
    NdRmiRepositoryAccessorImpl server = (NdRmiRepositoryAccessorImpl)obj;
    // Every case keeps the same order of steps: read all arguments, release the input stream in
    // finally, call the server, then open the result stream. Because the server call comes after
    // the release, the input side is never held while the repository method runs.
    switch (opnum) {
    case 0: 
      // Locals start as null so they are definitely assigned when the server call after the try
      // block reads them.
      Object addDirectoryRepository = null;
      String addDirectoryPath = null;
      String addDirectoryName = null;
      NdRepositoryEntryAttribute[] addDirectoryAttributes = null;
      try {
        ObjectInput in = call.getInputStream();
        // Arguments are read in the order of operations[0]: repository handle, path, name,
        // attribute array. A sender writing them in another order would cause a cast failure or
        // hand values to the wrong parameters. A wrong type raises ClassCastException, which the
        // catch blocks below do not turn into UnmarshalException.
        addDirectoryRepository = in.readObject();addDirectoryPath = (String)in.readObject();addDirectoryName = (String)in.readObject();addDirectoryAttributes = (NdRepositoryEntryAttribute[])in.readObject();
      } catch (IOException e)
      {
        // Stream errors are wrapped as UnmarshalException, so the failure is reported as a problem
        // decoding arguments and the server method is never called.
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        // Raised when the class of an incoming argument cannot be found on this side.
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        // Runs on success and on every exception path, including an uncaught ClassCastException,
        // so the input side is released before the case is left.
        call.releaseInputStream();
      }
      // Null arguments are passed straight through; no argument checks happen at this layer.
      server.addDirectory(addDirectoryRepository, addDirectoryPath, addDirectoryName, addDirectoryAttributes);
      try {
        // true reports a normal return; addDirectory is void, so nothing else is written to the
        // result stream.
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        // Reached only after addDirectory has already returned normally, so its effects stand even
        // though the caller receives a MarshalException.
        throw new MarshalException("error marshalling return", e);
      }
    case 1: 
      Object addItemRepository = null;
      String addItemPath = null;
      String addItemName = null;
      NdRepositoryItemContent addItemContent = null;
      NdRepositoryEntryAttribute[] addItemAttributes = null;
      try {
        ObjectInput in = call.getInputStream();
        // Five arguments in the order of operations[1]; the content object sits between name and
        // attributes.
        addItemRepository = in.readObject();addItemPath = (String)in.readObject();addItemName = (String)in.readObject();addItemContent = (NdRepositoryItemContent)in.readObject();addItemAttributes = (NdRepositoryEntryAttribute[])in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // addItem runs only after every argument was read; a read failure above throws first and
      // leaves the server method uncalled.
      server.addItem(addItemRepository, addItemPath, addItemName, addItemContent, addItemAttributes);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 2: 
      Object authRepository = null;
      String authPath = null;
      String authName = null;
      Object authRequest = null;
      int authMode = 0;
      try {
        ObjectInput in = call.getInputStream();
        // The request is read as a plain Object with no cast. The last argument is a primitive
        // read with readInt rather than readObject, so the sender must write it as a primitive int
        // or this read fails.
        authRepository = in.readObject();authPath = (String)in.readObject();authName = (String)in.readObject();authRequest = in.readObject();authMode = in.readInt();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // The method is void, so its only way to report an outcome to the caller is an exception,
      // which leaves dispatch uncaught.
      server.checkAuthorizationRequest(authRepository, authPath, authName, authRequest, authMode);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 3: 
      Object closeAuthRepository = null;
      try {
        ObjectInput in = call.getInputStream();
        // Only the repository handle is read, and it is passed on as an untyped Object exactly as
        // received.
        closeAuthRepository = in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      server.closeAuthorizationConnection(closeAuthRepository);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 4: 
      Object closeRepository = null;
      try {
        ObjectInput in = call.getInputStream();
        // Same single-handle shape as case 3; only the operation number separates closing the
        // connection from closing the authorization connection.
        closeRepository = in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      server.closeConnection(closeRepository);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 5: 
      NdRepositoryConfig config = null;
      try {
        ObjectInput in = call.getInputStream();
        // The cast to NdRepositoryConfig matches this overload; a Hashtable sent with operation
        // number 5 fails this cast with ClassCastException.
        config = (NdRepositoryConfig)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Java resolves this call to the NdRepositoryConfig overload from the declared type of
      // config.
      Object configRepository = server.createServerRepository(config);
      try {
        ObjectOutput out = call.getResultStream(true);
        // The Object result is serialized as it is; a null result is written as null.
        out.writeObject(configRepository);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 6: 
      Hashtable properties = null;
      try {
        ObjectInput in = call.getInputStream();
        // Raw Hashtable: the types of its keys and values are not checked here.
        properties = (Hashtable)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Same server method name as case 5, resolved to the Hashtable overload by the declared type
      // of properties.
      Object propertiesRepository = server.createServerRepository(properties);
      try {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(propertiesRepository);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 7: 
      Object entriesRepository = null;
      String entriesPath = null;
      try {
        ObjectInput in = call.getInputStream();
        // Two arguments, handle then path, matching operations[7].
        entriesRepository = in.readObject();entriesPath = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      NdRepositoryRemoteEntry[] entries = server.getEntries(entriesRepository, entriesPath);
      try {
        ObjectOutput out = call.getResultStream(true);
        // The whole array is written as one object, so an empty or null array reaches the caller
        // unchanged.
        out.writeObject(entries);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 8: 
      Object attributesRepository = null;
      String attributesPath = null;
      String[] attributeNames = null;
      try {
        ObjectInput in = call.getInputStream();
        // attributeNames arrives as a String array; a null array or null elements are passed on as
        // received.
        attributesRepository = in.readObject();attributesPath = (String)in.readObject();attributeNames = (String[])in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      NdRepositoryEntryAttribute[] attributes = server.getEntryAttributes(attributesRepository, attributesPath, attributeNames);
      try {
        ObjectOutput out = call.getResultStream(true);
        // The attribute array from the server is written back as one serialized object.
        out.writeObject(attributes);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 9: 
      Object lockInfoRepository = null;
      String lockInfoPath = null;
      try {
        ObjectInput in = call.getInputStream();
        lockInfoRepository = in.readObject();lockInfoPath = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // The lock information object goes back as returned, including null.
      NdRepositoryEntryLockInfo lockInfo = server.getEntryLockInfo(lockInfoRepository, lockInfoPath);
      try {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(lockInfo);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 10: 
      Object contentRepository = null;
      String contentPath = null;
      try {
        ObjectInput in = call.getInputStream();
        contentRepository = in.readObject();contentPath = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // The content object is serialized whole into the result stream, with no size limit applied
      // at this layer.
      NdRepositoryItemContent content = server.getItemContent(contentRepository, contentPath);
      try {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(content);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 11: 
      Object modifiedRepository = null;
      String modifiedPath = null;
      try {
        ObjectInput in = call.getInputStream();
        modifiedRepository = in.readObject();modifiedPath = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Date is serializable, so it goes back with writeObject; a null date is sent as null.
      Date lastModified = server.getLastModified(modifiedRepository, modifiedPath);
      try {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(lastModified);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 12: 
      // getLockConcurrencyModel takes no arguments, so the input stream is released at once
      // without reading, and this case never raises UnmarshalException.
      call.releaseInputStream();
      int lockConcurrencyModel = server.getLockConcurrencyModel();
      try {
        ObjectOutput out = call.getResultStream(true);
        // The int goes back with writeInt as a primitive, so the caller must read it with readInt.
        out.writeInt(lockConcurrencyModel);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 13: 
      Object nameRepository = null;
      try {
        ObjectInput in = call.getInputStream();
        nameRepository = in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // The name string goes back with writeObject; null is sent as null.
      String repositoryName = server.getRepositoryName(nameRepository);
      try {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(repositoryName);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 14: 
      Object authManagerRepository = null;
      try {
        ObjectInput in = call.getInputStream();
        authManagerRepository = in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // A single-argument query; the result is a primitive boolean.
      boolean hasAuthorizationManager = server.hasAuthorizationManager(authManagerRepository);
      try {
        ObjectOutput out = call.getResultStream(true);
        // writeBoolean writes one primitive value, not a Boolean object.
        out.writeBoolean(hasAuthorizationManager);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 15: 
      Object connectedRepository = null;
      try {
        ObjectInput in = call.getInputStream();
        connectedRepository = in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Same read-call-write pattern as case 14, with isConnected as the server method.
      boolean connected = server.isConnected(connectedRepository);
      try {
        ObjectOutput out = call.getResultStream(true);
        out.writeBoolean(connected);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 16: 
      Object dirLockedRepository = null;
      String dirLockedPath = null;
      boolean dirLockedFlag = false;
      try {
        ObjectInput in = call.getInputStream();
        // The third argument is a primitive read with readBoolean after the two objects; its
        // meaning is passed to isDirectoryLocked untouched.
        dirLockedRepository = in.readObject();dirLockedPath = (String)in.readObject();dirLockedFlag = in.readBoolean();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      boolean directoryLocked = server.isDirectoryLocked(dirLockedRepository, dirLockedPath, dirLockedFlag);
      try {
        ObjectOutput out = call.getResultStream(true);
        out.writeBoolean(directoryLocked);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 17: 
      Object itemLockedRepository = null;
      String itemLockedPath = null;
      boolean itemLockedFlag = false;
      try {
        ObjectInput in = call.getInputStream();
        // Same argument layout as case 16: handle, path, then a primitive boolean.
        itemLockedRepository = in.readObject();itemLockedPath = (String)in.readObject();itemLockedFlag = in.readBoolean();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Only the method called differs from case 16, so swapping the numbers 16 and 17 would query
      // the other kind of entry.
      boolean itemLocked = server.isItemLocked(itemLockedRepository, itemLockedPath, itemLockedFlag);
      try {
        ObjectOutput out = call.getResultStream(true);
        out.writeBoolean(itemLocked);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 18: 
      Object lockDirRepository = null;
      String lockDirPath = null;
      try {
        ObjectInput in = call.getInputStream();
        lockDirRepository = in.readObject();lockDirPath = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // The boolean from lockDirectory is returned to the caller as it is; this layer does not act
      // on it.
      boolean directoryLockAcquired = server.lockDirectory(lockDirRepository, lockDirPath);
      try {
        ObjectOutput out = call.getResultStream(true);
        out.writeBoolean(directoryLockAcquired);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 19: 
      Object lockItemRepository = null;
      String lockItemPath = null;
      try {
        ObjectInput in = call.getInputStream();
        lockItemRepository = in.readObject();lockItemPath = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Mirrors case 18 for items; the returned boolean is sent back without interpretation.
      boolean itemLockAcquired = server.lockItem(lockItemRepository, lockItemPath);
      try {
        ObjectOutput out = call.getResultStream(true);
        out.writeBoolean(itemLockAcquired);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 20: 
      Object lookupRepository = null;
      String lookupPath = null;
      String lookupName = null;
      try {
        ObjectInput in = call.getInputStream();
        // Three arguments: handle, path and name, matching operations[20].
        lookupRepository = in.readObject();lookupPath = (String)in.readObject();lookupName = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      NdRepositoryRemoteEntry entry = server.lookupEntry(lookupRepository, lookupPath, lookupName);
      try {
        ObjectOutput out = call.getResultStream(true);
        // The entry found by lookupEntry is serialized as a whole; a null entry is sent as null.
        out.writeObject(entry);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 21: 
      Object openAuthRepository = null;
      try {
        ObjectInput in = call.getInputStream();
        openAuthRepository = in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // No result is written for this void method; getResultStream(true) alone reports success.
      server.openAuthorizationConnection(openAuthRepository);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 22: 
      Object openRepository = null;
      int openMode = 0;
      try {
        ObjectInput in = call.getInputStream();
        // Example: the caller sends a handle and then the int 2; readObject takes the handle,
        // readInt takes the 2, and openConnection(handle, 2) follows.
        openRepository = in.readObject();openMode = in.readInt();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      server.openConnection(openRepository, openMode);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 23: 
      Object removeDirRepository = null;
      String removeDirPath = null;
      String removeDirName = null;
      try {
        ObjectInput in = call.getInputStream();
        removeDirRepository = in.readObject();removeDirPath = (String)in.readObject();removeDirName = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // removeDirectory and removeItem in case 24 share the same three-argument shape, so only the
      // operation number decides which of the two is invoked.
      server.removeDirectory(removeDirRepository, removeDirPath, removeDirName);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 24: 
      Object removeItemRepository = null;
      String removeItemPath = null;
      String removeItemName = null;
      try {
        ObjectInput in = call.getInputStream();
        removeItemRepository = in.readObject();removeItemPath = (String)in.readObject();removeItemName = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Runs only after all three arguments were read; a partial read never reaches removeItem.
      server.removeItem(removeItemRepository, removeItemPath, removeItemName);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 25: 
      Object setAttributesRepository = null;
      String setAttributesPath = null;
      NdRepositoryEntryAttribute[] newAttributes = null;
      try {
        ObjectInput in = call.getInputStream();
        // The new attributes arrive as one serialized array after handle and path.
        setAttributesRepository = in.readObject();setAttributesPath = (String)in.readObject();newAttributes = (NdRepositoryEntryAttribute[])in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // The array is handed to setEntryAttributes as received; nothing is merged or filtered here.
      server.setEntryAttributes(setAttributesRepository, setAttributesPath, newAttributes);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 26: 
      Object setContentRepository = null;
      String setContentPath = null;
      NdRepositoryItemContent newContent = null;
      try {
        ObjectInput in = call.getInputStream();
        // The replacement content is the third argument, read as one object after handle and path.
        setContentRepository = in.readObject();setContentPath = (String)in.readObject();newContent = (NdRepositoryItemContent)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      server.setItemContent(setContentRepository, setContentPath, newContent);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 27: 
      Object unlockDirRepository = null;
      String unlockDirPath = null;
      try {
        ObjectInput in = call.getInputStream();
        unlockDirRepository = in.readObject();unlockDirPath = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // The unlock methods are void, so a caller learns of a failure only from an exception thrown
      // by the server method.
      server.unlockDirectory(unlockDirRepository, unlockDirPath);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    case 28: 
      Object unlockItemRepository = null;
      String unlockItemPath = null;
      try {
        ObjectInput in = call.getInputStream();
        unlockItemRepository = in.readObject();unlockItemPath = (String)in.readObject();
      } catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      } finally {
        call.releaseInputStream();
      }
      // Last operation in the table; its number 28 is the highest this switch accepts.
      server.unlockItem(unlockItemRepository, unlockItemPath);
      try {
        call.getResultStream(true);
        return;
      } catch (IOException e) {
        throw new MarshalException("error marshalling return", e);
      }
    }
    // Reached only when opnum matches no case, for example -1 or 29 with the current table of 29
    // entries.
    throw new UnmarshalException("invalid method number");
  }
  
  // Rethrows any throwable without declaring it, via an unchecked generic cast.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    // The cast to T is unchecked and erased, so at run time the original throwable is thrown as it
    // is, checked or not, and the method never returns normally.
    throw (T) thrown;
  }
}
