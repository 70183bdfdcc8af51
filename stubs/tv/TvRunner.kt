// Stands in for switching on the TV and holding its remote: `main` starts the app on the Tv stand-in
// under Robolectric (run through JUnit, which gives Robolectric its sandbox) and reads remote-control
// commands on standard input, one a line, printing a line for each one done:
//   up | down | left | right | ok | back     a key on the remote
//   type <text>                             text into the focused field
//   wait <ms>                               lets time pass
//   shot <file.png>                         a screenshot of what the TV shows
//   announce <name> <host> <port>           a server answering the app's NSD discovery
//   install <package> <label>               a launcher app in the package manager
// Lines that are empty or start with # are skipped.
package com.ixretec.squink.tvstandin

import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

fun main() {
    val result = JUnitCore().run(TvSession::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TvSession {
    @Test
    fun run() {
        val tv = Tv { println("  $it") }.start()
        println("started ${tv.activity?.javaClass?.name}")
        for (raw in System.`in`.bufferedReader().lineSequence()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            if (tv.activity == null) {
                println("the app is not running: $line")
                break
            }
            val command = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            val words = rest.split(Regex("\\s+"))
            when (command) {
                "up", "down", "left", "right", "ok", "back" -> tv.press(command)
                "type" -> tv.type(rest)
                "wait" -> tv.idle(rest.toLong())
                "shot" -> tv.shot(File(rest))
                "announce" -> tv.announce(words.dropLast(2).joinToString(" "), words[words.size - 2], words.last().toInt())
                "install" -> tv.install(words.first(), words.drop(1).joinToString(" "))
                else -> {
                    println("unknown command: $line")
                    continue
                }
            }
            println("$line: done")
        }
        tv.close()
    }
}
