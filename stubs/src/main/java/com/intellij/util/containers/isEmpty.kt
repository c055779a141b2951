// Stand-in for the IDE platform's Stream.isEmpty() extension.
package com.intellij.util.containers

import java.util.stream.Stream

fun <T> Stream<T>.isEmpty(): Boolean = noneMatch { true }
