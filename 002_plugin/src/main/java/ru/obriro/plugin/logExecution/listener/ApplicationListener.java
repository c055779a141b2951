/*
 * Drives the plugin's application-wide telemetry from IDE lifecycle callbacks. When the first
 * frame appears it sets up the persistent unique id, reports the start, and starts the project,
 * error, plugin and daily-check listeners. It then listens on the application message bus for
 * user-action notifications, and it reports the close when the IDE shuts down. Every report goes
 * through LogManager, which reads the unique id, so the id has to be formed before anything is
 * logged.
 */
package ru.obriro.plugin.logExecution.listener;

import com.intellij.ide.AppLifecycleListener;
import com.intellij.openapi.application.ApplicationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import ru.obriro.plugin.errorHandler.IdeErrorHandler;
import ru.obriro.plugin.event.UserActionsNotification;
import ru.obriro.plugin.logUtil.dto.EventConsts;
import ru.obriro.plugin.logUtil.service.LogManager;
import ru.obriro.plugin.logUtil.service.ScheduledStartedIDETaskExecutor;
import ru.obriro.plugin.logUtil.service.UniqueIdService;
import ru.obriro.plugin.pluginState.UserManipulationWithPluginListener;

public class ApplicationListener implements AppLifecycleListener {

    /**
     * The order of the steps matters: formUniqueId runs first so that the start event can already
     * read the id. If it ran after logApplication, the start event would go out with no extension
     * map at all.
     */
    @Override
    public void appFrameCreated(@NotNull List<String> commandLineArgs) {
        AppLifecycleListener.super.appFrameCreated(commandLineArgs);
        // 1. Сформировать uniqueId
        UniqueIdService.getInstance().formUniqueId();
        // 2. логирование запуска приложения
        LogManager.getInstance().logApplication(EventConsts.GIGA_IDE_STARTED);
        // 3. подписка на открытие\закрытие проектов
        ProjectListenerSubscriber.getInstance().subscribe();
        // 4. обработчик ошибок Ide
        IdeErrorHandler.getInstance().proceed();
        // 5. слушатель плагинов
        UserManipulationWithPluginListener.getInstance().proceed();
        // 6. исполнение периодической проверки приложения
        ScheduledStartedIDETaskExecutor.getInstance().proceed();
        // слушатель действий пользователей на уровне приложения
        ApplicationManager.getApplication().getMessageBus()
                .connect()
                .subscribe(UserActionsNotification.TOPIC, new UserActionsNotification() {
                    @Override
                    public void notify(@NotNull String eventId, String content) {
                        // Empty ids are ignored. Any other id is logged only if it is in the
                        // user-action whitelist, so an unknown id such as "Foo" produces no event.
                        if (!eventId.isEmpty()) {
                            String message = Optional.ofNullable(content).orElse("");
                            Optional<String> springEventOpt =
                                    EventConsts.getUserActionPluginsEvents().distinct()
                                            .filter(springEventId -> Objects.equals(springEventId, eventId))
                                            .findFirst();
                            // The content travels in the extension map, and a null content becomes
                            // "". LogManager later adds the unique id to this same map, and it
                            // keeps the full_proof value set here.
                            Map<String, Object> obj = new HashMap<>();
                            obj.put("full_proof", "off");
                            obj.put("content", message);
                            springEventOpt.ifPresent(springEvent -> LogManager.getInstance().logApplication(springEvent, obj));
                        }
                    }
                });
    }

    @Override
    public void appWillBeClosed(boolean isRestart) {
        AppLifecycleListener.super.appWillBeClosed(isRestart);
        // Sent as a background task like every other report, so delivery may not finish before the
        // IDE exits.
        LogManager.getInstance().logApplication(EventConsts.GIGA_IDE_CLOSED);
    }
}
