// Stand-in for the IDE platform's ProgressIndicator; the stand-in shows no progress.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
}
