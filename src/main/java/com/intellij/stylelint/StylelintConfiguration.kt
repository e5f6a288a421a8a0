/*
 * Project service holding the Stylelint on/off flag and StylelintState; getInstance fetches the
 * one service from the project, and getDefaultState gives StylelintState.DEFAULT as the base
 * state.
 */
package com.intellij.stylelint

import com.intellij.lang.javascript.linter.JSLinterConfiguration
import com.intellij.openapi.project.Project

/**
 * The project's Stylelint settings, a project service.
 */
class StylelintConfiguration(project: Project) : JSLinterConfiguration<StylelintState>(project) {
  override fun getDefaultState() = StylelintState.DEFAULT

  companion object {
    @JvmStatic
    fun getInstance(project: Project): StylelintConfiguration = project.getService(StylelintConfiguration::class.java)
  }
}
