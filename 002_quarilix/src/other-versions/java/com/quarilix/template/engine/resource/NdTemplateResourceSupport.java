/*
 * Keeps a template resource's stored properties, its loaded template and the template managers it
 * uses in step with the project resource that contains it. Property reads and writes go through
 * the parent's definition reader, keyed by this resource's location. Writes are skipped while
 * suspended or shared, and reads return null while property access is paused. attachResource
 * registers this object as a save listener on the new parent and parks the manager cache and
 * dirty-template table on that parent as transient properties, so supports attached later to the
 * same project can reuse them. Managers are cached per set of "connection" key|value pairs, and
 * templates marked dirty are saved when the project reports a save.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.engines.rules.NdDefResourceReader;
import com.quarilix.engines.rules.NdFileProjectResource;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdProjectResourceListener;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdURLProjectResource;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdGlobalName;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;

public class NdTemplateResourceSupport implements NdProjectResourceListener, NdTemplateResourceConstants {

    /**
     * Maps ConnectionKey to a connected NdTemplateManager; obtained in attachResource from the
     * parent's transient property under managersKey, or adopted from another support in shareWith,
     * so lookupManager needs one of those calls first.
     */
    private Hashtable managerCache;
    /**
     * Root templates awaiting a save, each stored as both key and value; setTemplate adds,
     * projectSaved and clearTemplate remove.
     */
    private Hashtable dirtyTemplates;
    private NdTemplateResource resource;
    private NdDefResourceReader reader;
    /**
     * suspended and shared both stop writes to the reader, while ignoringProperties makes the
     * getters return null and attachResource do nothing.
     */
    private boolean suspended;
    private boolean shared;
    private boolean ignoringProperties;
    /**
     * Cached result of getTemplate or setTemplate; projectSaved drops it, so the next getTemplate
     * reloads from the repository.
     */
    private NdTemplate template;
    /**
     * Cached "key|value" strings of the "connection" property, loaded on first use by
     * getConnectionProps.
     */
    private String[] connectionProps;
    private String templateName; // a reference to resource property "template"

    /**
     * Fresh Object instances compare only by identity, so no other transient property key can
     * collide with these two.
     */
    private static final Object managersKey = new Object();
    private static final Object templatesKey = new Object();

    NdTemplateResourceSupport(NdTemplateResource resource) {
        this.resource = resource;
        suspended = false;
        shared = false;
        ignoringProperties = false;
        // With no parent the reader stays null, and getProperty returns null until attachResource
        // supplies one.
        NdDefResource parent = (NdDefResource) ((NdResource) resource).getParent();
        if (parent != null) {
            reader = parent.getReader();
        }
    }

    void addResource(String location, String copyPropertiesFrom)
            throws NdResourceException {
        // Registers the location and optionally copies every property from another location of the
        // same reader; a suspended, shared or reader-less support does nothing.
        if ((suspended == false) && (shared == false) && (reader != null)) {
            reader.addResource(location);
            if (copyPropertiesFrom != null) {
                copyResourceProperties(reader, location, reader,
                        copyPropertiesFrom);
            }
        }
    }

    private static void copyResourceProperties(NdDefResourceReader targetReader,
            String targetLocation, NdDefResourceReader sourceReader,
            String sourceLocation) throws NdResourceException {
        // Skipped when source and target are the same reader and location, since each property
        // would only be rewritten with its own value.
        if ((targetReader != sourceReader) ||
                !targetLocation.equals(sourceLocation)) {
            String[] propNames = sourceReader.getResourcePropertyNames(
                    sourceLocation);
            for (int i = 0; i < propNames.length; i++) {
                targetReader.setResourceProperty(targetLocation, propNames[i],
                        sourceReader.getResourceStringProperty(sourceLocation,
                        propNames[i]));
            }
        }
    }

    void suspend() {
        suspended = true;
    }

    void resume() throws NdResourceException {
        suspended = false;
        // getConnectionProps reloads from the reader only when no array is cached, so a cached
        // array survives resume.
        connectionProps = getConnectionProps();
        templateName = getProperty("template");
    }

    void shareWith(NdResource resource) {
        shared = true;
        NdTemplateResourceSupport other = ((NdTemplateResource) resource).
                getSupport();
        // Both supports now see the same reader and tables; the shared flag leaves writing the
        // stored properties to the other support.
        reader = other.reader;
        dirtyTemplates = other.dirtyTemplates;
        managerCache = other.managerCache;
    }

    void unshare() {
        shared = false;
    }

    void pausePropertyAccess() {
        ignoringProperties = true;
    }

    void resumePropertyAccess() {
        ignoringProperties = false;
    }

    void attachResource(NdResource newParent) {
        // While properties are paused, reparenting leaves listeners, reader and caches untouched.
        if (ignoringProperties) {
            return;
        }
        try {
            NdProjectResource oldParent = (NdProjectResource)
                    ((NdResource) resource).getParent();
            if (oldParent != null) {
                oldParent.removeProjectSavedListener(this);
            }
            if (newParent != null) {
                NdProjectResource pr = (NdProjectResource) newParent;
                pr.addProjectSavedListener(this);
                NdDefResourceReader parentReader = ((NdDefResource) pr).
                        getReader();
                // The location and its properties are copied out of the old reader before reader
                // is switched below, because the copy reads from the old reader.
                if ((shared == false) && (suspended == false)) {
                    String location = ((NdResource) resource).getLocation();
                    if (location != null) {
                        parentReader.addResource(location);
                    }
                    if (reader != null) {
                        copyResourceProperties(parentReader, location, reader,
                                location);
                    }
                }
                // A null newParent skips this block, so the old reader stays even though the
                // listener was removed.
                reader = parentReader;
                // Locking the project makes get-or-create of the shared tables atomic, so two
                // supports attaching at once don't each create their own.
                synchronized (pr) {
                    if (managerCache == null) {
                        managerCache = (Hashtable) pr.getTransientProperty(
                                managersKey);
                        if (managerCache == null) {
                            managerCache = new Hashtable(101, 1.0f);
                        }
                    }
                    // Written back even when the table came from an earlier parent or shareWith,
                    // so the new parent ends up holding this support's table.
                    pr.setTransientProperty(managersKey, managerCache);
                    if (dirtyTemplates == null) {
                        dirtyTemplates = (Hashtable) pr.getTransientProperty(
                                templatesKey);
                        if (dirtyTemplates == null) {
                            dirtyTemplates = new Hashtable(101, 1.0f);
                        }
                    }
                    pr.setTransientProperty(templatesKey, dirtyTemplates);
                }
            }
        } catch (NdResourceException exc) {
            throw new NdWrappedRuntimeException(exc);
        } catch (ClassCastException exc) {
            // A ClassCastException here means the new or old parent is not a project definition
            // resource; both failures are rethrown unchecked.
            throw new NdWrappedRuntimeException(
                    NdStrings.getMessage("ParentNotProject"), exc);
        }
    }

    // property-based methods
    String getProperty(String name) {
        // Paused access and a missing reader both read as an absent property.
        if (ignoringProperties) {
            return null;
        }
        if (reader != null) {
            return reader.getResourceProperty(((NdResource) resource).
                    getLocation(), name);
        } else {
            return null;
        }
    }

    void setProperty(String name, String value)
            throws NdResourceException {
        // A null value deletes the property instead of storing it.
        if ((suspended == false) && (shared == false)) {
            if (value != null) {
                reader.setResourceProperty(((NdResource) resource).
                        getLocation(), name, value);
            } else {
                removeProperty(name);
            }
        }
    }

    void removeProperty(String name) throws NdResourceException {
        if ((suspended == false) && (shared == false)) {
            reader.removeResourceProperty(((NdResource) resource).
                    getLocation(), name);
        }
    }

    // template-related methods
    NdTemplate getTemplate() throws NdResourceException {
        // A name with a sub-path loads the root template under the stripped name and then looks
        // the full name up inside it; the loaded result is cached.
        if (template != null) {
            return template;
        }
        String name = getProperty("template");
        if (name == null) {
            return null;
        }
        try {
            NdTemplateManager mgr = getManager();
            synchronized (mgr) {
                NdGlobalName gn = (NdGlobalName) NdName.createName(name,
                        mgr.getRepository());
                NdGlobalName loadName = gn;
                if (gn.hasSubPath()) {
                    loadName = (NdGlobalName) gn.stripSubPath();
                }
                NdTemplate loaded = mgr.loadTemplate(loadName);
                // loadName differs from gn only when a sub-path was stripped, so the identity test
                // picks the lookup step.
                if (loadName != gn) {
                    loaded = loaded.lookup(gn);
                }
                template = loaded;
                return template;
            }
        } catch (ClassCastException exc) {
            // The cast to NdGlobalName fails when the property names something other than a global
            // template; every other failure, including from getManager, is wrapped as
            // NdResourceException.
            throw new NdResourceException(NdStrings.formatMessage(
                    "LocationDoesNotSpecifyGlobalTemplate",
                    name));
        } catch (Exception exc) {
            throw new NdResourceException(exc);
        }
    }

    void setTemplate(NdTemplate template, boolean markDirty)
            throws NdResourceException {
        // markDirty queues the root so projectSaved will save it and stores the template's global
        // name in the "template" property; it needs dirtyTemplates from attachResource or
        // shareWith.
        this.template = template;
        if (markDirty) {
            NdTemplate root = template.getRootTemplate();
            dirtyTemplates.put(root, root);
            templateName = template.getGlobalName().getName();
            setProperty("template", templateName);
        }
    }

    void clearTemplate() {
        if (template != null) {
            dirtyTemplates.remove(template.getRootTemplate());
            template = null;
        }
    }

    void renameTemplate(String newName) throws NdResourceException {
        // Requires a loaded template; any sub-path is dropped because the external name belongs to
        // the root, and the property is then rewritten from the template's global name after the
        // reset.
        NdTemplate root = template.getRootTemplate();
        NdTemplateManager mgr = getManager();
        try {
            synchronized (mgr) {
                NdGlobalName gn = (NdGlobalName) NdName.createName(newName,
                        mgr.getRepository());
                if (gn.hasSubPath()) {
                    gn = (NdGlobalName) gn.stripSubPath();
                }
                root.resetExternalName(gn);

                templateName = template.getGlobalName().getName();
                setProperty("template", templateName);
            }
        } catch (NdTemplateException exc) {
            throw new NdResourceException(exc);
        }
    }

    String[] getConnectionProps() throws NdResourceException {
        // Returns null while paused; otherwise the cached array, which is reloaded from the reader
        // only after setConnectionProps stores null.
        if (ignoringProperties) {
            return null;
        }
        if (connectionProps == null) {
            loadConnectionProps();
        }
        return connectionProps;
    }

    private void loadConnectionProps()
            throws NdResourceException {
        connectionProps = reader.getResourceStringArrayProperty(
                ((NdResource) resource).getLocation(), "connection");
    }

    private void resolveConnectionPaths(NdProjectResource resource,
            String props[]) {
        // Only file-based projects have a directory to resolve against; other projects keep the
        // entries unchanged.
        if (!(resource instanceof NdFileProjectResource)) {
            return;
        }

        for (int j = 0; j < connectionProps.length; ++j) {
            props[j] = resolveBaseLocation(props[j],
                    (NdFileProjectResource) resource);
        }
    }

    /**
     * Only the base-location entry is rewritten. For example,
     * "com.quarilix.repository.file.baselocation|tmpl" in a project at /proj becomes
     * "...baselocation|/proj/tmpl".
     */
    private static String resolveBaseLocation(String prop,
            NdFileProjectResource resource) {
        String basePrefix = "com.quarilix.repository.file.baselocation|";
        if (prop.startsWith(basePrefix)) {
            String path = prop.substring(basePrefix.length());
            return basePrefix + resolvePath(path, resource);
        }
        return prop;
    }

    private static void resolveBaseLocationProperty(NdProjectResource resource,
            Hashtable props) {
        // Same rewrite as resolveBaseLocation, but on a table keyed by property name; a present
        // entry assumes the project is file-based.
        String base = (String) props.get("com.quarilix.repository.file.baselocation");
        if (base != null) {
            props.put("com.quarilix.repository.file.baselocation",
                    resolvePath(base, (NdFileProjectResource) resource));
        }

    }

    private static String resolvePath(String path, NdFileProjectResource resource) {
        // Relative paths are joined to the project path: "tmpl" in a project at /proj gives
        // "/proj/tmpl", "" gives "/proj", and an absolute path comes back unchanged.
        File dir = (path.length() > 0) ? new File(path + File.separator) : new File(path);

        if (!dir.isAbsolute()) {
            if (path.length() == 0) {
                path = resource.getPath();
            } else {
                path = resource.getPath() + File.separatorChar + path;
            }
        }
        return path;
    }

    void setConnectionProps(String[] props) throws NdResourceException {
        if (props != null) {
            NdResource parent = ((NdResource) resource).getParent();
            connectionProps = new String[props.length];
            // The cached copy has its base location resolved against a file project's path, but
            // the reader below receives the props exactly as passed in, so stored values stay
            // relative.
            if (parent instanceof NdFileProjectResource) {
                for (int i = 0; i < props.length; ++i) {
                    connectionProps[i] = resolveBaseLocation(props[i],
                            (NdFileProjectResource) parent);
                }
            } else {
                System.arraycopy(props, 0, connectionProps, 0, props.length);
            }
        } else {
            connectionProps = null;
        }

        // A shared support changes only its in-memory copy, leaving the other support's stored
        // value alone.
        if (shared == false) {
            reader.setResourceStringArrayProperty(
                    ((NdResource) resource).getLocation(),
                    "connection", props);
        }
    }

    // NdProjectResourceListener: handle 'saved' events on parent resource
    public void projectSaved(EventObject event) throws NdResourceException {
        // Saves only when a template is loaded and its root is queued as dirty; the manager is
        // locked before the dirty table, so other code taking both should follow the same order.
        if (template == null) {
            return;
        }
        try {
            NdTemplateManager mgr = template.getManager();
            synchronized (mgr) {
                synchronized (dirtyTemplates) {
                    NdTemplate template2save = template.getRootTemplate();
                    if (dirtyTemplates.get(template2save) != null) {
                        // A disconnected manager is reconnected using a clone of its own
                        // connection properties with the base location resolved, so the manager's
                        // table is not modified.
                        if (!mgr.isConnectedToRepository()) {
                            // connect
                            @SuppressWarnings("unchecked")
                            Hashtable hashtable2 = (Hashtable) mgr.getConnectionProps().clone();
                            resolveBaseLocationProperty((NdProjectResource) ((NdResource) resource).getParent(), hashtable2);
                            mgr.connectToRepository(hashtable2);
                        }
                        mgr.saveTemplate(template2save);
                    }
                }
            }
        } catch (Exception exc) {
            throw new NdResourceException(exc);
        } finally {
            // Runs on success and failure, so a failed save still unqueues the root and drops the
            // cached template.
            dirtyTemplates.remove(template.getRootTemplate());
            template = null;
        }
    }

    // manager-related methods
    public static NdTemplateManager getSharedManager(NdProjectResource resource,
            Hashtable properties) throws NdResourceException {
        // The cache key is built from the unresolved properties while the connection uses a
        // resolved clone, so repeat calls with equal tables return the same manager.
        Hashtable managerCache = (Hashtable) resource.getTransientProperty(
                managersKey);
        if (managerCache == null) {
            managerCache = new Hashtable(101, 1.0f);
            resource.setTransientProperty(managersKey, managerCache);
        }

        ConnectionKey key = new ConnectionKey(properties);
        NdTemplateManager mgr = (NdTemplateManager) managerCache.get(key);
        if (mgr == null) {
            try {
                mgr = new NdTemplateManager();
                @SuppressWarnings("unchecked")
                Hashtable hashtable2 = (Hashtable) properties.clone();
                resolveBaseLocationProperty(resource, hashtable2);
                mgr.connectToRepository(hashtable2);
                managerCache.put(key, mgr);
            } catch (NdRepositoryException exc) {
                throw new NdResourceException(exc);
            }
        }
        return mgr;
    }

    public NdTemplateManager getManager() throws NdResourceException {
        // props[0] holds keys and props[1] the matching values.
        String[][] props = splitConnectionProps();
        return lookupManager(props[0], props[1]);
    }

    private String[][] splitConnectionProps() throws NdResourceException {
        String[] stringProps = getConnectionProps();
        String[] keys = new String[stringProps.length];
        String[] vals = new String[stringProps.length];
        for (int i = 0; i < stringProps.length; i++) {
            // Splits at the first '|', so "a|b|c" gives key "a" and value "b|c"; an entry with no
            // '|' fails with its index.
            int idx = stringProps[i].indexOf('|');
            if (idx == -1) {
                throw new NdResourceException(NdStrings.formatMessageWithTwoArgs(
                        "InvalidConnectionProperty",
                        String.valueOf(i),
                        stringProps[i]));
            } else {
                keys[i] = stringProps[i].substring(0, idx);
                vals[i] = stringProps[i].substring(idx + 1);
            }
        }
        return new String[][]{keys, vals};
    }

    private static Hashtable toHashtable(String[] keyValue) {
        Hashtable hashtable = new Hashtable();
        for (int i = 0; i < keyValue.length; i++) {
            String kv = keyValue[i];
            // assume key value pairs
            int idx = kv.indexOf("|");
            // Entries without '|' are dropped, and a repeated key keeps the later value.
            if (idx > -1) {
                hashtable.put(kv.substring(0, idx), kv.substring(idx + 1));
            }
        }

        return hashtable;
    }

    private NdTemplateManager lookupManager(String[] keys, String[] vals)
            throws NdResourceException {
        try {
            // The whole get-or-create runs under the cache's lock, so each connection set gets one
            // manager even when supports share the cache.
            synchronized (managerCache) {
                ConnectionKey key = new ConnectionKey(keys, vals);
                NdTemplateManager mgr = (NdTemplateManager) managerCache.get(
                        key);
                if (mgr == null) {
                    mgr = new NdTemplateManager();
                    NdProjectResource parent = (NdProjectResource)
                            ((NdResource) resource).getParent();
                    // Paths are resolved on a clone so the cached connectionProps keep their
                    // stored form; the key above uses that unresolved form too.
                    String[] clonedVals = (String[]) getConnectionProps().clone();
                    resolveConnectionPaths(parent, clonedVals);
                    Hashtable hashtable = toHashtable(clonedVals);
                    // URL projects get the URL repository class and base URL, replacing whatever
                    // the entries gave for those two keys.
                    if (parent instanceof NdURLProjectResource) {
                        configureUrlRepository(hashtable,
                                (NdURLProjectResource) parent);
                        mgr.connectToRepository(hashtable, 0);
                    } else {
                        mgr.connectToRepository(hashtable);
                    }
                    managerCache.put(key, mgr);
                }

                return mgr;
            }
        } catch (NdRepositoryException exc) {
            throw new NdResourceException(exc);
        }
    }

    private static void configureUrlRepository(Hashtable props,
            NdURLProjectResource parent) throws NdResourceException {
        props.put("com.quarilix.repository.base.repositoryclass",
                "com.quarilix.repository.url.NdUrlRepository");
        props.put("com.quarilix.repository.file.baselocation",
                parent.getBaseURL().toString());
    }

    void releaseManager() throws NdResourceException {
        try {
            // Without a loaded template there is no manager to release; otherwise the manager is
            // disconnected and its cache entry removed, while the template field is kept.
            if (template == null) {
                return;
            }
            NdTemplateManager mgr = template.getManager();
            synchronized (mgr) {
                if (mgr.isConnectedToRepository()) {
                    mgr.disconnectFromRepository();
                }
            }
            String[][] props = splitConnectionProps();
            ConnectionKey key = new ConnectionKey(props[0], props[1]);
            managerCache.remove(key);
        } catch (NdRepositoryException exc) {
            throw new NdResourceException(exc);
        }
    }

    /**
     * Compares connection sets by content regardless of order; the hash is the XOR of every key
     * and value hash, computed once in the constructor, so {a=b, c=d} and {c=d, a=b} hash and
     * compare alike.
     */
    private static class ConnectionKey {

        private Hashtable table;
        private int hash = 0;

        ConnectionKey(String[] keys, String[] values) {
            table = new Hashtable(11, 1.0f);
            for (int i = 0; i < keys.length; i++) {
                table.put(keys[i], values[i]);
                hash ^= keys[i].hashCode();
                hash ^= values[i].hashCode();
            }
        }

        ConnectionKey(Hashtable props) {
            table = new Hashtable(11, 1.0f);
            Enumeration keys = props.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = props.get(key);
                table.put(key, value);
                hash ^= key.hashCode();
                hash ^= value.hashCode();
            }
        }

        public int hashCode() {
            return hash;
        }

        public boolean equals(Object obj) {
            try {
                Hashtable thatTable = ((ConnectionKey) obj).table;
                // Equal size plus every key matching by value implies the same pairs; a non-key
                // object or non-String entry makes the cast fail, which counts as unequal.
                if (table.size() != thatTable.size()) {
                    return false;
                }
                Enumeration keys = table.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) table.get(key);
                    String thatValue = (String) thatTable.get(key);
                    if ((thatValue == null) || !value.equals(thatValue)) {
                        return false;
                    }
                }
                return true;
            } catch (ClassCastException exc) {
                return false;
            }
        }
    }
}
