// Stand-in for the home music server, used by tests and runs: starts it on its own for a run
// (port from -Dstandin.port, else a free one) and prints where it listens.
package io.synolio.standin

fun main() {
    val server = StandInServer().start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Stand-in music server: http://127.0.0.1:${server.port}  ws://127.0.0.1:${server.port}/ws  remote id ${server.remoteId}")
    Thread.currentThread().join()
}
