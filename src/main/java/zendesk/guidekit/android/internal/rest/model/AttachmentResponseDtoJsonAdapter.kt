/*
 * Maps a JSON object with an optional "article_attachments" array to AttachmentResponseDto. The
 * list is built through a Moshi adapter for List<AttachmentDto>, which hands each element to
 * whatever adapter Moshi supplies for AttachmentDto. Nothing is required here: a missing or null
 * array leaves articleAttachments null.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class AttachmentResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AttachmentResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("article_attachments")

    /**
     * The parameterized type makes Moshi choose a list adapter whose elements are AttachmentDto; a
     * null array is accepted.
     */
    private val nullableListOfAttachmentDtoAdapter: JsonAdapter<List<AttachmentDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AttachmentDto::class.java),
            emptySet(),
            "articleAttachments"
        )

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("AttachmentResponseDto").append(')')
    }

    override fun fromJson(reader: JsonReader): AttachmentResponseDto {
        var articleAttachments: List<AttachmentDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"article_attachments":[]} gives an empty list, while {} leaves the field null;
                // a repeated key keeps its last value.
                0 -> articleAttachments = nullableListOfAttachmentDtoAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are consumed together with their values so the loop stays
                    // aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AttachmentResponseDto(
            articleAttachments = articleAttachments,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: AttachmentResponseDto?,
    ) {
        // Null input fails; wrap this adapter with nullSafe() to handle nullable values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("article_attachments")
        nullableListOfAttachmentDtoAdapter.toJson(writer, value_.articleAttachments)
        writer.endObject()
    }
}
