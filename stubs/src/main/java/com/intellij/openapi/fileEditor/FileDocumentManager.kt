// Stand-in for the IDE platform: the documents of files, one for each file, saved to disk.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileDocumentManager private constructor() {
  private val documents = ConcurrentHashMap<VirtualFile, Document>()

  fun getDocument(file: VirtualFile): Document? =
    if (File(file.path).isFile) documents.computeIfAbsent(file) { Document(file, File(file.path).readText()) } else null

  fun getFile(document: Document): VirtualFile = document.file

  fun saveDocument(document: Document) {
    if (document.isModified) File(document.file.path).writeText(document.text)
    document.isModified = false
  }

  fun saveDocuments(filter: (VirtualFile) -> Boolean) = documents.values.filter { filter(it.file) }.forEach(::saveDocument)

  fun saveAllDocuments() = saveDocuments { true }

  /** Drops the file's document, so that the next one is read from disk again. */
  fun reloadFromDisk(file: VirtualFile) = documents.remove(file)

  companion object {
    private val instance = FileDocumentManager()
    @JvmStatic fun getInstance() = instance
  }
}
