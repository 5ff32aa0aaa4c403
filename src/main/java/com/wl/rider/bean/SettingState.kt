/*
 * Settings state that carries the cache size as a String.
 */
package com.wl.rider.bean

data class SettingState(
    val cacheSize: String
)
