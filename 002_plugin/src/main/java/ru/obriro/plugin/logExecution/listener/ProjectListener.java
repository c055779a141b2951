/*
 * Reports each project close as a project-level event that carries the project name, plus the
 * unique id and full_proof when an id has been formed.
 */
package ru.obriro.plugin.logExecution.listener;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;

import org.jetbrains.annotations.NotNull;

import ru.obriro.plugin.logUtil.dto.EventConsts;
import ru.obriro.plugin.logUtil.service.LogManager;

public class ProjectListener implements ProjectManagerListener {

    @Override
    public void projectClosed(@NotNull Project project) {
        ProjectManagerListener.super.projectClosed(project);
        // логирование на сервере о закрытии проекта
        LogManager.getInstance().logProject(EventConsts.GIGA_IDE_PROJECT_CLOSED, project);
    }
}
