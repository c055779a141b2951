/*
 * Holds the marketplace table as an XML string in an application-level persisted component stored
 * in VmOptionsSettings.xml. On construction it records the plugin manager URL the IDE is using and
 * builds the default table from it. The two predefined hosts always come first; if the current URL
 * is one of them, that row is selected, otherwise a third row holding the URL is added and
 * selected. loadState copies a saved state's properties into this instance, so a saved tableData
 * replaces the default.
 */
package ru.obriro.plugin.marketplace;

import com.intellij.ide.plugins.marketplace.utils.MarketplaceUrls;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
        name = "ru.obriro.plugin.marketplace.VmOptionsSettingsState",
        storages = @Storage("VmOptionsSettings.xml")
)
public class VmOptionsSettingsState implements PersistentStateComponent<VmOptionsSettingsState> {

    /**
     * The URL is assigned before initTableData runs because initTableData reads it. Swapped, the
     * lookup would compare against null and fall through to the three-row table with "null" as the
     * third Content.
     */
    public VmOptionsSettingsState() {
        prevUserDefinedMarketplaceUrl = MarketplaceUrls.INSTANCE.getPluginManagerUrl();
        tableData = initTableData();
    }

    private static final Logger LOG = Logger.getInstance(VmOptionsSettingsState.class);
    private final String prevUserDefinedMarketplaceUrl;
    private String tableData;

    /**
     * Returns the application-wide service, so the configurable and any other caller share one
     * tableData.
     */
    public static VmOptionsSettingsState getInstance() {
        return ApplicationManager.getApplication().getService(VmOptionsSettingsState.class);
    }

    @Override
    public @Nullable VmOptionsSettingsState getState() {
        // Returning this makes the platform serialize this object itself; tableData is exposed
        // through its public getter and setter.
        return this;
    }

    @Override
    public void loadState(@NotNull VmOptionsSettingsState state) {
        XmlSerializerUtil.copyBean(state, this);
    }

    /**
     * In each branch, <SelectedRow> matches the row marked true. Example: when the current URL is
     * the second predefined host, the second branch gives SelectedRow 1, row 1 true, and no third
     * row.
     */
    private String initTableData() {
        if (MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[0].equals(prevUserDefinedMarketplaceUrl)) {
            return """
                    <?xml version="1.0" encoding="UTF-8" standalone="no"?>
                    <TableData>
                        <SelectedRow>0</SelectedRow>
                        <Rows>
                            <Row index="0">
                                <Selected>true</Selected>
                                <Content>%s</Content>
                            </Row>
                            <Row index="1">
                                <Selected>false</Selected>
                                <Content>%s</Content>
                            </Row>
                        </Rows>
                    </TableData>""".formatted(
                    MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[0],
                    MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[1]
            );
        }
        if (MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[1].equals(prevUserDefinedMarketplaceUrl)) {
            return """
                    <?xml version="1.0" encoding="UTF-8" standalone="no"?>
                    <TableData>
                        <SelectedRow>1</SelectedRow>
                        <Rows>
                            <Row index="0">
                                <Selected>false</Selected>
                                <Content>%s</Content>
                            </Row>
                            <Row index="1">
                                <Selected>true</Selected>
                                <Content>%s</Content>
                            </Row>
                        </Rows>
                    </TableData>""".formatted(
                    MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[0],
                    MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[1]
            );
        }
        // Fallback for any other URL. That URL becomes row 2 and is marked selected, so the
        // configurable's extractUrl returns it and isMarketplaceUrlChanged finds it equal to the
        // current URL.
        return """
                    <?xml version="1.0" encoding="UTF-8" standalone="no"?>
                    <TableData>
                        <SelectedRow>2</SelectedRow>
                        <Rows>
                            <Row index="0">
                                <Selected>false</Selected>
                                <Content>%s</Content>
                            </Row>
                            <Row index="1">
                                <Selected>false</Selected>
                                <Content>%s</Content>
                            </Row>
                            <Row index="2">
                                <Selected>true</Selected>
                                <Content>%s</Content>
                            </Row>
                        </Rows>
                    </TableData>""".formatted(
                MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[0],
                MarketplaceUrlSettingsComponent.PREDEFINED_HOSTS[1],
                prevUserDefinedMarketplaceUrl
        );
    }

    public String getTableData() {
        return tableData;
    }

    /**
     * Called from apply with the XML serialized by the settings panel; the string is stored as
     * given, without checks.
     */
    public void setTableData(String tableData) {
        this.tableData = tableData;
    }
}
