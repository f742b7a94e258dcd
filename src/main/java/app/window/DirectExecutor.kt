/*
 * Exceptions thrown by a task escape straight from execute.
 */
package app.window

import java.util.concurrent.Executor

// Runs each task at once on the calling thread.
class DirectExecutor : Executor {
    override fun execute(command: Runnable) = command.run()
}
