// Stand-in for the IDE platform's ReadAction: the stand-in has no read lock, so it just computes.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;

public final class ReadAction {
    private ReadAction() {
    }

    public static <T> T compute(Computable<T> computable) {
        return computable.compute();
    }
}
