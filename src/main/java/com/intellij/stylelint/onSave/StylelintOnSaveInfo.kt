/*
 * Adds Stylelint as an entry on the Actions on Save settings page. The provider returns one info
 * object for each context. Each info answers the page's queries twice: once from the saved
 * StylelintConfiguration and once from the open StylelintConfigurable's view state, so the page
 * can reflect edits that are not yet applied. Toggling the entry on that page is forwarded to the
 * Stylelint view's run-on-save checkbox.
 */
package com.intellij.stylelint.onSave

import com.intellij.ide.IdeBundle
import com.intellij.ide.actionsOnSave.ActionOnSaveBackedByOwnConfigurable
import com.intellij.ide.actionsOnSave.ActionOnSaveComment
import com.intellij.ide.actionsOnSave.ActionOnSaveContext
import com.intellij.ide.actionsOnSave.ActionOnSaveInfoProvider
import com.intellij.stylelint.StylelintBundle
import com.intellij.stylelint.StylelintConfigurable
import com.intellij.stylelint.StylelintConfiguration
import com.intellij.stylelint.StylelintState
import com.intellij.ui.components.ActionLink

private class StylelintOnSaveInfoProvider : ActionOnSaveInfoProvider() {
  override fun getActionOnSaveInfos(context: ActionOnSaveContext) = listOf(StylelintOnSaveInfo(context))
}

private class StylelintOnSaveInfo(context: ActionOnSaveContext) :
  ActionOnSaveBackedByOwnConfigurable<StylelintConfigurable>(context, "configurable.stylesheets.stylelint", StylelintConfigurable::class.java) {
  override fun getActionOnSaveName(): String = StylelintBundle.message("stylelint.run.on.save.checkbox")

  /**
   * Whether the entry applies depends only on Stylelint being enabled, not on the run-on-save
   * flag.
   */
  override fun isApplicableAccordingToStoredState(): Boolean = StylelintConfiguration.getInstance(project).isEnabled
  override fun isApplicableAccordingToUiState(configurable: StylelintConfigurable): Boolean =
    configurable.stylelintView.extendedState.isEnabled

  /**
   * Both flags must hold. For example, if Stylelint is disabled, a stored isRunOnSave of true
   * still reports the action as off.
   */
  override fun isActionOnSaveEnabledAccordingToStoredState(): Boolean = StylelintConfiguration.getInstance(project).let { it.isEnabled && it.extendedState.state.isRunOnSave }
  override fun isActionOnSaveEnabledAccordingToUiState(configurable: StylelintConfigurable): Boolean = configurable.stylelintView.extendedState.let { it.isEnabled && it.state.isRunOnSave }

  /**
   * This only sets the checkbox in the Stylelint view and does not write StylelintConfiguration
   * here.
   */
  override fun setActionOnSaveEnabled(configurable: StylelintConfigurable, enabled: Boolean) {
    configurable.stylelintView.setRunOnSaveCheckBoxSelected(enabled)
  }

  override fun getCommentAccordingToStoredState(): ActionOnSaveComment {
    StylelintConfiguration.getInstance(project).let {
      return if (it.isEnabled) {
        // When Stylelint is enabled, the comment shows the configured files pattern. Otherwise it
        // shows the disabled message instead.
        ActionOnSaveComment.info(StylelintBundle.message("stylelint.run.on.save.for.files.comment", it.extendedState.state.filesPattern))
      }
      else {
        ActionOnSaveComment.info(StylelintBundle.message("stylelint.run.on.save.disabled.comment"))
      }
    }
  }

  override fun getCommentAccordingToUiState(configurable: StylelintConfigurable): ActionOnSaveComment {
    configurable.stylelintView.extendedState.let { return if (it.isEnabled) {
      ActionOnSaveComment.info(StylelintBundle.message("stylelint.run.on.save.for.files.comment", it.state.filesPattern))
    }
      else {
      ActionOnSaveComment.info(StylelintBundle.message("stylelint.run.on.save.disabled.comment"))
    }
    }
  }

  /**
   * getValueFromSavedStateOrFromUiState picks between the saved-state lambda and the UI-state
   * lambda. Both lambdas map the enabled flag to text in the same way.
   */
  override fun getActionLinks(): List<ActionLink> =
    listOf(createGoToPageInSettingsLink(getValueFromSavedStateOrFromUiState({ getOpenStylelintPageText(StylelintConfiguration.getInstance(project).isEnabled) },
                                                                            {
                                                                              getOpenStylelintPageText(it.stylelintView.extendedState.isEnabled)
                                                                            }), "configurable.stylesheets.stylelint"))

  /**
   * When Stylelint is enabled, the link offers to configure it. Otherwise the link offers to
   * enable Stylelint first.
   */
  private fun getOpenStylelintPageText(isEnabled: Boolean) =
    if (isEnabled) {
      IdeBundle.message("actions.on.save.link.configure")
    }
    else {
      StylelintBundle.message("stylelint.run.on.save.link.enable.stylelint")
    }
}
