// Stand-in for the IDE platform's Node.js support: the folder of a Node.js package.
package com.intellij.javascript.nodejs.util

import com.intellij.openapi.ui.TextFieldWithBrowseButton

class NodePackageField : TextFieldWithBrowseButton()
