/*
 * Turns a tree of dynamic objects into Java beans. create maps the object's tag to a class, builds
 * the bean, and fills it. The bean can fill itself when it is a configuration item; otherwise the
 * reflective readResource fills it, calling create again for every nested object value. The
 * reflective path gathers all values per bean property first and calls the setters at the end, so
 * array properties receive every value at once. Tag lookups are cached until the search prefixes
 * change. A derived loader shares its parent's class loading context and falls back to the parent
 * for tags and the base path.
 */
package com.quarilix.dynobj;

import com.quarilix.util.NdClassLoadingContext;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Builds Java beans from dynamic objects.
 * <p>
 * The class name of a dynamic object is a tag. A tag resolves to a Java class through the tag
 * table, else through the class search prefixes (prefix + tag, each prefix ending in the class
 * name prefix, e.g. <code>com.quarilix.repository.file.Nd</code>), else as a full class name,
 * else through the loader this one was derived from.
 * <p>
 * Each property of the dynamic object sets the bean property of the same name (first letter in
 * either case): a string value is converted to the property's type; an object value is built as a
 * bean of the class its tag names, or of the property's declared type when the tag names no class
 * of that type. An object value whose tag matches no property name sets the property whose type
 * accepts the class the tag names. Several values of one array property fill the array in order.
 * A value that no property takes is skipped when unused values are allowed, else it fails the
 * load. The property <code>AllowUnusedValues</code> is read by the loaders themselves and never
 * counts as unused.
 * <p>
 * A bean that is a configuration item fills itself (readResource); classes listed in the table of
 * classes without a compatible readResource method are filled directly even if they have one.
 */
public class NdDynObjConfigLoader {
    /**
     * The loaders read this property themselves, so it is exempt from the unused-value check even
     * when the bean has no such property.
     */
    private static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";

    private NdClassLoadingContext classLoadingContext;
    private NdDynObjConfigLoader parentLoader;
    /**
     * Tried in order; each candidate class name is the prefix followed directly by the tag.
     */
    private String[] classSearchPrefixes = new String[0];
    /**
     * Maps a tag to a full class name. It is consulted before the prefixes are tried.
     */
    private Hashtable tagToClassNameTable = new Hashtable();
    /**
     * Keyed by class name. Only the presence of a key matters; the stored value is never read.
     */
    private Hashtable classHasNoCompatReadResourceMethodTable = new Hashtable();
    /**
     * When false, a value that no bean property takes makes readResource throw
     * IntrospectionException.
     */
    private boolean allowUnusedValues;
    /**
     * Null means the path of the parent loader applies; see getBaseFilePath.
     */
    private String baseFilePath;
    /**
     * Maps each tag already looked up to its Class, or to Boolean.FALSE when nothing was found,
     * because a Hashtable cannot hold null. The marker keeps failed tags from being searched
     * again.
     */
    private final Hashtable resolvedClasses = new Hashtable();

    public NdDynObjConfigLoader() {
    }

    /**
     * Creates a loader that loads classes through the given context; a null context means the
     * class loader of the program.
     */
    public NdDynObjConfigLoader(NdClassLoadingContext classLoadingContext) {
        this.classLoadingContext = classLoadingContext;
    }

    /**
     * Creates a loader derived from the given one: it has its own search settings, takes the
     * class loading context, the base file path and the unused-values setting of the given
     * loader, and resolves through it the tags its own settings do not.
     */
    protected NdDynObjConfigLoader(NdDynObjConfigLoader parentLoader) {
        // The base file path is not copied here. getBaseFilePath asks the parent each time, so a
        // path the parent sets later is still seen. The prefixes and tables start empty.
        this.parentLoader = parentLoader;
        if (parentLoader != null) {
            this.classLoadingContext = parentLoader.classLoadingContext;
            this.allowUnusedValues = parentLoader.allowUnusedValues;
        }
    }

    /**
     * Builds the table that maps tags to class names. Each row holds a full class name followed by
     * one or more tags.
     */
    public static Hashtable createTagToClassNameTable(String[][] rows) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < rows.length; i++) {
            // Column 0 holds the class name and every later column holds a tag for it. For example
            // {"a.b.NdFile", "File", "file"} maps both tags to a.b.NdFile. A duplicate tag keeps
            // the last row's class, and a row with only a class name adds nothing.
            for (int j = 1; j < rows[i].length; j++) {
                table.put(rows[i][j], rows[i][0]);
            }
        }
        return table;
    }

    /**
     * Builds the table of classes that are filled directly, never through a readResource method
     * of their own.
     */
    public static Hashtable createClassHasNoCompatReadResourceMethodTable(String[] classNames) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < classNames.length; i++) {
            table.put(classNames[i], Boolean.TRUE);
        }
        return table;
    }

    public void setClassSearchPrefixes(String[] prefixes) {
        // The array is cloned so later changes to the caller's array have no effect. The cache is
        // cleared because a tag may resolve differently under new prefixes.
        classSearchPrefixes = prefixes != null ? prefixes.clone() : new String[0];
        resolvedClasses.clear();
    }

    public void setClassSearchPrefixes(String[] prefixes, Hashtable tagToClassNames, Hashtable classesWithoutCompatReadResource) {
        // The cache is cleared here, before the tables are replaced, so no lookup made under the
        // old table stays cached. Null tables become empty ones.
        setClassSearchPrefixes(prefixes);
        tagToClassNameTable = tagToClassNames != null ? tagToClassNames : new Hashtable();
        classHasNoCompatReadResourceMethodTable = classesWithoutCompatReadResource != null ? classesWithoutCompatReadResource : new Hashtable();
    }

    public void addClassSearchPrefix(String prefix) {
        String[] prefixes = new String[classSearchPrefixes.length + 1];
        System.arraycopy(classSearchPrefixes, 0, prefixes, 0, classSearchPrefixes.length);
        // The new prefix goes last, so it has the lowest precedence among the prefixes. The call
        // below also clears the cache.
        prefixes[classSearchPrefixes.length] = prefix;
        setClassSearchPrefixes(prefixes);
    }

    public void setAllowUnusedValues(boolean allowUnusedValues) {
        this.allowUnusedValues = allowUnusedValues;
    }

    /**
     * Sets the folder, ending with a file separator, that file path consumers built by this
     * loader resolve relative paths against.
     */
    public void setBaseFilePath(String baseFilePath) {
        this.baseFilePath = baseFilePath;
    }

    /**
     * Returns the base file path of this loader, or of the loader it was derived from.
     */
    public String getBaseFilePath() {
        // Walks up the chain of parent loaders until one has a path set; null if none has.
        if (baseFilePath == null && parentLoader != null) {
            return parentLoader.getBaseFilePath();
        }
        return baseFilePath;
    }

    /**
     * Returns the folder of the given file, ending with a file separator; for example
     * "/opt/app/conf/" for "/opt/app/conf/repository.xml". A "file:" URL is taken as its path.
     */
    public static String extractBaseFilePath(String filePath) {
        if (filePath == null) {
            return null;
        }
        if (filePath.startsWith("file:")) {
            // Converting through a URI decodes escapes such as "%20". If the string is not a valid
            // absolute file URI, the constructor throws, and the prefix is simply cut off instead.
            try {
                filePath = new File(new java.net.URI(filePath)).getPath();
            }
            catch (Exception e) {
                filePath = filePath.substring("file:".length());
            }
        }
        // Making the path absolute resolves a relative one against the working folder, so a bare
        // "repository.xml" yields the working folder. Only a root path has no parent and gives
        // null.
        String parent = new File(filePath).getAbsoluteFile().getParent();
        if (parent == null) {
            return null;
        }
        // A root folder such as "/" already ends with the separator, so a second one is not added.
        return parent.endsWith(File.separator) ? parent : parent + File.separator;
    }

    /**
     * Builds the bean the given dynamic object describes.
     *
     * @throws ClassNotFoundException if its tag names no class
     */
    public Object create(NdDynObjObject dynObj)
        throws InvocationTargetException, IllegalAccessException, InstantiationException,
               IntrospectionException, ClassNotFoundException {
        String tag = dynObj.getDynObjClass().getName();
        Class beanClass = resolveClass(tag);
        if (beanClass == null) {
            throw new ClassNotFoundException(NdStrings.format("NoClassForTag", tag));
        }
        return create(dynObj, beanClass);
    }

    private Object create(NdDynObjObject dynObj, Class beanClass)
        throws InvocationTargetException, IllegalAccessException, InstantiationException,
               IntrospectionException, ClassNotFoundException {
        // The bean is filled completely before finishInitialization runs, whichever way it was
        // filled.
        Object bean = instantiate(dynObj, beanClass);
        // This interface is checked first, so a bean that implements both item interfaces gets the
        // variant that also receives this loader for building nested beans.
        if (bean instanceof NdDynObjConfigurationItem) {
            ((NdDynObjConfigurationItem) bean).readResource(this, dynObj);
        }
        else if (bean instanceof NdDynObjConfigItem
                 && !classHasNoCompatReadResourceMethodTable.containsKey(beanClass.getName())) {
            ((NdDynObjConfigItem) bean).readResource(dynObj);
        }
        else {
            readResource(bean, dynObj);
        }
        if (bean instanceof NdDynObjFactoryInstance) {
            ((NdDynObjFactoryInstance) bean).finishInitialization();
        }
        return bean;
    }

    /**
     * Creates the bean through the no-argument constructor of its class.
     */
    protected Object instantiate(NdDynObjObject dynObj, Class beanClass)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Interfaces and abstract classes are rejected up front with the loader's own message,
        // instead of a reflection failure.
        if (beanClass.isInterface() || Modifier.isAbstract(beanClass.getModifiers())) {
            throw new InstantiationException(NdStrings.format("CannotInstantiate", beanClass.getName()));
        }
        try {
            // getDeclaredConstructor also finds non-public constructors. setAccessible lets a
            // non-public class or constructor be built anyway.
            Constructor constructor = beanClass.getDeclaredConstructor(new Class[0]);
            if (!Modifier.isPublic(constructor.getModifiers()) || !Modifier.isPublic(beanClass.getModifiers())) {
                constructor.setAccessible(true);
            }
            return constructor.newInstance(new Object[0]);
        }
        catch (NoSuchMethodException e) {
            InstantiationException ie = new InstantiationException(NdStrings.format("CannotInstantiate", beanClass.getName()));
            ie.initCause(e);
            throw ie;
        }
        catch (InvocationTargetException e) {
            // An unchecked exception thrown by the constructor is rethrown as it is. A checked one
            // is wrapped, with its cause kept.
            if (e.getTargetException() instanceof RuntimeException) {
                throw (RuntimeException) e.getTargetException();
            }
            InstantiationException ie = new InstantiationException(NdStrings.format("CannotInstantiate", beanClass.getName()));
            ie.initCause(e.getTargetException());
            throw ie;
        }
    }

    /**
     * Sets the bean properties of the target from the values of the dynamic object.
     */
    public void readResource(Object target, NdDynObjObject dynObj)
        throws InvocationTargetException, IllegalAccessException, InstantiationException,
               IntrospectionException, ClassNotFoundException {
        // For each value: an object value for a named property is converted or built; an object
        // value with no matching name goes to the property whose type takes the class of its tag;
        // a string value is converted to the property type. Every value is collected before any
        // setter runs, so a bad value throws while the target is still untouched, though nested
        // beans may already have been built.
        BeanInfo beanInfo = Introspector.getBeanInfo(target.getClass());
        PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
        // values per bean property, in the order the properties first occur
        Map pending = new LinkedHashMap();
        NdDynObjProperty[] properties = dynObj.getDynObjClass().getDynObjProperties();
        for (int i = 0; i < properties.length; i++) {
            String name = properties[i].getName();
            // A property may repeat, so each of its values is handled in turn by index.
            int count = dynObj.getPropertyCount(name);
            for (int j = 0; j < count; j++) {
                Object value = dynObj.getPropertyValue(name, j);
                // An exact name match wins; otherwise a case-insensitive one is used, so a "Name"
                // value sets the property "name".
                PropertyDescriptor descriptor = findWritableProperty(descriptors, name);
                if (value instanceof NdDynObjObject) {
                    NdDynObjObject child = (NdDynObjObject) value;
                    if (descriptor != null) {
                        Class type = componentType(descriptor);
                        // A text-only element for a simple or Object property is taken as its
                        // text. For example, an element holding "8080" for an int property becomes
                        // Integer 8080.
                        if (isText(child) && (isSimple(type) || type == Object.class)) {
                            addValue(pending, descriptor, convert(getText(child), type, name));
                        }
                        else {
                            addValue(pending, descriptor, create(child, beanClassFor(child, type, target.getClass())));
                        }
                        continue;
                    }
                    // No property has this name, so the property is chosen by type, using the
                    // class the child's tag names.
                    Class childClass = resolveClass(child.getDynObjClass().getName());
                    descriptor = childClass != null ? findPropertyByType(descriptors, childClass, pending) : null;
                    if (descriptor != null) {
                        addValue(pending, descriptor, create(child, childClass));
                        continue;
                    }
                }
                else if (descriptor != null) {
                    addValue(pending, descriptor, convert((String) value, componentType(descriptor), name));
                    continue;
                }
                // Reached when nothing took the value: a string with no property of its name, or
                // an object whose tag names no class or whose class no property accepts.
                if (!allowUnusedValues && !ALLOW_UNUSED_VALUES_PROPERTY_NAME.equals(name)) {
                    throw new IntrospectionException(NdStrings.format("UnusedConfigurationValue", name, target.getClass().getName()));
                }
            }
        }
        // Setters run in the order in which their properties first received a value.
        for (java.util.Iterator it = pending.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            setProperty(target, (PropertyDescriptor) entry.getKey(), (Vector) entry.getValue());
        }
    }

    /**
     * Returns the value of the named property of the dynamic object: a string as it is, the
     * text of an object that holds only text, or else the bean the object describes.
     */
    protected Object getPropertyValue(NdDynObjObject dynObj, String propertyName)
        throws InvocationTargetException, IllegalAccessException, InstantiationException,
               IntrospectionException, ClassNotFoundException {
        Object value = dynObj.getPropertyValue(propertyName);
        if (value instanceof NdDynObjObject) {
            NdDynObjObject child = (NdDynObjObject) value;
            // A nested object that is not plain text becomes a bean through the public create, so
            // its tag must name a class.
            return isText(child) ? getText(child) : create(child);
        }
        return value;
    }

    /**
     * Returns the string value of the named property of the dynamic object, or null when it
     * has none.
     */
    protected Object getPrimitivePropertyValue(NdDynObjObject dynObj, String propertyName) {
        Object value = dynObj.getPropertyValue(propertyName);
        if (value instanceof NdDynObjObject) {
            NdDynObjObject child = (NdDynObjObject) value;
            // A nested object that holds more than text gives null; no bean is built for it.
            return isText(child) ? getText(child) : null;
        }
        return value;
    }

    /**
     * Returns the class the tag names, or null.
     */
    protected Class resolveClass(String tag) {
        // Failed lookups are served from the cache too, through the FALSE marker.
        if (resolvedClasses.containsKey(tag)) {
            Object found = resolvedClasses.get(tag);
            return found instanceof Class ? (Class) found : null;
        }
        Class found = null;
        String className = (String) tagToClassNameTable.get(tag);
        if (className != null) {
            found = tryClassForName(className);
        }
        // Order of search: the tag table, then each prefix, then the tag as a full class name,
        // then the parent loader. With the prefix "com.quarilix.repository.file.Nd", the tag
        // "File" tries com.quarilix.repository.file.NdFile.
        for (int i = 0; found == null && i < classSearchPrefixes.length; i++) {
            found = tryClassForName(classSearchPrefixes[i] + tag);
        }
        // The tag is tried as a full class name only when it contains a dot after its first
        // character.
        if (found == null && tag.indexOf('.') > 0) {
            found = tryClassForName(tag);
        }
        if (found == null && parentLoader != null) {
            found = parentLoader.resolveClass(tag);
        }
        // A class found through the parent is also cached here, so the parent is asked only once
        // per tag.
        resolvedClasses.put(tag, found != null ? (Object) found : Boolean.FALSE);
        return found;
    }

    private Class tryClassForName(String className) {
        try {
            return classForName(className);
        }
        catch (ClassNotFoundException e) {
            return null;
        }
        catch (LinkageError e) {
            return null;
        }
    }

    private Class classForName(String className) throws ClassNotFoundException {
        // A context given at construction replaces the default search through the thread and class
        // loaders.
        if (classLoadingContext != null) {
            return classLoadingContext.classForName(className);
        }
        return defaultClassForName(className);
    }

    /**
     * Loads a class through the context class loader of the thread, else the loader of this
     * class.
     */
    static Class defaultClassForName(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                // The context class loader may be null or may lack the class; in both cases the
                // loader of this class is tried. Passing true initializes the class.
                return Class.forName(className, true, loader);
            }
            catch (ClassNotFoundException e) {
                // fall back to the loader of this class
            }
        }
        return Class.forName(className, true, NdDynObjConfigLoader.class.getClassLoader());
    }

    /**
     * The class to build an object value as: the class its tag names if the property accepts it,
     * else the declared type if it can be built, else a class of the tag's name in the package of
     * the declared type or of the bean.
     */
    private Class beanClassFor(NdDynObjObject child, Class type, Class ownerClass) throws ClassNotFoundException {
        String tag = child.getDynObjClass().getName();
        Class found = resolveClass(tag);
        // For example, a child tagged "Cache" whose property type is an abstract store class: the
        // class its tag names is used only if it fits the type. Otherwise the declared type is
        // used when it is concrete. Failing both, "Nd" + "Cache" is tried in the package of the
        // type, then in the package of the bean.
        if (found != null && type.isAssignableFrom(found)) {
            return found;
        }
        // A concrete declared type is used even when the tag names some other, unrelated class.
        if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
            return type;
        }
        Class[] places = { type, ownerClass };
        for (int i = 0; i < places.length; i++) {
            // Keeps the trailing dot of the package name; for a class in the default package,
            // lastIndexOf returns -1 and the package part is empty.
            String packageName = places[i].getName().substring(0, places[i].getName().lastIndexOf('.') + 1);
            found = tryClassForName(packageName + "Nd" + tag);
            if (found != null && type.isAssignableFrom(found)) {
                return found;
            }
        }
        throw new ClassNotFoundException(NdStrings.format("NoClassForTag", tag));
    }

    /**
     * Two passes, so an exact name match is preferred over a case-insensitive one.
     */
    private static PropertyDescriptor findWritableProperty(PropertyDescriptor[] descriptors, String name) {
        for (int i = 0; i < descriptors.length; i++) {
            if (isWritable(descriptors[i]) && descriptors[i].getName().equals(name)) {
                return descriptors[i];
            }
        }
        for (int i = 0; i < descriptors.length; i++) {
            if (isWritable(descriptors[i]) && descriptors[i].getName().equalsIgnoreCase(name)) {
                return descriptors[i];
            }
        }
        return null;
    }

    /**
     * The first writable property whose type takes the class and that has no value yet, else the
     * first one whose type takes it.
     */
    private static PropertyDescriptor findPropertyByType(PropertyDescriptor[] descriptors, Class valueClass, Map pending) {
        // A property with no collected value is preferred. With two properties of the same type,
        // two children fill one each, and a third goes back to the first.
        PropertyDescriptor found = null;
        for (int i = 0; i < descriptors.length; i++) {
            if (isWritable(descriptors[i])) {
                Class type = componentType(descriptors[i]);
                // String, primitive, wrapper and Object properties are skipped, so matching by
                // type never places a bean in them.
                if (!isSimple(type) && type != Object.class && type.isAssignableFrom(valueClass)) {
                    if (!pending.containsKey(descriptors[i])) {
                        return descriptors[i];
                    }
                    if (found == null) {
                        found = descriptors[i];
                    }
                }
            }
        }
        return found;
    }

    static boolean isWritable(PropertyDescriptor descriptor) {
        // A property with only an indexed setter still counts as writable.
        return descriptor.getWriteMethod() != null
            || (descriptor instanceof IndexedPropertyDescriptor
                && ((IndexedPropertyDescriptor) descriptor).getIndexedWriteMethod() != null);
    }

    /**
     * The type of one value of the property: the element type of an array or indexed property.
     */
    static Class componentType(PropertyDescriptor descriptor) {
        if (descriptor instanceof IndexedPropertyDescriptor) {
            // For an indexed property, the type of one element is its indexed type.
            return ((IndexedPropertyDescriptor) descriptor).getIndexedPropertyType();
        }
        Class type = descriptor.getPropertyType();
        return type.isArray() ? type.getComponentType() : type;
    }

    static boolean isSimple(Class type) {
        // Only primitives, String, Boolean, Character and number classes in java.lang count as
        // simple. BigDecimal does not, so it is never filled from text.
        return type.isPrimitive() || type == String.class || type == Boolean.class
            || type == Character.class || Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang.");
    }

    /**
     * True if the object holds nothing but text: an element with neither attributes nor child
     * elements.
     */
    static boolean isText(NdDynObjObject dynObj) {
        // An object with no properties at all also counts as text; getText then gives "".
        NdDynObjProperty[] properties = dynObj.getDynObjClass().getDynObjProperties();
        for (int i = 0; i < properties.length; i++) {
            if (!NdDynObjObject.TEXT_PROPERTY_NAME.equals(properties[i].getName())) {
                return false;
            }
        }
        return true;
    }

    private static String getText(NdDynObjObject dynObj) {
        String text = dynObj.getPropertyValueAsString(NdDynObjObject.TEXT_PROPERTY_NAME);
        // A text-only object with no text value yields the empty string instead of null.
        return text != null ? text : "";
    }

    private static Object convert(String value, Class type, String propertyName) throws IntrospectionException {
        try {
            // Values are trimmed before numeric and boolean parsing. Boolean.valueOf gives false
            // for anything but "true", in any case. A character needs exactly one character; a
            // length other than one, a parse error, or any unlisted type falls through to the
            // exception.
            if (type == String.class || type == Object.class) return value;
            if (type == Boolean.TYPE || type == Boolean.class) return Boolean.valueOf(value.trim());
            if (type == Integer.TYPE || type == Integer.class) return Integer.valueOf(value.trim());
            if (type == Long.TYPE || type == Long.class) return Long.valueOf(value.trim());
            if (type == Short.TYPE || type == Short.class) return Short.valueOf(value.trim());
            if (type == Byte.TYPE || type == Byte.class) return Byte.valueOf(value.trim());
            if (type == Double.TYPE || type == Double.class) return Double.valueOf(value.trim());
            if (type == Float.TYPE || type == Float.class) return Float.valueOf(value.trim());
            if ((type == Character.TYPE || type == Character.class) && value.length() == 1) return Character.valueOf(value.charAt(0));
        }
        catch (NumberFormatException e) {
            // reported below
        }
        throw new IntrospectionException(NdStrings.format("CannotConvertValue", value, propertyName));
    }

    private static void addValue(Map pending, PropertyDescriptor descriptor, Object value) {
        // Values collect in a Vector per descriptor, in the order they were read.
        Vector values = (Vector) pending.get(descriptor);
        if (values == null) {
            values = new Vector();
            pending.put(descriptor, values);
        }
        values.addElement(value);
    }

    /**
     * Sets an array property to all the values, through its array setter or else its indexed
     * setter; sets any other property to the last value.
     */
    private static void setProperty(Object target, PropertyDescriptor descriptor, Vector values)
        throws InvocationTargetException, IllegalAccessException {
        // A non-array property takes only the last value: two "Name" values set the second one. An
        // array property gets a new array of the element type, and Array.set unwraps values into
        // primitive arrays. Only when there is no array setter is the indexed setter called once
        // per index, starting at 0.
        Method setter = descriptor.getWriteMethod();
        Class type = componentType(descriptor);
        boolean isArray = descriptor instanceof IndexedPropertyDescriptor
                          || descriptor.getPropertyType().isArray();
        if (!isArray) {
            invoke(setter, target, new Object[] { values.lastElement() });
        }
        else if (setter != null) {
            Object array = Array.newInstance(type, values.size());
            for (int i = 0; i < values.size(); i++) {
                Array.set(array, i, values.elementAt(i));
            }
            invoke(setter, target, new Object[] { array });
        }
        else {
            Method indexedSetter = ((IndexedPropertyDescriptor) descriptor).getIndexedWriteMethod();
            for (int i = 0; i < values.size(); i++) {
                invoke(indexedSetter, target, new Object[] { Integer.valueOf(i), values.elementAt(i) });
            }
        }
    }

    private static void invoke(Method method, Object target, Object[] args)
        throws InvocationTargetException, IllegalAccessException {
        // Lets the public setters of a non-public class be called through reflection.
        if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            method.setAccessible(true);
        }
        method.invoke(target, args);
    }
}
