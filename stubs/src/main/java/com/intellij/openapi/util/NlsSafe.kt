// Stand-in for the IDE platform: marks a string that needs no translation.
package com.intellij.openapi.util

annotation class NlsSafe
