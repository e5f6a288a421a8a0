/*
 * Builds the Stylelint settings form as a UI DSL DialogPanel. The package and config-file fields
 * are created by the caller and only placed here. The run-for-files text field and run-on-save
 * checkbox are created while the panel is built and exposed through lateinit properties for the
 * owning view to read and write.
 */
package com.intellij.stylelint

import com.intellij.ide.actionsOnSave.ActionsOnSaveConfigurable
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import javax.swing.JCheckBox

class StylelintViewContent(@JvmField val stylelintPackageField: NodePackageField, @JvmField val configFileField: TextFieldWithBrowseButton) {
  /**
   * Assigned inside the panel builder below, so it is set once the constructor has built panel;
   * reading it before that throws UninitializedPropertyAccessException.
   */
  lateinit var runForFilesField: JBTextField
  lateinit var runOnSaveCheckBox: JCheckBox

  @JvmField
  val panel: DialogPanel = panel {
    indent {
      row(StylelintBundle.message("stylelint.settings.package.label")) {
        cell(stylelintPackageField)
          .align(AlignX.FILL)
      }
      row(StylelintBundle.message("stylelint.settings.config.file.label")) {
        cell(configFileField)
          .align(AlignX.FILL)
      }
      row(StylelintBundle.message("stylelint.settings.run.for.files.label")) {
        runForFilesField = textField()
          .comment(StylelintBundle.message("stylelint.settings.run.for.files.comment"))
          .align(AlignX.FILL)
          .component
      }
      row {
        // The checkbox shares its row with a link that opens the Actions on Save settings page.
        runOnSaveCheckBox = checkBox(StylelintBundle.message("stylelint.settings.run.on.save.checkbox"))
          .component
        cell(ActionsOnSaveConfigurable.createGoToActionsOnSavePageLink())
      }
    }
  }
}
