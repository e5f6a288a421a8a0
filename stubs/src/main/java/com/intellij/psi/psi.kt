// Stand-in for the IDE platform: a PSI file is a file of an open project, with no syntax tree.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class PsiFile internal constructor(val project: Project, val virtualFile: VirtualFile)

class PsiManager private constructor(private val project: Project) {
  fun findFile(file: VirtualFile): PsiFile? = if (File(file.path).isFile) PsiFile(project, file) else null

  companion object {
    @JvmStatic fun getInstance(project: Project) = PsiManager(project)
  }
}

class PsiDocumentManager private constructor() {
  fun getDocument(file: PsiFile): Document? = FileDocumentManager.getInstance().getDocument(file.virtualFile)

  companion object {
    private val instance = PsiDocumentManager()
    @JvmStatic fun getInstance(project: Project) = instance
  }
}
