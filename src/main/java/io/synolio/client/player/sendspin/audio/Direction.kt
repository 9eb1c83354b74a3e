/*
 * A three-way choice: increase, decrease, or leave unchanged.
 */
package io.synolio.client.player.sendspin.audio

enum class Direction { INCREASE, DECREASE, NONE }
