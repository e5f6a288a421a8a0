// Stand-in for the IDE platform: the Actions on Save page and its infos, and the settings dialog.
package com.intellij.ide.actionsOnSave

import com.intellij.lang.javascript.linter.JSLinterConfigurable
import com.intellij.openapi.application.Application
import com.intellij.openapi.project.Project
import com.intellij.ui.components.ActionLink
import java.awt.BorderLayout
import java.awt.Frame
import javax.swing.Box
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JTabbedPane
import javax.swing.JPanel

class ActionOnSaveComment private constructor(val text: String) {
  companion object {
    /**
     * This stub only offers info comments; the platform's ActionOnSaveComment also has a warning
     * factory.
     */
    fun info(text: String) = ActionOnSaveComment(text)
  }
}

/** The project, and the pages by id that the open settings dialog has created. */
class ActionOnSaveContext(val project: Project, internal val configurables: Map<String, Any> = emptyMap())

abstract class ActionOnSaveInfoProvider {
  abstract fun getActionOnSaveInfos(context: ActionOnSaveContext): Collection<ActionOnSaveBackedByOwnConfigurable<*>>
}

/** Reads the page's open form when the dialog has created it, else the stored settings. */
abstract class ActionOnSaveBackedByOwnConfigurable<C : Any>(private val context: ActionOnSaveContext, private val configurableId: String,
                                                            private val configurableClass: Class<C>) {
  val project get() = context.project
  private val configurable get() = context.configurables[configurableId]?.let(configurableClass::cast)

  abstract fun getActionOnSaveName(): String
  protected abstract fun isApplicableAccordingToStoredState(): Boolean
  protected abstract fun isApplicableAccordingToUiState(configurable: C): Boolean
  protected abstract fun isActionOnSaveEnabledAccordingToStoredState(): Boolean
  protected abstract fun isActionOnSaveEnabledAccordingToUiState(configurable: C): Boolean
  protected abstract fun setActionOnSaveEnabled(configurable: C, enabled: Boolean)
  protected abstract fun getCommentAccordingToStoredState(): ActionOnSaveComment
  protected abstract fun getCommentAccordingToUiState(configurable: C): ActionOnSaveComment
  abstract fun getActionLinks(): List<ActionLink>

  protected fun <T> getValueFromSavedStateOrFromUiState(savedState: () -> T, uiState: (C) -> T) = configurable?.let(uiState) ?: savedState()

  val isApplicable get() = getValueFromSavedStateOrFromUiState(::isApplicableAccordingToStoredState, ::isApplicableAccordingToUiState)
  val isActionOnSaveEnabled get() = getValueFromSavedStateOrFromUiState(::isActionOnSaveEnabledAccordingToStoredState, ::isActionOnSaveEnabledAccordingToUiState)
  val comment get() = getValueFromSavedStateOrFromUiState(::getCommentAccordingToStoredState, ::getCommentAccordingToUiState)

  fun setActionOnSaveEnabled(enabled: Boolean) = configurable?.let { setActionOnSaveEnabled(it, enabled) }

  protected fun createGoToPageInSettingsLink(text: String, configurableId: String) = ActionLink(text) { SettingsDialog.current?.select(configurableId) }
}

/** The Actions on Save page: a row for each info of the plug-in's providers. */
class ActionsOnSaveConfigurable(private val context: ActionOnSaveContext) {
  fun createComponent() = Box.createVerticalBox().apply {
    for (info in Application.instances<ActionOnSaveInfoProvider>("actionOnSaveInfoProvider", "implementation").flatMap { it.getActionOnSaveInfos(context) }) {
      add(JCheckBox(info.getActionOnSaveName(), info.isActionOnSaveEnabled).apply {
        isEnabled = info.isApplicable
        addActionListener { info.setActionOnSaveEnabled(isSelected) }
      })
      add(JLabel(info.comment.text))
      info.getActionLinks().forEach { add(it) }
    }
  }

  companion object {
    const val ID = "actionsOnSave"

    fun createGoToActionsOnSavePageLink() = ActionLink("Actions on Save...") { SettingsDialog.current?.select(ID) }
  }
}

/** The plug-in's pages from plugin.xml, [given] in place of its kind, then Actions on Save; OK applies the pages. */
class SettingsDialog(project: Project, given: JSLinterConfigurable?) : JDialog(null as Frame?, "Settings", true) {
  private val tabs = JTabbedPane()
  private val actionsOnSavePage = JPanel(BorderLayout())
  private val configurables = Application.elements("projectConfigurable").associate { entry ->
    val configurable = given?.takeIf { it.javaClass.name == entry.getAttribute("instance") }
                       ?: Application.create<JSLinterConfigurable>(entry.getAttribute("instance"), project)
    tabs.addTab(entry.getAttribute("displayName"), configurable.createComponent())
    configurable.reset()
    entry.getAttribute("id") to configurable
  }

  init {
    tabs.addTab("Actions on Save", actionsOnSavePage)
    tabs.addChangeListener {
      if (tabs.selectedComponent == actionsOnSavePage) {
        actionsOnSavePage.removeAll()
        actionsOnSavePage.add(ActionsOnSaveConfigurable(ActionOnSaveContext(project, configurables)).createComponent(), BorderLayout.NORTH)
      }
    }
    val ok = JButton("OK").apply { addActionListener { configurables.values.forEach { it.apply() }; dispose() } }
    add(tabs)
    add(JPanel().apply { add(ok); add(JButton("Cancel").apply { addActionListener { dispose() } }) }, BorderLayout.SOUTH)
    setSize(760, 360)
  }

  fun select(id: String) {
    tabs.selectedIndex = (configurables.keys + ActionsOnSaveConfigurable.ID).indexOf(id)
  }

  /** Shows the dialog until OK or Cancel closes it. */
  fun open() = Application.invokeAndWait {
    current = this
    isVisible = true
    current = null
  }

  companion object {
    internal var current: SettingsDialog? = null
  }
}
