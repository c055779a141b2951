/*
 * Provides localized UI strings from the marketplace.messages.MyBundle resource bundle through one
 * shared DynamicBundle instance. message formats the entry for a key with the given parameters,
 * and @PropertyKey lets the IDE check keys against that bundle.
 */
package ru.obriro.plugin.marketplace;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class MyBundle extends DynamicBundle {
    @NonNls
    private static final String BUNDLE_NAME = "marketplace.messages.MyBundle";
    private static final MyBundle INSTANCE = new MyBundle();

    private MyBundle() {
        super(BUNDLE_NAME);
    }

    public static @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE_NAME) String key, Object... params) {
        return INSTANCE.getMessage(key, params);
    }
}
