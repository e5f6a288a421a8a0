// Stand-in for the IDE platform: marks code that runs under a read action.
package com.intellij.util.concurrency.annotations

annotation class RequiresReadLock
