/*
 * Receives remote calls for a repository accessor over Java RMI and runs each one against an
 * NdRmiRepositoryAccessorImpl. Calls whose hash differs from a fixed constant are rejected. The
 * operation number of an accepted call is both an index into a 59-entry signature table (0 to 58)
 * and the label of a switch case in dispatch. Each case reads its arguments from the call's input
 * stream in parameter order, releases that stream, invokes the server method, and opens the result
 * stream to write any return value. Read failures become UnmarshalException and write failures
 * become MarshalException, while exceptions from the server method leave dispatch as they are. The
 * table and the switch share one numbering, so they must change together.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;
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

/*
 * RMI skeleton that unmarshals incoming calls and dispatches them to
 * NdRmiRepositoryAccessorImpl by operation number.
 */
public final class NdRmiRepositoryAccessorImpl_Skel implements Skeleton {
        /**
         * Signature table indexed by operation number: entry i describes the method that case i of
         * dispatch invokes. For example, entry 12 is createServerRepository(java.util.Hashtable),
         * and case 12 reads a Hashtable and calls that overload. Entries are in ascending order of
         * their signature strings, which puts the three createServerRepository overloads at 10, 11
         * and 12. Inserting or removing an entry shifts the number of every later entry, and the
         * later case labels must shift with it or calls reach the wrong method. A trailing [] or
         * [][] after the parameter list marks an array return type.
         */
        private static final Operation[] operations = {
                new Operation("void addDirectory(java.lang.Object, java.lang.String, java.lang.String, com.quarilix.repository.base.NdRepositoryEntryAttribute[])"),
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
                new Operation("void update(java.lang.Object, com.quarilix.repository.naming.NdLocation[])")
        };

        /**
         * Fixed value that dispatch compares with the hash supplied on every call. A call carrying
         * any other value is rejected with SkeletonMismatchException before the target is cast or
         * any argument is read.
         */
        private static final long interfaceHash = 1984260125936309969L;

        /**
         * Returns a copy of the table, so a caller can reorder or replace its elements without
         * changing the numbering dispatch depends on. The copy is shallow, so the Operation
         * objects themselves are shared with the static array.
         */
        @Override
        public Operation[] getOperations() {
                return operations.clone();
        }

        /**
         * Decodes and runs one remote call, in the same four steps for every operation: read all
         * arguments, release the input stream, invoke the server method, then call
         * getResultStream(true) and write the return value. Because the result stream is requested
         * only after the server method returns, an exception from that method leaves dispatch
         * before any normal-return reply is started. The declared throws Exception lets both those
         * exceptions and the marshalling exceptions pass to the code that called dispatch.
         */
        @Override
        public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
                throws Exception {
                // Checked before the cast and before any read, so a call with a mismatched hash
                // never reaches a repository method and its arguments stay unread.
                if (hash != interfaceHash) {
                        throw new SkeletonMismatchException("interface hash mismatch");
                }

                // The Remote passed in must be an NdRmiRepositoryAccessorImpl. Any other
                // implementation fails here with a ClassCastException, which is not wrapped in an
                // RMI exception.
                NdRmiRepositoryAccessorImpl server = (NdRmiRepositoryAccessorImpl)obj;
                // opnum selects the case whose label equals the index of the matching signature in
                // operations. Every successful case ends with a break from inside its result try
                // block, so dispatch returns right after the reply is written.
                switch (opnum) {
                        // Shows the shape most cases share: four objects are read in the order of
                        // the signature at index 0. The stream must hold them in exactly this
                        // order, or a value gets cast to the wrong type.
                        case 0: { // addDirectory(Object, String, String, NdRepositoryEntryAttribute[])
                                Object context;
                                String path;
                                String name;
                                NdRepositoryEntryAttribute[] attributes;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        // readObject can return null and a cast of null always
                                        // succeeds, so a null context or argument reaches the
                                        // server method unchanged. A non-null value of the wrong
                                        // type throws ClassCastException, which neither catch
                                        // clause below turns into UnmarshalException.
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                        name = (String)in.readObject();
                                        attributes = (NdRepositoryEntryAttribute[])in.readObject();
                                } catch (IOException e) {
                                        // IOException and ClassNotFoundException (a sent class
                                        // that cannot be loaded here) are both wrapped with their
                                        // cause. No server method runs after either one.
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        // Runs both on success and when unmarshalling aborts, so
                                        // the input stream is always released before the server
                                        // method is invoked or the exception leaves.
                                        call.releaseInputStream();
                                }
                                // Reached only after every argument has been read. Any exception
                                // thrown here leaves dispatch directly and skips getResultStream.
                                server.addDirectory(context, path, name, attributes);
                                try {
                                        // The signature at index 0 is void, so requesting the
                                        // result stream with true, which marks a normal return, is
                                        // the whole reply and nothing is written to it.
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Follows the shape of case 0 with one more read: an
                        // NdRepositoryItemContent between the name and the attribute array, five
                        // reads in all, matching entry 1.
                        case 1: { // addItem(Object, String, String, NdRepositoryItemContent, NdRepositoryEntryAttribute[])
                                Object context;
                                String path;
                                String name;
                                NdRepositoryItemContent content;
                                NdRepositoryEntryAttribute[] attributes;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                        name = (String)in.readObject();
                                        // The content object must deserialize here. If its class,
                                        // or any class it refers to, cannot be loaded,
                                        // ClassNotFoundException becomes UnmarshalException and
                                        // addItem is never called.
                                        content = (NdRepositoryItemContent)in.readObject();
                                        attributes = (NdRepositoryEntryAttribute[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Receives the attribute array exactly as deserialized, including
                                // a null array or null elements, since nothing here inspects it.
                                server.addItem(context, path, name, content, attributes);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context and then a whole NdLocation array as one object. An
                        // empty array and a null array are both possible, and both are passed on
                        // as they are.
                        case 2: { // cancelCheckOut(Object, NdLocation[])
                                Object context;
                                NdLocation[] locations;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Returns nothing, so after this call only the normal-return
                                // marker is produced.
                                server.cancelCheckOut(context, locations);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }

                        // Has the same argument layout as case 2 (context, NdLocation[]) and
                        // differs only in the server method called. Only the operation number
                        // tells the two apart; the stream contents look alike.
                        case 3: { // cancelDelete(Object, NdLocation[])
                                Object context;
                                NdLocation[] locations;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // An exception from cancelDelete propagates out of dispatch. The
                                // input stream has already been released by the finally block
                                // above.
                                server.cancelDelete(context, locations);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Mixes object and primitive reads: four objects, then a raw int, matching
                        // the five parameters at index 4.
                        case 4: { // checkAuthorizationRequest(Object, String, String, Object, int)
                                Object context;
                                String principal;
                                String action;
                                Object target;
                                int mode;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        principal = (String)in.readObject();
                                        action = (String)in.readObject();
                                        // target is declared as Object, so a value of any
                                        // deserializable type is accepted and passed on with no
                                        // further type check.
                                        target = (Object)in.readObject();
                                        // The int is read with readInt, so the stream must hold a
                                        // raw four-byte int after the four objects. A boxed
                                        // Integer written with writeObject at this point would
                                        // misalign the read.
                                        mode = (int)in.readInt();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The signature at index 4 is void, so the only outcomes this case
                                // can report are a normal return or an exception thrown from this
                                // call before the result stream is opened.
                                server.checkAuthorizationRequest(context, principal, action, target, mode);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Three reads, in the order of entry 5: context, the location array, then
                        // a String.
                        case 5: { // checkIn(Object, NdLocation[], String)
                                Object context;
                                NdLocation[] locations;
                                String comment;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                        // A null comment passes through unchanged, because casting
                                        // null to String succeeds.
                                        comment = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The location array and the comment reach checkIn exactly as
                                // deserialized. Nothing here checks the array for nulls or for
                                // length.
                                server.checkIn(context, locations, comment);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same two-read layout as cases 2, 3 and 13, a context followed by an
                        // NdLocation array, routed to checkOut by operation number alone.
                        case 6: { // checkOut(Object, NdLocation[])
                                Object context;
                                NdLocation[] locations;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Void result, so only the normal-return marker follows this call.
                                server.checkOut(context, locations);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Single-argument case: only the context object is read before the stream
                        // is released.
                        case 7: { // closeAuthorizationConnection(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The context is handed over as read, so a null context reaches
                                // closeAuthorizationConnection unchanged.
                                server.closeAuthorizationConnection(context);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same single-object layout as case 7, distinguished from it only by the
                        // operation number 8.
                        case 8: { // closeConnection(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Any exception thrown while closing leaves dispatch unwrapped,
                                // and no result stream is requested.
                                server.closeConnection(context);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads the context and then an NdRepositoryConfig. ClassNotFoundException
                        // for the config class, or for anything it holds, becomes
                        // UnmarshalException.
                        case 9: { // create(Object, NdRepositoryConfig)
                                Object context;
                                NdRepositoryConfig config;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        config = (NdRepositoryConfig)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Runs with the config instance that was just deserialized, and
                                // returns no value.
                                server.create(context, config);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // First of three createServerRepository overloads. Unlike most cases, no
                        // context object comes first, so the only read is the
                        // NdWorkspaceConnection.
                        case 10: { // createServerRepository(NdWorkspaceConnection)
                                NdWorkspaceConnection connection;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        connection = (NdWorkspaceConnection)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Java picks the overload at compile time from the declared type
                                // of connection. This NdWorkspaceConnection variable is what
                                // routes the call to this version rather than to the
                                // NdRepositoryConfig or Hashtable one.
                                Object repository = server.createServerRepository(connection);
                                try {
                                        // With a return value, the stream from
                                        // getResultStream(true) is kept and the returned Object is
                                        // written to it. If that object cannot be serialized, the
                                        // IOException becomes MarshalException, even though the
                                        // server method has already run.
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(repository);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Second createServerRepository overload, index 11: a single
                        // NdRepositoryConfig with no leading context.
                        case 11: { // createServerRepository(NdRepositoryConfig)
                                NdRepositoryConfig config;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        config = (NdRepositoryConfig)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The declared type NdRepositoryConfig selects this overload.
                                // Changing the variable's type would silently change which server
                                // method runs.
                                Object repository = server.createServerRepository(config);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // The returned Object goes out through writeObject, so a
                                        // null return is sent as null and a non-serializable one
                                        // fails as MarshalException.
                                        out.writeObject(repository);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Third overload, index 12. The Hashtable is raw, with no type parameters,
                        // so whatever keys and values the sender stored arrive unchecked.
                        case 12: { // createServerRepository(Hashtable)
                                Hashtable properties;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        properties = (Hashtable)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // A Hashtable argument resolves to this overload, separate from
                                // cases 10 and 11.
                                Object repository = server.createServerRepository(properties);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // Written exactly as in cases 10 and 11, so all three
                                        // overloads return their result in the same form.
                                        out.writeObject(repository);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context and an NdLocation array, the layout shared with cases 2,
                        // 3 and 6.
                        case 13: { // delete(Object, NdLocation[])
                                Object context;
                                NdLocation[] locations;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Void result. Success is signalled only by the normal-return
                                // marker requested below.
                                server.delete(context, locations);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context, a location array, then a String, in the order of entry
                        // 14. Case 53 uses the same layout for setLabel.
                        case 14: { // deleteLabel(Object, NdLocation[], String)
                                Object context;
                                NdLocation[] locations;
                                String label;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                        // A null or empty label String is passed through as read.
                                        label = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Returns no value, so the reply carries no data.
                                server.deleteLabel(context, locations, label);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Four reads: context, a single NdLocation (not an array), then two
                        // version Strings in order. If the sender swaps the two Strings, the call
                        // still succeeds with the versions reversed.
                        case 15: { // difference(Object, NdLocation, String, String)
                                Object context;
                                NdLocation location;
                                String firstVersion;
                                String secondVersion;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        location = (NdLocation)in.readObject();
                                        firstVersion = (String)in.readObject();
                                        secondVersion = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The server computes the difference and returns it as one String,
                                // which is then the whole reply payload.
                                String difference = server.difference(context, location, firstVersion, secondVersion);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // writeObject sends a null result as null, so a caller can
                                        // receive either a String or null.
                                        out.writeObject(difference);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // An object followed by a boolean; the flag is read as a raw boolean.
                        case 16: { // enablePersistentConnection(Object, boolean)
                                Object context;
                                boolean enabled;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        // readBoolean consumes one primitive boolean. If the
                                        // sender writes a Boolean object at this position, the
                                        // stream is misread.
                                        enabled = (boolean)in.readBoolean();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The boolean is passed as read, and the void result leaves only
                                // the normal-return marker to send.
                                server.enablePersistentConnection(context, enabled);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context and a String path, the two-object layout shared with
                        // cases 18, 21, 24, 27, 42, 43, 55 and 56.
                        case 17: { // getEntries(Object, String)
                                Object context;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The trailing [] at index 17 means an array of remote entries is
                                // returned, not a single entry.
                                NdRepositoryRemoteEntry[] entries = server.getEntries(context, path);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // The whole array, with its length and every element, goes
                                        // out in one writeObject call. A null or empty array is
                                        // sent exactly as it is.
                                        out.writeObject(entries);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Two-argument getEntryAttributes. The three-argument overload is case 19;
                        // the two are told apart only by operation number, not by inspecting the
                        // stream.
                        case 18: { // getEntryAttributes(Object, String)
                                Object context;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The declared types (Object, String) select the two-parameter
                                // overload.
                                NdRepositoryEntryAttribute[] attributes = server.getEntryAttributes(context, path);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // The attribute array is written as one object, so an
                                        // empty or null result reaches the caller unchanged.
                                        out.writeObject(attributes);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Three reads: context, path, and a String array of attribute names,
                        // matching index 19.
                        case 19: { // getEntryAttributes(Object, String, String[])
                                Object context;
                                String path;
                                String[] attributeNames;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                        // A null names array and an empty one are different
                                        // values, and both reach the server unchanged.
                                        attributeNames = (String[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Passing the String[] selects the three-parameter overload rather
                                // than the one in case 18.
                                NdRepositoryEntryAttribute[] attributes = server.getEntryAttributes(context, path, attributeNames);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(attributes);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Only the context is read. The reply carries a String.
                        case 20: { // getEntryFilterClass(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The filter class is returned as a plain String, possibly null,
                                // and is written as one object.
                                String filterClass = server.getEntryFilterClass(context);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(filterClass);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same context-and-path layout as case 17, but the reply is a single
                        // lock-info object instead of an array.
                        case 21: { // getEntryLockInfo(Object, String)
                                Object context;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The lock information is sent as it is returned, so a null return
                                // is written as null.
                                NdRepositoryEntryLockInfo lockInfo = server.getEntryLockInfo(context, path);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(lockInfo);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context and a location array. The reply is a two-dimensional
                        // array, the [][] at index 22.
                        case 22: { // getHistories(Object, NdLocation[])
                                Object context;
                                NdLocation[] locations;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Each inner array of the result may differ in length or be null.
                                // The whole structure is sent in the single writeObject below.
                                NdRepositoryVersionHistory[][] histories = server.getHistories(context, locations);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // Serializing a nested array writes every inner array and
                                        // element, so a failure on any element surfaces as
                                        // MarshalException.
                                        out.writeObject(histories);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Three reads: context, a single NdLocation, then a version String, in the
                        // order of entry 23.
                        case 23: { // getItemByVersion(Object, NdLocation, String)
                                Object context;
                                NdLocation location;
                                String version;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        location = (NdLocation)in.readObject();
                                        version = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Returns one remote entry for the given location and version; the
                                // skeleton does no lookup of its own.
                                NdRepositoryRemoteEntry entry = server.getItemByVersion(context, location, version);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(entry);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context and a path. The reply is an NdRepositoryItemContent
                        // object rather than a primitive.
                        case 24: { // getItemContent(Object, String)
                                Object context;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The content is produced on the server and then serialized as a
                                // whole into the reply.
                                NdRepositoryItemContent content = server.getItemContent(context, path);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // An IOException here, including a content class that
                                        // cannot be serialized, becomes MarshalException after
                                        // getItemContent has already finished.
                                        out.writeObject(content);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Only the context is read. The reply is a converter object.
                        case 25: { // getItemContentConverter(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The converter itself is returned, so its class must be
                                // serializable for the write below to succeed.
                                NdRepositoryItemContentConverter converter = server.getItemContentConverter(context);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(converter);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same layout as case 22, a context followed by a location array. The
                        // reply is a two-dimensional array of labels, as the [][] at index 26
                        // shows.
                        case 26: { // getLabels(Object, NdLocation[])
                                Object context;
                                NdLocation[] locations;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Inner arrays may be empty or of different lengths. All of them
                                // are written together in one writeObject.
                                NdRepositoryVersionLabel[][] labels = server.getLabels(context, locations);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(labels);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context and a path; the reply is a java.util.Date.
                        case 27: { // getLastModified(Object, String)
                                Object context;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The Date is returned as an object, so a null date is sent as
                                // null rather than as a primitive timestamp.
                                Date lastModified = server.getLastModified(context, path);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // A Date has no primitive write method, so it is
                                        // serialized with writeObject like every other object
                                        // result.
                                        out.writeObject(lastModified);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // No arguments, so nothing is read. The input stream is still released
                        // before the server call, keeping the read, release, invoke, reply order
                        // of every other case.
                        case 28: { // getLockConcurrencyModel()
                                call.releaseInputStream();
                                // The only call besides getSerializationConverter that takes no
                                // context. It is made directly on the server instance.
                                int concurrencyModel = server.getLockConcurrencyModel();
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // An int return is written with writeInt, so the receiving
                                        // side must read a raw four-byte int rather than an
                                        // object.
                                        out.writeInt(concurrencyModel);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Context-only read, like case 20, with a String result.
                        case 29: { // getRepositoryName(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The repository name is passed back exactly as the server returns
                                // it, including null.
                                String repositoryName = server.getRepositoryName(context);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(repositoryName);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Second argument-free case. Like case 28 it only releases the input
                        // stream before calling the server.
                        case 30: { // getSerializationConverter()
                                call.releaseInputStream();
                                // Takes no context, so the same converter request works without a
                                // connection object being sent.
                                NdRepositoryItemContentConverter converter = server.getSerializationConverter();
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // The converter is serialized into the reply, so a class
                                        // that cannot be serialized fails here with
                                        // MarshalException.
                                        out.writeObject(converter);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context and a location array. The reply is a one-dimensional
                        // array, the single [] at index 31.
                        case 31: { // getStatusInfos(Object, NdLocation[])
                                Object context;
                                NdLocation[] locations;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The array of result sets is written in one call, so an empty or
                                // null array reaches the caller as it is.
                                NdRepositoryVersionResultSet[] statusInfos = server.getStatusInfos(context, locations);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(statusInfos);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same input layout as case 31, a context followed by a location array,
                        // but it returns lock information.
                        case 32: { // getVersionedEntryLockInfos(Object, NdLocation[])
                                Object context;
                                NdLocation[] locations;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Returns one lock-info element per result the server produces;
                                // the skeleton neither checks nor resizes the array.
                                NdRepositoryEntryLockInfo[] lockInfos = server.getVersionedEntryLockInfos(context, locations);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(lockInfos);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Context-only read with a boolean result.
                        case 33: { // hasAuthorizationManager(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The boolean comes straight from the server and is written below
                                // with no conversion.
                                boolean result = server.hasAuthorizationManager(context);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // writeBoolean writes a single primitive, not a boxed
                                        // Boolean, so the receiver must read it as a primitive
                                        // boolean.
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same layout and reply form as case 33; only the server method differs.
                        case 34: { // hasVersionManager(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The result is a primitive boolean, so a null cannot be returned
                                // here.
                                boolean result = server.hasVersionManager(context);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Context-only read followed by a primitive boolean reply.
                        case 35: { // isConnected(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The connection state is reported for the context that was just
                                // read, and is written as a raw boolean.
                                boolean result = server.isConnected(context);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads an Object, then a String, then a boolean. The boolean comes last
                        // and is read as a primitive.
                        case 36: { // isDirectoryLocked(Object, String, boolean)
                                Object context;
                                String path;
                                boolean flag;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                        // flag is taken with readBoolean after both objects, so
                                        // the stream must hold exactly that order.
                                        flag = (boolean)in.readBoolean();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The lock test result is written below as a raw boolean.
                                boolean result = server.isDirectoryLocked(context, path, flag);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // The feature code arrives as a raw int. This skeleton does not check its
                        // range, so every int value reaches isFeatureSupported.
                        case 37: { // isFeatureSupported(Object, int)
                                Object context;
                                int feature;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        // The int is read with readInt, so the sender must write a
                                        // primitive int after the context object.
                                        feature = (int)in.readInt();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // A false result is an ordinary normal return and is written like
                                // true.
                                boolean result = server.isFeatureSupported(context, feature);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same object, String, boolean layout as case 36, routed to isItemLocked
                        // by operation number 38.
                        case 38: { // isItemLocked(Object, String, boolean)
                                Object context;
                                String path;
                                boolean flag;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                        // The trailing boolean is read as a primitive after the
                                        // path String.
                                        flag = (boolean)in.readBoolean();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Returns a primitive boolean, so a null value cannot occur here.
                                boolean result = server.isItemLocked(context, path, flag);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Context-only read with a boolean reply, like cases 33 to 35.
                        case 39: { // isPersistentConnectionEnabled(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Reports the setting for the given context. The skeleton keeps no
                                // state between calls, so it records nothing when case 16 changes
                                // the setting.
                                boolean result = server.isPersistentConnectionEnabled(context);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Context-only layout, separate from case 35 only by operation number 40.
                        case 40: { // isServerConnected(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The boolean result is sent as a primitive by the writeBoolean
                                // below.
                                boolean result = server.isServerConnected(context);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a single NdLocation and a boolean after the context, unlike the
                        // array-taking cases.
                        case 41: { // isVersioned(Object, NdLocation, boolean)
                                Object context;
                                NdLocation location;
                                boolean flag;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        location = (NdLocation)in.readObject();
                                        // The boolean follows the NdLocation object and is read
                                        // with readBoolean.
                                        flag = (boolean)in.readBoolean();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The answer is computed by the server for this one location and
                                // returned as a primitive boolean.
                                boolean result = server.isVersioned(context, location, flag);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context and a path. The reply is a boolean rather than void.
                        case 42: { // lockDirectory(Object, String)
                                Object context;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The lock outcome comes back as a boolean written below. A false
                                // result is a normal return and is not turned into an exception
                                // here.
                                boolean result = server.lockDirectory(context, path);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same layout and reply as case 42, routed to lockItem by operation number
                        // 43.
                        case 43: { // lockItem(Object, String)
                                Object context;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // As in case 42, a false result is written like any other value
                                // and does not raise an exception.
                                boolean result = server.lockItem(context, path);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeBoolean(result);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Three reads: context, path, then name. The reply is a single remote
                        // entry.
                        case 44: { // lookupEntry(Object, String, String)
                                Object context;
                                String path;
                                String name;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                        name = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The skeleton does not interpret path and name; they go to the
                                // server unchanged. The result may be null.
                                NdRepositoryRemoteEntry entry = server.lookupEntry(context, path, name);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        // The entry is serialized into the reply. A null entry is
                                        // sent as null, and an entry that cannot be serialized
                                        // fails as MarshalException.
                                        out.writeObject(entry);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Context-only read with a void result, the counterpart of case 7.
                        case 45: { // openAuthorizationConnection(Object)
                                Object context;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Nothing is returned, so opening the authorization connection is
                                // confirmed only by the normal-return marker.
                                server.openAuthorizationConnection(context);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // An object followed by a raw int. The int is read with readInt and is not
                        // range-checked here.
                        case 46: { // openConnection(Object, int)
                                Object context;
                                int mode;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        // The stream must hold a primitive int after the context
                                        // object.
                                        mode = (int)in.readInt();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The mode value is passed on as read, and the void result leaves
                                // only the normal-return marker to send.
                                server.openConnection(context, mode);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads the context, an NdWorkspaceConnection, and a path String. Case 10
                        // reads the same connection type but on its own, with no context.
                        case 47: { // populateWorkspace(Object, NdWorkspaceConnection, String)
                                Object context;
                                NdWorkspaceConnection connection;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        // The connection object must deserialize here. If its
                                        // class cannot be loaded, the call ends with
                                        // UnmarshalException before populateWorkspace runs.
                                        connection = (NdWorkspaceConnection)in.readObject();
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Void result, so the reply carries no data beyond the
                                // normal-return marker.
                                server.populateWorkspace(context, connection, path);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context, then two Strings held in owner and path, in that order.
                        case 48: { // releaseCheckedOutItems(Object, String, String)
                                Object context;
                                String owner;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        owner = (String)in.readObject();
                                        // Swapping the two Strings on the sending side goes
                                        // undetected here, because both are cast to String.
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The array of lock information returned by the server is sent as
                                // a whole by the writeObject below.
                                NdRepositoryEntryLockInfo[] lockInfos = server.releaseCheckedOutItems(context, owner, path);
                                try {
                                        ObjectOutput out = call.getResultStream(true);
                                        out.writeObject(lockInfos);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same context, path, name layout as case 49's sibling case 50, routed by
                        // operation number alone.
                        case 49: { // removeDirectory(Object, String, String)
                                Object context;
                                String path;
                                String name;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                        name = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Void result. An exception from removeDirectory leaves dispatch
                                // before the result stream is requested.
                                server.removeDirectory(context, path, name);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same three-object layout as case 49, dispatched to removeItem.
                        case 50: { // removeItem(Object, String, String)
                                Object context;
                                String path;
                                String name;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                        name = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // No return value; success shows only as the normal-return marker.
                                server.removeItem(context, path, name);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context, a path, and an attribute array, in the order of entry
                        // 51.
                        case 51: { // setEntryAttributes(Object, String, NdRepositoryEntryAttribute[])
                                Object context;
                                String path;
                                NdRepositoryEntryAttribute[] attributes;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                        // The array may be null or empty and is passed to the
                                        // server in either case.
                                        attributes = (NdRepositoryEntryAttribute[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The attributes go to the server exactly as deserialized, and no
                                // value is returned.
                                server.setEntryAttributes(context, path, attributes);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context, a path, and an NdRepositoryItemContent, the input
                        // counterpart of case 24's reply.
                        case 52: { // setItemContent(Object, String, NdRepositoryItemContent)
                                Object context;
                                String path;
                                NdRepositoryItemContent content;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                        // The content must deserialize here. Failure to load its
                                        // class becomes UnmarshalException before setItemContent
                                        // runs.
                                        content = (NdRepositoryItemContent)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Void result, so nothing but the normal-return marker follows.
                                server.setItemContent(context, path, content);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same layout as case 14 (context, NdLocation[], String), dispatched to
                        // setLabel.
                        case 53: { // setLabel(Object, NdLocation[], String)
                                Object context;
                                NdLocation[] locations;
                                String label;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                        // The label String is passed through even when it is null
                                        // or empty.
                                        label = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // No return value. Any exception from setLabel propagates out of
                                // dispatch.
                                server.setLabel(context, locations, label);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Reads a context and a String held in factoryClass. The skeleton only
                        // passes the String on; what it names is handled by the server method.
                        case 54: { // setRepositoryEntryFactory(Object, String)
                                Object context;
                                String factoryClass;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        factoryClass = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Void result, so only the normal-return marker is produced.
                                server.setRepositoryEntryFactory(context, factoryClass);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Context-and-path layout, the void counterpart of the boolean-returning
                        // case 42.
                        case 55: { // unlockDirectory(Object, String)
                                Object context;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Returns nothing, so unlocking is confirmed only by a normal
                                // return.
                                server.unlockDirectory(context, path);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Same layout as case 55, routed to unlockItem by operation number 56.
                        case 56: { // unlockItem(Object, String)
                                Object context;
                                String path;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        path = (String)in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Void result. An exception here leaves dispatch without a result
                                // stream being opened.
                                server.unlockItem(context, path);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // First update overload, index 57: a context, a single NdLocation, then a
                        // boolean.
                        case 57: { // update(Object, NdLocation, boolean)
                                Object context;
                                NdLocation location;
                                boolean flag;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        location = (NdLocation)in.readObject();
                                        // The boolean follows the NdLocation object and is read as
                                        // a primitive.
                                        flag = (boolean)in.readBoolean();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // The declared type NdLocation, together with the boolean, selects
                                // this overload. Case 58's NdLocation[] selects the other one.
                                server.update(context, location, flag);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Second update overload, index 58 and the last table entry: a context
                        // followed by a location array.
                        case 58: { // update(Object, NdLocation[])
                                Object context;
                                NdLocation[] locations;
                                try {
                                        ObjectInput in = call.getInputStream();
                                        context = (Object)in.readObject();
                                        locations = (NdLocation[])in.readObject();
                                } catch (IOException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } catch (ClassNotFoundException e) {
                                        throw new UnmarshalException("error unmarshalling arguments", e);
                                } finally {
                                        call.releaseInputStream();
                                }
                                // Passing an NdLocation[] resolves to the two-parameter update,
                                // distinct from case 57.
                                server.update(context, locations);
                                try {
                                        call.getResultStream(true);
                                        break;
                                } catch (IOException e) {
                                        throw new MarshalException("error marshalling return", e);
                                }
                        }
                        // Any opnum outside 0..58, for example 59 or -1, ends here with
                        // UnmarshalException, and no server method runs.
                        default:
                                throw new UnmarshalException("invalid method number");
                }
        }
}
