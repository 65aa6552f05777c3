// Stand-in for the news config and content API and for the Facebook Graph share counts: answers the app config
// (data/config.json), a section's story list, single stories by id or by their own URL, photo galleries and
// inline-video sources (data/stories.json) and a URL's share object (data/shares.json), computed from the data.
package server

class ContentServer(data: Data) : (Req) -> Res? {
    private val config = Json.obj(data.read("config"))
    private val stories = Json.list(Json.obj(data.read("stories"))["stories"]).map { Json.obj(it) }
    private val galleries = Json.obj(data.read("stories"))["galleries"].let { Json.obj(it) }
    private val shares = Json.obj(data.read("shares"))

    override fun invoke(req: Req): Res? {
        val (kind, id) = req.path.split("/", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        return when {
            req.path.contains(Regex("article\\d+\\.html")) ->
                storyList(stories.filter { it["url"] == req.base + req.path })
            kind == "config" -> Res(200, config)
            kind == "sections" -> section(id)
            kind == "stories" -> storyList(stories.filter { it["id"] == id })
            kind == "galleries" -> galleries[id]?.let { Res(200, mapOf("leadItems" to it)) }
            kind == "sources" -> stories.find { it["id"] == id && it["sources"] != null }
                ?.let { Res(200, mapOf("sections" to listOf(it))) }
            kind == "graph" -> graph(req.str("id").orEmpty())
            else -> null
        }
    }

    private fun storyList(found: List<Any?>) = if (found.isEmpty()) null else Res(200, found)

    // The stories filed in the section or in one of its configured subsections, newest first
    private fun section(id: String): Res? {
        val ids = sectionTree()[id] ?: return null
        val list = stories.filter { story -> Json.list(story["sectionIds"]).any { it in ids } }
            .sortedByDescending { (it["publishedDate"] as? Number)?.toLong() ?: 0L }
        return Res(200, mapOf("sections" to list))
    }

    // Each section id of the config (the top-story section too) with the ids whose stories it shows
    private fun sectionTree(): Map<String, List<String>> {
        val info = Json.obj(config["sectionsInfo"])
        val tree = HashMap<String, List<String>>()
        Json.list(info["sections"]).map { Json.obj(it) }.forEach { s ->
            val children = Json.list(s["sections"]).map { Json.obj(it)["sectionId"].toString() }
            tree[s["sectionId"].toString()] = listOf(s["sectionId"].toString()) + children
            children.forEach { tree[it] = listOf(it) }
        }
        Json.obj(info["multisection"])["topStorySectionId"]?.let { tree[it.toString()] = listOf(it.toString()) }
        return tree
    }

    // Graph-like answer for a story URL: comments counted from the data; a URL it does not know has no shares
    private fun graph(url: String): Res {
        val entry = Json.obj(shares[stories.find { it["url"] == url }?.get("id")])
        val share = mapOf("commentCount" to Json.list(entry["comments"]).size, "shareCount" to (entry["shares"] ?: 0))
        return Res(200, mapOf("id" to url, "share" to share))
    }
}
