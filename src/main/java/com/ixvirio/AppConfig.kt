/*
 * Compile-time constants for the app version string and two remote endpoint URLs.
 */
package com.ixvirio

object AppConfig {
    const val VERSION = "1.02"
    const val REMOTE_CONFIG_URL = "https://app.config-host.example/wxcomic/app.json"
    const val LAUNCH_REPORT_URL = "https://app.config-host.example/wxcomic/qd.php"
}
