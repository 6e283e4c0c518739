/*
 * Receives remote calls for NdRmiRepositoryServerManagerImpl on the server side through the
 * java.rmi.server.Skeleton interface. dispatch checks the interface hash, reads the call's
 * arguments, invokes the matching method on the target object and writes the return value to the
 * result stream. The operation number sent by the caller selects a switch case. Case numbers match
 * the positions of the signatures in operations, which are listed in order of method name, with
 * overloads ordered by parameter count. Every argument is a String, and before any is read
 * acceptStringsOnly installs a deserialization filter that rejects every other class. Read
 * failures become UnmarshalException, write failures become MarshalException, and exceptions from
 * the target method leave dispatch unchanged.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryClientInfo;
import com.quarilix.repository.base.NdRepositoryInfo;
import com.quarilix.repository.base.NdRepositoryItemInfo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class NdRmiRepositoryServerManagerImpl_Skel implements Skeleton
{
    /**
     * Position in this array is both the operation number a caller sends and the case number in
     * dispatch; for example, index 9, getRepositoryInfos(), is handled by case 9. Inserting or
     * reordering an entry shifts every later number, so the switch cases must move with it.
     */
    private static final Operation[] operations = {new Operation("boolean checkRepositoryKey(java.lang.String)"), new Operation("boolean checkRepositoryUser(java.lang.String)"), new Operation("boolean checkSession(java.lang.String)"), new Operation("com.quarilix.repository.base.NdRepositoryItemInfo getCheckedOutItemInfos(java.lang.String)[]"), new Operation("com.quarilix.repository.base.NdRepositoryItemInfo getCheckedOutItemInfos(java.lang.String, java.lang.String)[]"), new Operation("com.quarilix.repository.base.NdRepositoryClientInfo getClientInfos(java.lang.String)[]"), new Operation("com.quarilix.repository.base.NdRepositoryItemInfo getLockedItemInfos(java.lang.String)[]"), new Operation("com.quarilix.repository.base.NdRepositoryItemInfo getLockedItemInfosBySession(java.lang.String, java.lang.String)[]"), new Operation("com.quarilix.repository.base.NdRepositoryItemInfo getLockedItemInfosByUser(java.lang.String, java.lang.String)[]"), new Operation("com.quarilix.repository.base.NdRepositoryInfo getRepositoryInfos()[]"), new Operation("void releaseCheckedOutEntries(java.lang.String, java.lang.String)"), new Operation("void releaseCheckedOutEntries(java.lang.String, java.lang.String, java.lang.String)"), new Operation("void releaseCheckedOutEntriesByUser(java.lang.String, java.lang.String, java.lang.String)"), new Operation("void shutdown()"), new Operation("void start()"), new Operation("void unlockEntries(java.lang.String, java.lang.String)"), new Operation("void unlockEntries(java.lang.String, java.lang.String, java.lang.String)"), new Operation("void unlockEntriesBySession(java.lang.String, java.lang.String)"), new Operation("void unlockEntriesByUser(java.lang.String, java.lang.String, java.lang.String)")};
    
    /**
     * Must equal the literal compared at the top of dispatch. A caller sending any other hash gets
     * SkeletonMismatchException before anything is read or invoked.
     */
    private static final long interfaceHash = -8108094397031891614L;
    
    public Operation[] getOperations()
    {
        // Returns a copy so callers cannot reorder or replace entries in the shared static array
        // that fixes the operation numbers.
        return (Operation[]) operations.clone();
    }
    
    // All remote operations take only String arguments, so no other serializable class is accepted from the call stream
    private static void acceptStringsOnly(ObjectInput objectInput)
    {
        // Inputs that are not an ObjectInputStream get no filter, and reading goes on without one.
        if (objectInput instanceof ObjectInputStream)
        {
            ObjectInputStream stream = (ObjectInputStream) objectInput;
            // The earlier filter, possibly null, is kept so the new one can defer to it for
            // everything the new one does not itself reject.
            final ObjectInputFilter previous = stream.getObjectInputFilter();
            try
            {
                // setObjectInputFilter must run before the stream reads any object, which is why
                // every case calls this helper before its first readObject.
                stream.setObjectInputFilter(info -> {
                    Class<?> serialClass = info.serialClass();
                    // Checks that carry no class, such as those reporting only depth, reference
                    // count or array length, fall through. Any named class other than String,
                    // including String[] or a repository info object, is REJECTED. That makes
                    // readObject throw InvalidClassException, an IOException, so the caller
                    // receives UnmarshalException.
                    if (serialClass != null && serialClass != String.class)
                        return ObjectInputFilter.Status.REJECTED;
                    // Input not rejected goes to the earlier filter if there was one. Otherwise
                    // UNDECIDED leaves the decision to the stream's own default handling.
                    return previous != null ? previous.checkInput(info) : ObjectInputFilter.Status.UNDECIDED;
                });
            }
            catch (IllegalStateException illegalstateexception)
            {
                // a filter is already in place for this stream
            }
        }
    }
    
    // Unmarshals the arguments of the operation with the given index, invokes it on the server and marshals the result
    public void dispatch(Remote remote, RemoteCall remoteCall, int opnum, long hash) throws Exception
    {
        // Checked first, so a mismatch ends the call before the cast, any argument reading or any
        // server method runs.
        if (hash != -8108094397031891614L)
            throw new SkeletonMismatchException("interface hash mismatch");
        // A registered target of any other class fails here with ClassCastException. This comes
        // before the operation number is examined, so it happens even for an invalid opnum.
        NdRmiRepositoryServerManagerImpl ndRmiRepositoryServerManagerImpl = (NdRmiRepositoryServerManagerImpl) remote;
        // opnum indexes operations; any value outside 0 to 18 reaches default.
        switch (opnum)
        {
            case 0:
                // Declared here but reused by every later case, since the whole switch body is one
                // scope; each later case resets it to null before reading.
                String param1
                        = null;
                try
                {
                    // The filter is installed right after getting the argument stream and before
                    // the first readObject, so no argument is read unfiltered.
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    // Arguments are read in the order the caller wrote them. A null written by the
                    // caller arrives as null and is passed on unchanged, since casting null to
                    // String succeeds.
                    param1 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    // Covers both a class rejected by the filter and a broken or truncated stream.
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    // A class named in the stream that cannot be loaded on the server ends the
                    // call the same way.
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    // Released in finally so the argument stream is given back whether or not
                    // reading succeeded, and always before the server method runs.
                    remoteCall.releaseInputStream();
                }
                // Exceptions from the server method are not caught here: they leave dispatch as
                // they are, and no result stream is opened.
                boolean keyValid = ndRmiRepositoryServerManagerImpl.checkRepositoryKey(param1);
                try
                {
                    // getResultStream(true) marks a normal return; the result is written as a
                    // primitive boolean, not as an object.
                    remoteCall.getResultStream(true).writeBoolean(keyValid);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // checkRepositoryUser: same single-String read and boolean reply as case 0.
            case 1:
                param1 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // The flag is taken as returned; the stub side reads it back with the matching
                // primitive read.
                boolean userValid = ndRmiRepositoryServerManagerImpl.checkRepositoryUser(param1);
                try
                {
                    remoteCall.getResultStream(true).writeBoolean(userValid);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // checkSession follows the same one-argument, boolean-result shape as cases 0 and 1.
            case 2:
                param1 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                boolean sessionValid = ndRmiRepositoryServerManagerImpl.checkSession(param1);
                try
                {
                    remoteCall.getResultStream(true).writeBoolean(sessionValid);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // getCheckedOutItemInfos with only the repository name; case 4 is its two-argument
            // overload.
            case 3:
                param1 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // The array goes out as a single object through writeObject. Null is allowed, but
                // every element must be serializable, otherwise the write fails and the caller
                // gets MarshalException.
                NdRepositoryItemInfo[] checkedOutItemInfos = ndRmiRepositoryServerManagerImpl.getCheckedOutItemInfos(param1);
                try
                {
                    remoteCall.getResultStream(true).writeObject(checkedOutItemInfos);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // Two-argument overload of getCheckedOutItemInfos; it sits right after the
            // one-argument form because overloads are ordered by parameter count.
            case 4:
                param1 = null;
                // Declared here and reused by every later case that reads two or more arguments.
                String param2 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                    // The second argument must be read after the first; reading them in the other
                    // order would swap them silently, since both are Strings.
                    param2 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // Java picks the overload from the two String arguments, matching the signature at
                // index 4.
                NdRepositoryItemInfo[] userCheckedOutItemInfos = ndRmiRepositoryServerManagerImpl.getCheckedOutItemInfos(param1, param2);
                try
                {
                    remoteCall.getResultStream(true).writeObject(userCheckedOutItemInfos);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // getClientInfos is the only operation whose result array holds
            // NdRepositoryClientInfo.
            case 5:
                param1 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                NdRepositoryClientInfo[] clientInfos = ndRmiRepositoryServerManagerImpl.getClientInfos(param1);
                try
                {
                    remoteCall.getResultStream(true).writeObject(clientInfos);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // getLockedItemInfos by repository name alone; cases 7 and 8 add a session or user
            // filter.
            case 6:
                param1 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                NdRepositoryItemInfo[] lockedItemInfos = ndRmiRepositoryServerManagerImpl.getLockedItemInfos(param1);
                try
                {
                    remoteCall.getResultStream(true).writeObject(lockedItemInfos);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // BySession comes before ByUser at indexes 7 and 8 because the method names sort that
            // way.
            case 7:
                param1 = null;
                param2 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                    param2 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // The two Strings are handed over in the order read, as the first and second
                // parameters of getLockedItemInfosBySession.
                NdRepositoryItemInfo[] lockedItemInfosBySession = ndRmiRepositoryServerManagerImpl.getLockedItemInfosBySession(param1, param2);
                try
                {
                    remoteCall.getResultStream(true).writeObject(lockedItemInfosBySession);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            case 8:
                param1 = null;
                param2 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                    param2 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // Same as case 7 except for the target method; a mix-up between the two numbers
                // would still type-check, since both take two Strings.
                NdRepositoryItemInfo[] lockedItemInfosByUser = ndRmiRepositoryServerManagerImpl.getLockedItemInfosByUser(param1, param2);
                try
                {
                    remoteCall.getResultStream(true).writeObject(lockedItemInfosByUser);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            case 9:
                // No arguments, so nothing is read and no filter is installed; the input stream is
                // only released before the call.
                remoteCall.releaseInputStream();
                NdRepositoryInfo[] repositoryInfos = ndRmiRepositoryServerManagerImpl.getRepositoryInfos();
                try
                {
                    // The repository infos travel as one serialized array, like the item and
                    // client info results.
                    remoteCall.getResultStream(true).writeObject(repositoryInfos);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            case 10:
                param1 = null;
                param2 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                    param2 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                ndRmiRepositoryServerManagerImpl.releaseCheckedOutEntries(param1, param2);
                try
                {
                    // Void result: the result stream is still opened with true to signal a normal
                    // return that carries no value.
                    remoteCall.getResultStream(true);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // Three-argument overload of releaseCheckedOutEntries; the third String is its extra
            // parameter.
            case 11:
                param1 = null;
                param2 = null;
                // Declared here and reused by cases 12, 16 and 18, each of which resets it before
                // reading.
                String param3 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                    param2 = (String) objectInput.readObject();
                    param3 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // The three Strings reach the server in the order they were read from the stream.
                ndRmiRepositoryServerManagerImpl.releaseCheckedOutEntries(param1, param2, param3);
                try
                {
                    remoteCall.getResultStream(true);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // releaseCheckedOutEntriesByUser also takes three Strings, so a wrong opnum between 11
            // and 12 would not be caught by argument types.
            case 12:
                param1 = null;
                param2 = null;
                param3 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                    param2 = (String) objectInput.readObject();
                    param3 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // As in the other void cases, a failure inside the server method propagates and no
                // normal result is written.
                ndRmiRepositoryServerManagerImpl.releaseCheckedOutEntriesByUser(param1, param2, param3);
                try
                {
                    remoteCall.getResultStream(true);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            case 13:
                // shutdown takes no arguments; the input is released before the server is asked to
                // stop.
                remoteCall.releaseInputStream();
                // A remote caller can stop the server through this path just as a local caller can
                // through the manager.
                ndRmiRepositoryServerManagerImpl.shutdown();
                try
                {
                    remoteCall.getResultStream(true);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            case 14:
                remoteCall.releaseInputStream();
                // start is invoked the same way; any rule against repeated or out-of-order starts
                // must be enforced by the impl itself.
                ndRmiRepositoryServerManagerImpl.start();
                try
                {
                    remoteCall.getResultStream(true);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // unlockEntries with two Strings; case 16 is its three-argument overload.
            case 15:
                param1 = null;
                param2 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                    param2 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // Two-String overload, chosen by argument count as with the other overload pairs.
                ndRmiRepositoryServerManagerImpl.unlockEntries(param1, param2);
                try
                {
                    remoteCall.getResultStream(true);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // The three-argument unlockEntries overload; its extra String is the third value read.
            case 16:
                param1 = null;
                param2 = null;
                param3 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                    param2 = (String) objectInput.readObject();
                    param3 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // Arguments are passed positionally, so their meaning is fixed by the order in
                // which the caller wrote them.
                ndRmiRepositoryServerManagerImpl.unlockEntries(param1, param2, param3);
                try
                {
                    remoteCall.getResultStream(true);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // unlockEntriesBySession sorts before unlockEntriesByUser, giving it the lower number.
            case 17:
                param1 = null;
                param2 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                    param2 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // Only the repository name and session string are passed; no session check is made
                // here before unlocking.
                ndRmiRepositoryServerManagerImpl.unlockEntriesBySession(param1, param2);
                try
                {
                    remoteCall.getResultStream(true);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            // The last operation, index 18, the highest valid opnum.
            case 18:
                param1 = null;
                param2 = null;
                param3 = null;
                try
                {
                    ObjectInput objectInput = remoteCall.getInputStream();
                    acceptStringsOnly(objectInput);
                    param1 = (String) objectInput.readObject();
                    param2 = (String) objectInput.readObject();
                    param3 = (String) objectInput.readObject();
                }
                catch (IOException ioexception)
                {
                    throw new UnmarshalException("error unmarshalling arguments", ioexception);
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException(
                            "error unmarshalling arguments", classnotfoundexception);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                // Three Strings go to unlockEntriesByUser in stream order, the same layout as case
                // 12.
                ndRmiRepositoryServerManagerImpl.unlockEntriesByUser(param1, param2, param3);
                try
                {
                    remoteCall.getResultStream(true);
                }
                catch (IOException ioexception)
                {
                    throw new MarshalException("error marshalling return", ioexception);
                }
                break;
            
            default:
                // Reached for any opnum outside 0 to 18, for example 19 or -1, after the hash
                // check and the cast have already passed.
                throw new UnmarshalException("invalid method number");
        }
    }
}
