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
 * Header item for the "今日热门" section. It shares the layout of HomeScreenLambda1 and differs only
 * in title and key.
 */
final class HomeScreenLambda2 extends Lambda<Unit> implements Function3<LazyItemScope, Composer, Integer, Unit> {
    public static final HomeScreenLambda2 INSTANCE = new HomeScreenLambda2();

    HomeScreenLambda2() {
        super(3);
    }

    @Override
    public Unit invoke(LazyItemScope lazyItemScope, Composer composer, Integer num) {
        invoke(lazyItemScope, composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope $this$item, Composer composer, int $changed) {
        // Same skip rule as the other list items: masked bits equal to 16 plus a skipping composer
        // leave the existing header in place.
        if ((($changed & 81) != 16) || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                // This key must match the key registered for lambda_2. A mismatch leaves trace
                // events unpaired with their registration.
                ComposerKt.traceEventStart(1552716080, $changed, -1, "com.ixvirio.ui.screens.home.ComposableSingletons$HomeScreenKt.lambda-2.<anonymous> (HomeScreen.kt:237)");
            }
            // Padding matches the other section headers, so the three titles line up on the same
            // 16 dp inset.
            CommonKt.SectionHeader("今日热门", PaddingKt.padding_VpY3zN4$default((Modifier) Modifier.Companion, Dp.constructor_impl(16), 0.0f, 2, null), null, composer, 54, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
