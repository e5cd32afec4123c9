package com.ixvirio.data.model

import kotlinx.serialization.Serializable

/**
 * Only id is required; any other missing field decodes to an empty string.
 */
@Serializable
data class CarouselItem(
    /** 书籍/漫画ID */
    val id: Long,
    /** 书籍/漫画名称 */
    val name: String = "",
    /** 简短描述或标签 */
    val subtitle: String = "",
    /** 作者名称 */
    val author: String = "",
    /** 标签/话题 */
    val topic: String = "",
    /** 热度 */
    val heat: String = "",
    /** 轮播背景图 URL */
    val image: String = "",
    /** 跳转地址 */
    val url: String = "",
)
