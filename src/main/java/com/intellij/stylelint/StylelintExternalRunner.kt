package com.intellij.stylelint

import com.google.gson.JsonParser
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult
import com.intellij.lang.javascript.linter.JSLinterError
import com.intellij.lang.javascript.linter.JSLinterInput
import java.io.File

/**
 * Runs Stylelint with the machine's `node` on a file's text, given on stdin, in the project folder.
 * Stylelint writes its JSON report to stderr or stdout and, with `--fix`, the fixed text to stdout;
 * an exit code other than 0 and 2 means that the run failed.
 */
class StylelintExternalRunner(onTheFly: Boolean, private val fix: Boolean) {
  fun execute(input: JSLinterInput<StylelintState>): JSLinterAnnotationResult {
    val state = input.state
    val basePath = input.psiFile.project.basePath
    val command = listOf("node", state.packagePath.ifEmpty { "$basePath/node_modules/stylelint" } + "/bin/stylelint.mjs",
                         "--formatter", "json", "--stdin-filename", input.psiFile.virtualFile.path) +
                  (if (state.configFilePath.isEmpty()) emptyList() else listOf("--config", state.configFilePath)) +
                  (if (fix) listOf("--fix") else emptyList())
    val stderrFile = File.createTempFile("stylelint", ".err")
    try {
      val process = ProcessBuilder(command).directory(File(basePath)).redirectError(stderrFile).start()
      process.outputStream.use { it.write(input.fileContent.toByteArray()) }
      val stdout = process.inputStream.readBytes().decodeToString()
      val exitCode = process.waitFor()
      val stderr = stderrFile.readText()
      if (exitCode != 0 && exitCode != 2) return failure(stderr)

      val errors = parseReport(if (stderr.trim().startsWith("[")) stderr else stdout)
      return if (fix) StylelintFixResult(errors, stdout) else JSLinterAnnotationResult(errors, null)
    }
    catch (e: Exception) {
      return failure(e.message.toString())
    }
    finally {
      stderrFile.delete()
    }
  }

  private fun parseReport(report: String) =
    JsonParser.parseString(report).asJsonArray.flatMap { it.asJsonObject.getAsJsonArray("warnings") }.map {
      val warning = it.asJsonObject
      val line = warning["line"].asInt
      val column = warning["column"].asInt
      JSLinterError(line, column, warning["endLine"]?.asInt ?: line, warning["endColumn"]?.asInt ?: column, warning["text"].asString,
                    if (warning["severity"].asString == "warning") HighlightSeverity.WARNING else HighlightSeverity.ERROR)
    }

  /** The failure's own message: its first error line, else all that it printed. */
  private fun failure(output: String) =
    JSLinterAnnotationResult(emptyList(), Regex("^\\w*Error: .*$", RegexOption.MULTILINE).find(output)?.value ?: output.trim())
}
