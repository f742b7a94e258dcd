package R

import java.util.concurrent.Executor

// Runs each task at once on the calling thread.
class d_2 : Executor {
    override fun execute(command: Runnable) = command.run()
}
