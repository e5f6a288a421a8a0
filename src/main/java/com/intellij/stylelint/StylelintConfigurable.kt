package com.intellij.stylelint

import com.intellij.lang.javascript.linter.JSLinterConfigurable
import com.intellij.openapi.project.Project

/**
 * The Stylelint settings page. Its form is made only when asked for, since an annotation pass makes
 * a configurable for each file.
 */
class StylelintConfigurable @JvmOverloads constructor(project: Project, fullModeDialog: Boolean = false) : JSLinterConfigurable(project) {
  val stylelintView by lazy { StylelintView() }

  override fun createComponent() = stylelintView.component

  override fun reset() = stylelintView.setExtendedState(StylelintConfiguration.getInstance(project).extendedState)

  override fun apply() {
    StylelintConfiguration.getInstance(project).extendedState = stylelintView.extendedState
  }
}
