package com.intellij.stylelint

import com.intellij.lang.javascript.linter.JSLinterAnnotationResult
import com.intellij.lang.javascript.linter.JSLinterError

/**
 * The result of a `stylelint --fix` run: the fixed text and the problems left in it.
 */
class StylelintFixResult(errors: List<JSLinterError>, val newFileContent: String) : JSLinterAnnotationResult(errors, null)
