/*
 * Turns values into JSON text and back with one Gson instance; the class passed in picks the type,
 * and malformed text decodes to null rather than throwing.
 */
package app.core.json

import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlin.reflect.KClass

/**
 * JSON text to and from values, over Gson. decode gives null for empty or unreadable text.
 */
class JsonCodec {
    private val gson = Gson()

    fun <T : Any> encode(klass: KClass<T>, value: T): String = gson.toJson(value, klass.java)

    fun <T : Any> decode(klass: KClass<T>, json: String): T? =
        try {
            gson.fromJson(json, klass.java)
        } catch (e: JsonParseException) {
            null
        }
}
