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
 * Header item for the "今日主推" section of a lazy list. It captures nothing, so one shared INSTANCE
 * serves every composition.
 */
final class HomeScreenLambda1 extends Lambda<Unit> implements Function3<LazyItemScope, Composer, Integer, Unit> {
    public static final HomeScreenLambda1 INSTANCE = new HomeScreenLambda1();

    HomeScreenLambda1() {
        super(3);
    }

    @Override
    public Unit invoke(LazyItemScope lazyItemScope, Composer composer, Integer num) {
        invoke(lazyItemScope, composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope $this$item, Composer composer, int $changed) {
        // Skips only when the masked change bits equal 16 and the composer allows skipping.
        // Otherwise the header is emitted again.
        if ((($changed & 81) != 16) || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                // This trace key must stay equal to the key used for lambda_1 in
                // ComposableSingletons$HomeScreenKt.
                ComposerKt.traceEventStart(1302614801, $changed, -1, "com.ixvirio.ui.screens.home.ComposableSingletons$HomeScreenKt.lambda-1.<anonymous> (HomeScreen.kt:223)");
            }
            // Only the 16 dp horizontal padding is passed. Vertical padding keeps its default.
            CommonKt.SectionHeader("今日主推", PaddingKt.padding_VpY3zN4$default((Modifier) Modifier.Companion, Dp.constructor_impl(16), 0.0f, 2, null), null, composer, 54, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
