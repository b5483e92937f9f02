/*
 * Moshi adapter that reads and writes ArticleDto as a JSON object with snake_case keys. Reading
 * walks the object key by key, matches each name against a fixed options table, and stores the
 * value in a local through a type-specific delegate adapter. Once the object ends, the locals
 * become the constructor arguments. Only id and locale are required; all other fields may be
 * missing or null. Writing emits the same twenty keys in the same order as the options table.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.LocalDateTime

class ArticleDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ArticleDto>() {

  /**
   * The position of each name is the index that selectName returns, so the when branches in
   * fromJson must follow this order exactly.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("author_id", "comments_disabled", "created_at",
      "html_url", "label_names", "section_id", "source_locale", "updated_at", "vote_count",
      "vote_sum", "body", "draft", "id", "locale", "name", "outdated", "position", "promoted",
      "title", "url")

  /**
   * Shared by authorId and sectionId; a JSON null reads as a Kotlin null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "authorId")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "commentsDisabled")

  private val nullableLocalDateTimeAdapter: JsonAdapter<LocalDateTime?> = moshi.adapter(LocalDateTime::class.java,
      emptySet(), "createdAt")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "htmlUrl")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "labelNames")

  /**
   * Shared by voteCount, voteSum and position.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "voteCount")

  /**
   * Used only for id; unlike the nullable adapters, its result is checked against null.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "id")

  /**
   * Used only for locale, which must not be null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "locale")

  /**
   * Identifies this adapter in Moshi's debug output.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(ArticleDto)")
    }

  /**
   * Every field starts as null, so a key missing from the JSON leaves the field null. If a key
   * repeats, the later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): ArticleDto {
    var authorId: Long? = null
    var commentsDisabled: Boolean? = null
    var createdAt: LocalDateTime? = null
    var htmlUrl: String? = null
    var labelNames: List<String>? = null
    var sectionId: Long? = null
    var sourceLocale: String? = null
    var updatedAt: LocalDateTime? = null
    var voteCount: Int? = null
    var voteSum: Int? = null
    var body: String? = null
    var draft: Boolean? = null
    var id: Long? = null
    var locale: String? = null
    var name: String? = null
    var outdated: Boolean? = null
    var position: Int? = null
    var promoted: Boolean? = null
    var title: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a name not in the table.
      when (reader.selectName(options)) {
        0 -> authorId = nullableLongAdapter.fromJson(reader)
        1 -> commentsDisabled = nullableBooleanAdapter.fromJson(reader)
        2 -> createdAt = nullableLocalDateTimeAdapter.fromJson(reader)
        3 -> htmlUrl = nullableStringAdapter.fromJson(reader)
        4 -> labelNames = nullableListOfStringAdapter.fromJson(reader)
        5 -> sectionId = nullableLongAdapter.fromJson(reader)
        6 -> sourceLocale = nullableStringAdapter.fromJson(reader)
        7 -> updatedAt = nullableLocalDateTimeAdapter.fromJson(reader)
        8 -> voteCount = nullableIntAdapter.fromJson(reader)
        9 -> voteSum = nullableIntAdapter.fromJson(reader)
        10 -> body = nullableStringAdapter.fromJson(reader)
        11 -> draft = nullableBooleanAdapter.fromJson(reader)
        12 -> {
          // An explicit JSON null for id fails at once with unexpectedNull; a missing id fails
          // later with missingProperty.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        // locale follows the same rule as id: an explicit null fails here, and a missing key fails
        // at construction.
        13 -> locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale",
            "locale", reader)
        14 -> name = nullableStringAdapter.fromJson(reader)
        15 -> outdated = nullableBooleanAdapter.fromJson(reader)
        16 -> position = nullableIntAdapter.fromJson(reader)
        17 -> promoted = nullableBooleanAdapter.fromJson(reader)
        18 -> title = nullableStringAdapter.fromJson(reader)
        19 -> url = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown keys and their values are skipped whole, including nested objects, so new
          // server fields do not break parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Checks that the object closes here; trailing content would surface as an error from the
    // reader.
    reader.endObject()
    // Only id and locale are checked; every other field keeps a null it received.
    return ArticleDto(
        authorId = authorId,
        commentsDisabled = commentsDisabled,
        createdAt = createdAt,
        htmlUrl = htmlUrl,
        labelNames = labelNames,
        sectionId = sectionId,
        sourceLocale = sourceLocale,
        updatedAt = updatedAt,
        voteCount = voteCount,
        voteSum = voteSum,
        body = body,
        draft = draft,
        id = id ?: throw Util.missingProperty("id", "id", reader),
        locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
        name = name,
        outdated = outdated,
        position = position,
        promoted = promoted,
        title = title,
        url = url
    )
  }

  /**
   * A null article throws instead of writing JSON null; wrapping the adapter with nullSafe()
   * allows null articles.
   */
  override fun toJson(writer: JsonWriter, value_: ArticleDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options table, and null fields are passed to the
    // nullable adapters.
    writer.beginObject()
    writer.name("author_id")
    nullableLongAdapter.toJson(writer, value_.authorId)
    writer.name("comments_disabled")
    nullableBooleanAdapter.toJson(writer, value_.commentsDisabled)
    writer.name("created_at")
    nullableLocalDateTimeAdapter.toJson(writer, value_.createdAt)
    writer.name("html_url")
    nullableStringAdapter.toJson(writer, value_.htmlUrl)
    writer.name("label_names")
    nullableListOfStringAdapter.toJson(writer, value_.labelNames)
    writer.name("section_id")
    nullableLongAdapter.toJson(writer, value_.sectionId)
    writer.name("source_locale")
    nullableStringAdapter.toJson(writer, value_.sourceLocale)
    writer.name("updated_at")
    nullableLocalDateTimeAdapter.toJson(writer, value_.updatedAt)
    writer.name("vote_count")
    nullableIntAdapter.toJson(writer, value_.voteCount)
    writer.name("vote_sum")
    nullableIntAdapter.toJson(writer, value_.voteSum)
    writer.name("body")
    nullableStringAdapter.toJson(writer, value_.body)
    writer.name("draft")
    nullableBooleanAdapter.toJson(writer, value_.draft)
    writer.name("id")
    // The non-null adapter is used because id can never be null here.
    longAdapter.toJson(writer, value_.id)
    writer.name("locale")
    stringAdapter.toJson(writer, value_.locale)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("outdated")
    nullableBooleanAdapter.toJson(writer, value_.outdated)
    writer.name("position")
    nullableIntAdapter.toJson(writer, value_.position)
    writer.name("promoted")
    nullableBooleanAdapter.toJson(writer, value_.promoted)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
