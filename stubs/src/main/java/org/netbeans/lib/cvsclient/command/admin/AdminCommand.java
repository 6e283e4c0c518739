// Stand-in for the admin command of later NetBeans CVS clients, which the served cvsclient
// (20060125) lacks. It sends the "admin" request with the lock (-l) or unlock (-u) option, on the
// given branch, for the given files, and reports one AdminInformation per RCS file the server
// names. The served client's requests, builder interface and events do the work.
package org.netbeans.lib.cvsclient.command.admin;

import java.io.File;

import org.netbeans.lib.cvsclient.ClientServices;
import org.netbeans.lib.cvsclient.command.BasicCommand;
import org.netbeans.lib.cvsclient.command.Builder;
import org.netbeans.lib.cvsclient.command.CommandException;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.event.EventManager;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;
import org.netbeans.lib.cvsclient.request.ArgumentRequest;
import org.netbeans.lib.cvsclient.request.Request;

public class AdminCommand extends BasicCommand {

    private boolean lock;

    private boolean unlock;

    private String branch;

    public void setLock() {
        lock = true;
        unlock = false;
    }

    public void setUnlock() {
        unlock = true;
        lock = false;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public Builder createBuilder(EventManager eventManager) {
        return new AdminBuilder(eventManager, this);
    }

    public void execute(ClientServices client, EventManager eventManager)
            throws CommandException, AuthenticationException {
        client.ensureConnection();
        super.execute(client, eventManager);
        try {
            if (lock || unlock) {
                requests.add(0, new ArgumentRequest(getOptString().trim()));
            }
            addRequestForWorkingDirectory(client);
            addArgumentRequests();
            addRequest(new Request() {
                public String getRequestString() {
                    return "admin \n";
                }

                public boolean isResponseExpected() {
                    return true;
                }
            });
            client.processRequests(requests);
        } catch (CommandException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandException(e, e.getLocalizedMessage());
        } finally {
            requests.clear();
        }
    }

    public String getCVSCommand() {
        StringBuffer command = new StringBuffer("admin ");
        command.append(getCVSArguments());
        File[] files = getFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            command.append(' ').append(files[i].getName());
        }
        return command.toString();
    }

    public String getCVSArguments() {
        return getOptString();
    }

    public String getOptString() {
        if (!lock && !unlock) {
            return "";
        }
        return (lock ? "-l" : "-u") + (branch != null ? branch : "") + " ";
    }

    public boolean setCVSCommand(char opt, String optArg) {
        if (opt == 'l') {
            setLock();
        } else if (opt == 'u') {
            setUnlock();
        } else {
            return false;
        }
        branch = optArg;
        return true;
    }

    public void resetCVSCommand() {
        lock = false;
        unlock = false;
        branch = null;
    }

    /**
     * Reads the server's report: a block per file starts with "RCS file: <path>,v" and ends with
     * "done"; an error saying the revision is already locked by someone marks the file.
     */
    private static class AdminBuilder implements Builder {

        private final EventManager eventManager;

        private final BasicCommand command;

        private AdminInformation current;

        AdminBuilder(EventManager eventManager, BasicCommand command) {
            this.eventManager = eventManager;
            this.command = command;
        }

        public void parseLine(String line, boolean isErrorMessage) {
            if (line.startsWith("RCS file: ")) {
                current = new AdminInformation();
                current.setFile(localFile(line.substring("RCS file: ".length()).trim()));
            } else if (current != null && isErrorMessage && line.indexOf("already locked by") >= 0) {
                current.setLockHeldByDifferentUser(true);
            } else if (current != null && line.equals("done")) {
                eventManager.fireCVSEvent(new FileInfoEvent(this, current));
                current = null;
            }
        }

        /**
         * The command's file whose path ends with the longest tail of the repository path, e.g.
         * "/cvsroot/module/rules/a,v" gives the local ".../rules/a".
         */
        private File localFile(String rcsPath) {
            String path = rcsPath.endsWith(",v") ? rcsPath.substring(0, rcsPath.length() - 2) : rcsPath;
            path = path.replace("/Attic/", "/");
            for (int i = path.indexOf('/'); i >= 0; i = path.indexOf('/', i + 1)) {
                File file = command.getFileEndingWith(path.substring(i));
                if (file != null) {
                    return file;
                }
            }
            return new File(path.substring(path.lastIndexOf('/') + 1));
        }

        public void parseEnhancedMessage(String key, Object value) {
        }

        public void outputDone() {
        }
    }
}
