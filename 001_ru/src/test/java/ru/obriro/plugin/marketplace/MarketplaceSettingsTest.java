/*
 * Drives the marketplace host settings page end to end through IdeFixture. The start
 * notification's action opens the page, and the test edits and validates its table. OK and Apply
 * save the choice and ask for a restart, and Check reports reachability. The helpers find
 * components by type or button text and wait for dialogs, since much of the UI opens after the
 * triggering call returns.
 */
package ru.obriro.plugin.marketplace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.ide.plugins.marketplace.utils.MarketplaceUrls;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.obriro.plugin.util.ShutdownDialog;
import standin.IdeFixture;
import standin.PluginRepositoryServer;

/**
 * The marketplace host jobs: notification, settings page, Check, Apply and restart, in the stand-in IDE.
 */
class MarketplaceSettingsTest {

    /**
     * Collects matches depth first, starting with root itself, so index 0 is the first match in
     * component order; the button and table lists below are indexed by that order.
     */
    static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container container) {
            Arrays.stream(container.getComponents()).forEach(child -> found.addAll(find(child, type)));
        }
        return found;
    }

    /**
     * Polls until a showing JDialog whose title starts with titleStart exists, then looks it up
     * again and returns the first such dialog.
     */
    static JDialog awaitDialog(String titleStart) {
        IdeFixture.await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog d
                && d.getTitle().startsWith(titleStart)));
        return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog d && d.getTitle().startsWith(titleStart))
                .map(JDialog.class::cast).findFirst().orElseThrow();
    }

    /** Opens the page from the start notification's action. */
    private static JDialog openPage() throws Exception {
        Notification notification = Notifications.Bus.shown.get(Notifications.Bus.shown.size() - 1);
        // Runs the action of the most recent notification on the event thread; the page it opens
        // is then found by waiting for its title.
        SwingUtilities.invokeAndWait(() -> notification.getActions().get(0).actionPerformed(new AnActionEvent(null)));
        return awaitDialog("Settings: Marketplace Host");
    }

    private static void click(Container dialog, String text) throws Exception {
        JButton button = find(dialog, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private static List<Object> column(JTable table, int column) {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            values.add(table.getValueAt(row, column));
        }
        return values;
    }

    @Test
    void thePageEditsSavesAndShowsTheHostsAgainAfterARestart() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            // Read before start, this is the host the IDE already uses, which the page must show
            // as the chosen third row.
            String current = MarketplaceUrls.getPluginManagerUrl();
            fixture.start(null, "001_ru");
            assertEquals(current + " - the host plugins are installed from", Notifications.Bus.shown.get(0).getContent());
            JDialog page = openPage();
            JTable table = find(page, JTable.class).get(0);
            // Column 1 holds the host and column 0 the chosen flag: the two predefined hosts come
            // first, and the current host is the only chosen row.
            assertEquals(List.of(MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[0], MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[1], current),
                    column(table, 1));
            assertEquals(List.of(false, false, true), column(table, 0));
            assertFalse(table.isCellEditable(1, 1));

            List<JButton> buttons = find(page, JButton.class);
            // The first button adds row 3.
            SwingUtilities.invokeAndWait(buttons.get(0)::doClick);
            // This uses invokeLater, not invokeAndWait, because the invalid value opens a modal
            // error dialog that would block the waiting call until it closed.
            SwingUtilities.invokeLater(() -> table.setValueAt("not a url", 3, 1));
            JDialog error = awaitDialog(MyBundle.message("settings.dialog.header.validation_error"));
            assertEquals(MyBundle.message("settings.message.wrong_format"), find(error, JOptionPane.class).get(0).getMessage());
            SwingUtilities.invokeAndWait(error::dispose);
            IdeFixture.await(() -> "https://example.com/new".equals(table.getValueAt(3, 1)));
            // Ticking row 3 clears the other ticks, so at most one host is chosen.
            SwingUtilities.invokeAndWait(() -> {
                table.setValueAt("https://mirror.example:8443/plugins", 3, 1);
                table.setValueAt(true, 3, 0);
            });
            assertEquals("https://mirror.example:8443/plugins", table.getValueAt(3, 1));
            assertEquals(List.of(false, false, false, true), column(table, 0));

            // the predefined rows cannot be deleted; deleting the chosen custom row moves the choice to row 0
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
            // The delete button is disabled while a predefined row is selected.
            assertFalse(buttons.get(1).isEnabled());
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(3, 3));
            SwingUtilities.invokeAndWait(buttons.get(1)::doClick);
            assertEquals(List.of(true, false, false), column(table, 0));

            click(page, "OK");
            // The stored table is escaped XML inside the options file, hence &lt;Selected&gt;
            // instead of raw tags.
            assertTrue(Files.readString(fixture.config.resolve("options/VmOptionsSettings.xml")).contains("&lt;Selected&gt;true"));
            // The choice moved from the current host to row 0, so saving asks for a restart.
            assertTrue(Messages.shown.contains("Restart Required: VM options have been updated. IDE restart is required to apply changes."));

            // Exiting and starting again shows that the chosen row, and the current host in row 2,
            // survive a restart.
            fixture.ide.application.exit();
            fixture.start(null, "001_ru");
            JTable again = find(openPage(), JTable.class).get(0);
            assertEquals(List.of(true, false, false), column(again, 0));
            assertEquals(current, again.getValueAt(2, 1));
        }
    }

    @Test
    void checkOnARowReportsTheRepositoryReachable() throws Exception {
        try (IdeFixture fixture = new IdeFixture();
             PluginRepositoryServer server = new PluginRepositoryServer(Files.createDirectories(fixture.root.resolve("repo")), 0)) {
            fixture.start(null, "001_ru");
            JDialog page = openPage();
            JTable table = find(page, JTable.class).get(0);
            String url = "http://127.0.0.1:" + server.getPort();
            SwingUtilities.invokeAndWait(() -> {
                // Row 2 is pointed at the local repository server and selected, since Check acts
                // on the selected row.
                table.setValueAt(url, 2, 1);
                table.setRowSelectionInterval(2, 2);
            });
            click(page, MyBundle.message("settings.button.check.text"));
            // Waits because the result message may appear after the click returns.
            IdeFixture.await(() -> Messages.shown.contains("Validation Result: " + url + " is valid\nThe host is reachable\n"));
        }
    }

    @Test
    void applyingAnotherHostWritesTheVmOptionsAndRestartsIntoIt() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            fixture.start(null, "001_ru");
            Path vmOptions = fixture.config.resolve("idea64.vmoptions");
            JDialog page = openPage();
            // Apply with the chosen host unchanged writes no vmoptions file.
            click(page, "Apply");
            assertTrue(Files.notExists(vmOptions));

            // The preset YES answers the restart question, and the restart then appears as true in
            // fixture.exits.
            Messages.testAnswer = Messages.YES;
            SwingUtilities.invokeAndWait(() -> find(page, JTable.class).get(0).setValueAt(true, 1, 0));
            click(page, "Apply");
            assertEquals(List.of("-Didea.plugins.host=" + MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[1]), Files.readAllLines(vmOptions));
            IdeFixture.await(() -> fixture.exits.equals(List.of(true)));

            // After the restart, the IDE reports the host written to vmoptions as its plugin
            // manager URL.
            fixture.start(null, "001_ru");
            assertEquals(MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[1], MarketplaceUrls.getPluginManagerUrl());
        }
    }

    @Test
    void theRestartQuestionShutsDownOrCancels() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            fixture.start(null, "001_ru");
            Messages.testAnswer = Messages.CANCEL;
            // Cancel leaves fixture.exits empty; NO shuts down, which is recorded as false, where
            // a restart would be true.
            ShutdownDialog.shutdownOrRestartApp();
            assertEquals(List.of(), fixture.exits);
            Messages.testAnswer = Messages.NO;
            ShutdownDialog.shutdownOrRestartApp();
            assertEquals(List.of(false), fixture.exits);
        }
    }
}
