// Stand-in for the IDE platform's SubmittedReportInfo: the outcome a submitter hands back for a report.
package com.intellij.openapi.diagnostic;

public class SubmittedReportInfo {
    public enum SubmissionStatus {
        NEW_ISSUE
    }

    /** The stand-in's error view only needs to know that an outcome came back, so the status is not kept. */
    public SubmittedReportInfo(SubmissionStatus status) {
    }
}
