// Stand-in backend (local runs and tests): login, token refresh and revoke, password change.
package stubs.server

fun Routes.authRoutes() {
    post("api/AccountApi/login", Auth.NONE) {
        val email = body.str("Email").orEmpty().trim()
        val password = body.str("Password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) bad("Email and password are required.")
        val account = store.accountByEmail(email) ?: fail(401, "Invalid email or password.")
        if (account.isLocked) fail(401, "This account is locked after too many failed sign-ins. Ask an administrator to reset the password.")
        if (!Passwords.verify(password, account.passwordHash)) {
            account.failedLogins++
            if (account.failedLogins >= 5) account.isLocked = true
            fail(401, "Invalid email or password.")
        }
        val e = store.employees[account.employeeId] ?: fail(401, "Invalid email or password.")
        if (!e.isActive) fail(401, "This account is inactive. Contact your administrator.")
        account.failedLogins = 0
        val session = store.openSession(account, header("X-Device-Id") ?: body.str("DeviceId"))
        val branch = store.branchOf(e)
        jo(
            "token" to session.accessToken, "refreshToken" to session.refreshToken, "tokenType" to "Bearer",
            "expiresIn" to store.accessTtlMinutes * 60, "userId" to account.userId, "empId" to e.id.toString(),
            "companyId" to e.companyId.toString(), "companyName" to store.company.name,
            "branchId" to e.branchId, "branchName" to branch?.name, "userName" to e.name, "email" to account.email,
            "officeIp" to branch?.networkIp, "officeValidationMode" to (branch?.mode ?: "IP_ONLY"),
            "officeWifiSsid" to branch?.wifiSsid, "officeWifiBssid" to branch?.wifiBssid,
            "officeNetworks" to (branch?.let { b -> store.networksOf(b).map { it.json() } } ?: emptyList<Any>()),
            "roles" to account.roles, "userType" to if (account.isAdmin) "Owner" else "Employee",
            "phone" to e.phone, "designation" to e.designation, "department" to e.department,
            "joiningDate" to e.joinDate.toString(), "address" to e.address, "gender" to null, "nid" to null,
        )
    }

    post("api/AccountApi/refresh", Auth.NONE) {
        val token = body.str("RefreshToken", "refresh_token")?.trim() ?: bad("RefreshToken is required.")
        val session = store.sessionForRefresh(token) ?: fail(401, "Refresh token is invalid, expired or revoked. Please sign in again.")
        val device = body.str("DeviceId") ?: header("X-Device-Id")
        if (session.deviceId != null && device != null && session.deviceId != device) {
            fail(401, "This refresh token belongs to another device. Please sign in again.")
        }
        val account = store.accounts[session.userId]
        if (account == null || account.isLocked || store.employees[account.employeeId]?.isActive != true) {
            store.revoke(session)
            fail(401, "This account can no longer sign in.")
        }
        store.rotate(session)
        jo("token" to session.accessToken, "refreshToken" to session.refreshToken, "tokenType" to "Bearer",
            "expiresIn" to store.accessTtlMinutes * 60, "userId" to session.userId)
    }

    post("api/AccountApi/logout", Auth.NONE) {
        val byRefresh = body.str("RefreshToken", "refresh_token")?.trim()?.let { store.sessionForRefresh(it) }
        listOfNotNull(byRefresh, session).forEach { store.revoke(it) }
        jo("message" to if (byRefresh != null || session != null) "Signed out." else "Nothing to sign out.")
    }

    post("api/AccountApi/changepassword") {
        val current = body.str("CurrentPassword").orEmpty()
        val next = body.str("NewPassword").orEmpty()
        if (!Passwords.verify(current, account.passwordHash)) bad("The current password is not correct.")
        if (next.length < 6) bad("The new password must have at least 6 characters.")
        if (next == current) bad("The new password must differ from the current one.")
        account.passwordHash = Passwords.hash(next)
        store.revokeAll(account.userId, except = session)
        jo("message" to "Password changed.")
    }
}
