/*
 * Runs methods on smart-forms model classes that are loaded by name through reflection, and edits
 * content containers by child position. invoke takes the cached instance for a model type, calls
 * its initialize method with the Base64-decoded argument, calls the requested method, converts a
 * Hashtable or Vector result to a String array, and finally calls dispose. Model objects and the
 * Method objects looked up on them live in two Hashtables on a lazily created shared instance. As
 * a result, one model object per type is reused and re-initialized across calls.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.util.NdBase64;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdPromSmartFormsContentUtil {

	/**
	 * These three class names are loaded with Class.forName; the four model type codes map onto
	 * them, and both rule types share the last one.
	 */
	private static String formModelClassName = "com.quarilix.smartform.model.NdDevSmartFormsFormModelImpl";

	private static String pageModelClassName = "com.quarilix.smartform.model.NdDevSmartFormsPageModelImpl";

	private static String ruleClassName = "com.quarilix.smartform.model.rules.NdDevSmartFormRule";

	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static NdPromSmartFormsContentUtil sharedInstance = null;

	/**
	 * Maps a boxed model type code to its cached model object.
	 */
	private Hashtable modelInstances = null;

	/**
	 * Maps each cached model object to its own Hashtable from method name to Method;
	 * _getModelInstance adds this entry whenever it caches a new model.
	 */
	private Hashtable methodCaches = null;

	NdPromSmartFormsContentUtil() {
		modelInstances = new Hashtable();
		methodCaches = new Hashtable();
	}

	public static NdPromSmartFormsContentUtil getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new NdPromSmartFormsContentUtil();
		}
		return sharedInstance;
	}

	/**
	 * Empty arrays replace null so that the reflective lookup and call see a no-argument
	 * signature.
	 */
	public Object invoke(int modelType, String methodName,
			Class[] parameterTypes, Object[] arguments, String initArgument) {
		if (parameterTypes == null) {
			parameterTypes = new Class[] {};
		}

		if (arguments == null) {
			arguments = new Object[] {};
		}

		Object modelInstance = null;
		Object retVal = null;
		try {
			modelInstance = _getModelInstance(modelType);
			// The shared instance is re-initialized with the decoded argument on every call,
			// because the same object serves every caller of this model type.
			Method method = findCachedMethod(modelInstance, "initialize",
					new Class[] { String.class });
			if (method != null) {
				method.invoke(modelInstance, new Object[] { decodeBase64(initArgument) });
			}

			// The cache key is the method name alone, so a later call with the same name reuses
			// the first Method found, whatever parameterTypes it passes.
			method = findCachedMethod(modelInstance, methodName,
					parameterTypes);
			if (method != null) {
				retVal = method.invoke(modelInstance, arguments);
			}

			// retVal stays null for a void method, and null is then returned.
			return toStringArray(retVal);
		} catch (IllegalArgumentException e) {
			throw new NdWrappedRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new NdWrappedRuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new NdWrappedRuntimeException(e);
		} finally {
			// dispose runs after every attempt, whether it succeeds or fails, and its own
			// exceptions are swallowed so they cannot replace the result or the original
			// exception.
			if (modelInstance != null) {
				Method method = findCachedMethod(modelInstance, "dispose",
						new Class[] {});
				if (method != null) {
					try {
						method.invoke(modelInstance, new Object[] {});
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}

	}

	/**
	 * A Hashtable becomes an array of its keys in enumeration order, and a Vector becomes an array
	 * of its elements; each key or element must be a String, or the cast throws
	 * ClassCastException. Any other value, including null, is returned as is.
	 */
	private Object toStringArray(Object obj) {
		if (obj instanceof Hashtable) {
			Hashtable hash = (Hashtable) obj;
			int i = 0;
			String[] retVal = new String[hash.size()];
			Enumeration keysEnum = hash.keys();
			String res = "";
			while (keysEnum.hasMoreElements()) {
				String key = (String) keysEnum.nextElement();
				retVal[i++] = key;
			}
			return retVal;

		} else if (obj instanceof Vector) {
			Vector vector = (Vector) obj;
			String[] retVal = new String[vector.size()];
			String res = "";
			for (int i = 0; i < vector.size(); ++i) {
				String key = (String) vector.elementAt(i);
				retVal[i] = key;
			}
			return retVal;

		} else {
			return obj;
		}

	}

	/**
	 * Returns null only when the instance has no method cache, which happens for objects not
	 * created by _getModelInstance; a method that cannot be found makes lookupMethod throw
	 * instead.
	 */
	private Method findCachedMethod(Object modelInstance, String name,
			Class[] parameterTypes) {
		if (methodCaches != null && methodCaches.containsKey(modelInstance)) {
			Hashtable methods = (Hashtable) methodCaches.get(modelInstance);
			if (methods.containsKey(name)) {
				return (Method) methods.get(name);
			} else {
				Method m = lookupMethod(modelInstance, name, parameterTypes);
				if (m != null) {
					methods.put(name, m);
				}
				return m;
			}
		} else {
			return null;
		}
	}

	/**
	 * Uses Class.getMethod, so only public methods are found, including inherited ones.
	 */
	private Method lookupMethod(Object modelInstance, String name,
			Class[] parameterTypes) {
		try {
			Class klass = modelInstance.getClass();
			return klass.getMethod(name, parameterTypes);
		} catch (SecurityException e) {
			throw new NdWrappedRuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw (new NdWrappedRuntimeException(e));
		}
	}

	/**
	 * The first call for a type creates and caches the model and its empty method cache; later
	 * calls return the same object. Each call boxes a new Integer key, and Integer equality lets
	 * it find the stored entry.
	 */
	public Object _getModelInstance(int modelType) {
		if (modelInstances != null
				&& modelInstances.containsKey(new Integer(modelType))) {
			return modelInstances.get(new Integer(modelType));
		} else {
			Object instance = createModelInstance(modelType);
			if (instance != null) {
				modelInstances.put(new Integer(modelType), instance);
				methodCaches.put(instance, new Hashtable());
			}
			return instance;
		}
	}

	/**
	 * An unknown type leaves className empty, so Class.forName fails and the
	 * ClassNotFoundException is rethrown wrapped.
	 */
	private Object createModelInstance(int modelType) {
		String className = "";
		switch (modelType) {
		case NdPromSmartFormsEntity.FORM_MODEL_TYPE:
			className = formModelClassName;
			break;
		case NdPromSmartFormsEntity.PAGE_MODEL_TYPE:
			className = pageModelClassName;
			break;
		// Rule and event-rule model types share one model class.
		case NdPromSmartFormsEntity.RULE_MODEL_TYPE:
		case NdPromSmartFormsEntity.EVENT_RULE_MODE_TYPE:
			className = ruleClassName;
			break;
		default:
			break;
		}

		Class klass = null;
		try {
			klass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NdWrappedRuntimeException(e);
		}
		try {
			// newInstance requires an accessible no-argument constructor; failures are rethrown
			// wrapped.
			return klass.newInstance();
		} catch (InstantiationException e) {
			throw new NdWrappedRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new NdWrappedRuntimeException(e);
		}

	}

	/**
	 * The decoded bytes become a String using the platform default charset.
	 */
	private String decodeBase64(String initArgument) {
		byte[] arr = NdBase64.decode(initArgument);
		String str = new String(arr);

		return str;
	}

	/**
	 * Inserts the node's container right after the nearest earlier sibling that still exists in
	 * root, shifted by refDelta. A node that is not an AbstractPromEntity is ignored, though the
	 * index is still computed.
	 */
	public void insertNodeAt(NdContentContainer root, Object node,
			String[][] prevChildren, int currentIndex, int refDelta) {
		NdContentContainer insertedNode = null;
		if (node instanceof AbstractPromEntity) {
			insertedNode = ((AbstractPromEntity) node).getContentContainer();
		}
		int refIndex = getInsertionIndex(root, prevChildren, currentIndex)
				+ refDelta;

		if (insertedNode != null) {
			root.insertElementAt(insertedNode, refIndex);
		}

	}

	/**
	 * prevChildren[k] lists the entries of group k. The search walks the groups from
	 * currentIndex-1 back to 0 and, within a group, takes the first entry that root can locate.
	 * Example: with currentIndex 2, nothing from group 1 found, and an entry of group 0 found at
	 * index 4, the result is 5. When nothing is found, or currentIndex is 0, the result is 0.
	 */
	public int getInsertionIndex(NdContentContainer root,
			String[][] previousChildren, int currentIndex) {

		for (int k = currentIndex - 1; k >= 0; k--) {
			for (int i = 0; i < previousChildren[k].length; i++) {
				int index = root.locateChild(previousChildren[k][i]);
				if (index != -1) {
					return index + 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Removes only the first child equal to the node's container; a node that is not an entity, or
	 * a container that is not found, leaves root unchanged.
	 */
	public void removeNode(NdContentContainer root, Object node) {
		NdContentContainer removedNode = null;
		if (node instanceof AbstractPromEntity) {
			removedNode = ((AbstractPromEntity) node).getContentContainer();
		}

		for (int i = 0; removedNode != null && i < root.getElementCount(); i++) {
			if (root.getElementAt(i).equals(removedNode)) {
				root.removeElementAt(i);
				return;
			}
		}

	}
	
	/**
	 * An index at or beyond the child count is ignored.
	 */
	public void removeNode(NdContentContainer root, int index) {
		if (root.getElementCount() > index) {
			root.removeElementAt(index);
		}
	}
}
