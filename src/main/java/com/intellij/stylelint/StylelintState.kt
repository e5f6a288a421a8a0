package com.intellij.stylelint

/**
 * A project's Stylelint settings. An empty package path means the project's own
 * `node_modules/stylelint`, an empty config file path Stylelint's own config lookup.
 */
data class StylelintState(val packagePath: String, val configFilePath: String, val filesPattern: String, val isRunOnSave: Boolean) {
  companion object {
    @JvmField
    val DEFAULT = StylelintState("", "", "**/*.{css,less,scss,sass}", false)
  }
}
