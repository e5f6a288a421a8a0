// Stand-in for the IDE platform: the platform's own texts that the plug-in uses.
package com.intellij.ide

object IdeBundle {
  private val messages = mapOf("actions.on.save.link.configure" to "Configure...")

  fun message(key: String): String = messages.getValue(key)
}
