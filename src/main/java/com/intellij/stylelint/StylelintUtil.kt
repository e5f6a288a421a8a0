/*
 * Recognizes Stylelint config files by exact file name only: twelve names, made of .stylelintrc
 * with eight endings (the first is none) and stylelint.config with four script endings.
 */
package com.intellij.stylelint

import com.intellij.openapi.vfs.VirtualFile

object StylelintUtil {
  private val CONFIG_FILE_NAMES = listOf("", ".json", ".yaml", ".yml", ".js", ".cjs", ".mjs", ".ts").map { ".stylelintrc$it" } +
                                  listOf("js", "cjs", "mjs", "ts").map { "stylelint.config.$it" }

  @JvmStatic
  fun isStylelintConfigFile(file: VirtualFile) = file.name in CONFIG_FILE_NAMES
}
