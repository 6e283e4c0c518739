/*
 * Runs the data layer end to end. The session factory is built once from a beans file, then each
 * test opens and closes its own sessions. One test stores, queries, locks, updates and deletes
 * versioned notes. Another checks that saving an out-of-date version throws the program's stale
 * data exception. A third checks that a save refused that way leaves no locks blocking another
 * session. Rows are not cleared between tests, so each query picks out its own texts.
 */
package com.quarilix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.quarilix.data.java.NdApplicationContextImpl;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the data layer as a caller would: the session factory comes from the Spring beans file of
 * examples/data, the database is HSQLDB in process.
 */
public class NdDataLayerTest {

    /** A versioned row stored through the mapping in examples/data/Note.hbm.xml. */
    public static class Note {
        /**
         * Null until the note is stored; the tests read it after saving to look the row up again.
         */
        private Long id;
        /**
         * Checked on each update, so a save that carries an older version than the stored row is
         * refused as stale.
         */
        private int version;
        private String text;

        public Note() {
        }

        public Note(String text) {
            this.text = text;
        }

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public int getVersion() { return version; }
        public void setVersion(int version) { this.version = version; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }

    /**
     * Shared by all tests and built once in the class setup.
     */
    private static NdIDataSessionFactory factory;

    /** Loads the example's beans file with the example folder on the class path, as a caller does. */
    @BeforeClass
    public static void createFactory() throws Exception {
        // The beans file and mapping are found through the thread's context class loader, so
        // during setup only, the example folder is put on a loader whose parent is the current
        // one.
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        thread.setContextClassLoader(new URLClassLoader(new URL[] { new File("examples/data").toURI().toURL() }, saved));
        try {
            NdIApplicationContext context = new NdApplicationContextImpl();
            context.initialize("beans.xml");
            factory = (NdIDataSessionFactory) context.getBean("dataSessionFactory");
        } finally {
            // Restored in finally, so neither later tests nor a failed setup keep the example
            // loader.
            thread.setContextClassLoader(saved);
        }
    }

    @Test
    public void storesQueriesUpdatesAndDeletes() {
        // The three notes are saved without a transaction; the next session's query finding two of
        // them shows that the saves reached the database.
        NdIDataSession session = factory.openSession();
        session.saveOrUpdate(new Note("alpha"));
        session.saveOrUpdate(new Note("beta"));
        session.saveOrUpdate(new Note("gamma"));
        session.close();

        session = factory.openSession();
        NdIDataTransaction tx = session.beginTransaction();
        NdIQuery query = session.createQuery("from Note n where n.text in (:texts) order by n.text");
        // A list parameter expands the in clause to one value per element.
        query.setParameterList("texts", Arrays.asList("beta", "gamma"));
        List notes = query.list();
        assertEquals(2, notes.size());
        // The results are ordered by text, so index 0 is beta.
        Note beta = (Note) notes.get(0);
        assertEquals("beta", beta.getText());
        // The lock mode is passed by name; it is taken inside the transaction that the commit
        // below ends.
        session.lock(beta, "PESSIMISTIC_WRITE");
        beta.setText("beta2");
        session.saveOrUpdate(beta, false);
        tx.commit();
        session.close();

        session = factory.openSession();
        query = session.createQuery("from Note n where n.text in ('alpha', 'beta2', 'gamma') order by n.text");
        // With the three texts ordered alpha, beta2, gamma, skipping one and taking one leaves
        // beta2.
        query.setFirstResult(1);
        query.setMaxResults(1);
        assertEquals("beta2", ((Note) query.list().get(0)).getText());
        // The count comes back through iterate as a Number and is read with longValue, so no
        // particular numeric type is assumed.
        Iterator it = session.createQuery("select count(*) from Note n where n.text in ('alpha', 'beta2', 'gamma')").iterate();
        assertEquals(3L, ((Number) it.next()).longValue());

        tx = session.beginTransaction();
        NdIQuery delete = session.createQuery("delete from Note n where n.text = :text");
        delete.setParameter("text", "alpha");
        // The delete returns the number of rows it changed, and the rollback then undoes it, so
        // alpha is still stored afterwards.
        assertEquals(1, delete.executeUpdate());
        tx.rollback();
        session.close();

        session = factory.openSession();
        Note gamma = (Note) session.createQuery("from Note n where n.text = 'gamma'").list().get(0);
        // The row found by query is looked up again by its identifier.
        assertEquals("gamma", ((Note) session.get(Note.class, gamma.getId())).getText());
        session.delete(gamma);
        // The delete is flushed to the database before the lookup and the count that follow.
        session.flush();
        assertNull(session.get(Note.class, gamma.getId()));
        // Two of the three texts remain: alpha, restored by the rollback, and beta2.
        assertEquals(2, session.createQuery("from Note n where n.text in ('alpha', 'beta2', 'gamma')").list().size());
        session.close();
    }

    @Test
    public void staleWriteBecomesStaleDataException() {
        // The note keeps the version it was saved with; another session then loads, changes and
        // saves the same row, so this object becomes out of date.
        NdIDataSession session = factory.openSession();
        Note note = new Note("first");
        session.saveOrUpdate(note);
        session.close();

        NdIDataSession other = factory.openSession();
        Note copy = (Note) other.get(Note.class, note.getId());
        copy.setText("changed elsewhere");
        other.saveOrUpdate(copy);
        other.close();

        session = factory.openSession();
        note.setText("late change");
        try {
            // Saving the detached note with its old version must throw the stale data exception
            // rather than overwrite the other change.
            session.saveOrUpdate(note);
            fail("a stale version must be refused");
        } catch (NdStaleDataException expected) {
        } finally {
            session.close();
        }
    }

    @Test
    public void failedSaveReleasesWhatItLocked() throws Exception {
        // Same setup as the stale test, ending with a session whose save was refused and which is
        // still open.
        NdIDataSession session = factory.openSession();
        Note note = new Note("kept");
        session.saveOrUpdate(note);
        session.close();

        NdIDataSession other = factory.openSession();
        Note copy = (Note) other.get(Note.class, note.getId());
        copy.setText("kept elsewhere");
        other.saveOrUpdate(copy);
        other.close();

        session = factory.openSession();
        note.setText("kept late");
        try {
            session.saveOrUpdate(note);
            fail("a stale version must be refused");
        } catch (NdStaleDataException expected) {
        }
        // another session writes to the same table while the failed one is still open
        Thread writer = new Thread(new Runnable() {
            // If the refused save left locks on the table, this insert from another thread has to
            // wait.
            public void run() {
                NdIDataSession third = factory.openSession();
                third.saveOrUpdate(new Note("written meanwhile"));
                third.close();
            }
        });
        writer.start();
        // Waits at most five seconds; a thread still alive after that is taken as blocked.
        writer.join(5000);
        boolean blocked = writer.isAlive();
        // The refused session is rolled back and closed before the assertion, so a blocked writer
        // can finish and the final join returns.
        session.beginTransaction().rollback();
        session.close();
        writer.join();
        // Asserted only after cleanup, so a failure does not leave the writer thread waiting.
        assertFalse("the failed save still holds its locks", blocked);
    }
}
