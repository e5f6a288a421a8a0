// Stand-in for the IDE platform.
package com.intellij.util

fun interface Consumer<T> {
  fun consume(t: T)
}
