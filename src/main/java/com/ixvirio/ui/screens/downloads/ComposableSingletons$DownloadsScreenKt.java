package com.ixvirio.ui.screens.downloads;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$DownloadsScreenKt {
    public static final ComposableSingletons$DownloadsScreenKt INSTANCE = new ComposableSingletons$DownloadsScreenKt();

    /**
     * Wrapped once in a static field so every composition reuses it. Key -558196727 matches the
     * one DownloadsScreenLambda1 traces.
     */
    public static Function2<Composer, Integer, Unit> lambda_1 = (Function2<Composer, Integer, Unit>) ComposableLambdaKt.composableLambdaInstance(-558196727, false, DownloadsScreenLambda1.INSTANCE);

    public final Function2<Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }
}
