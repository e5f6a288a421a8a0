package com.intellij.stylelint

import com.intellij.lang.javascript.linter.JSLinterInspection

/**
 * The Stylelint inspection; batch runs annotate through the non-on-the-fly annotator.
 */
class StylelintInspection : JSLinterInspection() {
  override fun getExternalAnnotatorForBatchInspection(): StylelintExternalAnnotator = StylelintExternalAnnotator.INSTANCE_FOR_BATCH_INSPECTION
}
