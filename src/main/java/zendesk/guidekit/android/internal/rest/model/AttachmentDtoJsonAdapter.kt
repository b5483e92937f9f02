/*
 * Reads and writes AttachmentDto as a JSON object with twelve snake_case keys, passing each value
 * to one of five Moshi-supplied adapters chosen by type and nullability. fromJson gathers values
 * into nullable locals keyed by the index selectName returns, ignores unknown keys, and builds the
 * DTO at the end; only article_id and id are mandatory. toJson writes all twelve keys in the same
 * order as the options list. For example, {"id":7,"article_id":5,"size":null,"extra":true} yields
 * articleId 5, id 7 and every other field null.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.LocalDateTime

internal class AttachmentDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AttachmentDto>() {
    /**
     * Order matters: index 0 is article_id and index 11 is url, matching the when branches in
     * fromJson, so inserting a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "article_id",
        "content_type",
        "content_url",
        "created_at",
        "display_file_name",
        "file_name",
        "relative_path",
        "updated_at",
        "id",
        "inline",
        "size",
        "url"
    )

    /**
     * Shared by article_id and id, which must both be present and non-null.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "articleId")

    /**
     * Shared by all five string keys; a JSON null comes back as Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "contentType")

    private val nullableLocalDateTimeAdapter: JsonAdapter<LocalDateTime?> =
        moshi.adapter(LocalDateTime::class.java, emptySet(), "createdAt")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "inline")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "size")

    /**
     * 35 is the exact length of the result: 21 for the prefix, 13 for the type name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("AttachmentDto").append(')')
    }

    override fun fromJson(reader: JsonReader): AttachmentDto {
        // Every local starts null so the code can tell after the loop whether a key was missing; a
        // key given twice keeps its last value.
        var articleId: Long? = null
        var contentType: String? = null
        var contentUrl: String? = null
        var createdAt: LocalDateTime? = null
        var displayFileName: String? = null
        var fileName: String? = null
        var relativePath: String? = null
        var updatedAt: LocalDateTime? = null
        var id: Long? = null
        var inline: Boolean? = null
        var size: Long? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for article_id is an error, unlike the optional fields that follow.
                0 -> articleId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "articleId",
                    "article_id",
                    reader
                )
                1 -> contentType = nullableStringAdapter.fromJson(reader)
                2 -> contentUrl = nullableStringAdapter.fromJson(reader)
                3 -> createdAt = nullableLocalDateTimeAdapter.fromJson(reader)
                4 -> displayFileName = nullableStringAdapter.fromJson(reader)
                5 -> fileName = nullableStringAdapter.fromJson(reader)
                6 -> relativePath = nullableStringAdapter.fromJson(reader)
                7 -> updatedAt = nullableLocalDateTimeAdapter.fromJson(reader)
                8 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // Boxed Boolean and Long adapters let inline and size stay null instead of taking
                // false or 0.
                9 -> inline = nullableBooleanAdapter.fromJson(reader)
                10 -> size = nullableLongAdapter.fromJson(reader)
                11 -> url = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys, such as "extra" in the example above, are consumed and
                    // dropped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Because of argument order, a missing article_id is reported before a missing id; the
        // optional fields pass through as read, or null if absent.
        return AttachmentDto(
            articleId = articleId ?: throw Util.missingProperty("articleId", "article_id", reader),
            contentType = contentType,
            contentUrl = contentUrl,
            createdAt = createdAt,
            displayFileName = displayFileName,
            fileName = fileName,
            relativePath = relativePath,
            updatedAt = updatedAt,
            id = id ?: throw Util.missingProperty("id", "id", reader),
            inline = inline,
            size = size,
            url = url,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: AttachmentDto?,
    ) {
        // Null input fails; wrap this adapter with nullSafe() to write a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written even when it is null; whether a null entry appears in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("article_id")
        longAdapter.toJson(writer, value_.articleId)
        writer.name("content_type")
        nullableStringAdapter.toJson(writer, value_.contentType)
        writer.name("content_url")
        nullableStringAdapter.toJson(writer, value_.contentUrl)
        writer.name("created_at")
        nullableLocalDateTimeAdapter.toJson(writer, value_.createdAt)
        writer.name("display_file_name")
        nullableStringAdapter.toJson(writer, value_.displayFileName)
        writer.name("file_name")
        nullableStringAdapter.toJson(writer, value_.fileName)
        writer.name("relative_path")
        nullableStringAdapter.toJson(writer, value_.relativePath)
        writer.name("updated_at")
        nullableLocalDateTimeAdapter.toJson(writer, value_.updatedAt)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("inline")
        nullableBooleanAdapter.toJson(writer, value_.inline)
        writer.name("size")
        nullableLongAdapter.toJson(writer, value_.size)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
