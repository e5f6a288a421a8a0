// Stand-in for the IDE platform: tasks, run here and now when modal and on a thread of their own
// in the background, and their progress indicator.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import java.util.concurrent.CancellationException

class ProgressIndicator {
  /** A task is cancelled by interrupting its thread. */
  fun checkCanceled() {
    if (Thread.currentThread().isInterrupted) throw CancellationException()
  }
}

abstract class Task(val project: Project, val title: String, val isCancellable: Boolean) {
  abstract fun run(indicator: ProgressIndicator)

  fun queue() =
    if (this is Modal) run(ProgressIndicator()) else ApplicationManager.getApplication().executeOnPooledThread { run(ProgressIndicator()) }

  abstract class Modal(project: Project, title: String, canBeCancelled: Boolean) : Task(project, title, canBeCancelled)

  abstract class Backgroundable(project: Project, title: String, canBeCancelled: Boolean) : Task(project, title, canBeCancelled)
}
