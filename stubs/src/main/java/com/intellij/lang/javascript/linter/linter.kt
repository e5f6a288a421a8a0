// Stand-in for the IDE platform's JavaScript plug-in: the linter bases, with the host's part in running them.
package com.intellij.lang.javascript.linter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.intellij.ide.actionsOnSave.SettingsDialog
import com.intellij.lang.annotation.Annotation
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.lang.annotation.IntentionAction
import com.intellij.openapi.application.Application
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Path
import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JComponent

object GlobPatternUtil {
  /** Matches the path relative to the project folder; a leading `**` also matches at the top. */
  @JvmStatic fun isFileMatchingGlobPattern(project: Project, pattern: String, file: VirtualFile): Boolean {
    val relative = Path.of(project.basePath).relativize(Path.of(file.path))
    return listOf(pattern, pattern.removePrefix("**/")).any { FileSystems.getDefault().getPathMatcher("glob:$it").matches(relative) }
  }
}

class ExtendedLinterState<S>(val isEnabled: Boolean, val state: S)

/** A linter's settings in a project, stored as JSON in the project's `.idea` folder. */
abstract class JSLinterConfiguration<S : Any>(project: Project) {
  /**
   * This stub keeps the settings as Gson JSON in a file, whereas the plug-in's
   * JSLinterConfiguration is a persistent state component saved by the platform's XML state
   * storage.
   */
  private val file = File(project.basePath, ".idea/${javaClass.simpleName}.json")
  private var stored: ExtendedLinterState<S>? = null

  protected abstract fun getDefaultState(): S

  val isEnabled: Boolean get() = extendedState.isEnabled

  var extendedState: ExtendedLinterState<S>
    @Synchronized get() = stored ?: (if (!file.isFile) ExtendedLinterState(false, getDefaultState()) else Gson().fromJson<ExtendedLinterState<S>>(
      file.readText(), TypeToken.getParameterized(ExtendedLinterState::class.java, getDefaultState().javaClass).type)).also { stored = it }
    @Synchronized set(value) {
      stored = value
      file.parentFile.mkdirs()
      file.writeText(Gson().toJson(value))
    }
}

/** A settings page, which the settings dialog shows, resets and applies on OK. */
abstract class JSLinterConfigurable(val project: Project) {
  abstract fun createComponent(): JComponent
  abstract fun reset()
  abstract fun apply()
}

abstract class JSLinterInspection {
  abstract fun getExternalAnnotatorForBatchInspection(): JSLinterExternalAnnotator<*>
}

class JSLinterInput<S> private constructor(val psiFile: PsiFile, val fileContent: String, val state: S) {
  companion object {
    @JvmStatic fun <S> create(file: PsiFile, state: S, unused: Any?) =
      JSLinterInput(file, PsiDocumentManager.getInstance(file.project).getDocument(file)!!.text, state)
  }
}

/** A problem from a 1-based line and column to its end. */
class JSLinterError(val line: Int, val column: Int, val endLine: Int, val endColumn: Int, val description: String, val severity: HighlightSeverity)

open class JSLinterAnnotationResult(val errors: List<JSLinterError>, val fileLevelError: String?)

class JSLinterWithInspectionExternalAnnotator {
  enum class HighlightingGranularity { element }
}

abstract class JSLinterExternalAnnotator<S : Any>(val isOnTheFly: Boolean) {
  protected abstract fun getSettingsConfigurableID(): String
  protected abstract fun getConfigurationClass(): Class<out JSLinterConfiguration<S>>
  protected abstract fun getInspectionClass(): Class<out JSLinterInspection>
  protected abstract fun acceptPsiFile(file: PsiFile): Boolean
  abstract fun annotate(input: JSLinterInput<S>): JSLinterAnnotationResult?
  abstract fun apply(file: PsiFile, annotationResult: JSLinterAnnotationResult?, holder: AnnotationHolder)

  /** The host's pass: when the linter is enabled and accepts the file, annotate it and apply the result. */
  fun annotateFile(file: PsiFile, holder: AnnotationHolder) {
    val configuration = file.project.getService(getConfigurationClass())
    if (configuration.isEnabled && acceptPsiFile(file)) {
      apply(file, annotate(JSLinterInput.create(file, configuration.extendedState.state, null)), holder)
    }
  }
}

class JSLinterEditSettingsAction(private val configurable: JSLinterConfigurable, icon: Icon) : IntentionAction {
  override fun getText() = "Edit settings"
  override fun invoke(project: Project, file: PsiFile) = SettingsDialog(project, configurable).open()
}

class JSLinterStandardFixes {
  internal var otherFixes = emptyList<IntentionAction>()
  internal var editSettings: JSLinterEditSettingsAction? = null
  internal var showEditSettings = true

  fun setOtherFixes(fixes: List<IntentionAction>) = apply { otherFixes = fixes }
  fun setEditSettingsAction(action: JSLinterEditSettingsAction) = apply { editSettings = action }
  fun setShowEditSettings(show: Boolean) = apply { showEditSettings = show }
  /**
   * This stub ignores its argument and only returns the builder, unlike the plug-in's class, which
   * records whether to offer an action that edits the linter's config file.
   */
  fun setEditConfig(editConfig: Boolean) = this
}

/** Puts each error on its text range; a file-level error gets the icon and the edit-settings action. */
class JSLinterAnnotationsBuilder(private val file: PsiFile, private val result: JSLinterAnnotationResult, private val holder: AnnotationHolder,
                                 configurable: JSLinterConfigurable, private val prefix: String,
                                 inspectionClass: Class<out JSLinterInspection>, private val fixes: JSLinterStandardFixes) {
  private var fileLevelErrorIcon: Icon? = null

  /**
   * This stub ignores the granularity and always annotates the reported line and column range,
   * unlike the plug-in's builder, which uses the granularity to choose the highlighted range.
   */
  fun setHighlightingGranularity(granularity: JSLinterWithInspectionExternalAnnotator.HighlightingGranularity) = this
  fun setDefaultFileLevelErrorIcon(icon: Icon) = apply { fileLevelErrorIcon = icon }

  fun apply() {
    result.fileLevelError?.let {
      holder.annotations += Annotation(0, 0, HighlightSeverity.ERROR, prefix + it, listOfNotNull(fixes.editSettings), fileLevelErrorIcon, true)
    }
    val text = PsiDocumentManager.getInstance(file.project).getDocument(file)!!.text
    val errorFixes = fixes.otherFixes + listOfNotNull(fixes.editSettings.takeIf { fixes.showEditSettings })
    for (e in result.errors) {
      holder.annotations += Annotation(offset(text, e.line, e.column), offset(text, e.endLine, e.endColumn), e.severity, prefix + e.description, errorFixes)
    }
  }

  private fun offset(text: String, line: Int, column: Int): Int {
    var lineStart = 0
    repeat(line - 1) { lineStart = text.indexOf('\n', lineStart) + 1 }
    return minOf(lineStart + column - 1, text.length)
  }
}

abstract class JSLinterFixAction(private val name: Supplier<String>, description: Supplier<String>, icon: Icon) {
  protected abstract fun needRefreshFilesAfter(): Boolean
  protected abstract fun shouldSaveBeforeToolInvocation(file: VirtualFile?): Boolean
  abstract fun isFileAccepted(project: Project, file: VirtualFile): Boolean
  protected abstract fun getConfiguration(project: Project): JSLinterConfiguration<*>
  protected abstract fun createTask(project: Project, filesToProcess: Collection<@JvmWildcard VirtualFile>,
                                    completeCallback: Runnable, modalProgress: Boolean): Task

  fun isEnabled(project: Project, files: Array<VirtualFile>) = files.isNotEmpty() && getConfiguration(project).isEnabled

  /** Saves the files that the tool reads from disk. */
  fun fixOnEdt() = FileDocumentManager.getInstance().saveDocuments { shouldSaveBeforeToolInvocation(it) }

  /** The host's entry: runs the action on the chosen files that it accepts. */
  fun actionPerformed(project: Project, files: List<VirtualFile>, modalProgress: Boolean) {
    val accepted = files.filter { isFileAccepted(project, it) }
    if (!isEnabled(project, accepted.toTypedArray())) return
    Application.invokeAndWait { fixOnEdt() }
    createTask(project, accepted, { if (needRefreshFilesAfter()) accepted.forEach(FileDocumentManager.getInstance()::reloadFromDisk) }, modalProgress).queue()
  }

  fun asIntentionAction(): IntentionAction = object : IntentionAction {
    override fun getText() = "Fix ${name.get()} problems"
    override fun invoke(project: Project, file: PsiFile) = actionPerformed(project, listOf(file.virtualFile), true)
  }
}
