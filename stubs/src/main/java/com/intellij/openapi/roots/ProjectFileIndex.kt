// Stand-in for the IDE platform: the project's content is everything under its folder.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ProjectFileIndex private constructor(private val project: Project) {
  fun isInContent(file: VirtualFile) = file.path.startsWith(project.basePath + "/")

  companion object {
    @JvmStatic fun getInstance(project: Project) = ProjectFileIndex(project)
  }
}
