package com.ixvirio.ui.screens.home;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.ixvirio.ui.components.CommonKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Empty-state item for the home list. Both messages are fixed text, so it needs no captured state.
 */
final class HomeScreenLambda4 extends Lambda<Unit> implements Function3<LazyItemScope, Composer, Integer, Unit> {
    public static final HomeScreenLambda4 INSTANCE = new HomeScreenLambda4();

    HomeScreenLambda4() {
        super(3);
    }

    @Override
    public Unit invoke(LazyItemScope lazyItemScope, Composer composer, Integer num) {
        invoke(lazyItemScope, composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope $this$item, Composer composer, int $changed) {
        // Skips only when masked bits equal 16 and the composer allows it.
        if ((($changed & 81) != 16) || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                // This key must match lambda_4's registration key.
                ComposerKt.traceEventStart(2052918638, $changed, -1, "com.ixvirio.ui.screens.home.ComposableSingletons$HomeScreenKt.lambda-4.<anonymous> (HomeScreen.kt:274)");
            }
            // The last argument leaves the two trailing parameters at their defaults.
            CommonKt.EmptyState("暂时没有首页内容", "稍后刷新试试", null, null, composer, 54, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
