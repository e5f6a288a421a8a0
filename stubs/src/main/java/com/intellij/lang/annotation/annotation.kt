// Stand-in for the IDE platform: the annotations that an annotator gives a file, and the fixes
// (intention actions) that they offer.
package com.intellij.lang.annotation

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

enum class HighlightSeverity { ERROR, WARNING }

interface IntentionAction {
  fun getText(): String
  fun invoke(project: Project, file: PsiFile)
}

/** A problem on the text range from [startOffset] to [endOffset], or on the whole file. */
class Annotation(val startOffset: Int, val endOffset: Int, val severity: HighlightSeverity, val message: String,
                 val fixes: List<IntentionAction>, val icon: Icon? = null, val isFileLevel: Boolean = false)

class AnnotationHolder {
  val annotations = mutableListOf<Annotation>()
}
