/*
 * Applies Stylelint fixes to a document as a save action, in projects where Stylelint is enabled
 * and set to run on save. updateDocument builds the linter input under a read lock, calls fixOnEdt
 * on the EDT, runs the fix and writes the returned text back in a write command. A null input or a
 * null fix result ends the update without writing.
 */
package com.intellij.stylelint.onSave

import com.intellij.ide.actionsOnSave.impl.ActionsOnSaveFileDocumentManagerListener
import com.intellij.lang.javascript.linter.JSLinterInput
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.stylelint.StylelintBundle
import com.intellij.stylelint.StylelintConfiguration
import com.intellij.stylelint.StylelintFixAction
import com.intellij.stylelint.StylelintState
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class StylelintOnSaveAction : ActionsOnSaveFileDocumentManagerListener.DocumentUpdatingActionOnSave() {
  override val presentableName = "Stylelint"
  override fun isEnabledForProject(project: Project): Boolean {
    // Both the enabled switch and the run-on-save flag in the extended state must be true.
    return StylelintConfiguration.getInstance(project).let { it.isEnabled &&
      it.extendedState.state.isRunOnSave }
  }

  override suspend fun updateDocument(project: Project, document: Document) {
    val action = StylelintFixAction()
    val input = readAction { getLinterInput(project, action, document) } ?: return
    // fixOnEdt runs on the EDT in a non-modal context, after the input exists and before the fix
    // runs.
    withContext(Dispatchers.EDT + ModalityState.nonModal().asContextElement()) { action.fixOnEdt() }
    val resultText = action.runStylelintFix(input) ?: return
    writeCommandAction(project, StylelintBundle.message("stylelint.fix.modal.title")) {
      // The length check short-circuits the full text comparison, and setText runs only when the
      // fixed text differs, so an unchanged file is not rewritten.
      if (document.textLength != resultText.length || document.text != resultText) {
        document.setText(resultText)
      }
    }
  }

  @RequiresReadLock
  private fun getLinterInput(project: Project, action: StylelintFixAction, document: Document): JSLinterInput<StylelintState>? {
    // Returns null when the document has no backing file, when the action is disabled for that
    // file, when the file is not accepted, or when it has no PSI file.
    val file = FileDocumentManager.getInstance().getFile(document) ?: return null
    if (!action.isEnabled(project, arrayOf(file)) || !action.isFileAccepted(project, file)) {
      return null
    }
    val psiFile = PsiManager.getInstance(project).findFile(file) ?: return null

    val state = StylelintConfiguration.getInstance(psiFile.project).extendedState.state
    return JSLinterInput.create(psiFile, state, null)
  }
}
