// The example host: the IDE's part in one job. It opens a project folder, loads the plug-in from its
// plugin.xml and runs a command on the files given, relative to the folder.
package com.intellij

import com.intellij.ide.actionsOnSave.SettingsDialog
import com.intellij.ide.actionsOnSave.impl.ActionsOnSaveFileDocumentManagerListener
import com.intellij.lang.annotation.Annotation
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.javascript.linter.JSLinterExternalAnnotator
import com.intellij.lang.javascript.linter.JSLinterFixAction
import com.intellij.lang.javascript.linter.JSLinterInspection
import com.intellij.openapi.application.Application
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import java.io.File
import kotlin.system.exitProcess

fun main(args: Array<String>) {
  val fileCounts = mapOf("lint" to 1..99, "inspect" to 1..99, "fix" to 1..99, "quickfix" to 1..1, "save" to 1..1, "settings" to 0..0)
  if (args.size < 2 || args.size - 2 !in (fileCounts[args[0]] ?: IntRange.EMPTY)) {
    System.err.println("usage: lint|inspect|fix DIR FILE... | quickfix|save DIR FILE | settings DIR")
    exitProcess(2)
  }
  val project = Project(File(args[1]).canonicalPath)
  val files = args.drop(2).map { VirtualFile(File(project.basePath).resolve(it).canonicalPath) }
  when (args[0]) {
    "lint", "inspect" -> for (file in files) {
      val text = File(file.path).readText()
      for (annotation in annotate(project, file, if (args[0] == "lint") annotator() else inspection().getExternalAnnotatorForBatchInspection())) {
        val before = text.take(annotation.startOffset)
        println("${file.path.removePrefix(project.basePath + "/")}:${before.count { it == '\n' } + 1}:${annotation.startOffset - before.lastIndexOf('\n')}: " +
                "${annotation.severity}: ${annotation.message}" + annotation.fixes.joinToString("") { " [${it.getText()}]" })
      }
    }
    "fix" -> fixAction().actionPerformed(project, files, false)
    "quickfix" -> annotate(project, files[0], annotator()).firstOrNull()?.fixes?.firstOrNull()?.invoke(project, PsiManager.getInstance(project).findFile(files[0])!!)
    "settings" -> SettingsDialog(project, null).open()
    "save" -> ActionsOnSaveFileDocumentManagerListener.save(project, FileDocumentManager.getInstance().getDocument(files[0])!!)
  }
  Application.waitForTasks()
  FileDocumentManager.getInstance().saveAllDocuments()
  exitProcess(0)
}

fun annotator() = Application.instances<JSLinterExternalAnnotator<*>>("externalAnnotator", "implementationClass").single()

fun inspection() = Application.instances<JSLinterInspection>("localInspection", "implementationClass").single()

fun fixAction() = Application.instances<JSLinterFixAction>("action", "class").single()

/** The editor's annotation pass over a file. */
fun annotate(project: Project, file: VirtualFile, annotator: JSLinterExternalAnnotator<*>): List<Annotation> =
  AnnotationHolder().also { holder -> PsiManager.getInstance(project).findFile(file)?.let { annotator.annotateFile(it, holder) } }.annotations
