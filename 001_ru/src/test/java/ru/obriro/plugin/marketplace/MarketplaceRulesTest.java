/*
 * Tests three pieces of the marketplace host feature without the settings page.
 * MarketplaceUrlManager rewrites the host line of the vmoptions file, and MarketplaceSiteChecker
 * sorts a URL into reachable, not reachable or error. DynamicTablePanel keeps its rows and chosen
 * row through XML.
 */
package ru.obriro.plugin.marketplace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import standin.IdeFixture;
import standin.PluginRepositoryServer;

class MarketplaceRulesTest {

    @Test
    void theHostLineIsReplacedOnceAndTheOldFileKept() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            Path vmOptions = Files.createDirectories(fixture.config).resolve("idea64.vmoptions");
            // The input mixes a commented host line, an indented one with spaces around the equals
            // sign, a blank line and a second host line.
            List<String> old = List.of("-Xmx2g", "# -Didea.plugins.host=c", "  -Didea.plugins.host = a", "", "-Didea.plugins.host=b");
            Files.write(vmOptions, old);

            assertEquals(true, new MarketplaceUrlManager().updateVmOptions("https://new.host"));

            assertEquals(List.of("-Xmx2g", "# -Didea.plugins.host=c", "-Didea.plugins.host=https://new.host", ""), Files.readAllLines(vmOptions));
            assertEquals(old, Files.readAllLines(fixture.config.resolve("idea64.vmoptions.backup")));
            // With no vmoptions file at all, the update creates one that holds just the host line.
            Files.delete(vmOptions);
            new MarketplaceUrlManager().updateVmOptions("https://other.host");
            assertEquals(List.of("-Didea.plugins.host=https://other.host"), Files.readAllLines(vmOptions));
        }
    }

    @Test
    void checkTellsReachableNotReachableAndError() throws Exception {
        HttpServer loop = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request gets a 302 to /again plus its own path, so following the redirects never
        // reaches a final page.
        loop.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", "/again" + exchange.getRequestURI());
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        loop.start();
        int closedPort;
        // Binding to port 0 and closing at once leaves a port that nothing listens on, so the
        // connection fails and check reports an error rather than not reachable.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try (IdeFixture fixture = new IdeFixture();
             PluginRepositoryServer server = new PluginRepositoryServer(Files.createDirectories(fixture.root.resolve("repo")), 0)) {
            String repository = "http://127.0.0.1:" + server.getPort();
            assertEquals(List.of(MarketplaceSiteChecker.Message.IS_REACHABLE), MarketplaceSiteChecker.check(repository + "/"));
            // The repository's root answers as reachable, while an unknown path on the same server
            // does not.
            assertEquals(List.of(MarketplaceSiteChecker.Message.IS_NOT_REACHABLE), MarketplaceSiteChecker.check(repository + "/missing"));
            assertEquals(List.of(MarketplaceSiteChecker.Message.IS_NOT_REACHABLE),
                    MarketplaceSiteChecker.check("http://127.0.0.1:" + loop.getAddress().getPort()));
            assertEquals(List.of(MarketplaceSiteChecker.Message.ERROR_OCCURRED), MarketplaceSiteChecker.check("http://127.0.0.1:" + closedPort));
        } finally {
            loop.stop(0);
        }
    }

    @Test
    void theTableRoundTripsThroughXmlWithTheCurrentPredefinedHosts() {
        DynamicTablePanel panel = new DynamicTablePanel();
        panel.addNewRow();
        panel.setSelectedRow(2);
        String xml = panel.serializeToXML();

        DynamicTablePanel restored = new DynamicTablePanel();
        // The first predefined host in the XML is swapped for a stale one, yet the restored table
        // serializes as before, so predefined rows come from PREDEFINED_HOSTS and not from the
        // saved XML.
        restored.deserializeFromXML(xml.replace("<Content>" + MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[0], "<Content>https://stale.host"));
        assertEquals(xml, restored.serializeToXML());
        // blank input keeps the table
        restored.deserializeFromXML(" ");
        assertEquals(xml, restored.serializeToXML());

        // deleting an unchosen row above the chosen one keeps the stored index on the chosen row
        panel.addNewRow();
        panel.setSelectedRow(3);
        MarketplaceSettingsTest.find(panel, JTable.class).get(0).setRowSelectionInterval(2, 2);
        // The second button deletes the table-selected row 2; the chosen row, stored as 3, moves
        // up to 2 so it still marks the same row.
        MarketplaceSettingsTest.find(panel, JButton.class).get(1).doClick();
        assertTrue(panel.serializeToXML().contains("<SelectedRow>2</SelectedRow>"));
    }
}
