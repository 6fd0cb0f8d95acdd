// STAND-IN for the backend: in-memory accounts, sessions and healthcheck of the stand-in server.
// Not the real service.
package stubs.server

import com.calsania.lucy.client.account.dto.AccountCreateRequest
import com.calsania.lucy.client.account.dto.AccountLinkRequest
import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLinkResultDto
import com.calsania.lucy.client.account.dto.AccountLoginRequest
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.account.dto.AccountLogoutResponse
import com.calsania.lucy.client.account.dto.AccountPasswordResetRequest
import com.calsania.lucy.client.account.dto.AccountPasswordResetResponse
import com.calsania.lucy.client.account.dto.AccountUnlinkRequest
import com.calsania.lucy.client.account.dto.AccountUnlinkResponse
import com.calsania.lucy.client.account.dto.AccountUnlinkResultDto
import com.calsania.lucy.client.account.dto.AccountUpdateRequest
import com.calsania.lucy.client.account.dto.AccountUpdateResponse
import com.calsania.lucy.client.account.dto.ExternalAuthenticationDto
import com.calsania.lucy.client.account.dto.UserDto
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.request.ApplicationCode
import com.calsania.lucy.servicerequest.ServiceRequestHeader
import java.time.Instant
import java.util.UUID

class Session(val token: String, val userId: String, val expiresAt: Long) {
    var removed = false
}

class Subscription(val provider: String, val productId: String, val token: String, val begin: Long, var end: Long) {
    var revoked = false
}

class User(val id: String, val centralId: Long, val accountSecret: String, val secretSalt: String) {
    var displayName: String? = null
    var email: String? = null
    var password: String? = null
    var facebookUserId: String? = null
    val profiles = LinkedHashMap<String, Profile>()
    var selectedProfileId: String? = null
    var subscription: Subscription? = null
    val offerLevels = LinkedHashMap<String, Int>()
}

/** All the stand-in's state. Route handlers run one at a time, holding this object's lock. */
class State(val server: StubServer) {
    val users = LinkedHashMap<String, User>()
    val sessions = HashMap<String, Session>()
    val mailingList = LinkedHashSet<String>()
    val supportMessages = ArrayList<String>()
    private var nextCentralId = 1L
    var nextProfileId = 1L

    fun newSession(user: User): Session =
        Session(randomHex(16), user.id, System.currentTimeMillis() + server.sessionSeconds * 1000).also { sessions[it.token] = it }

    private fun newUser(displayName: String?): User =
        User(UUID.randomUUID().toString(), nextCentralId++, randomHex(16), randomHex(8)).also { it.displayName = displayName }

    fun userDto(u: User) = UserDto(u.id, null, u.displayName, null, u.centralId, 0, u.email, null, null,
        u.facebookUserId, u.secretSalt, u.password != null && u.email != null)

    fun validEmail(email: String) = Regex("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$").matches(email)

    private fun validPassword(password: String) = password.length >= 6 && password.isNotBlank()

    private fun owner(provider: String, id: String): User? = when (provider) {
        "Email" -> users.values.firstOrNull { it.email == id.trim().lowercase() }
        "Facebook" -> users.values.firstOrNull { it.facebookUserId == id }
        else -> null
    }

    /** Puts one external identity on the user; one already on another account moves only when allowed. */
    private fun linkIdentity(user: User, ext: ExternalAuthenticationDto, allowMove: Boolean): String {
        val email = ext.id.trim().lowercase()
        when (ext.provider) {
            "Email" -> {
                if (!validEmail(email)) return AccountLinkResultDto.FailureInvalidEmail
                if (!validPassword(ext.token)) return AccountLinkResultDto.FailureAuthenticationFailed
            }
            "Facebook" -> if (ext.id.isEmpty() || ext.token.isEmpty()) return AccountLinkResultDto.FailureAuthenticationFailed
            else -> return AccountLinkResultDto.FailureAuthenticationFailed
        }
        val other = owner(ext.provider, ext.id)
        if (other != null && other !== user) {
            if (!allowMove) return AccountLinkResultDto.FailureAccountInUse
            if (ext.provider == "Email") { other.email = null; other.password = null } else other.facebookUserId = null
        }
        if (ext.provider == "Email") { user.email = email; user.password = ext.token } else user.facebookUserId = ext.id
        return AccountLinkResultDto.Success
    }

    private fun loginSuccess(user: User): AccountLoginResponse = AccountLoginResponse(
        AccountLoginResponse.Success, userDto(user), user.accountSecret, newSession(user).token, timeSpan(server.sessionSeconds))

    private fun loginFailure(result: String) = AccountLoginResponse(result, null, null, null, null)

    /** loginSalt is the named user's salt, which the client hashes with its secret to log in; a fresh one for anyone else. */
    fun healthcheck(c: Call): HealthcheckResponse {
        val clientType = c.query["clientType"] ?: c.headers[ServiceRequestHeader.XClientType] ?: ""
        val clientVersion = (c.query["clientVersion"] ?: c.headers[ServiceRequestHeader.XClientVersion])?.toIntOrNull() ?: 0
        val result = if (clientVersion < server.minClientVersion) HealthcheckResponse.NeedsUpgrade else HealthcheckResponse.Ok
        val salt = users[c.query["salt_userid"] ?: ""]?.secretSalt ?: randomHex(8)
        return HealthcheckResponse(result, Instant.now().toString(), 1, clientType, server.minClientVersion, clientVersion,
            salt, "stand-in", "memory", null)
    }

    fun createAccount(c: Call): AccountLoginResponse {
        val req = c.read(AccountCreateRequest::class.java)
        val user = newUser(req.displayName)
        for (ext in req.externalAuth ?: listOf()) {
            when (linkIdentity(user, ext, req.forceMove)) {
                AccountLinkResultDto.Success -> {}
                AccountLinkResultDto.FailureAccountInUse -> throw ApiError(409, ApplicationCode.AccountsEmailTaken, "${ext.provider} identity is in use.")
                else -> throw ApiError(400, ApplicationCode.AccountsInvalidLogin, "${ext.provider} identity is invalid.")
            }
        }
        users[user.id] = user
        return loginSuccess(user)
    }

    /**
     * By external identity (created when allowed and unknown), or by user id and the hex SHA-1 of
     * the account secret followed by the salt that healthcheck gave for that user.
     */
    fun login(c: Call): AccountLoginResponse {
        val req = c.read(AccountLoginRequest::class.java)
        val ext = req.externalAuth
        val user: User
        if (ext != null) {
            val found = owner(ext.provider, ext.id)
            user = when {
                found != null -> {
                    val valid = if (ext.provider == "Email") found.password == ext.token else ext.token.isNotEmpty()
                    if (!valid) return loginFailure(AccountLoginResponse.FailureInvalidLogin)
                    found
                }
                req.createAccountIfNotExists -> {
                    val created = newUser(null)
                    if (linkIdentity(created, ext, false) != AccountLinkResultDto.Success) return loginFailure(AccountLoginResponse.FailureInvalidLogin)
                    created.also { users[it.id] = it }
                }
                else -> return loginFailure(AccountLoginResponse.FailureInvalidLogin)
            }
        } else {
            user = users[req.userId ?: ""] ?: throw ApiError(404, ApplicationCode.AccountsUserDoesNotExists, "User does not exist.")
            if (!(req.sha1SecretSalt ?: "").equals(sha1Hex(user.accountSecret + user.secretSalt), ignoreCase = true)) {
                return loginFailure(AccountLoginResponse.FailureInvalidAccountSecret)
            }
        }
        req.authToLink?.forEach { linkIdentity(user, it, false) }
        return loginSuccess(user)
    }

    /** Removes the session the request came with, so its token answers SessionRemoved from then on. */
    fun logout(c: Call): AccountLogoutResponse {
        val token = c.headers[ServiceRequestHeader.XSessionToken] ?: c.responseHeaders[ServiceRequestHeader.XSessionToken]
        sessions[token ?: ""]?.removed = true
        return AccountLogoutResponse("Success")
    }

    fun updateAccount(c: Call): AccountUpdateResponse {
        val user = c.requireUser()
        val req = c.read(AccountUpdateRequest::class.java)
        val email = req.email?.trim()?.lowercase()
        if (email != null) {
            if (!validEmail(email)) throw ApiError(400, 0, "Email is invalid.")
            if (owner("Email", email).let { it != null && it !== user }) throw ApiError(409, ApplicationCode.AccountsEmailTaken, "Email in use.")
        }
        val password = req.password_new
        if (password != null && !validPassword(password)) throw ApiError(400, ApplicationCode.PasswordInvalid, "Password is invalid.")
        val nameResult = if (req.displayName != null && req.displayName != user.displayName) "SUCCESS" else "UNCHANGED"
        req.displayName?.let { user.displayName = it }
        email?.let { user.email = it }
        password?.let { user.password = it }
        return AccountUpdateResponse("SUCCESS", nameResult, "UNCHANGED", userDto(user))
    }

    fun link(c: Call): AccountLinkResponse {
        val user = c.requireUser()
        val req = c.read(AccountLinkRequest::class.java)
        req.displayName?.let { user.displayName = it }
        val results = req.extIdentities.map { AccountLinkResultDto(linkIdentity(user, it, req.allowMove)) }
        return AccountLinkResponse(results, userDto(user))
    }

    fun unlink(c: Call): AccountUnlinkResponse {
        val user = c.requireUser()
        val req = c.read(AccountUnlinkRequest::class.java)
        val results = req.externalIdentities.map {
            val linked = owner(it.provider, it.id) === user
            if (linked && it.provider == "Email") { user.email = null; user.password = null }
            if (linked && it.provider == "Facebook") user.facebookUserId = null
            AccountUnlinkResultDto(if (linked) "SUCCESS" else "NOT_LINKED", it.provider)
        }
        return AccountUnlinkResponse(results, userDto(user))
    }

    fun passwordReset(c: Call): AccountPasswordResetResponse {
        val req = c.read(AccountPasswordResetRequest::class.java)
        owner("Email", req.email) ?: throw ApiError(404, ApplicationCode.AccountsEmailDoesNotExists, "Email does not exist.")
        return AccountPasswordResetResponse("Success")
    }
}
