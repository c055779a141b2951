/*
 * Starts the IDE with both plugins and checks the records the monitoring sends for plugin fatal
 * errors, reports from the error view, listed user actions, feedback from the Help menu and the
 * periodic day count. Records are read back through fixture.awaitRecord and fixture.records.
 * IdeFixture.settle runs before each check that something was not sent, so that late records still
 * count. The first helpers search component trees, since windows are found by what they contain.
 */
package ru.obriro.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.intellij.diagnostic.AbstractMessage;
import com.intellij.diagnostic.MessagePool;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.components.JBTextArea;

import java.awt.Dimension;
import java.awt.Label;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.obriro.plugin.event.UserActionsNotification;
import ru.obriro.plugin.logExecution.feedback.FeedbackPopup;
import ru.obriro.plugin.logExecution.feedback.StarRater;
import ru.obriro.plugin.logUtil.service.ScheduledStartedIDETaskExecutor;
import ru.obriro.plugin.service.PluginStateEventPublisher;
import standin.IdeFixture;

/**
 * The monitoring jobs on errors, notifications, feedback and the periodic check, with both plugins loaded.
 */
class MonitoringJobsTest {

    private static <T> T first(java.awt.Component root, Class<T> type) {
        return first(root, type, found -> true);
    }

    /**
     * Depth-first search that returns the first component of the type that passes filter, root
     * included, or null when none does.
     */
    private static <T> T first(java.awt.Component root, Class<T> type, java.util.function.Predicate<T> filter) {
        if (type.isInstance(root) && filter.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof java.awt.Container container) {
            for (java.awt.Component child : container.getComponents()) {
                T found = first(child, type, filter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void aPluginsFatalErrorIsSentAndAnErrorOfNoPluginIsOnlyRead() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            fixture.start(null, "001_ru", "002_plugin");
            // the monitoring's listener of the toggle's events throws on a missing descriptor
            PluginStateEventPublisher.getPublisher().install(null);
            assertEquals("pluginId: com.obriro.monitoring (ver: 1.0.0), pluginName: Obriro Monitoring",
                    fixture.awaitRecord("ObriRoPluginException").path("extension").path("pluginInfo").asText());
            String details = fixture.awaitRecord("ObriRoPluginExceptionDetails").path("extension").path("stackTrace").asText();
            assertTrue(details.startsWith("Exception in plugin com.obriro.monitoring (ver: 1.0.0), \n\njava.lang.NullPointerException"));

            // This error comes from no plugin: like every fatal error it is marked read, and after
            // settling there is still only one exception record.
            MessagePool.getInstance().addIdeFatalMessage(new IllegalStateException("not a plugin's"));
            assertTrue(MessagePool.getInstance().getFatalErrors(true, true).stream().allMatch(AbstractMessage::isRead));
            IdeFixture.settle();
            assertEquals(1, fixture.records("ObriRoPluginException").size());
        }
    }

    /** Help > Report IDE Errors...: the error view that the stand-in host shows, once it is showing. */
    private static Window openErrorView(IdeFixture fixture) {
        JMenu help = first(fixture.ide.frame.getJMenuBar(), JMenu.class, menu -> "Help".equals(menu.getText()));
        // The item is clicked with invokeLater because the error view it opens can hold the
        // calling event-thread task until it closes.
        SwingUtilities.invokeLater(first(help.getPopupMenu(), JMenuItem.class, item -> "Report IDE Errors...".equals(item.getText()))::doClick);
        // The view is found as the showing window that contains a JOptionPane.
        IdeFixture.await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && first(w, JOptionPane.class) != null));
        return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && first(w, JOptionPane.class) != null).findFirst().orElseThrow();
    }

    @Test
    void reportedIdeErrorsAreOneRecordForTheOpenProjectAndAreNotOfferedAgain() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            // The project folder name, billing, is what the record's project field must carry.
            Path project = Files.createDirectories(fixture.root.resolve("billing"));
            fixture.start(project, "001_ru", "002_plugin");
            PluginStateEventPublisher.getPublisher().install(null);
            MessagePool.getInstance().addIdeFatalMessage(new IllegalStateException("not a plugin's"));

            Window errors = openErrorView(fixture);
            SwingUtilities.invokeAndWait(() -> {
                // Types a comment into the view and sends the report, both in one event-thread
                // task.
                first(errors, JTextField.class).setText("after an install");
                first(errors, JButton.class, button -> "Send Plugin Exception Report".equals(button.getText())).doClick();
            });

            Predicate<JsonNode> report = record -> record.path("extension").has("ObriRoException");
            JsonNode record = fixture.awaitRecord("ObriRoPluginExceptionDetails", report);
            assertEquals("billing", record.path("project").asText());
            String text = record.path("extension").path("ObriRoException").asText();
            assertTrue(text.startsWith("Exception!!! Plugin - com.obriro.monitoring\n\n\njava.lang.NullPointerException"));
            // Both errors go into one text: the plugin's NullPointerException under its id, and
            // the other under Plugin - none.
            assertTrue(text.contains("Exception!!! Plugin - none\n\n\njava.lang.IllegalStateException: not a plugin's"));
            // Reopening the view afterwards finds no errors left, so the same errors cannot be
            // reported twice.
            assertEquals("There are no IDE errors.", first(openErrorView(fixture), JOptionPane.class).getMessage());
            IdeFixture.settle();
            // Exactly one report record, counted after settling, so a late duplicate would fail
            // the test.
            assertEquals(1, fixture.records("ObriRoPluginExceptionDetails").stream().filter(report).count());
        }
    }

    @Test
    void listedUserActionsAreSentAtBothLevelsAndOthersDropped() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            fixture.start(Files.createDirectories(fixture.root.resolve("crm")), "001_ru", "002_plugin");
            var project = fixture.ide.project;
            // Application-level notifications carry an action and a content; ToSolutions is listed
            // and ToNowhere is not.
            ApplicationManager.getApplication().getMessageBus().syncPublisher(UserActionsNotification.TOPIC).notify("ToSolutions", "catalog");
            ApplicationManager.getApplication().getMessageBus().syncPublisher(UserActionsNotification.TOPIC).notify("ToNowhere", "x");
            // The project-level form also passes the project, whose folder name crm appears in the
            // record, and the content is stored under the action's name.
            project.getMessageBus().syncPublisher(UserActionsNotification.TOPIC).notify("ToExplorer", "tree", project);
            project.getMessageBus().syncPublisher(UserActionsNotification.TOPIC).notify("FromNowhere", "y", project);

            assertEquals("catalog", fixture.awaitRecord("ToSolutions").path("extension").path("content").asText());
            JsonNode projectRecord = fixture.awaitRecord("ToExplorer");
            assertEquals("crm", projectRecord.path("project").asText());
            assertEquals("tree", projectRecord.path("extension").path("ToExplorer").asText());
            IdeFixture.settle();
            // Unlisted actions produce no record at either level.
            assertTrue(fixture.records("ToNowhere").isEmpty() && fixture.records("FromNowhere").isEmpty());
        }
    }

    @Test
    void feedbackFromTheHelpMenuSendsTheRateAndText() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            fixture.start(null, "001_ru", "002_plugin");
            IdeFixture.settle(); // the start's notification window opens first, or it would cancel the popup
            SwingUtilities.invokeAndWait(() -> fixture.ide.actions.get("HelpMenu").get(0).actionPerformed(new AnActionEvent(null)));
            IdeFixture.await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && first(w, StarRater.class) != null));
            Window popup = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && first(w, StarRater.class) != null).findFirst().orElseThrow();
            Point frame = fixture.ide.frame.getLocationOnScreen();
            // The popup is centred on the IDE frame: its corner is the frame's corner plus half
            // the frame's size minus half of WIDTH and HEIGHT.
            assertEquals(new Point(frame.x + fixture.ide.frame.getWidth() / 2 - FeedbackPopup.WIDTH / 2,
                    frame.y + fixture.ide.frame.getHeight() / 2 - FeedbackPopup.HEIGHT / 2), popup.getLocation());
            assertEquals(new Dimension(FeedbackPopup.WIDTH, FeedbackPopup.HEIGHT), popup.getSize());

            StarRater stars = first(popup, StarRater.class);
            SwingUtilities.invokeAndWait(() -> {
                // The click lands at 7/10 of the width; for a row of five 24-pixel stars, 120
                // wide, that is x 84, which selects star 84/24+1 = 4.
                stars.dispatchEvent(new MouseEvent(stars, MouseEvent.MOUSE_CLICKED, 0, 0, stars.getWidth() * 7 / 10, 5, 1, false));
                first(popup, JBTextArea.class).setText("Quick and clear");
            });
            // The label shows the rate as 4 of 5 as soon as the stars are clicked, before anything
            // is sent.
            assertEquals("Оценка: 4 из 5", first(popup, Label.class).getText());
            SwingUtilities.invokeAndWait(first(popup, JButton.class, button -> "Отправить".equals(button.getText()))::doClick);

            // Sending produces a feedback record with the rate and the typed text, and closes the
            // popup.
            JsonNode record = fixture.awaitRecord("ObriRoFeedbackCreated");
            assertEquals(4, record.path("extension").path("rate").asInt());
            assertEquals("Quick and clear", record.path("extension").path("text").asText());
            assertFalse(popup.isShowing());
        }
    }

    @Test
    void thePeriodicCheckSendsTheDayCount() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            fixture.start(null, "001_ru", "002_plugin");
            // periodicalDayIncrementTask is private, so the test reaches it through reflection and
            // runs it twice without waiting for its schedule.
            Method task = ScheduledStartedIDETaskExecutor.class.getDeclaredMethod("periodicalDayIncrementTask");
            task.setAccessible(true);
            task.invoke(ScheduledStartedIDETaskExecutor.getInstance());
            task.invoke(ScheduledStartedIDETaskExecutor.getInstance());
            IdeFixture.await(() -> fixture.records("ObriRoStartedPeriodicalCheck").size() == 2);
            // The two day counters differ by exactly one; the absolute value makes the check
            // independent of which record arrived first.
            assertEquals(1, Math.abs(fixture.records("ObriRoStartedPeriodicalCheck").get(0).path("extension").path("daysCounter").asInt()
                    - fixture.records("ObriRoStartedPeriodicalCheck").get(1).path("extension").path("daysCounter").asInt()));
        }
    }
}
