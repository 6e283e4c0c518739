/*
 * Contract for the object that owns queries on one connection. It lists and looks up queries,
 * reports where query templates and instances are stored, turns templates and instances into
 * runnable queries, and notifies registered listeners. It also receives query-session events,
 * since it extends NdRomQuerySessionListener. Location lookups come in parallel forms keyed by a
 * directory, a project or a query context, with all, system and non-system variants. Most methods
 * report failure through NdRomQueryException.
 */
package com.quarilix.template.repository.query;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;

public interface NdRomQueryManager extends NdRomQuerySessionListener {
   NdRomConnectionContext getConnectionContext();

   NdRomQuery[] getQueries() throws NdRomQueryException;

   /**
    * Same result type as the no-argument form, but selected by a query context.
    */
   NdRomQuery[] getQueries(NdRomQueryContext context) throws NdRomQueryException;

   NdLocation[] getQueryInstanceLocations(NdPromDirectory directory) throws NdRomQueryException;

   NdLocation[] getSystemQueryInstanceLocations(NdPromProject project) throws NdRomQueryException;

   NdLocation[] getNonSystemQueryInstanceLocations(NdPromProject project) throws NdRomQueryException;

   NdLocation[] getQueryInstanceLocations(NdPromProject project) throws NdRomQueryException;

   NdLocation[] getQueryTemplateLocations(NdPromDirectory directory) throws NdRomQueryException;

   NdLocation[] getQueryTemplateLocations(NdPromProject project) throws NdRomQueryException;

   NdLocation[] getSystemQueryTemplateLocations(NdPromProject project) throws NdRomQueryException;

   NdLocation[] getNonSystemQueryTemplateLocations(NdPromProject project) throws NdRomQueryException;

   NdLocation[] getQueryInstanceLocations(NdRomQueryContext context) throws NdRomQueryException;

   NdLocation[] getSystemQueryInstanceLocations(NdRomQueryContext context) throws NdRomQueryException;

   NdLocation[] getNonSystemQueryInstanceLocations(NdRomQueryContext context) throws NdRomQueryException;

   NdLocation[] getQueryTemplateLocations(NdRomQueryContext context) throws NdRomQueryException;

   NdLocation[] getSystemQueryTemplateLocations(NdRomQueryContext context) throws NdRomQueryException;

   NdLocation[] getNonSystemQueryTemplateLocations(NdRomQueryContext context) throws NdRomQueryException;

   NdLocation[] getQueryAbsoluteLocations(NdRomQueryContext context, int first, int second) throws NdRomQueryException;

   NdLocation getDefaultQueryTemplateLocation(NdPromProject project) throws NdRomQueryException;

   /**
    * Thread type that handles asynchronous requests for this manager.
    */
   NdAsyncRequestHandlerThread getQueryHandlerThread();

   NdRomQuery lookupQuery(String name) throws NdRomQueryException;

   NdPromTemplate lookupQueryTemplate(NdPromProject project, NdLocation location) throws NdRomQueryException;

   NdPromInstance lookupQueryInstance(NdPromProject project, NdLocation location) throws NdRomQueryException;

   /**
    * A runnable query can be built from a template or from an instance.
    */
   NdRomQuery createQuery(NdPromTemplate template) throws NdRomQueryException;

   NdRomQuery createQuery(NdPromInstance instance) throws NdRomQueryException;

   /**
    * Registered listeners receive NdRomQueryManagerEvent objects through onQueryManagerEvent.
    */
   void addQueryManagerListener(NdRomQueryManagerListener listener);

   void removeQueryManagerListener(NdRomQueryManagerListener listener);
}
