/*
 * The settings form that StylelintConfigurable shows. The form is filled from an
 * ExtendedLinterState by setExtendedState, and its current contents are read back into a new one
 * through extendedState. A configurable's reset and apply therefore round-trip through these two
 * members.
 */
package com.intellij.stylelint

import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.lang.javascript.linter.ExtendedLinterState
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import java.awt.BorderLayout
import javax.swing.JCheckBox
import javax.swing.JPanel

/**
 * The Stylelint settings form: an enable checkbox above the fields of [StylelintViewContent].
 */
class StylelintView {
  private val enabledCheckBox = JCheckBox(StylelintBundle.message("stylelint.settings.enable.checkbox"))
  private val content = StylelintViewContent(NodePackageField(), TextFieldWithBrowseButton())
  /**
   * Built after content, since it adds content.panel; that panel goes in the center, because add
   * without a constraint uses BorderLayout's center.
   */
  val component = JPanel(BorderLayout()).apply {
    add(enabledCheckBox, BorderLayout.NORTH)
    add(content.panel)
  }

  /**
   * Read again from the fields on each get, so it holds edits that have not yet been applied; the
   * enabled flag comes from the checkbox and the rest from the content's fields.
   */
  val extendedState: ExtendedLinterState<StylelintState>
    get() = ExtendedLinterState(enabledCheckBox.isSelected, StylelintState(content.stylelintPackageField.text, content.configFileField.text,
                                                                           content.runForFilesField.text, content.runOnSaveCheckBox.isSelected))

  fun setExtendedState(extendedState: ExtendedLinterState<StylelintState>) {
    enabledCheckBox.isSelected = extendedState.isEnabled
    content.stylelintPackageField.text = extendedState.state.packagePath
    content.configFileField.text = extendedState.state.configFilePath
    content.runForFilesField.text = extendedState.state.filesPattern
    setRunOnSaveCheckBoxSelected(extendedState.state.isRunOnSave)
  }

  fun setRunOnSaveCheckBoxSelected(selected: Boolean) {
    content.runOnSaveCheckBox.isSelected = selected
  }
}
