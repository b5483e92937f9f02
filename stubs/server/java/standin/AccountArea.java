/*
 * Stand-in for the exchange's servers (not a copy of them): the smallest part of the account
 * answers that the start needs (the account issue adds the rest: register, the login's 2FA step,
 * codes, passwords, ...):
 *   URL_LOGIN: form username + password (as the program sends it) -> {token (temporary, for the
 *   2FA step), token_expire, user_securities, email, phone, need_safe} (index/login/LoginPresenter);
 *   URL_USERINFO_GET: the logged-in user as tools/bean/UserInfo (MainPresenter.refreshUserInfo);
 *   URL_LOGIN_OUT: ends the session.
 */
package standin;

public final class AccountArea {
    private AccountArea() {
    }

    public static void register(Router r) {
        r.on("/api/v1/login", q -> {
            Accounts.Session s = Accounts.login(q.need("username"), q.need("password"));
            Accounts.User u = Accounts.byId(s.userId);
            Object sec = Accounts.userInfo(u, null).get("user_securities");
            return Api.obj("token", s.token, "token_expire", s.expire, "user_securities", sec,
                    "email", u.email, "phone", u.phone, "need_safe", "1");
        });
        r.on("/api/v1/user", q -> Accounts.userInfo(q.requireUser(), null));
        r.on("/api/v1/user/logout", q -> {
            Accounts.logout(q.token());
            return "success";
        });
    }
}
