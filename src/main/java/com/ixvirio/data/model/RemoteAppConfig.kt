/*
 * Holds a remote configuration object decoded with kotlinx.serialization. Every field has a
 * default, so missing keys still decode, and computed properties turn loose values into typed
 * ones.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@Serializable
data class RemoteAppConfig(
    val ver: JsonPrimitive = JsonPrimitive("0"),
    val text: String = "",
    val link: String = "",
    @SerialName("gopackagname") val goPackageName: String = "",
    val ad: String = "no",
    val adcs: JsonPrimitive = JsonPrimitive(0),
    val adbtn: String = "",
    val adtext: String = "",
    val hd: String = "no",
    @SerialName("hd_title") val homeTitle: String = "",
    @SerialName("hd_text") val homeText: String = "",
    @SerialName("hd_btn") val homeButton: String = "",
    @SerialName("hd_link") val homeLink: String = "",
    val appid: String = "",
    val jlid: String = ""
) {
    /**
     * A JSON null gives no content, so it maps to an empty string.
     */
    val version: String get() = ver.contentOrNull ?: ""
    /**
     * Accepts 5 or "5" as 5, while "abc" or null falls back to 0.
     */
    val adCount: Int get() = adcs.contentOrNull?.toIntOrNull() ?: 0
    /**
     * Only "ok", in any letter case, enables this, so the default "no" disables it.
     */
    val isAdEnabled: Boolean get() = ad.equals("ok", ignoreCase = true)
    val isHomeDialogEnabled: Boolean get() = hd.equals("ok", ignoreCase = true)
}
