/*
 * Builds audit records for application- and project-level events and queues their delivery. Each
 * record gets the environment, the event code, the OS user name, the project name (or "empty"),
 * and an extension map with the unique id, full_proof "off" and any event data. Delivery is a
 * background task that immediately posts to the event dispatch thread. There the IDE about text is
 * added as the environment version, and then LogExecutor sends the record.
 */
package ru.obriro.plugin.logUtil.service;

import com.intellij.ide.actions.AboutDialog;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import ru.obriro.audit.dto.AuditDTO;
import ru.obriro.audit.dto.Env;

public class LogManager {

    public static LogManager getInstance() {
        // A new instance is created on every call; since the class holds no state, instances are
        // interchangeable.
        return new LogManager();
    }

    public void logApplication(String event) {
        logApplication(event, null);
    }

    /**
     * Логирование событий на уровне приложения
     *
     * @param event - имя события
     */
    public void logApplication(String event, Map<String, Object> extension) {
        AuditDTO auditDTO = new AuditDTO();
        auditDTO.setEnv(getEnv());
        auditDTO.setCode(event);
        auditDTO.setLogin(System.getProperty("user.name"));
        auditDTO.setProject("empty");

        String uniqueId = UniqueIdService.getInstance().getUniqueId();
        // A map passed in by the caller is changed in place, and full_proof is added only when the
        // caller has not already set it.
        extension = Optional.ofNullable(extension).orElse(new HashMap<>());
        extension.putIfAbsent("full_proof", "off");

        // Without a unique id the extension map, including any entries from the caller, is not
        // attached to the record.
        if (uniqueId != null && !uniqueId.isEmpty()) {
            extension.put("uniqueId", uniqueId);
            auditDTO.setExtension(extension);
        }

        new Task.Backgroundable(null, "Bug reporting...") {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                // invokeLater moves creation of the AboutDialog and the send onto the event
                // dispatch thread. The background task does nothing besides this hand-off.
                ApplicationManager.getApplication().invokeLater(() -> {
                    String aboutInfo = new AboutDialog(null).getExtendedAboutText();
                    auditDTO.setEnvVersion(aboutInfo);
                    new LogExecutor(auditDTO).execute();
                });
            }
        }.queue();
    }

    /**
     * Логирование событий на уровне проекта
     *
     * @param event   - имя события
     * @param project - проект
     */
    public void logProject(String event, Project project) {
        logProject(event, project, "", "");
    }

    public void logProject(String event, Project project, String eventName, String eventText) {
        AuditDTO auditDTO = new AuditDTO();

        String uniqueId = UniqueIdService.getInstance().getUniqueId();
        Map<String, String> data = new HashMap<>();
        boolean isDataPresent = false;
        if (uniqueId != null && !uniqueId.isEmpty()) {
            data.put("uniqueId", uniqueId);
            isDataPresent = true;
        }
        // The event pair is added only when both the name and the text are non-empty; for example,
        // ("Project type", "") is dropped. full_proof is attached only when the map received at
        // least one entry.
        if (!Strings.isEmpty(eventName) && !Strings.isEmpty(eventText)) {
            data.put(eventName, eventText);
            isDataPresent = true;
        }
        if (isDataPresent) {
            data.put("full_proof", "off");
            auditDTO.setExtension(data);
        }
        auditDTO.setEnv(getEnv());
        auditDTO.setCode(event);
        auditDTO.setLogin(System.getProperty("user.name"));

        // A null or disposed project is recorded under the name "empty", the same as
        // application-level events.
        if (project != null && !project.isDisposed()) {
            auditDTO.setProject(project.getName());
        } else {
            auditDTO.setProject("empty");
        }


        new Task.Backgroundable(project, "Bug reporting...") {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                ApplicationManager.getApplication().invokeLater(() -> {
                    String aboutInfo = new AboutDialog(project).getExtendedAboutText();
                    auditDTO.setEnvVersion(aboutInfo);
                    new LogExecutor(auditDTO).execute();
                });
            }
        }.queue();
    }

    private Env getEnv() {
        return Env.IDE;
    }
}
