// Stand-in for the IDE platform's ProjectActivity (a Kotlin suspend function, as Java sees it).
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ProjectActivity {
    Object execute(Project project, Continuation<? super Unit> continuation);
}
