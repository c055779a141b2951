// Stand-in for the IDE platform's MessagePoolListener.
package com.intellij.diagnostic;

public interface MessagePoolListener {
    void newEntryAdded();
}
