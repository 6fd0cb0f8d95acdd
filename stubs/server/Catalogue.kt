// STAND-IN for the backend: the app catalogue and the definitions the stand-in server serves. Not
// the real service's data; the app has a placeholder icon for each category, tag, star and avatar named here.
package stubs.server

import com.calsania.lucy.client.rpapp.dto.RpAppCacheDto
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserAgeDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserAvatarDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserInterestDefDto
import com.google.gson.Gson

/** One app as the stand-in keeps it; icon and page URLs are made per request from the server's own address. */
class CatalogueApp(
    val id: String, val title: String, val isFree: Boolean, val categoryIds: List<String>, val tagIds: List<String>,
    val starId: String, val difficulty: Int, val starEarnMax: Int, val aspect: String
)

object Catalogue {
    val categories = listOf(
        RpAppCategoryDto("1", "Math", listOf("101", "102")),
        RpAppCategoryDto("2", "Reading", listOf("103", "104")),
        RpAppCategoryDto("3", "Science", listOf("105", "106")),
        RpAppCategoryDto("4", "Art", listOf("107", "108"))
    )

    val tags = listOf(
        "101" to "Counting", "102" to "Shapes", "103" to "Letters", "104" to "Words", "105" to "Animals",
        "106" to "Plants", "107" to "Colors", "108" to "Painting",
        "200" to "Puzzle", "201" to "Action", "202" to "Adventure", "203" to "Arcade", "204" to "Board",
        "205" to "Cards", "206" to "New", "207" to "Music", "208" to "Drawing", "209" to "Memory",
        "210" to "Racing", "211" to "Popular", "212" to "Sports", "213" to "Story"
    ).map { RpAppTagDto(it.first, it.second) }

    val apps = listOf(
        CatalogueApp("1001", "Count the Apples", true, listOf("1"), listOf("101", "102", "200", "206"), "1", 1, 5, "16:9"),
        CatalogueApp("1002", "Letter Garden", true, listOf("2"), listOf("103", "104", "213", "206"), "2", 1, 5, "16:9"),
        CatalogueApp("1003", "Space Shapes", false, listOf("1", "3"), listOf("102", "105", "202", "211"), "3", 2, 8, "4:3"),
        CatalogueApp("1004", "Colour Race", false, listOf("4"), listOf("107", "108", "210"), "4", 2, 8, "16:9"),
        CatalogueApp("1005", "Animal Memory", false, listOf("3", "2"), listOf("105", "106", "209", "211"), "1", 3, 10, "4:3")
    )

    val ageDefs = listOf("0" to "2-3", "1" to "4-5", "2" to "6-7", "3" to "8-9", "4" to "10+")
        .map { RpUserAgeDefDto(it.first, it.second) }

    val avatarDefs = (1..8).map { RpUserAvatarDefDto("$it", "icon_avatar_$it") }

    val interestDefs = listOf("1" to "Animals", "2" to "Music", "3" to "Sports", "4" to "Space", "5" to "Art", "6" to "Nature")
        .map { RpUserInterestDefDto(it.first, it.second) }

    /** An offer with an appId names the app it is about; level is how many times it can be redeemed. */
    val offerDefs = listOf(RpOfferDefDto("welcome", 1, ""), RpOfferDefDto("try_space_shapes", 2, "1003"))

    fun app(id: String): CatalogueApp? = apps.firstOrNull { it.id == id }

    /** The cache as the client stores it. Its id is the SHA-1 of its content, so it changes with the catalogue or the address. */
    fun cache(baseUrl: String, distribution: String): RpAppCacheDto {
        val appDtos = apps.map {
            RpAppDto(it.id, it.title, "$baseUrl/icons/${it.id}.png", "$baseUrl/games/${it.id}.html", it.aspect,
                it.starId, it.difficulty, it.starEarnMax, it.categoryIds, it.tagIds)
        }
        val dto = RpAppCacheDto("", distribution, appDtos, categories, tags, apps.filter { it.isFree }.map { it.id })
        dto.cacheId = sha1Hex(Gson().toJson(dto))
        return dto
    }
}
