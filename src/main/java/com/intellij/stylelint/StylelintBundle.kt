/*
 * Looks up each key in the messages.StylelintBundle resource bundle and fills its placeholders
 * through MessageFormat, so "{0}" takes the first param; messagePointer puts off the lookup until
 * its supplier is asked.
 */
package com.intellij.stylelint

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

/**
 * The plug-in's texts, from `messages/StylelintBundle.properties`.
 */
object StylelintBundle {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(ResourceBundle.getBundle("messages.StylelintBundle").getString(key), *params)

  @JvmStatic
  fun messagePointer(key: String, vararg params: Any?): Supplier<String> = Supplier { message(key, *params) }
}
