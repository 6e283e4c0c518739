package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.clause.Atom;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.query.interpreter.QueryContext;
import com.quarilix.verifier.query.interpreter.TraceKeys;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Collect queries sorted by their functor.
 * Hashtable with streams of terms for each functor as values.
 * Build queries library from formula in different ways.
 */
public class QueryLibraryLoader {
	/**
	 * Starts as "no" and no method of this class reassigns it. loadCurrentFile and the trace
	 * messages use this value.
	 */
	private String currentFile = "no";

	private static final Atom SUCCESS_TERM = Atom.YES;

	/**
	 * Clauses grouped by functor, queued in insertion order per functor.
	 */
	private KeyedQueueMap queries = new KeyedQueueMap();

	/**
	 * Load from an input stream. Not implemented: always fails.
	 * 
	 * @param q
	 *            the query context.
	 * @param filename
	 *            the filename of the file to load.
	 * @param strm
	 *            the input stream to parse
	 * @return false
	 */
	private boolean loadFromReader(QueryContext q, String filename, Reader strm, boolean rename) {
		NdAssert.fail("Not implemented yet");
		return false;
	}

	/**
	 * Load the given file.
	 * 
	 * @param q
	 *            the query context to load into.
	 * @param fn
	 *            a file name.
	 * @return true if successful.
	 */
	private boolean loadFromFile(QueryContext q, String fn, boolean rename) {
		BufferedReader in = null;
		try {
			// loadFromReader always returns false, so this does too. A FileReader failure, such as
			// a missing file, is logged as a read error instead.
			return loadFromReader(q, fn, new BufferedReader(new FileReader(fn)), rename);
		} catch (IOException ex) {
			q.logTrace(new StringBuffer().append("read error: ").append(ex.getMessage()).toString());
			return false;
		}
	}

	/**
	 * Add a query, system level only.
	 * 
	 * @param ctx
	 *            the query context
	 * @param functor
	 *            the functor that is being used
	 * @param query
	 *            the term that should be used as a query
	 * @param rename
	 *            true to store a copy of the query
	 * @return the success term
	 */
	public Term addQueryMaybeRenamed(
		QueryContext ctx,
		String functor,
		Term query,
		boolean rename)
		throws QueueOverflowException {
			// A QueueOverflowException is rethrown unchanged. On success the YES atom is returned
			// as the predicate result.
			try {
			queries.enqueue(
				functor,
				rename ?  ctx.getFormulaFactory().copy(query) : query);
			return SUCCESS_TERM;
		} catch (QueueOverflowException e) {
			throw e;
		}
	}

	/**
	 * Add a copy of a query, system level only.
	 * 
	 * @param ctx
	 *            the query context
	 * @param functor
	 *            the functor that is being used
	 * @param query
	 *            the term that should be used as a query
	 * @return the success term
	 */
	public Term addQuery(QueryContext ctx, String functor, Term query) throws QueueOverflowException {
		// Always passes rename as true.
		return addQueryMaybeRenamed(ctx, functor, query, true);
	}

	/**
	 * Return an enumeration of the queries found in the given group; if you need
	 * to clear queries use {@link #removeQuery} and {@link #replaceQuery}.
	 * 
	 * @param functor
	 *            the queries to enumerate
	 * @return enumeration of the queries
	 */
	public Iterator iterateQueries(String functor) {
		// Iterates over q.toArray(), or over an empty list for an unknown functor. The result is
		// never null.
		return queries.iteratorFor(functor);
	}

	//
	// Loading Interface
	//

	/**
	 * Load only the given query library file.
	 * 
	 * @param ctx
	 *            the query context to submit new stuff to.
	 * @param filename
	 *            the filename of the file to load.
	 * @return true for success/false for not
	 */
	public boolean loadQueryFile(QueryContext ctx, String filename, boolean rename) {
		// Tracing happens only when knowledge-base tracing is enabled. A failed load is always
		// logged through logTrace.
		if (ctx.isTraceEnabled(TraceKeys.KNOWLEDGE_BASE)) {
            ctx.logMessage(
                TraceKeys.KNOWLEDGE_BASE, 
                "last loaded query library file was: " + currentFile);
        }
		boolean result = loadFromFile(ctx, filename, rename);
		if (result) {
            if (ctx.isTraceEnabled(TraceKeys.KNOWLEDGE_BASE)) {
                ctx.logMessage(
                    TraceKeys.KNOWLEDGE_BASE, 
                    "query library file set to: " + filename);
            }
		} else {
			ctx.logTrace("error in query library file: " + filename);
		}
		return result;
	}

	/**
	 * Load the given system resource.
	 * 
	 * @param q
	 *            the query context to submit new stuff to.
	 * @param resource
	 *            the name of the resource to load.
	 * @return true for success/false for not
	 */
	public boolean loadResource(QueryContext q, String resource) {
		try {
			// Looked up through the system class loader. A missing resource and a null stream both
			// reach the logTrace message. An IOException from openStream goes to logError.
			URL url = ClassLoader.getSystemResource(resource);
			if (url != null) {
				InputStream strm = url.openStream();
				if (strm != null) {
					return loadFromReader(q, resource, new InputStreamReader(strm), true);
				}
			}
			q.logTrace("Error reading resource " + resource);
		} catch (IOException e) {
			q.logError("Error reading resource " + resource, e);
		}
		return false;
	}

	/**
	 * Load given current file.
	 * This method loads the current file as is currently specified.
	 * 
	 * @param ctx
	 *            the query context to submit new stuff to.
	 * @return true for success/false for not
	 */
	public boolean loadCurrentFile(QueryContext ctx) {
        if (ctx.isTraceEnabled(TraceKeys.KNOWLEDGE_BASE)) {
		    ctx.logMessage(
            TraceKeys.KNOWLEDGE_BASE, 
            "begin('" + currentFile + "')");
        }

		// The end marker is traced only on success. A failure is already logged by loadQueryFile.
		boolean result = loadQueryFile(ctx, currentFile, true);

		if (result && ctx.isTraceEnabled(TraceKeys.KNOWLEDGE_BASE)) {
            ctx.logMessage(
                TraceKeys.KNOWLEDGE_BASE, 
                "end('" + currentFile + "')");
		}
		return result;
	}

	/**
	 * Load from the stream that this is supplied.
	 * 
	 * @param q
	 *            the query context to submit new stuff to.
	 * @param objR
	 *            the stream to load from.
	 * @return true or false for how good things are.
	 */
	public boolean loadReader(QueryContext q, Reader objR, boolean rename) {
		// objR.toString() is passed as the name used in messages.
		return loadFromReader(q, objR.toString(), objR, rename);
	}

	/**
	 * Remove query from the results.
	 * 
	 * @param q
	 *            is the query string to remove.
	 */
	public void removeQuery(String q) {
		// A null name is ignored.
		if (q != null) {
			queries.remove(q);
		}
	}

	/**
	 * With query, replace all existing queries of the same name with this one
	 * if the knowledge base holds that name; otherwise the query is added.
	 * 
	 * @param query
	 *            the query to replace all the rest with.
	 * @param kb
	 *            the knowledge base of the queries.
	 */
	public void replaceQuery(QueryContext ctx, Rule query, Map kb)
		throws QueueOverflowException {

		// Old clauses are removed from both kb and this library only when kb already holds the
		// functor. Otherwise the query is appended after any clauses already stored. The query
		// object itself is stored, with rename false.
		String functor = query.describe();
		if (kb != null && kb.containsKey(functor)) {
			kb.remove(functor);
			queries.remove(functor);
		}
		addQueryMaybeRenamed(ctx, functor, query, false);
	}

	public boolean hasQuery(String functor) {
		return queries.containsKey(functor);
	}

	/**
	 * Find the clauses of a predicate by its name alone, whatever its arity.
	 *
	 * @param name
	 *            the predicate name, as in the functor "name/arity".
	 * @return the clauses of the first functor with that name, or null if there is none.
	 */
	public Iterator findClause(String name) {
		Iterator it = queries.keySet().iterator();
		while (it.hasNext()) {
			String functor = (String) it.next();
			if (functor.equals(name) || functor.startsWith(name + "/")) {
				return queries.iteratorFor(functor);
			}
		}
		return null;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Prints each functor in brackets, then its clauses on tab-indented lines. Functors follow
		// HashMap order, which is not fixed.
		StringBuffer out = new StringBuffer();
		Iterator it = queries.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();
			String key = (String) me.getKey();
			out.append('[').append(key).append("]\n");
			Iterator it2 = queries.iteratorFor(key);
			while (it2.hasNext()) {
				Term term = (Term) it2.next();
				out.append("\t").append(term).append("\n");
			}
		}
		return out.toString();
	}

}
