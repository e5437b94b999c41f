// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.8), which no registry serves: the dimension
// helpers the app calls (Java callers reach them as DimensionsKt).
package org.jetbrains.anko

import android.content.Context

/** [value] dp in pixels at the display's density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** The dimension resource [resource] in whole pixels. */
fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)
