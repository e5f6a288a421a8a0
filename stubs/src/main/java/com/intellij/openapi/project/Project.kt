// Stand-in for the IDE platform: an open project folder and its services, which the plug-in
// registers in plugin.xml.
package com.intellij.openapi.project

import com.intellij.openapi.application.Application

class Project(val basePath: String) {
  private val services = HashMap<Class<*>, Any>()

  fun <T> getService(serviceClass: Class<T>): T = serviceClass.cast(synchronized(services) {
    services.getOrPut(serviceClass) {
      check(Application.elements("projectService").any { it.getAttribute("serviceImplementation") == serviceClass.name }) {
        "${serviceClass.name} is not a registered project service"
      }
      Application.create(serviceClass.name, this)
    }
  })
}
