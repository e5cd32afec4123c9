package com.ixvirio.ui.screens.home;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Holds the five capture-free home lambdas as statics, so each is wrapped once and reused across
 * recompositions.
 */
public final class ComposableSingletons$HomeScreenKt {
    public static final ComposableSingletons$HomeScreenKt INSTANCE = new ComposableSingletons$HomeScreenKt();

    /**
     * Each key below must equal the traceEventStart key in the matching HomeScreenLambda class.
     * Changing one side alone breaks that pairing.
     */
    public static Function3<LazyItemScope, Composer, Integer, Unit> lambda_1 = (Function3<LazyItemScope, Composer, Integer, Unit>) ComposableLambdaKt.composableLambdaInstance(1302614801, false, HomeScreenLambda1.INSTANCE);

    public static Function3<LazyItemScope, Composer, Integer, Unit> lambda_2 = (Function3<LazyItemScope, Composer, Integer, Unit>) ComposableLambdaKt.composableLambdaInstance(1552716080, false, HomeScreenLambda2.INSTANCE);

    public static Function3<LazyItemScope, Composer, Integer, Unit> lambda_3 = (Function3<LazyItemScope, Composer, Integer, Unit>) ComposableLambdaKt.composableLambdaInstance(1802817359, false, HomeScreenLambda3.INSTANCE);

    public static Function3<LazyItemScope, Composer, Integer, Unit> lambda_4 = (Function3<LazyItemScope, Composer, Integer, Unit>) ComposableLambdaKt.composableLambdaInstance(2052918638, false, HomeScreenLambda4.INSTANCE);

    /**
     * Unlike the first four, lambda_5 takes no LazyItemScope receiver, so it is a Function2 used
     * as icon content.
     */
    public static Function2<Composer, Integer, Unit> lambda_5 = (Function2<Composer, Integer, Unit>) ComposableLambdaKt.composableLambdaInstance(116591843, false, HomeScreenLambda5.INSTANCE);

    public final Function3<LazyItemScope, Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }

    public final Function3<LazyItemScope, Composer, Integer, Unit> getLambda_2$app_release() {
        return lambda_2;
    }

    public final Function3<LazyItemScope, Composer, Integer, Unit> getLambda_3$app_release() {
        return lambda_3;
    }

    public final Function3<LazyItemScope, Composer, Integer, Unit> getLambda_4$app_release() {
        return lambda_4;
    }

    public final Function2<Composer, Integer, Unit> getLambda_5$app_release() {
        return lambda_5;
    }
}
