package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.reports.NdReportConfig;

import java.lang.reflect.Constructor;

/**
 * The factory class for retrieving a static report details object.
 */
public class NdStaticReportDetailsFactory implements NdStaticReportConstants {

  /**
   * Creates a new static report details object with the given prom project and report configuration.
   * @param project the prom project associated with the report.
   * @param config the report configuration associated with the report.
   */
  public static NdStaticReportDetails createReportDetails(NdPromProject project, NdReportConfig config) {
    // Comparing on the literal lets a missing reportType count as "not contentReport" and fall
    // through to the compiled report.
    if ("contentReport".equals(config.getStringProperty("reportType"))) {
      return new NdStaticContentReportDetails(project, config);
    }
    else {
      // try to instantiate a dev tools version
      NdStaticCompiledReportDetails report = new NdStaticCompiledReportDetails(project, config);
      try {
        // The class is loaded by name, so this package compiles and runs without it.
        Class devClass = Class.forName("com.quarilix.devtools.reports.stat.NdDevStaticCompiledReportDetails");

        Class[] types = { NdPromProject.class,
                          NdReportConfig.class
                        };
        Constructor constructor = devClass.getDeclaredConstructor(types);
        Object[] args = { project, config };
        NdStaticCompiledReportDetails impl = (NdStaticCompiledReportDetails) constructor.newInstance(args);
        if (impl != null) {
          report = impl;
        }
      }
      catch (Exception e) {
        // Any failure, including the class not being on the classpath, prints a stack trace and
        // returns the default.
        e.printStackTrace();
        // report impl had some sort of problem - just return the default
      }
      return report;

    }
  }


}
