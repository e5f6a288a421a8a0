// Stand-in for the IDE platform's icons: a blank placeholder.
package icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object JavaScriptLanguageIcons {
  object FileTypes {
    @JvmField val Stylelint: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
  }
}
