package com.ixvirio.ui.screens.home;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import com.ixvirio.ui.components.CommonKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Header item for the "最近更新" section. It captures nothing and is reused through INSTANCE.
 */
final class HomeScreenLambda3 extends Lambda<Unit> implements Function3<LazyItemScope, Composer, Integer, Unit> {
    public static final HomeScreenLambda3 INSTANCE = new HomeScreenLambda3();

    HomeScreenLambda3() {
        super(3);
    }

    @Override
    public Unit invoke(LazyItemScope lazyItemScope, Composer composer, Integer num) {
        invoke(lazyItemScope, composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope $this$item, Composer composer, int $changed) {
        // Recomposes unless the masked change bits equal 16 and the composer permits skipping.
        if ((($changed & 81) != 16) || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                // This key must stay in step with lambda_3's registration key.
                ComposerKt.traceEventStart(1802817359, $changed, -1, "com.ixvirio.ui.screens.home.ComposableSingletons$HomeScreenKt.lambda-3.<anonymous> (HomeScreen.kt:251)");
            }
            // Keep the 16 dp horizontal inset equal to the other headers so the sections stay
            // aligned.
            CommonKt.SectionHeader("最近更新", PaddingKt.padding_VpY3zN4$default((Modifier) Modifier.Companion, Dp.constructor_impl(16), 0.0f, 2, null), null, composer, 54, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
