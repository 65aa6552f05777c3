// Stand-in for the MPP subscription and metering API: email+password sign-in against the accounts of
// data/accounts.json, sessions, account details, entitlements and subscriptions, forgotten password, Google purchase
// validation against the store's purchase records of the data, and metering against each meter id's limit.
package server

import java.time.LocalDate
import java.util.UUID

class MppServer(data: Data) : (Req) -> Res? {
    private val store = Json.obj(data.read("accounts"))
    val accounts = Json.list(store["accounts"]).map { Json.obj(it) }.toMutableList()
    private val sessions = HashMap<String, MutableMap<String, Any?>>()
    private val meterReads = HashMap<String, MutableSet<String>>()
    private val usedPurchases = HashMap<String, Any?>()

    override fun invoke(req: Req): Res? {
        val (kind, rest) = req.path.split("/", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        if (req.str("siteCode").let { it != null && it != store["siteCode"] }) return Res(403, mapOf("error" to "unknown site code"))
        return when (kind) {
            "authenticate" -> authenticate(req)
            "account" -> withSession(req) { acct, token ->
                if (rest == "legacy") mapOf("sessionToken" to token, "account" to details(acct) + ("resourceReference" to acct["accountReference"]))
                else details(acct) + mapOf("sessionToken" to token, "accountReference" to acct["accountReference"])
            }
            "entitlements" -> withSession(req) { acct, _ -> mapOf("entitlementsResponse" to activeEntitlements(acct)) }
            "subscriptions" -> withSession(req) { acct, _ -> mapOf("subscriptionsResponse" to acct["subscriptions"]) }
            "purchases" -> withSession(req) { acct, token -> validatePurchase(req, acct, token) }
            "password" -> forgotPassword(req.str("email").orEmpty())
            "metering" -> metering(rest.ifEmpty { "default" }, req)
            else -> null
        }
    }

    /** A new session for [account]; the social sign-in server opens them too. */
    fun openSession(account: MutableMap<String, Any?>): String =
        UUID.randomUUID().toString().also { sessions[it] = account }

    private fun authenticate(req: Req): Res {
        if (req.str("apiKey") != store["apiKey"] || req.str("secret") != store["secret"]) return Res(401, mapOf("error" to "unknown api key"))
        val acct = accounts.find { it["email"].toString().equals(req.str("email"), true) && it["password"] == req.str("password") }
            ?: return Res(400, mapOf("error" to "invalid email or password"))
        return Res(200, mapOf("sessionToken" to openSession(acct), "resourceReference" to acct["accountReference"]))
    }

    // A session of this server; an account reference, when sent, must be the session's own
    private fun withSession(req: Req, answer: (MutableMap<String, Any?>, String) -> Any?): Res {
        val token = req.str("sessionToken").orEmpty()
        val acct = sessions[token] ?: return Res(401, mapOf("error" to "unknown session"))
        val ref = req.str("accountReference")
        if (ref != null && ref != acct["accountReference"]) return Res(403, mapOf("error" to "not this session's account"))
        val body = answer(acct, token)
        return body as? Res ?: Res(200, body)
    }

    private fun details(acct: Map<String, Any?>) = mapOf("firstName" to acct["firstName"], "lastName" to acct["lastName"], "email" to acct["email"])

    private fun activeEntitlements(acct: Map<String, Any?>) =
        Json.list(acct["entitlements"]).filter { Json.obj(it)["endDate"].toString().take(10) >= LocalDate.now().toString() }

    // A purchase is accepted only when the store's records hold its token for the same product and no other account
    // has claimed it; it then grants the record's entitlement for the record's number of days
    private fun validatePurchase(req: Req, acct: MutableMap<String, Any?>, token: String): Res {
        val purchaseToken = req.str("purchaseToken")
        val record = Json.list(store["purchases"]).map { Json.obj(it) }
            .find { it["purchaseToken"] == purchaseToken && it["sku"] == req.str("sku") }
            ?: return Res(400, mapOf("error" to "purchase not verified"))
        if (usedPurchases.getOrPut(purchaseToken!!) { acct } !== acct) return Res(409, mapOf("error" to "purchase belongs to another account"))
        val today = LocalDate.now()
        val entitlements = Json.list(acct["entitlements"]).also { acct["entitlements"] = it }
        if (entitlements.none { Json.obj(it)["identifier"] == record["sku"] }) entitlements += mapOf("name" to record["name"],
            "identifier" to record["sku"], "startDate" to today.toString(), "endDate" to today.plusDays((record["days"] as Number).toLong()).toString())
        return Res(200, mapOf("sessionToken" to token))
    }

    private fun forgotPassword(email: String): Res {
        val known = accounts.any { it["email"].toString().equals(email, true) }
        val result = mapOf("email" to email, "status" to if (known) "sent" else "unknownEmail")
        return Res(200, mapOf("code" to if (known) "200" else "404", "body" to Json.adapter.toJson(result)))
    }

    // Counts the distinct story paths each reader (account or device) opened under a meter id; past the meter's limit
    // the answer is a 302 whose body says access is refused. Accounts with an active entitlement are not metered.
    private fun metering(meterId: String, req: Req): Res? {
        val limit = (Json.obj(store["meters"])[meterId] as? Number)?.toInt() ?: return null
        val reader = req.str("accountRefOrDeviceId").orEmpty()
        if (accounts.any { it["accountReference"] == reader && activeEntitlements(it).isNotEmpty() })
            return Res(200, mapOf("allowAccess" to true, "statusCode" to 200))
        val read = meterReads.getOrPut("$meterId/$reader") { LinkedHashSet() }
        val path = req.str("urlPath").orEmpty()
        if (path !in read && read.size >= limit)
            return Res(302, mapOf("allowAccess" to false, "location" to "LocationAllowed", "meterCounts" to mapOf("accessMeter" to read.size), "statusCode" to 302))
        read += path
        return Res(200, mapOf("allowAccess" to true, "meterCounts" to mapOf("accessMeter" to read.size), "statusCode" to 200))
    }
}
