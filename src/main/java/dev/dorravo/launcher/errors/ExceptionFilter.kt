package dev.dorravo.launcher.errors

import kotlinx.coroutines.CancellationException

/** Failures that are part of normal use (a cancelled operation) and are not shown as errors. */
object ExceptionFilter {
    fun isExpected(error: Throwable): Boolean =
        generateSequence(error) { it.cause }.take(8).any { it is CancellationException || it is InterruptedException }
}
