// Stand-in for the IDE platform's Kotlin UI DSL: rows of a label and cells in a grid, each cell's
// comment under it.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextField
import java.awt.Color
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.Box
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * Only FILL exists in this stub, whereas the Kotlin UI DSL's AlignX also offers LEFT, CENTER and
 * RIGHT.
 */
enum class AlignX { FILL }

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel(GridBagLayout()).also { Panel(it, 0).init() }

class Panel internal constructor(private val target: DialogPanel, private val indent: Int) {
  fun indent(init: Panel.() -> Unit) = Panel(target, indent + 1).init()

  fun row(label: String? = null, init: Row.() -> Unit) {
    val row = Row().apply(init)
    val at = GridBagConstraints().apply { gridy = target.rows++; anchor = GridBagConstraints.WEST; insets = Insets(4, 4 + 20 * indent, 4, 4) }
    if (label != null) target.add(JLabel(label), at)
    val cells = Box.createHorizontalBox().apply { row.cells.forEach { add(it.component) } }
    target.add(cells, at.apply {
      gridx = if (label == null) 0 else 1
      gridwidth = if (label == null) 2 else 1
      weightx = 1.0
      fill = if (row.cells.any { it.fill }) GridBagConstraints.HORIZONTAL else GridBagConstraints.NONE
    })
    for (comment in row.cells.mapNotNull { it.comment }) {
      target.add(JLabel(comment).apply { foreground = Color.GRAY }, at.apply { gridy = target.rows++; gridx = 1; insets = Insets(0, 4, 4, 4) })
    }
  }
}

class Row internal constructor() {
  internal val cells = mutableListOf<Cell<*>>()

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { cells += it }
  fun textField(): Cell<JBTextField> = cell(JBTextField())
  fun checkBox(text: String): Cell<JCheckBox> = cell(JCheckBox(text))
}

class Cell<out T : JComponent> internal constructor(val component: T) {
  internal var fill = false
  internal var comment: String? = null

  fun align(align: AlignX): Cell<T> = apply { fill = align == AlignX.FILL }
  fun comment(comment: String): Cell<T> = apply { this.comment = comment }
}
