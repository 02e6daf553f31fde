/*
 * Serializable pair of a numeric bar value and its label.
 */
package com.calrofen.common.entity

import java.io.Serializable

data class BarValueEntry(var value: Float,var name: String): Serializable
