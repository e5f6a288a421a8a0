// Stand-in for the IDE platform: a save by the user runs the plug-in's document-updating actions on
// save that are enabled for the project, then writes the document.
package com.intellij.ide.actionsOnSave.impl

import com.intellij.openapi.application.Application
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking

class ActionsOnSaveFileDocumentManagerListener {
  abstract class DocumentUpdatingActionOnSave {
    abstract val presentableName: String
    abstract fun isEnabledForProject(project: Project): Boolean
    abstract suspend fun updateDocument(project: Project, document: Document)
  }

  companion object {
    /** Not on the event thread: the actions switch to it. */
    fun save(project: Project, document: Document) {
      runBlocking {
        Application.instances<DocumentUpdatingActionOnSave>("actionOnSave", "implementation")
          .filter { it.isEnabledForProject(project) }
          .forEach { it.updateDocument(project, document) }
      }
      FileDocumentManager.getInstance().saveDocument(document)
    }
  }
}
