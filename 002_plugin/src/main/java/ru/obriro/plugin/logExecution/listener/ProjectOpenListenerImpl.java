/*
 * Runs once for each opened project. After indexing ends it reports a project-opened event
 * carrying the project type, derived from one future count per file extension supplied by
 * ProjectTypeIdentifier. Waiting on those futures happens on the shared pool so the callback
 * returns at once. The activity also subscribes the project's message bus, so each whitelisted
 * user action is reported against this project.
 */
package ru.obriro.plugin.logExecution.listener;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.obriro.plugin.event.UserActionsNotification;
import ru.obriro.plugin.logUtil.dto.EventConsts;
import ru.obriro.plugin.logUtil.service.LogManager;
import ru.obriro.plugin.logUtil.service.ThreadPoolService;
import ru.obriro.plugin.logUtil.service.projectTypeService.FileExtensions;
import ru.obriro.plugin.logUtil.service.projectTypeService.ProjectTypeIdentifier;

public class ProjectOpenListenerImpl implements ProjectActivity {
    private static final Logger logger = LoggerFactory.getLogger(ProjectOpenListenerImpl.class);

    @Override
    public @Nullable Object execute(@NotNull Project project, @NotNull Continuation<? super Unit> continuation) {
        // smartInvokeLater below runs its callback only once the project leaves dumb mode, and it
        // runs it on the event dispatch thread.
        DumbService dumbService = DumbService.getInstance(project);
        //определить тип проекта
        dumbService.smartInvokeLater(() -> {

            Map<FileExtensions, CompletableFuture<Integer>> fileExtCounterFutureMap = ProjectTypeIdentifier.getProjectTypeMap(project);
            //тут поток из пула и просто ожидание, чтобы не блокировать текущий
            ThreadPoolService.getExecutorService().execute(() -> {
                Map<FileExtensions, Integer> resultMap = new HashMap<>();
                fileExtCounterFutureMap.forEach((key, value) -> {
                    try {
                        // Futures are awaited one after another, each for up to 15 000 ms. With
                        // three extensions, a fully stalled detection can therefore hold a pool
                        // thread for up to 45 s.
                        resultMap.put(key, value.get(15000, TimeUnit.MILLISECONDS));
                    } catch (InterruptedException | ExecutionException | TimeoutException ex) {
                        logger.debug("Project type identifying error", ex);
                        // A failed or timed-out count never reaches resultMap, so the type text is
                        // built only from the extensions whose counts arrived.
                        resultMap.remove(key);
                    }
                });

                String text = ProjectTypeIdentifier.getProjectTypeText(resultMap);
                LogManager.getInstance().logProject(EventConsts.GIGA_IDE_PROJECT_OPENED, project, "Project type", text);
            });

        });

        project.getMessageBus()
                .connect()
                .subscribe(UserActionsNotification.TOPIC, new UserActionsNotification() {
                    @Override
                    public void notify(@NotNull String eventId, String content, @NotNull Project project) {
                        if (!eventId.isEmpty()) {
                            String message = Optional.ofNullable(content).orElse("");
                            Optional<String> springEventOpt =
                                    EventConsts.getUserActionPluginsEvents().distinct()
                                            .filter(springEventId -> Objects.equals(springEventId, eventId))
                                            .findFirst();
                            // The matched id serves as both the event code and the extension key,
                            // with the content as the value. logProject drops that pair when the
                            // content is empty, so a null content for "ToSolutions" yields at most
                            // the unique id and full_proof.
                            springEventOpt.ifPresent(springEvent -> LogManager.getInstance().logProject(springEvent, project, springEvent, message));
                        }
                    }
                });
        // Returning without suspending ends the activity at once, while the detection and the
        // subscription carry on independently.
        return null;
    }
}
