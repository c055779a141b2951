// Stand-in for the IDE platform's SubmittedReportInfo.
package com.intellij.openapi.diagnostic;

public class SubmittedReportInfo {
}
