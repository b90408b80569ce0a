package app.sync

import kotlin.jvm.internal.FunctionReferenceImpl

import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.CheckSession

// Bound reference to Checker.legacyCheck (variant 0) or Checker.syncCheck (any other variant).
// The first boolean argument is not passed on.
internal class CheckFunctionRef(
    receiver: Checker,
    private val variant: Int,
) : FunctionReferenceImpl(
    6,
    receiver,
    Checker::class.java,
    if (variant == 1) "syncCheck" else "legacyCheck",
    if (variant == 1) {
        "syncCheck\$sdk_release(Ltech/solnovia/sdk/Session;Ltech/solnovia/dto/CheckRequestType;ZZLkotlin/jvm/functions/Function3;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
    } else {
        "legacyCheck(Ltech/solnovia/sdk/Session;Ltech/solnovia/dto/CheckRequestType;ZZLkotlin/jvm/functions/Function3;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
    },
    0,
), suspend (CheckSession, CheckRequestType, Boolean, Boolean, Function3<StandardPayload, Int?, Boolean, Unit>) -> Any? {
    // Arity 6 in the base constructor counts these five parameters plus the continuation of this
    // suspend function.
    override suspend fun invoke(
        p1: CheckSession,
        p2: CheckRequestType,
        p3: Boolean,
        p4: Boolean,
        p5: Function3<StandardPayload, Int?, Boolean, Unit>,
    ): Any? = when (variant) {
        // The cast relies on the bound receiver, which the constructor only accepts as a Checker.
        0 -> (receiver as Checker).legacyCheck(p1, p2, p4, p5)
        else -> (receiver as Checker).syncCheck(p1, p2, p4, p5)
    }
}
