package com.ixvirio.ui.screens.downloads;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.rounded.DeleteOutlineKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.ixvirio.ui.theme.ColorKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Icon content for the downloads screen. It captures nothing, so the one shared INSTANCE serves
 * every composition.
 */
final class DownloadsScreenLambda1 extends Lambda<Unit> implements Function2<Composer, Integer, Unit> {
    public static final DownloadsScreenLambda1 INSTANCE = new DownloadsScreenLambda1();

    DownloadsScreenLambda1() {
        super(2);
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int $changed) {
        // Skips only when the masked change bits equal 2 and the composer allows skipping. In
        // every other case the icon is emitted again.
        if ((($changed & 11) != 2) || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                // This trace key must stay equal to the key that registers this lambda in
                // ComposableSingletons$DownloadsScreenKt.
                ComposerKt.traceEventStart(-558196727, $changed, -1, "com.ixvirio.ui.screens.downloads.ComposableSingletons$DownloadsScreenKt.lambda-1.<anonymous> (DownloadsScreen.kt:296)");
            }
            IconKt.Icon_ww6aTOc(DeleteOutlineKt.getDeleteOutline(Icons.Rounded.INSTANCE), "删除缓存", null, ColorKt.getTextMuted(), composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
