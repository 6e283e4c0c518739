/*
 * Forwards each NdRepositoryAccessor call over Java RMI to a remote object, using
 * RemoteRef.newCall, invoke and done. Every method opens a call by passing a fixed index into the
 * shared operations table together with interfaceHash. It then writes its arguments in parameter
 * order to the call's output stream and has the RemoteRef carry out the call. Non-void methods
 * then read a single return value and cast it to their declared type. Whatever the index, the
 * operations entry and the method body, they must stay in step, because the index is the only
 * thing that tells the calls apart. Checked exceptions other than RemoteException and each
 * method's declared repository exception come back wrapped in UnexpectedException.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.repository.server.NdRepositoryRemoteEntry;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.Hashtable;

/**
 * Holds no instance state beyond the ref inherited from RemoteObject, and the two static fields
 * are shared by all calls. Each method is an independent round trip, and nothing here enforces an
 * order between, for example, openConnection and the calls that pass its connection object.
 */
public final class NdRmiRepositoryAccessorImpl_Stub extends RemoteStub implements NdRepositoryAccessor, Remote {
	/**
	 * Position in this array is part of the contract, because each method passes its entry's index
	 * to newCall. Entry 0 is addDirectory, 12 is getLockConcurrencyModel and 28 is unlockItem. The
	 * two createServerRepository overloads are separate entries at 5 and 6. Inserting or
	 * reordering an entry shifts every later index, so the methods would then name the wrong
	 * operation.
	 */
	private static final Operation[] operations = {
			new Operation(
					"void addDirectory(java.lang.Object, java.lang.String, java.lang.String, com.quarilix.repository.base.NdRepositoryEntryAttribute[])"),
			new Operation(
					"void addItem(java.lang.Object, java.lang.String, java.lang.String, com.quarilix.repository.base.NdRepositoryItemContent, com.quarilix.repository.base.NdRepositoryEntryAttribute[])"),
			new Operation(
					"void checkAuthorizationRequest(java.lang.Object, java.lang.String, java.lang.String, java.lang.Object, int)"),
			new Operation("void closeAuthorizationConnection(java.lang.Object)"),
			new Operation("void closeConnection(java.lang.Object)"),
			new Operation(
					"java.lang.Object createServerRepository(com.quarilix.repository.config.NdRepositoryConfig)"),
			new Operation("java.lang.Object createServerRepository(java.util.Hashtable)"),
			new Operation(
					"com.quarilix.repository.server.NdRepositoryRemoteEntry getEntries(java.lang.Object, java.lang.String)[]"),
			new Operation(
					"com.quarilix.repository.base.NdRepositoryEntryAttribute getEntryAttributes(java.lang.Object, java.lang.String, java.lang.String[])[]"),
			new Operation(
					"com.quarilix.repository.base.NdRepositoryEntryLockInfo getEntryLockInfo(java.lang.Object, java.lang.String)"),
			new Operation(
					"com.quarilix.repository.base.NdRepositoryItemContent getItemContent(java.lang.Object, java.lang.String)"),
			new Operation("java.util.Date getLastModified(java.lang.Object, java.lang.String)"),
			new Operation("int getLockConcurrencyModel()"),
			new Operation("java.lang.String getRepositoryName(java.lang.Object)"),
			new Operation("boolean hasAuthorizationManager(java.lang.Object)"),
			new Operation("boolean isConnected(java.lang.Object)"),
			new Operation("boolean isDirectoryLocked(java.lang.Object, java.lang.String, boolean)"),
			new Operation("boolean isItemLocked(java.lang.Object, java.lang.String, boolean)"),
			new Operation("boolean lockDirectory(java.lang.Object, java.lang.String)"),
			new Operation("boolean lockItem(java.lang.Object, java.lang.String)"),
			new Operation(
					"com.quarilix.repository.server.NdRepositoryRemoteEntry lookupEntry(java.lang.Object, java.lang.String, java.lang.String)"),
			new Operation("void openAuthorizationConnection(java.lang.Object)"),
			new Operation("void openConnection(java.lang.Object, int)"),
			new Operation("void removeDirectory(java.lang.Object, java.lang.String, java.lang.String)"),
			new Operation("void removeItem(java.lang.Object, java.lang.String, java.lang.String)"),
			new Operation(
					"void setEntryAttributes(java.lang.Object, java.lang.String, com.quarilix.repository.base.NdRepositoryEntryAttribute[])"),
			new Operation(
					"void setItemContent(java.lang.Object, java.lang.String, com.quarilix.repository.base.NdRepositoryItemContent)"),
			new Operation("void unlockDirectory(java.lang.Object, java.lang.String)"),
			new Operation("void unlockItem(java.lang.Object, java.lang.String)"), };

	/**
	 * Passed unchanged as the last argument of every newCall, next to the operation index; no
	 * method computes or alters it.
	 */
	private static final long interfaceHash = 7350770803069308433L;

	/**
	 * Leaves the inherited ref unset, and RemoteObject restores it when a stub is deserialized.
	 * Every method dereferences ref, so a stub built this way cannot make calls until ref has been
	 * set.
	 */
	public NdRmiRepositoryAccessorImpl_Stub() {
		super();
	}

	/**
	 * Binds the stub to the given RemoteRef, which every method then uses to open, invoke and
	 * finish its call.
	 */
	public NdRmiRepositoryAccessorImpl_Stub(RemoteRef ref) {
		super(ref);
	}

	/**
	 * Sends the connection object, folder, name and attribute array as operation 0 and expects no
	 * return value. The other methods follow the same shape, changing only the index, the values
	 * written and whether a result is read.
	 */
	public void addDirectory(Object con, String folder, String name, NdRepositoryEntryAttribute[] atribs)
			throws NdRepositoryException, RemoteException {
		try {
			// Index 0 selects the addDirectory entry of operations, and newCall must open the call
			// before any argument can be written to it.
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 0, interfaceHash);

			try {
				// The writes define the order of values in the call stream: con, folder, name,
				// atribs. Reordering these lines changes which value lands in which parameter.
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(folder);
				out.writeObject(name);
				out.writeObject(atribs);
			} catch (java.io.IOException ex) {
				// An IOException while writing becomes a MarshalException, for example a
				// NotSerializableException from an argument that cannot be serialized. Being a
				// RemoteException, it then leaves through the outer RemoteException catch
				// unchanged.
				throw new MarshalException("error marshalling arguments", ex);
			}

			// invoke performs the remote call, and done then releases it. A void method has no
			// result stream to read.
			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			// Wraps any remaining checked exception so the method still throws only what its
			// signature declares.
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 1 works like addDirectory, but writes the item content between name and atribs,
	 * five values in all.
	 */
	public void addItem(Object con, String folder, String name, NdRepositoryItemContent item,
			NdRepositoryEntryAttribute[] atribs) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 1, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(folder);
				out.writeObject(name);
				out.writeObject(item);
				out.writeObject(atribs);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 2. Here NdRepositoryAuthorizationException, instead of NdRepositoryException, is
	 * the application exception passed through unchanged.
	 */
	public void checkAuthorizationRequest(Object con, String domain, String userNme, Object cred, int autorizationModel)
			throws NdRepositoryAuthorizationException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 2, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(domain);
				out.writeObject(userNme);
				out.writeObject(cred);
				// writeInt sends the model as a primitive rather than a boxed object; it stays
				// after cred to keep the stream order.
				out.writeInt(autorizationModel);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryAuthorizationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 3 sends the single cred argument. It shares the authorization exception type with
	 * checkAuthorizationRequest and openAuthorizationConnection.
	 */
	public void closeAuthorizationConnection(Object cred) throws NdRepositoryAuthorizationException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 3, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(cred);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryAuthorizationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 4 sends only the rep object. The method is void, so done follows invoke directly.
	 */
	public void closeConnection(Object rep) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 4, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(rep);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 5 is the first method here that reads a result. The object from the reply is
	 * returned as a plain Object, without any cast.
	 */
	public Object createServerRepository(NdRepositoryConfig config) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 5, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(config);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			// Reading the return value sits in its own try, so failures here are reported as
			// unmarshalling errors, separate from the marshalling errors raised while writing
			// arguments.
			try {
				ObjectInput in = call.getInputStream();
				return in.readObject();
			} catch (java.io.IOException ex) {
				// Both a stream failure and a reply class that cannot be loaded locally become
				// UnmarshalException, which, as a RemoteException, passes the outer catch
				// unchanged.
				throw new UnmarshalException("error unmarshalling return", ex);
			} catch (java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				// done runs in finally, so the call is released whether readObject returns or
				// throws; the returned value is already read before done runs.
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 6, the Hashtable overload. Only its index sets it apart from operation 5, so the
	 * two indices must not be swapped.
	 */
	public Object createServerRepository(Hashtable cfg) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 6, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(cfg);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return in.readObject();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} catch (java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 7 writes con and path and reads back an array of remote entries.
	 */
	public NdRepositoryRemoteEntry[] getEntries(Object con, String path)
			throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 7, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				// The cast checks the reply against the array type. A null reply passes and is
				// returned as null. An object of another type throws ClassCastException, a
				// RuntimeException, which reaches the caller unwrapped after done has run in
				// finally.
				return (NdRepositoryRemoteEntry[]) in.readObject();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} catch (java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 8 sends the String array of attribute names as one object and reads back an
	 * attribute array, cast the same way as in getEntries.
	 */
	public NdRepositoryEntryAttribute[] getEntryAttributes(Object con, String path, String[] atribs)
			throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 8, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
				out.writeObject(atribs);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return (NdRepositoryEntryAttribute[]) in.readObject();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} catch (java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 9 returns the lock info object read from the reply; a mismatched type fails at the
	 * cast, as in getEntries.
	 */
	public NdRepositoryEntryLockInfo getEntryLockInfo(Object con, String path)
			throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 9, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return (NdRepositoryEntryLockInfo) in.readObject();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} catch (java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 10 reads the content object for path with readObject, which deserializes the whole
	 * object graph before the cast.
	 */
	public NdRepositoryItemContent getItemContent(Object con, String path)
			throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 10, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return (NdRepositoryItemContent) in.readObject();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} catch (java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 11. The Date comes back through readObject like any other object, so a null
	 * written by the remote side is returned as null.
	 */
	public Date getLastModified(Object con, String path) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 11, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return (Date) in.readObject();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} catch (java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 12 is the only method that takes no arguments and declares no repository
	 * exception.
	 */
	public int getLockConcurrencyModel() throws RemoteException {
		try {
			// With no arguments, getOutputStream is never called and invoke follows newCall
			// directly.
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 12, interfaceHash);

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				// readInt cannot throw ClassNotFoundException, so only IOException is handled for
				// the reply.
				return in.readInt();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			// No application exception is declared, so every checked exception other than
			// RemoteException is wrapped here.
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 13 sends rep and reads the reply, which is cast to String.
	 */
	public String getRepositoryName(Object rep) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 13, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(rep);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return (String) in.readObject();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} catch (java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 14. The reply is read as a primitive with readBoolean, so there is no cast and no
	 * ClassNotFoundException to handle.
	 */
	public boolean hasAuthorizationManager(Object con) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 14, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return in.readBoolean();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 15 sends rep and reads a primitive boolean, in the same shape as
	 * hasAuthorizationManager.
	 */
	public boolean isConnected(Object rep) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 15, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(rep);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return in.readBoolean();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 16 writes two objects and then the boolean id with writeBoolean, so the flag is
	 * the last value in the stream.
	 */
	public boolean isDirectoryLocked(Object con, String path, boolean id)
			throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 16, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
				out.writeBoolean(id);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return in.readBoolean();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 17 has the same arguments and result as isDirectoryLocked; only the index passed
	 * to newCall differs.
	 */
	public boolean isItemLocked(Object con, String path, boolean id)
			throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 17, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
				out.writeBoolean(id);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return in.readBoolean();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 18 returns the boolean read from the reply, and this stub passes it on without
	 * interpreting it.
	 */
	public boolean lockDirectory(Object con, String path) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 18, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return in.readBoolean();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 19 has the same shape as lockDirectory, with index 19 instead of 18.
	 */
	public boolean lockItem(Object con, String path) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 19, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return in.readBoolean();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 20 writes con, path and id, then reads a single remote entry and casts it; a null
	 * reply comes back as null.
	 */
	public NdRepositoryRemoteEntry lookupEntry(Object con, String path, String id)
			throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 20, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
				out.writeObject(id);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);

			try {
				ObjectInput in = call.getInputStream();
				return (NdRepositoryRemoteEntry) in.readObject();
			} catch (java.io.IOException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} catch (java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling return", ex);
			} finally {
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 21 sends cred and reads nothing back; a failed authorization can only reach the
	 * caller as an exception.
	 */
	public void openAuthorizationConnection(Object cred) throws NdRepositoryAuthorizationException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 21, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(cred);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryAuthorizationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 22 writes the rep object, then repMode as a primitive int via writeInt.
	 */
	public void openConnection(Object rep, int repMode) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 22, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(rep);
				out.writeInt(repMode);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 23. removeItem uses 24 with the same three arguments, so the index alone separates
	 * the two.
	 */
	public void removeDirectory(Object con, String path, String id) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 23, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
				out.writeObject(id);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 24 writes con, path and id in that order and reads no reply.
	 */
	public void removeItem(Object con, String path, String id) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 24, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
				out.writeObject(id);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 25 serializes the whole attribute array as one object, so a null array is written
	 * as null and not rejected in this stub.
	 */
	public void setEntryAttributes(Object con, String path, NdRepositoryEntryAttribute[] atribs)
			throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 25, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
				out.writeObject(atribs);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 26 writes the item content after con and path; it is void, so done follows invoke
	 * with no reply read.
	 */
	public void setItemContent(Object con, String path, NdRepositoryItemContent item)
			throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 26, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
				out.writeObject(item);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 27 returns nothing, so the result of the unlock is only visible as the absence or
	 * presence of an exception.
	 */
	public void unlockDirectory(Object con, String path) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 27, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/**
	 * Operation 28 uses the last entry of operations, so an entry appended to the table would take
	 * index 29.
	 */
	public void unlockItem(Object con, String path) throws NdRepositoryException, RemoteException {
		try {
			RemoteCall call = ref.newCall((RemoteObject) this, operations, 28, interfaceHash);

			try {
				ObjectOutput out = call.getOutputStream();
				out.writeObject(con);
				out.writeObject(path);
			} catch (java.io.IOException ex) {
				throw new MarshalException("error marshalling arguments", ex);
			}

			ref.invoke(call);
			ref.done(call);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (NdRepositoryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}
}
