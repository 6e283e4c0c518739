// Stand-in for the rule engine's NdRunner: the command-line runner of a project; the stand-in's runner loads the
// project named on the command line and runs no rules.
package com.quarilix.engines.rules;

import com.quarilix.util.NdClassLoadingContext;

public class NdRunner
{
    public static class NdRunnerBase
    {
        /** The runner's own options; the stand-in has none. */
        protected static final String[] ALLOWED_ARGS = new String[0];

        protected String[] args;
        private String projectLocation;

        public NdRunnerBase(String[] args)
        {
            this.args = args;
        }

        protected void showUsage()
        {
            System.out.println("arguments: <project file>");
        }

        /**
         * The first argument that is not an option names the project file.
         */
        protected void parseArg(String arg)
        {
            if (projectLocation == null) {
                projectLocation = arg;
            }
        }

        protected boolean areArgsValid()
        {
            return projectLocation != null;
        }

        protected NdProjectResource getProject() throws NdResourceException
        {
            NdFileProjectResource project = new NdFileProjectResource();
            project.setLocation(projectLocation);
            project.load();
            return project;
        }

        /**
         * The runner uses the class loading context of the application, so this is null.
         */
        protected NdClassLoadingContext getClassLoadingContext()
        {
            return null;
        }
    }
}
