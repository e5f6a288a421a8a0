// Stand-in for the IDE platform: Swing components of settings pages.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import java.awt.LayoutManager
import javax.swing.JButton
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.JTextField

class DialogPanel(layout: LayoutManager) : JPanel(layout) {
  internal var rows = 0
}

/** A path field with a button that picks a file or folder into it. */
open class TextFieldWithBrowseButton : JPanel(BorderLayout()) {
  private val textField = JTextField(30)
  var text: String
    get() = textField.text
    set(value) { textField.text = value }

  init {
    add(textField)
    add(JButton("...").apply {
      addActionListener {
        val chooser = JFileChooser(text).apply { fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) text = chooser.selectedFile.path
      }
    }, BorderLayout.EAST)
  }
}
