// Stand-in for the IDE platform: write commands, which run on the event thread.
package com.intellij.openapi.command

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object WriteCommandAction {
  @JvmStatic fun runWriteCommandAction(project: Project, commandName: String, groupId: String?, command: Runnable) =
    ApplicationManager.getApplication().invokeAndWait(command)
}

suspend fun <T> writeCommandAction(project: Project, commandName: String, command: () -> T): T =
  withContext(Dispatchers.EDT) { command() }
