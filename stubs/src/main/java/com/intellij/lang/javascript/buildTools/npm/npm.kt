// Stand-in for the IDE platform's JavaScript plug-in.
package com.intellij.lang.javascript.buildTools.npm

import com.intellij.openapi.vfs.VirtualFile

object PackageJsonUtil {
  @JvmStatic fun isPackageJsonFile(file: VirtualFile) = file.name == "package.json"
}
