/*
 * Sends IDE error reports about plugin exceptions to the plugin's own log service rather than to
 * an external tracker. submit looks up the project from the error dialog's component. It joins a
 * header with the plugin id and the throwable text of every reported event into one string, and
 * logs that string once against the project. The consumer is then told a new issue was created.
 */
package ru.obriro.plugin.errorHandler;

import com.intellij.diagnostic.IdeaReportingEvent;
import com.intellij.ide.DataManager;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.diagnostic.SubmittedReportInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.util.Consumer;

import java.awt.Component;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.obriro.plugin.logUtil.dto.EventConsts;
import ru.obriro.plugin.logUtil.service.LogManager;

public class CustomErrorReportSubmitter extends ErrorReportSubmitter {

    /**
     * Button text the IDE shows in the error dialog for this submitter.
     */
    @Override
    public @NlsActions.ActionText @NotNull String getReportActionText() {
        return "Send Plugin Exception Report";
    }

    @Override
    public boolean submit(IdeaLoggingEvent @NotNull [] events, @Nullable String additionalInfo, @NotNull Component parentComponent, @NotNull Consumer<? super SubmittedReportInfo> consumer) {
        DataManager mgr = DataManager.getInstance();
        DataContext context = mgr.getDataContext(parentComponent);
        // Null when the dialog's data context has no project; it is passed to logProject
        // unchanged.
        Project project = CommonDataKeys.PROJECT.getData(context);
        StringBuilder stackTrace = new StringBuilder();
        for (IdeaLoggingEvent event : events) {
            IdeaPluginDescriptor plugin = ((IdeaReportingEvent)event).getPlugin();
            // The cast above expects each event to be an IdeaReportingEvent; a missing descriptor
            // turns the id into "none".
            final String pluginId = Optional.ofNullable(plugin).map(p -> p.getPluginId().getIdString()).orElse("none");
            stackTrace.append("Exception!!! Plugin - ").append(pluginId).append("\n\n\n").append(event.getThrowableText());
        }
        LogManager.getInstance().logProject(EventConsts.GIGA_IDE_PLUGIN_EXCEPTION_DETAILS
                , project
                , EventConsts.GIGA_IDE_EXCEPTION
                , stackTrace.toString());
        // Returns true on every call, and tells the consumer the report is submitted.
        consumer.consume(new SubmittedReportInfo(SubmittedReportInfo.SubmissionStatus.NEW_ISSUE));
        return true;
    }
}
