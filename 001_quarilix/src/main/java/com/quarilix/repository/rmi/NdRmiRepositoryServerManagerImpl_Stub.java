/*
 * Client-side proxy that forwards each repository-server management call across Java RMI and hands
 * back the remote result. Every method follows the same sequence on the inherited remote
 * reference: open a call with newCall for a fixed operation number, write the arguments in
 * parameter order, invoke, read the return value if there is one, then release the call with done.
 * The operations table and the interface hash are shared static state. A method's number is its
 * position in that table, so the table order, the numbers used in the methods and the remote side
 * must all agree. Failures reach callers only as RemoteException subtypes or runtime exceptions.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryClientInfo;
import com.quarilix.repository.base.NdRepositoryInfo;
import com.quarilix.repository.base.NdRepositoryItemInfo;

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

/**
 * Implements the remote manager interface purely by marshalling, and keeps no state of its own
 * beyond the reference handed to the superclass.
 */
public final class NdRmiRepositoryServerManagerImpl_Stub
    extends RemoteStub
    implements NdRmiRemoteRepositoryServerManager, Remote
{
    /**
     * Signatures of the remote operations, indexed 0 to 18 by the third newCall argument; for
     * example checkSession uses index 2 and start uses 14. Inserting or reordering entries shifts
     * those numbers, and every method would then dispatch to the wrong operation. Overloads such
     * as the two getCheckedOutItemInfos forms are told apart only by their distinct positions, 3
     * and 4.
     */
    private static final Operation[] operations = {
	new Operation("boolean checkRepositoryKey(java.lang.String)"),
	new Operation("boolean checkRepositoryUser(java.lang.String)"),
	new Operation("boolean checkSession(java.lang.String)"),
	new Operation("com.quarilix.repository.base.NdRepositoryItemInfo getCheckedOutItemInfos(java.lang.String)[]"),
	new Operation("com.quarilix.repository.base.NdRepositoryItemInfo getCheckedOutItemInfos(java.lang.String, java.lang.String)[]"),
	new Operation("com.quarilix.repository.base.NdRepositoryClientInfo getClientInfos(java.lang.String)[]"),
	new Operation("com.quarilix.repository.base.NdRepositoryItemInfo getLockedItemInfos(java.lang.String)[]"),
	new Operation("com.quarilix.repository.base.NdRepositoryItemInfo getLockedItemInfosBySession(java.lang.String, java.lang.String)[]"),
	new Operation("com.quarilix.repository.base.NdRepositoryItemInfo getLockedItemInfosByUser(java.lang.String, java.lang.String)[]"),
	new Operation("com.quarilix.repository.base.NdRepositoryInfo getRepositoryInfos()[]"),
	new Operation("void releaseCheckedOutEntries(java.lang.String, java.lang.String)"),
	new Operation("void releaseCheckedOutEntries(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void releaseCheckedOutEntriesByUser(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void shutdown()"),
	new Operation("void start()"),
	new Operation("void unlockEntries(java.lang.String, java.lang.String)"),
	new Operation("void unlockEntries(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void unlockEntriesBySession(java.lang.String, java.lang.String)"),
	new Operation("void unlockEntriesByUser(java.lang.String, java.lang.String, java.lang.String)")
    };

    // Interface hash passed with every call of the stub protocol
    private static final long interfaceHash = -8108094397031891614L;
    /**
     * No reference is supplied here, yet every method dereferences the inherited ref. A stub built
     * this way therefore needs its reference set later, as when it is read back from an object
     * stream.
     */
    public NdRmiRepositoryServerManagerImpl_Stub() {
    }

    /**
     * Stores the remote reference through which every call in this class is opened, invoked and
     * released.
     */
    public NdRmiRepositoryServerManagerImpl_Stub(RemoteRef ref) {
	super(ref);
    }

    /**
     * Sends the single string as operation 0 and reads back one primitive boolean written by the
     * remote side.
     */
    public boolean checkRepositoryKey(final java.lang.String value) throws RemoteException {
	try {
	    // Opens a call bound to this stub; index 0 selects the checkRepositoryKey signature from
	    // the operations table.
	    RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// Written with writeObject, so a null string is sent as a null reference rather than
		// failing locally.
		out.writeObject(value);
	    } catch (IOException e) {
		// Any stream failure while writing arguments becomes a MarshalException, a RemoteException
		// subtype, so it passes the outer RemoteException catch unchanged.
		throw new MarshalException("error marshalling arguments", e);
	    }
	    // Performs the round trip; an exception from the remote method or from the transport
	    // surfaces here and skips reading the result.
	    ref.invoke(call);
	    boolean result;
	    try {
		ObjectInput in = call.getInputStream();
		// Read with readBoolean rather than readObject because a primitive return travels as raw
		// data, and the remote side must write it the same way.
		result = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		// Runs whether or not reading succeeded, so the call is released even when an
		// UnmarshalException is thrown.
		ref.done(call);
	    }
	    return result;
	} catch (RuntimeException e) {
	    // Unchecked exceptions, including any raised by the remote reference itself, propagate
	    // unchanged.
	    throw e;
	} catch (RemoteException e) {
	    // This catch must come before the general Exception catch, so that remote failures keep
	    // their declared type instead of being wrapped.
	    throw e;
	} catch (Exception e) {
	    // Any other checked exception is not declared by the interface method, so it is wrapped in
	    // UnexpectedException, which callers can still handle as a RemoteException.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Same protocol as checkRepositoryKey, but dispatched as operation 1.
     */
    public boolean checkRepositoryUser(final java.lang.String value) throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(value);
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
     * Same protocol as the other boolean checks, dispatched as operation 2 with one string
     * argument.
     */
    public boolean checkSession(final java.lang.String value) throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(value);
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
     * One-argument overload, operation 3; the reply is a serialized array of item infos.
     */
    public NdRepositoryItemInfo[] getCheckedOutItemInfos(final String value) throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(value);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    NdRepositoryItemInfo[] result;
	    try {
		ObjectInput in = call.getInputStream();
		// The reply is cast to the array type. A mismatch throws ClassCastException, which leaves
		// through the RuntimeException catch, and a null reply is returned as null.
		result = (NdRepositoryItemInfo[]) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
		// ClassNotFoundException arises when this JVM cannot load a class named in the reply
		// stream, and it is reported the same way as a stream error.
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
     * Two-string overload, operation 4. The arguments are written first, then second, and the
     * remote side must read them in that order.
     */
    public NdRepositoryItemInfo[] getCheckedOutItemInfos(final String first, final String second)
	throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(first);
		out.writeObject(second);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    NdRepositoryItemInfo[] result;
	    try {
		ObjectInput in = call.getInputStream();
		result = (NdRepositoryItemInfo[]) in.readObject();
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
     * Operation 5; returns a serialized array of client infos, cast in the same way as the
     * item-info results.
     */
    public NdRepositoryClientInfo[] getClientInfos(final String value) throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(value);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    NdRepositoryClientInfo[] result;
	    try {
		ObjectInput in = call.getInputStream();
		result = (NdRepositoryClientInfo[]) in.readObject();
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
     * Operation 6; takes one string argument and returns an item-info array.
     */
    public NdRepositoryItemInfo[] getLockedItemInfos(final String value) throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(value);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    NdRepositoryItemInfo[] result;
	    try {
		ObjectInput in = call.getInputStream();
		result = (NdRepositoryItemInfo[]) in.readObject();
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
     * Operation 7; takes two strings, written in parameter order.
     */
    public NdRepositoryItemInfo[] getLockedItemInfosBySession(final String first, final String second)
	throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(first);
		out.writeObject(second);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    NdRepositoryItemInfo[] result;
	    try {
		ObjectInput in = call.getInputStream();
		result = (NdRepositoryItemInfo[]) in.readObject();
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
     * Operation 8; it differs from the by-session query only in its operation number, since both
     * send two strings and read the same array type.
     */
    public NdRepositoryItemInfo[] getLockedItemInfosByUser(final String first, final String second)
	throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(first);
		out.writeObject(second);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    NdRepositoryItemInfo[] result;
	    try {
		ObjectInput in = call.getInputStream();
		result = (NdRepositoryItemInfo[]) in.readObject();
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
     * Operation 9 takes no arguments, so the call goes straight from newCall to invoke without
     * opening the output stream.
     */
    public NdRepositoryInfo[] getRepositoryInfos() throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
	    ref.invoke(call);
	    NdRepositoryInfo[] result;
	    try {
		ObjectInput in = call.getInputStream();
		result = (NdRepositoryInfo[]) in.readObject();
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
     * Operation 10 returns nothing, so after invoke nothing is read back and the call is released
     * at once.
     */
    public void releaseCheckedOutEntries(final String first, final String second)
	throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(first);
		out.writeObject(second);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    // Reached only when invoke returns normally; if invoke throws, control passes directly to
	    // the catch blocks without this line.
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
     * Three-argument overload of the release operation, number 11; the extra string is written
     * last.
     */
    public void releaseCheckedOutEntries(final String first, final String second, final String third)
	throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(first);
		out.writeObject(second);
		out.writeObject(third);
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
     * Operation 12 writes three strings in parameter order and reads no result.
     */
    public void releaseCheckedOutEntriesByUser(final String first, final String second, final String third)
	throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(first);
		out.writeObject(second);
		out.writeObject(third);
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
     * Operation 13 has neither arguments nor a result, so the stub only opens, invokes and
     * releases the call.
     */
    public void shutdown() throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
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
     * Operation 14 has the same argument-free shape as shutdown and differs only in its number.
     */
    public void start() throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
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
     * Two-string overload of the unlock operation, number 15.
     */
    public void unlockEntries(final String first, final String second) throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(first);
		out.writeObject(second);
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
     * Three-string overload, number 16. It shares its method name with the two-string form and is
     * told apart on the wire only by its table position.
     */
    public void unlockEntries(final String first, final String second, final String third)
	throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(first);
		out.writeObject(second);
		out.writeObject(third);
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
     * Operation 17 sends two strings and reads no result.
     */
    public void unlockEntriesBySession(final String first, final String second)
	throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(first);
		out.writeObject(second);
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
     * Operation 18 is the last entry of the operations table; it writes three strings in order and
     * reads nothing back.
     */
    public void unlockEntriesByUser(final String first, final String second, final String third)
	throws RemoteException {
	try {
	    RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		out.writeObject(first);
		out.writeObject(second);
		out.writeObject(third);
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
}
