package com.moloco.sdk.internal.error.crash

/**
 * Classifies exception frames by SDK package affiliation so the crash reporter can
 * decide whether an exception originated in Moloco code or mediation-adapter wrappers.
 *
 * The crash pipeline itself (`com.moloco.sdk.internal.error.crash`) is kept separate in
 * [CRASH_PIPELINE_PACKAGE] and is consulted by [CrashReportingService] for self-crash
 * detection.
 */
internal object SelfCrashFilter {
    /**
     * Crash-pipeline package whose frames mark a crash of the crash reporter itself.
     */
    const val CRASH_PIPELINE_PACKAGE: String = "com.moloco.sdk.internal.error.crash"

    /**
     * SDK-owned package prefixes. Any frame whose fully-qualified class name starts
     * with one of these strings is considered an SDK frame.
     */
    val SDK_PACKAGE_PREFIXES: List<String> =
        listOf(
            "com.moloco.sdk.",
            // AdMob mediation adapter.
            "com.google.ads.mediation.moloco",
            // IronSource mediation adapter.
            "com.ironsource.adapters.moloco",
            // AppLovin mediation adapter.
            "com.applovin.mediation.adapters.Moloco",
        )

    /**
     * True when [className] belongs to [CRASH_PIPELINE_PACKAGE] (or one of its
     * subpackages). Used by [CrashReportingService.onCrash] to bail out of self-crashes.
     */
    fun isCrashPipelineClass(className: String): Boolean =
        className.startsWith(CRASH_PIPELINE_PACKAGE)

    /**
     * True when [className] belongs to one of the [SDK_PACKAGE_PREFIXES] packages.
     * The match covers the crash-pipeline package too; callers that need to exclude
     * crash-pipeline frames must check [isCrashPipelineClass] explicitly.
     */
    fun isSdkClassName(className: String): Boolean = SDK_PACKAGE_PREFIXES.any { className.startsWith(it) }
}
