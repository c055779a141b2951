// Stand-in for the IDE platform's ErrorReportSubmitter.
package com.intellij.openapi.diagnostic;

import com.intellij.util.Consumer;

import java.awt.Component;

public abstract class ErrorReportSubmitter {
    public abstract String getReportActionText();

    public abstract boolean submit(IdeaLoggingEvent[] events, String additionalInfo, Component parentComponent,
            Consumer<? super SubmittedReportInfo> consumer);
}
