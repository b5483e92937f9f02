/*
 * Converts between a JSON object holding one "article" key and ArticleResponseDto, handing the
 * nested value to the ArticleDto adapter that Moshi supplies. fromJson scans the keys, keeps the
 * article, skips every other key and requires the article to be present and non-null. toJson
 * writes the object back with that single key.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ArticleResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ArticleResponseDto>() {
    /**
     * A name's position in this list is the index selectName returns, so branch 0 below means
     * "article".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("article")

    private val articleDtoAdapter: JsonAdapter<ArticleDto> =
        moshi.adapter(ArticleDto::class.java, emptySet(), "article")

    /**
     * Capacity 40 is the exact length of the result: 21 characters of prefix, 18 for the type name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ArticleResponseDto").append(')')
    }

    override fun fromJson(reader: JsonReader): ArticleResponseDto {
        var article_: ArticleDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null fails here at once, before the missing-key check runs; if the
                    // key is repeated, the later value overwrites the earlier one.
                    article_ =
                        articleDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "article",
                            "article",
                            reader
                        )
                }
                -1 -> {
                    // -1 means a name not in options; both the name and its whole value must be
                    // consumed so the next hasNext sees the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached with a null article_ only when the key never appeared, so {"other":1} throws a
        // missing-property error.
        return ArticleResponseDto(
            article = article_ ?: throw Util.missingProperty("article", "article", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ArticleResponseDto?,
    ) {
        // Null input is refused; callers that need null handling wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("article")
        articleDtoAdapter.toJson(writer, value_.article)
        writer.endObject()
    }
}
