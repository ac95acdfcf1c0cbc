package localserver;

/** Part of the LocalServer stand-in: sign-in (login, register, reset password, user info): keeps the accounts registered with it. */
final class AccountService {
    private AccountService() {
    }

    static void register() {
    }
}
