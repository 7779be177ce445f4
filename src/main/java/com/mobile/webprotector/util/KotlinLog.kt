/*
 * Writes tagged diagnostic lines to standard output; the info, result and error helpers differ
 * only in the wording around the message, and the tag defaults to empty.
 */
package com.mobile.webprotector.util

class KotlinLog {

    companion object{
        fun info(tag: String = "", message: String) {
            // trimIndent strips the raw string's blank first and last lines and its shared indent,
            // so a single line is printed.
            System.out.println(
                    """
                    $tag -> $message
                """.trimIndent()
            )
        }

        fun result(tag: String = "", message: String) {
            System.out.println(
                """
                $tag -> result : $message 
            """.trimIndent()
            )
        }

        fun error(tag: String = "", throwable: Throwable, errorMessage: String) {
            System.out.println(
                """
                   $tag -> error: $throwable with the message : $errorMessage
                """.trimIndent()
            )
        }
    }
}
