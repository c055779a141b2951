/*
 * Builds the settings panel: a DynamicTablePanel of marketplace host rows, laid out with
 * FormBuilder under a help tooltip. The table's contents are passed in and out as an XML string so
 * the configurable can compare, persist and restore them.
 */
package ru.obriro.plugin.marketplace;

import com.intellij.util.ui.FormBuilder;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MarketplaceUrlSettingsComponent {
    private final JPanel myMainPanel;
    private final DynamicTablePanel tablePanel = new DynamicTablePanel();

    /**
     * The two default hosts, in this order; VmOptionsSettingsState puts them at rows 0 and 1 of
     * its initial table XML.
     */
    public static final String[] PREDEFINED_HOSTS = {
            "https://plugins-host.example/marketplace",
            "https://plugins.jetbrains.com",
    };

    public MarketplaceUrlSettingsComponent() {
        myMainPanel = FormBuilder.createFormBuilder()
                .addLabeledComponent(new JLabel(""), tablePanel, 1, false)
                .addTooltip(MyBundle.message("settings.tooltip.panel.help"))
                .addComponentFillVertically(new JPanel(), 0)
                .getPanel();
    }

    public JPanel getPanel() {
        return myMainPanel;
    }

    public String getTableData() {
        return tablePanel.serializeToXML();
    }

    public void setTableData(String data) {
        tablePanel.deserializeFromXML(data);
    }
}
