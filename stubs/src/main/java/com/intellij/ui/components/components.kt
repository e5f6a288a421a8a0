// Stand-in for the IDE platform: Swing components.
package com.intellij.ui.components

import java.awt.Color
import java.awt.event.ActionEvent
import javax.swing.JButton
import javax.swing.JTextField

open class JBTextField : JTextField(30)

/**
 * In this stub, a borderless JButton with blue text, unlike the platform's ActionLink, which
 * paints itself as a link.
 */
class ActionLink(text: String, perform: (ActionEvent) -> Unit) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    foreground = Color.BLUE
    addActionListener(perform)
  }
}
