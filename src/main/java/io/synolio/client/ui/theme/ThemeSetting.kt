/*
 * The three theme choices that the settings screen offers and SettingsRepository stores.
 */
package io.synolio.client.ui.theme

enum class ThemeSetting { FollowSystem, Light, Dark }
