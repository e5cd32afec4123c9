package com.ixvirio.ui.screens.home;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.rounded.SettingsKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.ixvirio.ui.theme.ColorKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Settings icon content. It is stateless and shared through INSTANCE.
 */
final class HomeScreenLambda5 extends Lambda<Unit> implements Function2<Composer, Integer, Unit> {
    public static final HomeScreenLambda5 INSTANCE = new HomeScreenLambda5();

    HomeScreenLambda5() {
        super(2);
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int $changed) {
        // Skips only when masked change bits equal 2 and the composer allows skipping.
        if ((($changed & 11) != 2) || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                // This key must match lambda_5's registration key.
                ComposerKt.traceEventStart(116591843, $changed, -1, "com.ixvirio.ui.screens.home.ComposableSingletons$HomeScreenKt.lambda-5.<anonymous> (HomeScreen.kt:321)");
            }
            // The tint is TextSecondary, while the downloads delete icon uses TextMuted.
            IconKt.Icon_ww6aTOc(SettingsKt.getSettings(Icons.Rounded.INSTANCE), "设置", null, ColorKt.getTextSecondary(), composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
