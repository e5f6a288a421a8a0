// Stand-in for the IDE platform: a file on disk, by its absolute path.
package com.intellij.openapi.vfs

data class VirtualFile(val path: String) {
  val name: String get() = path.substringAfterLast('/')
}
