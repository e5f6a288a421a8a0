// Stand-in for the IDE platform: the application, its event thread and background tasks, and the
// plug-in's registrations from META-INF/plugin.xml.
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import org.w3c.dom.Element
import javax.swing.SwingUtilities
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object ApplicationManager {
  @JvmStatic fun getApplication() = Application
}

object Application {
  private val registrations by lazy {
    val xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(javaClass.getResourceAsStream("/META-INF/plugin.xml"))
    xml.getElementsByTagName("*").let { list -> (0 until list.length).map { list.item(it) as Element } }
  }
  private val tasks = mutableListOf<Thread>()

  fun elements(tag: String) = registrations.filter { it.tagName == tag }

  /** Creates a plug-in class through its constructor that takes [args], private or not. */
  @Suppress("UNCHECKED_CAST")
  fun <T> create(className: String, vararg args: Any) =
    Class.forName(className).declaredConstructors.first { it.parameterCount == args.size }.apply { isAccessible = true }.newInstance(*args) as T

  fun <T> instances(tag: String, attribute: String, vararg args: Any) = elements(tag).map { create<T>(it.getAttribute(attribute), *args) }

  fun invokeAndWait(runnable: Runnable) = if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeAndWait(runnable)

  fun executeOnPooledThread(runnable: Runnable) = synchronized(tasks) { tasks += thread { runnable.run() } }

  /** Waits until every background task has ended. */
  fun waitForTasks() {
    while (true) (synchronized(tasks) { tasks.removeFirstOrNull() } ?: return).join()
  }
}

object ReadAction {
  @JvmStatic fun <T> compute(action: () -> T) = action()
}

class ModalityState private constructor() {
  companion object {
    fun nonModal() = ModalityState()
  }
}

fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext

/** The event thread, through kotlinx-coroutines-swing. */
val Dispatchers.EDT: CoroutineContext get() = Dispatchers.Main

suspend fun <T> readAction(action: () -> T) = action()
