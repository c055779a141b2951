/*
 * Connects the settings page to persisted state and to the vmoptions file. The panel's table XML
 * is compared with VmOptionsSettingsState, and the selected row's URL is compared with the IDE's
 * current plugin manager URL. apply stores the XML; only when the URL differs does it rewrite
 * vmoptions through MarketplaceUrlManager and offer a restart. createComponent must run before
 * isModified, apply and reset, which use the component it creates.
 */
package ru.obriro.plugin.marketplace;

import com.intellij.ide.plugins.marketplace.utils.MarketplaceUrls;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.obriro.plugin.util.ShutdownDialog;

public class MarketplaceUrlSettingsConfigurable implements SearchableConfigurable {
    private MarketplaceUrlSettingsComponent mySettingsComponent;
    private static final String TABLE_DATA_KEY = "vmoptions.marketplace.table_data";
    /**
     * Finds the <Content> value that follows the last <Selected>true</Selected>. The greedy
     * leading [\s\S]* backtracks to the final such tag, and the lazy part then takes the nearest
     * Content after it. Example: with row 1 selected in the default table, group 1 is the second
     * predefined host.
     */
    private static final Pattern SELECTED_URL_PATTERN = Pattern.compile("[\\s\\S]*<Selected>true</Selected>[\\s\\S]*?<Content>\\s*(\\S+)\\s*</Content>");


    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return MyBundle.message("settings.display.name");
    }

    @Override
    public @Nullable JComponent createComponent() {
        mySettingsComponent = new MarketplaceUrlSettingsComponent();
        return mySettingsComponent.getPanel();
    }

    @Override
    public boolean isModified() {
        // If no row is selected, extractUrl yields an empty string. That differs from any
        // non-empty current URL, so the page reports a change even when the XML matches the stored
        // copy.
        VmOptionsSettingsState settings = VmOptionsSettingsState.getInstance();
        String tableData = mySettingsComponent.getTableData();
        String marketplaceUrlFromUi = extractUrl(tableData);
        return !tableData.equals(settings.getTableData()) ||
                isMarketplaceUrlChanged(marketplaceUrlFromUi);
    }

    @Override
    public void apply() {
        VmOptionsSettingsState settings = VmOptionsSettingsState.getInstance();
        String tableData = mySettingsComponent.getTableData();
        String marketplaceUrlFromUi = extractUrl(tableData);

        // The same XML goes to the state service and to PropertiesComponent under TABLE_DATA_KEY;
        // reset reads only the state service.
        settings.setTableData(tableData);

        PropertiesComponent propertiesComponent = PropertiesComponent.getInstance();
        propertiesComponent.setValue(TABLE_DATA_KEY, tableData);


        if (isMarketplaceUrlChanged(marketplaceUrlFromUi)) {
            try {
                // The vmoptions rewrite runs inside a write action, and its boolean result decides
                // whether the restart prompt appears. Every false path in MarketplaceUrlManager
                // has already shown or scheduled an error dialog.
                boolean canRestart = ApplicationManager.getApplication().runWriteAction((Computable<Boolean>) () -> applyVmOptions(marketplaceUrlFromUi));
                if (!canRestart) {
                    return;
                }

                int result = Messages.showYesNoDialog(
                        "VM options have been updated. IDE restart is required to apply changes.",
                        "Restart Required",
                        Messages.getQuestionIcon()
                );

                if (result == Messages.YES) {
                    restartIDE();
                }
            } catch (Exception exception) {
                // The table XML was saved before this point, so it stays applied even when the
                // vmoptions update or the prompt fails.
                Messages.showErrorDialog("Failed to update VM options: " + exception.getMessage(), "Error");
            }
        }
    }

    @Override
    public void reset() {
        VmOptionsSettingsState settings = VmOptionsSettingsState.getInstance();
        mySettingsComponent.setTableData(settings.getTableData());
    }

    @Override
    public void disposeUIResources() {
        // The reference is cleared so the panel can be released; createComponent builds a new one.
        mySettingsComponent = null;
    }

    @NotNull
    @NonNls
    public String getId() {
        return "ru.obriro.plugin.marketplace.MarketplaceUrlSettingsConfigurable";
    }

    private boolean applyVmOptions(String newMarketplaceUrl) {
        MarketplaceUrlManager marketplaceUrlManager = new MarketplaceUrlManager();
        return marketplaceUrlManager.updateVmOptions(newMarketplaceUrl);
    }

    private void restartIDE() {
        // invokeLater defers the shutdown-or-restart dialog until after apply has returned.
        ApplicationManager.getApplication().invokeLater(ShutdownDialog::shutdownOrRestartApp);
    }

    /**
     * Compares against the URL the running IDE uses for the plugin manager. An empty string from
     * extractUrl counts as changed whenever that URL is non-empty.
     */
    private boolean isMarketplaceUrlChanged(String marketplaceUrl) {
        return !marketplaceUrl.equals(MarketplaceUrls.INSTANCE.getPluginManagerUrl());
    }

    private String extractUrl(String currTableData) {
        Matcher matcher = SELECTED_URL_PATTERN.matcher(currTableData);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }
}
