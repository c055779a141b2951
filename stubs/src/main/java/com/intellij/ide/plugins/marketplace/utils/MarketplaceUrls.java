// Stand-in for the IDE platform's MarketplaceUrls: the host comes from the idea.plugins.host property.
package com.intellij.ide.plugins.marketplace.utils;

public final class MarketplaceUrls {
    public static final MarketplaceUrls INSTANCE = new MarketplaceUrls();

    private MarketplaceUrls() {
    }

    public static String getPluginManagerUrl() {
        return System.getProperty("idea.plugins.host", "https://plugins.jetbrains.com");
    }
}
