// Stand-in for the IDE platform's Computable.
package com.intellij.openapi.util;

public interface Computable<T> {
    T compute();
}
