// Stand-in for the IDE platform: a file's text in memory, read from disk and written back on save.
package com.intellij.openapi.editor

import com.intellij.openapi.vfs.VirtualFile

class Document internal constructor(internal val file: VirtualFile, private var content: String) {
  internal var isModified = false
  val text: String get() = content
  val textLength: Int get() = content.length

  fun setText(text: CharSequence) {
    content = text.toString()
    isModified = true
  }
}
