// Stand-in for the social sign-in (Melville) API: exchanges a Google, Facebook or Twitter token that the providers of
// data/social.json issued for an MPP session of the account with that token's email; "accounts" creates that account.
package server

class SocialSignInServer(data: Data, private val mpp: MppServer) : (Req) -> Res? {
    private val tokens = Json.list(Json.obj(data.read("social"))["tokens"]).map { Json.obj(it) }

    override fun invoke(req: Req): Res? {
        val action = req.path.substringBefore("/").takeIf { it == "signin" || it == "accounts" } ?: return null
        val provider = req.str("provider").orEmpty()
        val issued = tokens.find { it["provider"].toString().equals(provider, true) && it["token"] == req.str("token") }
            ?: return Res(401, mapOf("status" to "invalidToken"))
        if (issued["secret"]?.let { it != req.str("secret") } == true) return Res(401, mapOf("status" to "invalidToken"))
        val account = mpp.accounts.find { it["email"].toString().equals(issued["email"].toString(), true) }
            ?: if (action == "signin") return Res(200, mapOf("status" to "accountNotFound"))
            else linkedMapOf("accountId" to 1000L + mpp.accounts.size + 1, "accountReference" to "SOC-${mpp.accounts.size + 1}",
                "email" to issued["email"], "firstName" to issued["firstName"], "lastName" to issued["lastName"]).also { mpp.accounts += it }
        val sessions = mapOf("MPPSessionId" to mpp.openSession(account), "MPPAccountId" to account["accountId"])
        return Res(200, mapOf("status" to "success", "data" to mapOf("sessions" to sessions)))
    }
}
