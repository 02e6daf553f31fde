package com.calrofen.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/**
 * The code compiles against the hand-written R classes; aapt must give every resource that
 * src/main/res defines the same id (tools/gen_public.py writes res/values/public.xml from them).
 */
class HandWrittenRTest {

    @Test
    fun compiledIdsMatchTheHandWrittenR() {
        var checked = 0
        File("target/R.txt").forEachLine { line ->
            val (kind, type, name, value) = line.split(" ", limit = 4)
            if (kind != "int" || type == "styleable") return@forEachLine
            for (r in listOf(com.calrofen.app.R::class.java, com.calrofen.common.R::class.java)) {
                val field = r.declaredClasses.firstOrNull { it.simpleName == type }
                    ?.declaredFields?.firstOrNull { it.name == name } ?: continue
                assertEquals("$type/$name in ${r.name}", Integer.decode(value), field.getInt(null))
                checked++
            }
        }
        assertTrue(checked > 0)
    }
}
