// Stand-in for the IDE platform's RequiresBackgroundThread annotation.
package com.intellij.util.concurrency.annotations;

public @interface RequiresBackgroundThread {
}
