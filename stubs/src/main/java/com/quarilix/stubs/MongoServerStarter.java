// Stand-in for a MongoDB server, for the mongodb storage kind: starts the in-process Mongo server of
// de.bwaldvogel mongo-java-server (memory backend: the data lasts as long as the process) on
// localhost at the given port and serves until the process is stopped (Ctrl-C).
// java -cp "target/classes:target/lib/*" com.quarilix.stubs.MongoServerStarter <port>
package com.quarilix.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerStarter {

    public static void main(String[] args) {
        int port = Integer.parseInt(args[0]);
        final MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("localhost", port);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.shutdownNow();
            }
        });
        System.out.println("Mongo server at " + server.getConnectionString());
    }
}
